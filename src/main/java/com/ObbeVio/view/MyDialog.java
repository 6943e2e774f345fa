package com.ObbeVio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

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

		public MyDialog create() {
			return new MyDialog(context);
		}
	}
}
