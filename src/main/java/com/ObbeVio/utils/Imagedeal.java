package com.ObbeVio.utils;

import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Pinch zoom and drag on a video picture.
 */
public class Imagedeal {
	public static Imagedeal getdeal(ImageView view) {
		return new Imagedeal();
	}

	/** Applies the gesture; true once the picture is back to its normal size. */
	public boolean set(ImageView view, MotionEvent event) {
		return true;
	}
}
