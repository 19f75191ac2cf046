/*
 * Shows the image through three matrices: baseMatrix fits the drawable into the view, userMatrix
 * collects pinch zoom and finger drags, and drawMatrix, their product, is what the view draws.
 * Touch events go both to a ScaleGestureDetector for zoom and to a centroid tracker for panning.
 * Both paths end in applyMatrix, which corrects the position and shows the result. A new drawable
 * or a new view size rebuilds the fit and clears the user's zoom and pan.
 */
package com.talvatec.app.widget.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image is fitted into the view and can then be zoomed with two fingers (1x to
 * 4x) and panned with one.
 */
public class ImageViewTouch extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix userMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;
	/**
	 * Finger count of the previous event. When it changes, the pan reference is reset, so a finger
	 * going down or up does not make the image jump.
	 */
	private int lastPointerCount;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The clamp uses userMatrix's scale alone, so 1x means the fitted size. At
						// scale 3.5 a factor of 1.5 would give 5.25, so the factor becomes 4 / 3.5
						// ≈ 1.14 and the result is exactly 4.
						float scale = getUserScale();
						float factor = detector.getScaleFactor();
						if (scale * factor < 1f) {
							factor = 1f / scale;
						} else if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						}
						userMatrix.postScale(factor, factor,
								detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor sets android:src before this class's fields exist.
		if (baseMatrix != null) {
			resetMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		int count = event.getPointerCount();
		float x = 0;
		float y = 0;
		// Panning follows the average position of all pointers, so during a pinch the image also
		// moves with the midpoint of the fingers.
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != lastPointerCount || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = x;
			lastY = y;
			lastPointerCount = count;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			userMatrix.postTranslate(x - lastX, y - lastY);
			applyMatrix();
			lastX = x;
			lastY = y;
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP
				|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// Zeroing the count makes the next gesture's first event reset the reference point.
			lastPointerCount = 0;
		}
		return true;
	}

	/** Fits the image into the view, centred, and drops any zoom. */
	private void resetMatrix() {
		Drawable d = getDrawable();
		userMatrix.reset();
		baseMatrix.reset();
		if (d != null && getWidth() > 0 && getHeight() > 0
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(
					new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * userMatrix only ever gets uniform postScale calls and translations, so its x scale is the
	 * zoom.
	 */
	private float getUserScale() {
		float[] values = new float[9];
		userMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Keeps the image covering the view where it is larger than the view, and centred where it
	 * is smaller, then shows it.
	 */
	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(userMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = 0;
			float dy = 0;
			// A mapped image no wider than the view is centred. A wider one has any gap at its
			// left or right edge closed. For example, with a view 800 wide and an image 1000 wide
			// whose left edge is at 50, dx = -50 and the left edge moves to 0.
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			// The correction also goes into userMatrix, so the next gesture starts from the
			// corrected position instead of the uncorrected one.
			userMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(drawMatrix);
	}
}
