package com.ObbeVio.view;

/**
 * The integers min..max as wheel items.
 */
public class NumericWheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/** Number of items, max - min + 1. */
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/** The item shown at that position; months, days and hours keep two digits. */
	public String getItem(int index) {
		return String.format("%02d", minValue + index);
	}
}
