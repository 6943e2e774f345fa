package com.ObbeVio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.util.List;

/**
 * Time line of one day: the recorded periods, the playback position, and a drag to play from a time.
 */
public class SeekTimeBar extends View {
	public SeekTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDate(String date) {
	}

	public void setPlayCoreAndParameters(PlayerCore playerCore, TDateTime start, TDateTime end, int playType) {
	}

	public void setTimeArea(List<TVideoFile> files) {
	}

	public void setTime(long time) {
	}
}
