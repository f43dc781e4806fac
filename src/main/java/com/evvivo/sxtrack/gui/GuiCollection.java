/*
 * Holds GUI items in insertion order and stacks them vertically. Each item is drawn at a y that
 * has been advanced by the GetHeight of the item before it. Draw2 does the same thing and also
 * returns the y just below the last item. GetHit returns the first item whose stored bounds
 * contain the point, or null if none does.
 */
package com.evvivo.sxtrack.gui;

import android.graphics.Canvas;

import java.util.ArrayList;

public class GuiCollection {

	private ArrayList<IGuiObject> collection = new ArrayList<IGuiObject>();

	public void Add(IGuiObject guiObject) {
		collection.add(guiObject);
	}

	public void Draw(Canvas vas, int x, int y) {
		int y0 = y;

		for (int i = 0, len = collection.size(); i < len; i++) {
			IGuiObject guiObject = collection.get(i);
			guiObject.Draw(vas, x, y0);
			y0 += guiObject.GetHeight();
		}
	}

	public int Draw2(Canvas vas, int x, int y) {
		int y0 = y;

		for (int i = 0, len = collection.size(); i < len; i++) {
			IGuiObject guiObject = collection.get(i);
			guiObject.Draw(vas, x, y0);
			y0 += guiObject.GetHeight();
		}

		return y0;
	}

	public IGuiObject GetHit(int x, int y) {
		for (int i = 0, len = collection.size(); i < len; i++) {
			IGuiObject guiObject = collection.get(i);

			if (guiObject.IsHit(x, y)) {
				return guiObject;
			}
		}

		return null;
	}

}
