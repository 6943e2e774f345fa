/*
 * Plain public fields: ImageAdapter fills bmp on first display, and MediaAdapter shows isSelected
 * while editing.
 */
package com.ObbeVio.entity;

import android.graphics.Bitmap;

/**
 * One local photo or video.
 */
public class MediaListItem {
	public String name;
	public String fileName;
	public String description;
	public Bitmap bmp;
	public boolean isSelected;

	public String getFileName() {
		return fileName;
	}
}
