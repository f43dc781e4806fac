/*
 * Base record with an Id and Name that can write itself to a SQLite table. SaveIdName builds its
 * own values, while SaveIdNameEtc adds Name and IsDefault to values the caller passes in. Both
 * insert when Id is below 1 and update the row with that Id otherwise. Save and Delete do nothing
 * here, so subclasses that persist must override them.
 */
package com.evvivo.sxtrack.domain;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class DomainObject implements SavableObject {
  public long Id;
  public String Name;
  public boolean IsNew = true;
  public boolean IsDefault = false;

  public DomainObject() {
  }

  /**
   * Id -1 marks an object not yet stored, so the first save inserts it.
   */
  public DomainObject(String name) {
    Id = -1;
    Name = name;
  }

  public DomainObject(int id, String name) {
    Id = id;
    Name = name;
  }

  public DomainObject(String name, boolean isDefault) {
    Id = -1;
    Name = name;
    IsDefault = isDefault;
  }

  @Override
  public String toString() {
    return Name;
  }

  public void Save(SQLiteDatabase db) {
  }

  public void Delete(SQLiteDatabase db) {
  }

  public void SaveIdName(SQLiteDatabase db, String tableName) {
    ContentValues v = new ContentValues();
    v.put("Name", Name);
    // IsDefault is written only when true, so an update never clears the column.
    if (IsDefault) {
      v.put("IsDefault", 1);
    }

    // Id below 1 (for example -1) means not yet stored, and insert returns the new row id.
    if (Id < 1) {// insert
      Id = db.insert(tableName, null, v);
      IsNew = false;
    } else {// update
      db.update(tableName, v, "Id = ?", new String[] {String.valueOf(Id)});
    }
  }

  public Object Obj;

  public void SaveIdNameEtc(SQLiteDatabase db, String tableName, ContentValues v) {
    v.put("Name", Name);
    if (IsDefault) {
      v.put("IsDefault", 1);
    }

    if (Id < 1) {// insert
      Id = db.insert(tableName, null, v);
      IsNew = false;
    } else {// update
      db.update(tableName, v, "Id = ?", new String[] {String.valueOf(Id)});
    }
  }
}
