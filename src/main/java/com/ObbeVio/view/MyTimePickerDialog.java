package com.ObbeVio.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Date picker on wheels; reports the month counted from 1.
 */
public class MyTimePickerDialog extends Dialog {
	private OnDateTimeSetListener callBack;

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}

	public MyTimePickerDialog(Context context, int themeResId, int startYear, int endYear, String title, OnDateTimeSetListener callBack) {
		super(context, themeResId);
		this.callBack = callBack;
	}
}
