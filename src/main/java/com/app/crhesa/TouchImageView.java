/*
 * Draws its image through a Matrix. fitImage resets the matrix to a centred whole-image fit
 * whenever a bitmap is set or the view is resized, pinches multiply it around the pinch focus
 * while zoom tracks the total factor, and one-finger moves shift it only once the image is zoomed
 * in. zoom is relative to the fit, so 1 means the fitted size.
 */
package com.app.crhesa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image is pinched to zoom (1x to 4x) and dragged to pan.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float zoom = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The MATRIX scale type is what makes setImageMatrix take effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is clamped so the product stays between 1 and MAX_ZOOM. At zoom 3 a
				// pinch factor of 2 becomes min(2, 4/3), which gives zoom 4. At zoom 1.2 a factor
				// of 0.5 becomes max(0.833, 0.5), which gives zoom 1.
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	// the whole image, centred in the view, at zoom 1
	private void fitImage() {
		zoom = 1f;
		matrix.reset();
		// Before layout the view's width and height are 0, so only the identity is applied;
		// onSizeChanged fits the image again once the size is known.
		if (getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first, so isInProgress below reflects the current
		// pinch.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Finger movement during a pinch belongs to the scale, and at zoom 1 the fitted image
			// stays put.
			if (!scaleDetector.isInProgress() && zoom > 1f) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			// The last position is updated even when nothing moved, so the next pan step does not
			// jump by the distance travelled during a pinch.
			lastX = event.getX();
			lastY = event.getY();
			break;
		default:
			break;
		}
		// Consuming every event keeps ACTION_MOVE events arriving after the first down.
		return true;
	}
}
