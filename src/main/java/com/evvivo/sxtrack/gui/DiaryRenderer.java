/*
 * Draws one diary entry inside a WtsCalendar as a block of wrapped text. The text can start with a
 * bracketed partner name, and a highlight is drawn behind it when the entry is selected. Draw
 * works out the bounds from the calendar width and scale, lays the text out with StaticLayout, and
 * stores the resulting height. IsHit and GetHeight read those stored values, so they reflect only
 * the most recent Draw call.
 */
package com.evvivo.sxtrack.gui;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evvivo.sxtrack.domain.DiarySM;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsCalendar;

public class DiaryRenderer implements IGuiObject {

	private float scale = 1.0f;
	private WtsCalendar parent;
	private float left, top, right, bottom;
	public boolean Selected;
	public int DiaryId;
	public String PartnerName;
	private DiarySM diary;
	private int height;

	public DiaryRenderer(WtsCalendar parent, DiarySM diary) {
		this.parent = parent;
		this.scale = parent.application.Mx;
		this.diary = diary;
	}

	@Override
	public void Draw(Canvas costam, float x0, float yMiddle) {
		left = x0;
		right = parent.width - 10 * scale;

		top = yMiddle - 30 * scale;
		String text = "";

		// A blank note still yields a placeholder line, so the entry keeps a nonzero height and
		// can be tapped.
		if (Evvivo.IsEmpty(diary.Note.Value)) {
			text += "(empty diary record)";
		} else {
			text += diary.Note.Value;
		}

		if (Evvivo.IsNotEmpty(PartnerName)) {
			text = "[" + PartnerName + "]" + "  " + text;
		}

		float tab = 0;
		float max = parent.width - 20 * scale - tab;
		TextPaint textPaint = new TextPaint(parent.paintDiaryText);

		StaticLayout layout = new StaticLayout(text, textPaint, (int)max,
				Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

		// The height is the laid-out text height plus 10 scaled pixels of spacing; GuiCollection
		// adds this height to y to place the next item.
		height = layout.getHeight() + (int)(10 * scale);
		bottom = top + height;

		if (Selected) {
			costam.drawRect(left - 10 * scale, top, right, bottom, parent.paintSelectedSession);
		}

		costam.save();
		costam.translate(left + tab, top);

		layout.draw(costam);
		costam.restore();
	}

	public boolean IsHit(int x, int y) {
		if (x >= left && x <= right
				&& y >= top && y <= bottom) {
			return true;
		}

		return false;
	}

	@Override
	public int GetWidth() {
		return 0;
	}

	@Override
	public int GetHeight() {
		return height;
	}

}
