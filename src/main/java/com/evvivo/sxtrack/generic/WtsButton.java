package com.evvivo.sxtrack.generic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.evvivo.sxtrack.gui.IGuiObject;

public class WtsButton implements IGuiObject {
	 
	private float uiScale = 1.0f; 
	private WtsCalendar parent;
	
	public Bitmap bitmpap; // A movable Bitmap-object
	public float width; // Width of the button
	public float height; // Height of the button
	public float left; // The left position of the button
	public float top; // The top position of the button
	public float right; // The right position of the button
	public float bottom; // The bottom position of the button
	 
	public WtsButton(WtsCalendar parent, int id) {
		
		this.parent = parent;
		uiScale = this.parent.application.Mx;
		
		bitmpap = BitmapFactory.decodeResource(parent.getResources(), id);
		
		width = bitmpap.getWidth();
		height = bitmpap.getHeight();
	}
	
	public WtsButton(WtsCalendar parent, int id, float left, float top) {
		
		this.parent = parent;
		uiScale = this.parent.application.Mx;
		
		bitmpap = BitmapFactory.decodeResource(parent.getResources(), id);
		width = bitmpap.getWidth();
		height = bitmpap.getHeight();
		
		this.left = left;
		this.top = top;
		this.right = left + width;
		this.bottom = top + height;
	}

	public void SetPosition(float x, float y) {
		this.left = x;
		this.top = y;
		this.right = x + this.width;
		this.bottom = y + this.height;
	}
	
	@Override
	public void Draw(Canvas canvas, float scrollTop, float alpha) {

		canvas.drawBitmap(bitmpap, left, top, null);
	}

	@Override
	public int GetHeight() {
		return (int)height;
	}

	@Override
	public int GetWidth() {
		return (int)width;
	}

	@Override
	public boolean IsHit(int x, int y) {
		if (x >= left && x <= right && y >= top && y <= bottom) {
			return true;
		}
		else {
			return false;
		}
	}
}
