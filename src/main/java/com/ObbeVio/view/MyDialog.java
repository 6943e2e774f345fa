/*
 * Builds a confirmation dialog with no title from the mydialog layout. Builder collects the
 * message, the two button labels as string resource ids, and their listeners. create() inflates
 * the layout, fills in the text and wires each button. Nothing is shown until the caller calls
 * show() on the result.
 */
package com.ObbeVio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.SelvaRen.R;

/**
 * Confirmation dialog with a message and two buttons, built through Builder.
 */
public class MyDialog extends Dialog {
	public MyDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;
		/**
		 * String resource ids for the button labels, each set together with its listener.
		 */
		private int positiveText;
		private int negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			positiveText = textId;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeText = textId;
			negativeListener = listener;
			return this;
		}

		/** Builds the dialog without showing it. */
		public MyDialog create() {
			MyDialog dialog = new MyDialog(context);
			// Must come before setContentView below, because Android rejects window features
			// requested after content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.mydialog, null);
			((TextView) layout.findViewById(R.id.tv_message)).setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/** The listener gets the dialog itself; without one the button just closes it. */
		private void setButton(final MyDialog dialog, Button button, int textId,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(textId);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing the dialog and which matches DialogInterface's contract, so one
					// listener can serve both buttons by checking which. A listener that wants the
					// dialog closed must dismiss it itself.
					if (listener != null)
						listener.onClick(dialog, which);
					else
						dialog.dismiss();
				}
			});
		}
	}
}
