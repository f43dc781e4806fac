/*
 * Draws one line of text and remembers where it was last drawn, so touch points can be tested
 * against its box. Width is cached on each text or size change.
 */
package com.evvivo.sxtrack.generic;

import android.graphics.Canvas;
import android.graphics.Paint;

public class WtsPaintString
{
    public int X;
    public int Y;

    public String Text;

    public Paint paint;

    /**
     * The text's height, used as the paint's text size.
     */
    private float textHeight;
    /**
     * Half the text height; it puts the baseline below the center and is the hit box's vertical
     * half-extent.
     */
    private float textHeight2;

    private float textWidth;
    private float textWidth2;

    private int lastX;
    private int lastYCenter;

    public enum EAlign
    {
        Center, Left, Right
    }

    public WtsPaintString(int color)
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
    }

    public void SetTextHeight(float textHeight)
    {
        paint.setTextSize(textHeight);

        this.textHeight = textHeight;
        this.textHeight2 = textHeight / 2;

        // Width is measured again because it depends on the text size.
        textWidth = paint.measureText(Text);
        textWidth2 = textWidth / 2;
    }

    public void SetText(String text)
    {
        Text = text;

        textWidth = paint.measureText(Text);
        textWidth2 = textWidth / 2;
    }

    public void onDrawLeft(Canvas canvas, int x, int yCenter)
    {
        canvas.drawText(Text, x, yCenter + textHeight2, paint);
        lastX = x;
        lastYCenter = yCenter;
    }

    public boolean IsHit(float x, float y)
    {
        // Example: drawn at x 10 with center 50, height 20 and width 40, the hit box spans x 10 to
        // 50 and y 40 to 60.
        return x >= lastX && x <= lastX + textWidth &&
                y >= lastYCenter - textHeight2 && y <= lastYCenter + textHeight2;
    }
}
