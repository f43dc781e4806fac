/*
 * Editable diary entry bound to the model's partner list, loaded from and saved to tblDiary. Load
 * reads one row, makes sure its partner is present in the selectable list and marks it selected;
 * Save writes the selected partner id, an ISO date and the note, inserting or updating according
 * to IsNew.
 */
package com.evvivo.sxtrack.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsString;

public class Diary extends DomainObject {

	public WtsDate Date;
	public SelectList Partners;
	public WtsString Note;
	private Model model;

	public	Diary(Model model, boolean addNull) {
		this.model = model;
		Date  = new WtsDate(true);				
		Partners = new SelectList(model.PartnersActive, addNull);
		Note  = new WtsString();
	}

 	public static Diary Load(int id, Model model, SQLiteDatabase db) {	
		Diary data = new Diary(model, false);
		data.IsNew = false;

		String sql = "select Id, Date, PartnerId, Note from tblDiary where Id = " + id;

		Cursor c = db.rawQuery(sql, null);

		c.moveToNext();

		int index = 0;
		data.Id = c.getLong(index++);
		data.Date = new WtsDate(c.getString(index++)); 
		long partnerId = c.getLong(index++);
		data.Note = new WtsString(c.getString(index++));

		// A partner no longer in the active list is fetched from the full partner list and
		// inserted at position 0 so the stored choice can still be selected.
		if (partnerId >= 0 && data.Partners.GetById(partnerId) == null) {
			DomainObject partner = model.Partners.GetById(partnerId);
			data.Partners.add(0, new SelectObject(partner));
		}

		Diary.selectSingle_AllowZeroId(data.Partners, partnerId);

		c.close();

		return data;
	}

	/**
	 * Ids of 0 or below select nothing here; the _AllowZeroId variant also accepts 0, which Load
	 * needs for entries with PartnerId 0.
	 */
	public	static void selectSingle(SelectList partners, long selectedId) {
		if ( selectedId > 0)
			partners.GetById(selectedId).Selected = true;
	}

	public	static void selectSingle_AllowZeroId(SelectList partners, long selectedId) {
		if (selectedId >= 0)
			partners.GetById(selectedId).Selected = true;
	}

	/**
	 * Marks as selected every list entry whose id appears in the first column of the query's rows.
	 */
	public	static void selectObjects(SelectList targetList, SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);

		while (c.moveToNext()) {
			int i = 0;
			long id = c.getLong(i);

			targetList.GetById(id).Selected = true;
		}

		c.close();
	}

	@Override
	public void Delete(SQLiteDatabase db) {
		db.execSQL("delete from tblDiary where Id = " + Id);

		model.app.UpdateImageIds(-1, Id, -1);

		// Each id in model.imageIds is passed to DeleteImage before the image rows for this diary
		// are removed.
		int max = model.imageIds.size();
		for (int n=0;n<max;n++) {
			long id = model.imageIds.get(n);
			model.app.DeleteImage(id);
		}

		db.execSQL("delete from tblImage where DiaryId = " + Id);
	}

	@Override
	public void Save(SQLiteDatabase db) {	

		ContentValues values = new ContentValues();

		long partnerId = Partners.GetSelectedId();

		values.put("Date", 				Date.ToIsoDate());
		values.put("PartnerId", 		partnerId);
		values.put("Note", 				Note.Value);

		if (IsNew)
		{				
			try
			{
				Id = db.insertOrThrow("tblDiary", null, values);
			}
			catch (Exception ex)
			{
				ex.getMessage();
				ex.getStackTrace();
				// The exception is rethrown, so IsNew stays true when the insert fails.
				throw ex;
			}
			IsNew = false;		
		}
		else
			db.update("tblDiary", values, "Id = ?", new String[] { String.valueOf(Id) });
	}
}
