/*
 * Progress dialog that also takes its message as a string resource id, looked up through the
 * dialog's own context.
 */
package com.ObbeVio.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal busy indicator with a message.
 */
public class ShowProgress extends ProgressDialog {
	public ShowProgress(Context context) {
		super(context);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}
}
