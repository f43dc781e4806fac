package com.evvivo.sxtrack.generic;

import android.graphics.Canvas;
import android.graphics.Paint;

public class WtsRect {
    //region fields
    public int Left;
    public int Top;
    public int Right;
    public int Bottom;
    //endregion

    public WtsRect() {

    }

    public WtsRect(int left, int top, int right, int bottom) {
        SetValues(left, top, right, bottom);
    }

    public void SetValues(int left, int top, int right, int bottom)
    {
        Left = left;
        Right = right;
        Top = top;
        Bottom = bottom;
    }

    /**
     * Checks if the touch point is inside the rectangle
     * @param x x coordinate
     * @param y y coordinate
     * @return true if inside
     */
    public boolean IsHit(int x, int y)
    {
        // All edges count as inside, so 0,0,10,10 accepts x = 10. With Left > Right or Top >
        // Bottom, no point hits.
        return x >= Left && x <= Right && y >= Top && y <= Bottom;
    }
    /**
     * Checks if the touch point is inside the rectangle
     * @param x x coordinate
     * @param y y coordinate
     * @return true if inside
     */
    public boolean IsHit(float x, float y)
    {
        // Same inclusive test for float touch coordinates, with no rounding.
        return x >= Left && x <= Right && y >= Top && y <= Bottom;
    }

    /**
     * Draws the rectangle
     * @param canvas canvas to draw on
     * @param paint paint to draw with
     */
    public void Draw(Canvas canvas, Paint paint)
    {
        canvas.drawRect(Left, Top, Right, Bottom, paint);
    }
}
