package com.ObbeVio.entity;

/**
 * Rectangle of one video window in page coordinates.
 */
public class CanvasInfo {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
