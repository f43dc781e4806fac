/*
 * Read-only diary entry for display, loaded by id with its partner's name joined from tblPartner.
 */
package com.evvivo.sxtrack.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.generic.WtsDate;

public class DiaryM {

	public long Id;
	public WtsDate Date;
	public long PartnerId;
	public String Partner;
	public String Note;

	public DiaryM()
	{
		Note = "";
	}
	
	public static DiaryM Load(int id, SQLiteDatabase db)
	{
		// The left join keeps entries without a matching partner; Partner is then null.
		String sql = "select S.Id, S.Date, S.PartnerId, P.Name as Parter, S.Note from tblDiary as S left join tblPartner as P on S.PartnerId = P.Id where S.Id = " + id;

		Cursor c = db.rawQuery(sql, null);

		c.moveToNext();
		
		DiaryM data = new DiaryM();
	
		int index = 0;
		data.Id = c.getLong(index++);
		
		String s = c.getString(index++);
		data.Date = new WtsDate(s);					
		data.PartnerId = c.getLong(index++);
		data.Partner = c.getString(index++);
		
		// A null note becomes "" so callers can use it as text directly.
		data.Note  = FixNull(c.getString(index++));

		c.close();
		
		return data;
	}
	
	private static String FixNull(String in)
	{
		if (in == null)
			return "";
		
		return in;
	}

	/**
	 * Joins the first column of every row with ", " and trims the final separator, e.g. rows A and
	 * B give "A, B"; no rows give "".
	 */
	private static String GetNameList(SQLiteDatabase db, String sql)
	{
		Cursor c = db.rawQuery(sql, null);

		String s = "";

		while (c.moveToNext())
		{
			s = s + c.getString(0) + ", ";
		}
		
		if (s != "")
			s = s.substring(0, s.length() - 2);
		
		c.close();

		return s;
	}
}
