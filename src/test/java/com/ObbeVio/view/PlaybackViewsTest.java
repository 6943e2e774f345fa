/*
 * Checks three playback widgets on a bare Activity. SeekTimeBar is dragged and reports through an
 * overridden PlayerCore.PlayTimeFile. MyTimePickerDialog has its wheels turned directly before its
 * buttons are clicked. WheelView is tested with a NumericWheelAdapter. Each test records every
 * callback as a string and compares the whole list once, so the values, the number of calls and
 * their order are all checked.
 */
package com.ObbeVio.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.ObbeVio.Host;
import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.SelvaRen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Rules of the time bar, the date picker and its wheels. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackViewsTest {
	private Activity activity;
	/** What the bar asked the player to play, "y-m-d h:m:s>h:m:s type". */
	private final List<String> played = new ArrayList<String>();

	@Before
	public void setUp() {
		Host.setUp();
		activity = Robolectric.setupActivity(Activity.class);
	}

	private static String text(TDateTime t) {
		return t.iYear + "-" + t.iMonth + "-" + t.iDay + " " + t.iHour + ":" + t.iMinute + ":" + t.iSecond;
	}

	/**
	 * A recording on 2025-3-5 from sh:sm to eh:em.
	 */
	private static TVideoFile file(int sh, int sm, int eh, int em) {
		TVideoFile f = new TVideoFile();
		f.syear = f.eyear = 2025;
		f.smonth = f.emonth = 3;
		f.sday = f.eday = 5;
		f.shour = sh;
		f.sminute = sm;
		f.ehour = eh;
		f.eminute = em;
		return f;
	}

	/**
	 * Sends down, one move and up, all at y 50; the expected plays show that the bar acts on the
	 * release point.
	 */
	private void drag(View bar, float from, float to) {
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 50, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 50, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 50, 0));
	}

	@Test
	public void dragPlaysFromTheTimeInARecordingOrFromTheNextOne() {
		SeekTimeBar bar = new SeekTimeBar(activity, null);
		// 2400 px for the day: 100 px an hour
		bar.layout(0, 0, 2400, 100);
		bar.setDate("2025-3-5");
		List<TVideoFile> files = new ArrayList<TVideoFile>();
		files.add(file(13, 0, 14, 0));
		files.add(file(8, 0, 9, 30));
		bar.setTimeArea(files);
		// The activity clears its list for the next search; the bar keeps its marks.
		files.clear();

		TDateTime end = new TDateTime();
		end.iYear = 2025;
		end.iMonth = 3;
		end.iDay = 5;
		end.iHour = 23;
		end.iMinute = 59;
		end.iSecond = 59;
		bar.setPlayCoreAndParameters(new PlayerCore(activity) {
			@Override
			public void PlayTimeFile(TDateTime start, TDateTime stop, int playType) {
				played.add(text(start) + ">" + stop.iHour + ":" + stop.iMinute + ":" + stop.iSecond + " " + playType);
			}
		}, end, end, 0);
		// inside a recording, in a gap, after the last recording
		drag(bar, 100, 850);
		drag(bar, 2000, 1100);
		drag(bar, 100, 1500);
		// At 100 px an hour, 850 px is 8:30, inside 8:00 to 9:30, so play starts there. 1100 px is
		// 11:00, in a gap, so play starts at the next recording, 13:00, even though that file was
		// added first. 1500 px is 15:00, past 14:00, so nothing plays. Each stop is the 23:59:59
		// end given, with play type 0.
		assertEquals("[2025-3-5 8:30:0>23:59:59 0, 2025-3-5 13:0:0>23:59:59 0]", played.toString());
	}

	@Test
	public void pickerReportsTheMonthFromOneWithinTheYearsAndTheMonthsDays() {
		final List<String> picked = new ArrayList<String>();
		MyTimePickerDialog dialog = new MyTimePickerDialog(activity, R.style.MMTheme_DataSheet, 2015, 2025, "Date",
				new MyTimePickerDialog.OnDateTimeSetListener() {
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
						picked.add(year + "-" + monthOfYear + "-" + dayOfMonth + " " + hour + ":" + minute);
					}
				});
		dialog.show();
		// Opens on today, its year kept within 2015..2025
		Calendar today = Calendar.getInstance();
		Calendar shown = Calendar.getInstance();
		shown.clear();
		shown.set(Math.max(2015, Math.min(2025, today.get(Calendar.YEAR))), today.get(Calendar.MONTH), 1);
		// The expected first pick keeps today's month, clamps the year to 2015..2025 and caps the
		// day by that month. For example, 2028-2-29 would give 2025-2-28; hour and minute are 0.
		int day = Math.min(today.get(Calendar.DAY_OF_MONTH), shown.getActualMaximum(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.btn_sure).performClick();
		assertEquals(shown.get(Calendar.YEAR) + "-" + (shown.get(Calendar.MONTH) + 1) + "-" + day + " 0:0", picked.get(0));

		dialog.show();
		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		WheelView month = (WheelView) dialog.findViewById(R.id.month);
		WheelView days = (WheelView) dialog.findViewById(R.id.day);
		// Indexes start at the first item: 2024 - 2015 for the year, 0 for January, 30 for the
		// 31st.
		year.setCurrentItem(2024 - 2015);
		month.setCurrentItem(0);
		days.setCurrentItem(30);
		// January 31 becomes February 29 in 2024 and February 28 in 2023
		month.setCurrentItem(1);
		dialog.findViewById(R.id.btn_sure).performClick();
		// Changing only the year re-caps the day, to 28 in 2023.
		year.setCurrentItem(2023 - 2015);
		dialog.findViewById(R.id.btn_sure).performClick();
		// the year wheel does not go round: 2026 is out of reach; cancel reports nothing
		year.setCurrentItem(2026 - 2015);
		dialog.findViewById(R.id.btn_cancel).performClick();
		// Index 11 lies past the last year, so the year stays 2023. After cancel, reopening keeps
		// the last choice, which is reported again.
		dialog.show();
		dialog.findViewById(R.id.btn_sure).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[2024-2-29 0:0, 2023-2-28 0:0, 2023-2-28 0:0]", picked.subList(1, picked.size()).toString());
	}

	@Test
	public void wheelReportsEachNewItemGoesRoundWhenCyclicAndScrollsByTextSize() {
		final List<String> changes = new ArrayList<String>();
		WheelView wheel = new WheelView(activity, null);
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		wheel.setAdapter(new NumericWheelAdapter(1, 5));
		// Items 1..5 sit at indexes 0..4. Setting 3 reports 0>3, the repeated 3 reports nothing,
		// and 5 is ignored on a non-cyclic wheel. Once the wheel is cyclic, 5 wraps to 0 and -1
		// wraps to 4.
		wheel.setCurrentItem(3);
		wheel.setCurrentItem(3);
		wheel.setCurrentItem(5);
		wheel.setCyclic(true);
		wheel.setCurrentItem(5);
		wheel.setCurrentItem(-1);
		// Set after construction, as PtzPickerDialog does: rows are 2 * TEXT_SIZE = 20 px high,
		// so 45 px up moves two items on.
		wheel.TEXT_SIZE = 10;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 55, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, 55, 0));
		// The 45 px drag moves two rows on from index 4, reported one step at a time as 4>0, then
		// 0>1.
		assertEquals("[0>3, 3>0, 0>4, 4>0, 0>1]", changes.toString());
	}
}
