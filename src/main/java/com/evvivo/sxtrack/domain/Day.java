/*
 * A day entry grouping its sessions and diary entries, with display text and visibility.
 */
package com.evvivo.sxtrack.domain;

import java.util.ArrayList;

public class Day
{
	public int Id;
	public String Text;

	public Boolean Visible;

	public ArrayList<SexSessionSM> Sessions;
	public ArrayList<DiarySM> Diaries;

	public Day(int id)
	{
		Visible = true;
		Text = "" + id;
	}
}
