/*
 * Turns one-finger drags and two-finger pinches into an ImageView's image matrix. Each gesture
 * begins by copying the current matrix into saved, and every move rebuilds the matrix from saved
 * plus the total offset or scale since then, so small steps do not add up errors. mode records
 * whether the fingers are idle, dragging or pinching.
 */
package com.multitouch;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drags (one finger) and pinch-zooms (two fingers, around their midpoint) an
 * ImageView's photo through the matrix given with setMatrix.
 */
public class TouchListener implements View.OnTouchListener {

	private Matrix matrix = new Matrix();
	private final Matrix saved = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float startDist;
	/**
	 * 0 idle, 1 dragging, 2 pinching.
	 */
	private int mode;

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			saved.set(matrix);
			start.set(event.getX(), event.getY());
			mode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDist = spacing(event);
			// Fingers closer than 10 px start no pinch, so a tiny startDist cannot turn small
			// movements into huge scales.
			if (startDist > 10f) {
				saved.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = 2;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; the remaining finger does nothing until a new
			// ACTION_DOWN.
			mode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == 1) {
				matrix.set(saved);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == 2 && event.getPointerCount() > 1) {
				// For example, fingers starting 100 px apart and moving to 150 px give a scale of
				// 1.5 around their first midpoint.
				float scale = spacing(event) / startDist;
				matrix.set(saved);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			break;
		}
		((ImageView) v).setImageMatrix(matrix);
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
