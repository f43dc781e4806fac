/*
 * A subcategory row in tblCategorySub, linked to its parent Category through Parent.
 */
package com.evvivo.sxtrack.domain;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.generic.Evvivo;

public class CategorySub extends DomainObject
{
	public Category Parent;
	public String ShortName;

	public CategorySub()
	{
		Parent	  = null;
		ShortName = null;
	}

	public CategorySub(String name, Category parent)
	{
		super(name);
		ShortName = null;
		Parent = parent;
	}

	@Override
	public void Save(SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();

		values.put("Name", Name);
		values.put("CategoryId", Parent.Id);

		// An Id below 1 means not yet stored, so the row is inserted and Id takes the new row id;
		// otherwise the existing row is updated by Id.
		if (Id < 1)
		{
			Id = db.insert("tblCategorySub", null, values);

			IsNew = false;
		}
		else
		{
			db.update("tblCategorySub", values, "Id = ?", new String[] { String.valueOf(Id) });
		}
	}

	public String GetShortName()
	{
		if (ShortName != null)
			return ShortName;
			
		return Evvivo.Substring(Name, 0, 3);
	}
}
