package com.ObbeVio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.SelvaRen.R;

import java.util.Calendar;

/**
 * Date picker on wheels; reports the month counted from 1. It opens on today (kept within the
 * year range), keeps the last confirmed date when shown again, and limits the day wheel to the
 * length of the chosen month.
 */
public class MyTimePickerDialog extends Dialog implements View.OnClickListener {
	private OnDateTimeSetListener callBack;
	private int startYear;
	private View view;
	private WheelView wvYear, wvMonth, wvDay;

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}

	public MyTimePickerDialog(Context context, int themeResId, int startYear, int endYear, String title, OnDateTimeSetListener callBack) {
		super(context, themeResId);
		this.callBack = callBack;
		this.startYear = startYear;

		view = LayoutInflater.from(context).inflate(R.layout.time_layout, null);
		((TextView) view.findViewById(R.id.title)).setText(title);
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
		int textSize = (int) context.getResources().getDimension(R.dimen.wheel_text_size1);
		wvYear.TEXT_SIZE = textSize;
		wvMonth.TEXT_SIZE = textSize;
		wvDay.TEXT_SIZE = textSize;

		Calendar today = Calendar.getInstance();
		int year = Math.max(startYear, Math.min(endYear, today.get(Calendar.YEAR)));
		wvYear.setAdapter(new NumericWheelAdapter(startYear, endYear));
		wvYear.setCurrentItem(year - startYear);
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
		wvMonth.setCyclic(true);
		wvMonth.setCurrentItem(today.get(Calendar.MONTH));
		wvDay.setCyclic(true);
		updateDays();
		wvDay.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);

		// A new year or month can change the number of days.
		OnWheelChangedListener daysListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(daysListener);
		wvMonth.addChangingListener(daysListener);

		view.findViewById(R.id.btn_sure).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	/** Gives the day wheel the days of the chosen month; a day past its end becomes its last day. */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		wvDay.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Every click dismisses the dialog; only the confirm button reports the date, with hour and
	 * minute 0 (the start of the day).
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sure && callBack != null) {
			callBack.onDateTimeSet(startYear + wvYear.getCurrentItem(),
					wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1, 0, 0);
		}
		dismiss();
	}
}
