/*
 * A WheelView calls this when its current item changes, giving the old and new positions.
 */
package com.ObbeVio.view;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
