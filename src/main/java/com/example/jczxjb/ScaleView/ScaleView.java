/*
 * Shows a drawable fitted and centred, zoomed by pinch or double tap, and panned once enlarged,
 * all through one Matrix passed to setImageMatrix. fit rebuilds the matrix and resets zoom to 1.
 * zoomTo scales about a point relative to the current zoom. keepInView runs after every scale or
 * pan to pull the image back into place. Double taps play ZoomAnimation, which reaches its target
 * through zoomTo over several frames.
 */
package com.example.jczxjb.ScaleView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片适配显示，双指或双击缩放，放大后可拖动
 */
public class ScaleView extends ImageView {

	private static final float MAX_ZOOM = 4f;// 相对适配大小的最大倍数
	private static final float DOUBLE_TAP_ZOOM = 2f;// 双击放大倍数
	private static final int ANIMATION_STEPS = 8;// 双击缩放动画步数

	private final Matrix matrix = new Matrix();
	/**
	 * zoomTo keeps this in the range 1 to MAX_ZOOM, and fit sets it back to 1 whenever it rebuilds
	 * the base matrix.
	 */
	private float zoom = 1f;// 相对适配大小的倍数
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ScaleView(Context context) {
		this(context, null);
	}

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type the view ignores the matrix set by setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles about the tap point: any zoom above 1 animates back to the fitted size,
				// otherwise it animates to DOUBLE_TAP_ZOOM.
				SDK16.postOnAnimation(ScaleView.this,
						new ZoomAnimation(zoom > 1f ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Fires only once the tap is known not to start a double tap, so click listeners
				// never see double taps.
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** 图片按比例缩放到视图内并居中 */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		// Example: a 1080x1920 view and a 4000x3000 image give min(0.27, 0.64) = 0.27, so the
		// image is drawn at 1080x810 and moved down by (1920 - 810) / 2 = 555.
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	private void zoomTo(float target, float px, float py) {
		// The image never shrinks below its fitted size. Example: zoom 3.5 with a pinch factor of
		// 1.5 asks for 5.25, which is clamped to 4, so the matrix is scaled by 4 / 3.5.
		target = Math.max(1f, Math.min(MAX_ZOOM, target));
		matrix.postScale(target / zoom, target / zoom, px, py);
		zoom = target;
		keepInView();
	}

	/** 比视图小的一边居中，比视图大的一边不留空白 */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, int size) {
		// When the image is smaller than the view, it moves so both gaps match. Example: start 10,
		// end 50 and size 100 give (100 - 60) / 2 = 20, placing it at 30 to 70.
		if (end - start <= size) {
			return (size - start - end) / 2;
		}
		if (start > 0) {
			return -start;
		}
		// When the image is larger, a gap at the end is closed. Example: start -50, end 80 and
		// size 100 shift it by 20, so it ends at 100.
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// A one-finger drag pans by the distance since the last event; during a pinch or with two
		// fingers, only the scale detector acts.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()
				&& event.getPointerCount() == 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			keepInView();
		}
		// 抬起的若是第一根手指，接着拖动的是另一根
		int i = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		// These are stored on every event, including ACTION_DOWN, so the first move measures from
		// where the finger landed.
		lastX = event.getX(i);
		lastY = event.getY(i);
		return true;
	}

	/** 双击缩放动画：每帧按相同比例逼近目标倍数 */
	private class ZoomAnimation implements Runnable {
		private final float target, px, py;
		private int step = 0;

		ZoomAnimation(float target, float px, float py) {
			this.target = target;
			this.px = px;
			this.py = py;
		}

		@Override
		public void run() {
			step++;
			// Each frame multiplies zoom by a root of the remaining ratio, taken over the steps
			// left. On the last step the exponent is 1, so zoom lands exactly on target. Example:
			// going from 1 to 2 grows by 2^(1/8) in each of 8 frames.
			zoomTo(zoom * (float) Math.pow(target / zoom, 1.0 / (ANIMATION_STEPS - step + 1)), px, py);
			if (step < ANIMATION_STEPS) {
				SDK16.postOnAnimation(ScaleView.this, this);
			}
		}
	}
}
