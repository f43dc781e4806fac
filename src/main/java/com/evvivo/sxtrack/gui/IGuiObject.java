/*
 * Contract for drawable, hit-testable items that GuiCollection stacks vertically.
 */
package com.evvivo.sxtrack.gui;

import android.graphics.Canvas;

public interface IGuiObject {
	void Draw(Canvas canvas, float screenX, float y);
	boolean IsHit(int x, int y);
	int GetWidth();
	int GetHeight();
}
