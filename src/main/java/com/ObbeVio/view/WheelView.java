package com.ObbeVio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel of items; the current item is reported to the listeners.
 */
public class WheelView extends View {
	public int TEXT_SIZE = 24;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
	}

	public void setCyclic(boolean cyclic) {
	}

	public void addChangingListener(OnWheelChangedListener listener) {
	}

	public void setCurrentItem(int index) {
	}
}
