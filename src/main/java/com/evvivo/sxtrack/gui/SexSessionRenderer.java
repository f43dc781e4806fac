/*
 * Draws one session row in a WtsCalendar list: a highlight when selected, icons chosen by
 * Settings.DayIcon and the partner, then the partner name and the category text. A renderer with a
 * ParentRenderer delegates selection to it. A renderer with a GroupSexCollection sets the same
 * flag on every member, so selecting any one of them selects the whole group. Draw stores the
 * bounds that IsHit checks, and the row height is a fixed 50 scaled pixels.
 */
package com.evvivo.sxtrack.gui;

import android.graphics.Canvas;

import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.domain.Category;
import com.evvivo.sxtrack.domain.SexSessionSM;
import com.evvivo.sxtrack.domain.enums.EDayIcon;
import com.evvivo.sxtrack.generic.WtsCalendar;

import java.util.ArrayList;

public class SexSessionRenderer implements IGuiObject {
	private float scale = 1.0f;
	private WtsCalendar parent;
	private float left, top, right, bottom;
	public ArrayList<SexSessionRenderer> GroupSexCollection;
	public SexSessionRenderer ParentRenderer;
	public int SessionId;
	protected boolean Selected;
	private SexSessionSM sexSession;
	public String Categories;
	public String PartnerName;

	/**
	 * Reads the parent's flag when a parent is set, so group members report the group's state.
	 */
	public boolean IsSelected() {
		if (ParentRenderer != null) {
			return ParentRenderer.Selected;
		}

		return Selected;
	}

	public void SetSelected(boolean v) {
		if (ParentRenderer != null) {
			ParentRenderer.SetSelected(v);
		} else if (GroupSexCollection != null) {
			Selected = v;

			for (SexSessionRenderer ssr : GroupSexCollection) {
				ssr.Selected = v;
			}
		} else {
			Selected = v;
		}
	}

	public SexSessionRenderer(WtsCalendar parent, SexSessionSM sexSession) {
		this.parent = parent;
		this.scale = parent.application.Mx;
		this.sexSession = sexSession;

		SessionId = (int)sexSession.Id;

		// A child session takes its parent's id, so every row in a group reports the same
		// SessionId.
		if (sexSession.ParentSessionId > 0) {
			SessionId = (int)sexSession.ParentSessionId;
		}
	}

	@Override
	public void Draw(Canvas costam, float x0, float yMiddle) {
		left = x0 - 5 * scale;
		right = parent.width - 10 * scale;

		top = yMiddle - 40 * scale;
		bottom = yMiddle + 15 * scale;

		// Reads the field directly; SetSelected keeps it in step across a group.
		if (Selected) {
			costam.drawRect(left, top, right, bottom, parent.paintSelectedSession);
		}

		// Child sessions are indented by 30 scaled pixels.
		if (sexSession.ParentSessionId > 0) {
			x0 += 30 * scale;
		}

		if (Settings.DayIcon == EDayIcon.Session) {
			parent.RenderSessionBlopp(sexSession, costam, x0, yMiddle - 30 * scale);
		} else if (!(sexSession.ParterId == Settings.Partner_Myself)) {
			float a = -10 * scale;
			float b = 18 * scale;

			if (Settings.UseNewDayRender) {
				a = 0 * scale;
				b = 23 * scale;
			}

			int len = sexSession.CategoryIds.size();
			float xx = a;
			float yy = -30 * scale;
			boolean gotcha = false;
			int z = 0;

			// Places up to four small icons in a 2x2 grid. z counts the icons drawn: icons 0 and 2
			// sit at x a, icons 1 and 3 at x b, the first row at -30 and the second at -6 scaled
			// pixels, and a fifth icon ends the loop. Categories that are not found are skipped.
			// Those with IconId 0 are merged into a single extra icon with id -1 after the list.
			for (int i = 0; ; i++) {
				long categoryId;

				if (i < len) {
					categoryId = sexSession.CategoryIds.get(i);
					Category c = (Category)parent.application.model.Categories.GetById(categoryId);

					if (c == null) {
						continue;
					}

					if (c.IconId == 0) {
						gotcha = true;
						continue;
					}
				} else {
					// categories without an icon are drawn as one extra blopp at the end
					if (!gotcha) {
						break;
					}

					categoryId = -1;
					gotcha = false;
				}

				if (z == 1) {
					xx = b;
				} else if (z == 2) {
					xx = a;
					yy = -6 * scale;
				} else if (z == 3) {
					xx = b;
				} else if (z > 3) {
					break;
				}

				parent.RenderCategoryBloppSm(categoryId, sexSession.ParterId, costam, x0 + xx, yMiddle + yy, false);
				z++;
			}
		} else {
			parent.RenderSessionBlopp_SelfSession(sexSession, costam, x0, yMiddle - 30 * scale);
		}

		float pin = 46 * scale;
		// Text starts 46 scaled pixels to the right of x0, past the icons, and the categories
		// follow the name plus two spaces.
		costam.drawText(PartnerName, x0 + pin, yMiddle, parent.paintNormalText);
		float length0 = parent.paintNormalText.measureText(PartnerName + "  ");
		costam.drawText(Categories, x0 + pin + length0, yMiddle, parent.paintSmallText);
	}

	public boolean IsHit(int x, int y) {
		if (x >= left && x <= right
				&& y >= top && y <= bottom) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the same value as the instance GetHeight but needs no instance.
	 */
	public static int GetHeight(float scale) {
		return (int)(50 * scale);
	}

	@Override
	public int GetWidth() {
		return 0;
	}

	@Override
	public int GetHeight() {
		return (int)(50 * scale);
	}

}
