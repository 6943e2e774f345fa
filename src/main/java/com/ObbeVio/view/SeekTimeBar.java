package com.ObbeVio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Time line of one day: the recorded periods, the playback position, and a drag to play from a time.
 * The whole day spans the width. While the finger is down the cursor follows it; on release the
 * player plays from that time, or from the start of the next recorded period when the finger
 * was left in a gap. A release after the last recording changes nothing.
 */
public class SeekTimeBar extends View {
	private static final long DAY = 24L * 3600 * 1000;

	/** Midnight of the day shown, in ms. */
	private long dayStart;
	private String date = "";
	/** Recorded periods, {start, end} in ms, in order of start. */
	private List<long[]> areas = new ArrayList<long[]>();
	/** Playback position in ms, -1 before the first. */
	private long time = -1;
	private boolean dragging;

	private PlayerCore playerCore;
	private TDateTime end;
	private int playType;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float textSize;

	public SeekTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics());
		dayStart = midnight(System.currentTimeMillis());
	}

	/** The day shown, as "yyyy-M-d". */
	public void setDate(String date) {
		try {
			dayStart = new SimpleDateFormat("yyyy-M-d").parse(date).getTime();
			this.date = date;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		invalidate();
	}

	/** The player and the playback a drag restarts: from the chosen time to end. */
	public void setPlayCoreAndParameters(PlayerCore playerCore, TDateTime start, TDateTime end, int playType) {
		this.playerCore = playerCore;
		this.end = copy(end);
		this.playType = playType;
	}

	/** Marks the files' periods; the list is copied, so the caller may reuse it. */
	public void setTimeArea(List<TVideoFile> files) {
		List<long[]> list = new ArrayList<long[]>();
		for (TVideoFile f : files) {
			list.add(new long[] {
					millis(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond),
					millis(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond) });
		}
		Collections.sort(list, new Comparator<long[]>() {
			public int compare(long[] a, long[] b) {
				return Long.compare(a[0], b[0]);
			}
		});
		areas = list;
		invalidate();
	}

	/** Moves the cursor to the playback position (ms since epoch), unless the finger holds it. */
	public void setTime(long time) {
		if (!dragging && time > 0) {
			this.time = time;
			invalidate();
		}
	}

	private static long millis(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	private static long midnight(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return millis(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
	}

	private static TDateTime copy(TDateTime t) {
		TDateTime c = new TDateTime();
		c.iYear = t.iYear;
		c.iMonth = t.iMonth;
		c.iDay = t.iDay;
		c.iHour = t.iHour;
		c.iMinute = t.iMinute;
		c.iSecond = t.iSecond;
		return c;
	}

	private static TDateTime toTDateTime(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		TDateTime t = new TDateTime();
		t.iYear = (short) c.get(Calendar.YEAR);
		t.iMonth = (short) (c.get(Calendar.MONTH) + 1);
		t.iDay = (byte) c.get(Calendar.DAY_OF_MONTH);
		t.iHour = (byte) c.get(Calendar.HOUR_OF_DAY);
		t.iMinute = (byte) c.get(Calendar.MINUTE);
		t.iSecond = (byte) c.get(Calendar.SECOND);
		return t;
	}

	/** The time at x, whole seconds within the day. */
	private long timeAt(float x) {
		float f = Math.max(0, Math.min(1, x / Math.max(1, getWidth())));
		long t = (long) (f * DAY) / 1000 * 1000;
		return dayStart + Math.min(t, DAY - 1000);
	}

	private float xOf(long t) {
		return (float) (t - dayStart) * getWidth() / DAY;
	}

	/** The time playback can start from for a drag to t: t inside a period, else the next period's start; -1 if none. */
	private long playableFrom(long t) {
		for (long[] a : areas) {
			if (t < a[1]) {
				return Math.max(t, a[0]);
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			time = timeAt(event.getX());
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			long from = playableFrom(timeAt(event.getX()));
			if (playerCore != null && from >= 0) {
				time = from;
				playerCore.PlayTimeFile(toTDateTime(from), end, playType);
			}
			break;
		default:
			dragging = false;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize((int) (textSize * 5), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		float top = textSize * 1.5f, bottom = h - textSize * 1.5f;
		paint.setTextSize(textSize);
		paint.setColor(0xff303030);
		canvas.drawRect(0, top, w, bottom, paint);
		// Recorded periods
		paint.setColor(0xff3cb371);
		for (long[] a : areas) {
			canvas.drawRect(Math.max(0, xOf(a[0])), top, Math.min(w, xOf(a[1])), bottom, paint);
		}
		// Hour ticks, labelled every 4 hours
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int hour = 0; hour <= 24; hour++) {
			float x = (float) hour * w / 24;
			canvas.drawLine(x, bottom, x, bottom + textSize / (hour % 4 == 0 ? 2 : 4), paint);
			if (hour % 4 == 0) {
				canvas.drawText(String.format("%02d", hour), Math.max(textSize, Math.min(w - textSize, x)), h - 2, paint);
			}
		}
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(date, 0, textSize, paint);
		// Cursor and its time
		if (time >= dayStart && time < dayStart + DAY) {
			float x = xOf(time);
			paint.setColor(dragging ? 0xffff8c00 : Color.RED);
			paint.setStrokeWidth(3);
			canvas.drawLine(x, top, x, bottom, paint);
			paint.setStrokeWidth(0);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(new SimpleDateFormat("HH:mm:ss").format(new Date(time)), w, textSize, paint);
		}
	}
}
