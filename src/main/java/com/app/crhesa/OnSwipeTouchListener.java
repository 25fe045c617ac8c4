/*
 * A GestureDetector inside the listener receives every touch event and reports flings. onFling
 * picks the axis the finger travelled more along, then calls one of the four empty hooks only when
 * both the distance and the speed on that axis pass their thresholds.
 */
package com.app.crhesa;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling on a view into onSwipeLeft/Right/Up/Down, whichever direction the fling moved
 * most; callers override the ones they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Claiming the down event makes the detector, and so onTouch, keep receiving the
			// gesture; without it no fling would ever be reported.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// For dx=150 and dy=-40 the fling counts as horizontal and, with |velocityX| over
				// 100, calls onSwipeRight. When |dx| equals |dy| the vertical branch is taken.
				if (Math.abs(dx) > Math.abs(dy)) {
					if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
						if (dx > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
						return true;
					}
				} else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
					if (dy > 0) {
						onSwipeDown();
					} else {
						onSwipeUp();
					}
					return true;
				}
				// A fling too short or too slow is left unhandled.
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's answer decides whether the view consumes the event.
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public void onSwipeUp() {
	}

	public void onSwipeDown() {
	}
}
