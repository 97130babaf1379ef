package com.melletec.newfirstreader.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose image zooms with two fingers: the image scales by the change of the
 * distance between the fingers, around their midpoint.
 */
public class ZoomableImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private float lastDistance;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			// Consuming one-finger events, ACTION_DOWN included, is what keeps the rest of the
			// gesture coming to this view.
			return true;
		}
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		// lastDistance 0 marks a move with no earlier distance to compare.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastDistance > 0) {
			// Fingers moving from 200 px to 300 px apart zoom by 1.5.
			float scale = distance / lastDistance;
			matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			setImageMatrix(matrix);
		}
		// Reset when a finger lifts, so the next pinch starts from its own distance.
		lastDistance = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : distance;
		return true;
	}
}
