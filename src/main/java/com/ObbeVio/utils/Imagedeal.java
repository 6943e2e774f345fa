package com.ObbeVio.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.WeakHashMap;

/**
 * Pinch zoom and drag on a video picture shown in ScaleType.MATRIX. One instance per view, kept
 * while the view lives.
 */
public class Imagedeal {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private static WeakHashMap<ImageView, Imagedeal> deals = new WeakHashMap<ImageView, Imagedeal>();

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private int mode = NONE;
	private boolean started = false;

	public static synchronized Imagedeal getdeal(ImageView view) {
		Imagedeal deal = deals.get(view);
		if (deal == null) {
			deal = new Imagedeal();
			deals.put(view, deal);
		}
		return deal;
	}

	/**
	 * Applies the gesture to the view's matrix; true once the gesture has ended with the picture
	 * back at its normal (fit to the view) size or smaller, when the caller shows it plainly again.
	 */
	public boolean set(ImageView view, MotionEvent event) {
		if (!started) {
			// The picture was shown fitted to the view: zooming starts from that size.
			matrix.set(fitMatrix(view));
			started = true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen goes on dragging from where it is.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			savedMatrix.set(matrix);
			start.set(event.getX(stay), event.getY(stay));
			mode = DRAG;
			if (isNormalSize(view)) {
				return reset(view);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			if (isNormalSize(view)) {
				return reset(view);
			}
			break;
		default:
			break;
		}
		view.setImageMatrix(matrix);
		return false;
	}

	private boolean reset(ImageView view) {
		mode = NONE;
		started = false;
		matrix.set(fitMatrix(view));
		view.setImageMatrix(matrix);
		return true;
	}

	/** The picture's width under the matrix is no more than the fitted width. */
	private boolean isNormalSize(ImageView view) {
		Drawable d = view.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0) {
			return true;
		}
		RectF now = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(now);
		return now.width() <= viewWidth(view) + 1;
	}

	/** What FIT_XY shows: the picture stretched over the view's content area. */
	private Matrix fitMatrix(ImageView view) {
		Matrix m = new Matrix();
		Drawable d = view.getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth(view), viewHeight(view)), Matrix.ScaleToFit.FILL);
		}
		return m;
	}

	private int viewWidth(ImageView view) {
		return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
	}

	private int viewHeight(ImageView view) {
		return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
	}

	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
