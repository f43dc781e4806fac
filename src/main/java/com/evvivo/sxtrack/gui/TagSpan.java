/*
 * Replaces a text range with a filled rectangle 50 pixels wider than the text, and draws the text
 * inside it with 25 pixels of padding on each side. getSize reports this padded width so the
 * layout reserves enough room for it. draw fills the rectangle and centres the text between the
 * line's top and bottom.
 */
package com.evvivo.sxtrack.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class TagSpan extends ReplacementSpan {
	private int mBackgroundColor;
	private int mForegroundColor;
	private static final float PADDING = 50f;
	private RectF mRect = new RectF();

	public TagSpan(int backgroundColor, int foregroundColor) {
		mBackgroundColor = backgroundColor;
		mForegroundColor = foregroundColor;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		mRect.set(x, top, paint.measureText(text, start, end) + x + PADDING, bottom);

		paint.setColor(mBackgroundColor);
		canvas.drawRect(mRect, paint);

		paint.setColor(mForegroundColor);
		// The baseline centres the text vertically between top and bottom of the line.
		canvas.drawText(text, start, end,
				Math.round(x + PADDING / 2),
				(int)((top + bottom) / 2f - ((paint.descent() + paint.ascent()) / 2)),
				paint);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		return Math.round(paint.measureText(text, start, end) + PADDING);
	}
}
