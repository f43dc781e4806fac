package com.evvivo.sxtrack.gui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image, zooms it with two fingers and pans it with one while zoomed.
 * Touches are handled before the view's own OnTouchListener, so zoom keeps working beside one.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private Matrix matrix;
	// Zoom relative to the fitted image: 1 is fitted.
	private float zoom = 1f;
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				float factor = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				KeepInView();
				return true;
			}
		});
	}

	/** True while the image is scaled past its fitted size. */
	public boolean isZoomed() {
		return zoom > 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		FitToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		FitToView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (isZoomed() && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					KeepInView();
				}
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Go on panning from the finger that stays down.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(stays), event.getY(stays));
				break;
		}

		super.dispatchTouchEvent(event);
		return true;
	}

	/** Scales the image to fit the view, centred, and ends any zoom. */
	private void FitToView() {
		// The ImageView constructor can set an image before this class is initialised.
		if (matrix == null)
			return;

		zoom = 1f;
		matrix.reset();
		Drawable drawable = getDrawable();
		if (drawable != null && getWidth() > 0 && getHeight() > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	/** Keeps a zoomed image covering the view, or centred along a side where it is smaller. */
	private void KeepInView() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(rect);
			matrix.postTranslate(Shift(rect.left, rect.right, getWidth()), Shift(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(matrix);
	}

	private static float Shift(float start, float end, int size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
