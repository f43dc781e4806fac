/*
 * A list of domain objects that can load and save itself against an optional table of Id and Name
 * columns. Without a table name, Load and LoadWithDefaults do nothing and Save calls each object's
 * own Save; with one, they read or write just Id and Name.
 */
package com.evvivo.sxtrack.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DomainList extends ArrayList<DomainObject> {

	private String sqlTableName;

	/**
	 * Returns this same list under a subclass element type; the cast is unchecked, so every
	 * element must really be a T.
	 */
	@SuppressWarnings("unchecked")
	public <T extends DomainObject> ArrayList<T> AsArrayOfSubclass() {
		return (ArrayList<T>) (ArrayList<?>) this;
	}

	/**
	 * Shared sentinel returned by GetById_nullObject when no id matches.
	 */
	public static DomainObject NullObject = new DomainObject("");

	public DomainList() {
		sqlTableName = null;
	}

	public	DomainList(String tableName) {
		sqlTableName = tableName;
	}

	public void Save(SQLiteDatabase db) {
		int max = size();

		for (int n=0; n<max; n++)
		{
			DomainObject o = get(n);

			if (sqlTableName == null)
				o.Save(db);
			else
				o.SaveIdName(db, sqlTableName);
		}
	}

	public void Load(SQLiteDatabase db) {
		if (sqlTableName == null)
			return;

		clear();

		Cursor c = db.rawQuery("select Id,Name from " + sqlTableName, null);

		while (c.moveToNext()) {
			DomainObject obj = new DomainObject();

			obj.Id = c.getLong(0);
			obj.Name = c.getString(1);

			add(obj);
		}

		c.close();
	}

	public	void LoadWithDefaults(SQLiteDatabase db) {

		if (sqlTableName == null)
			return;

		clear();

		Cursor c = db.rawQuery("select Id,Name,IsDefault from " + sqlTableName, null);

		while (c.moveToNext()) {
			DomainObject obj = new DomainObject();

			obj.Id = c.getLong(0);
			obj.Name = c.getString(1);
			// Only a stored value of exactly 1 counts as default.
			obj.IsDefault = c.getInt(2) == 1;

			add(obj);
		}

		c.close();
	}

	public DomainObject GetById(long id) {
		long max = size();

		for (int i = 0; i < max; i++) {
			DomainObject obj =  get(i);
			if (obj.Id == id)
				return obj;
		}

		return null;
	}

	/**
	 * Like GetById, but a miss yields NullObject instead of null.
	 */
	public DomainObject GetById_nullObject(long id) {
		long max = size();

		for (int i = 0; i < max; i++) {
			DomainObject obj =  get(i);
			if (obj.Id == id)
				return obj;
		}

		return DomainList.NullObject;
	}
}
