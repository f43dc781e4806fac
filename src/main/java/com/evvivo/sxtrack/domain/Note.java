/*
 * Note with a name, a body, create and update dates, and a folder chosen through a SelectList
 * built from the model's note folders. Copy and IsEqual work as a pair for change detection: Copy
 * takes a snapshot of another note's fields and selected folder id, and IsEqual compares against
 * it. Load reads one row from tblNote, and LoadAll fills a list with body text cut to 30
 * characters. Save stamps a new UpdateDate and then inserts or updates the row. Delete also
 * removes the note's images.
 */
package com.evvivo.sxtrack.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsString;

public class Note extends DomainObject {
  public WtsDate CreateDate = new WtsDate();
  public WtsDate UpdateDate = new WtsDate();

  public SelectList NoteFolderL;
  public DomainObject NoteFolder;
  public WtsString Note = new WtsString();

  /**
   * Folder id captured by Copy; IsEqual compares the other note's current selection with this
   * value, not with this note's own list.
   */
  private long _selectedNoteFolderIdForChangeDetection;
  private Model model;

  public Note() {
  }

  public Note(String name) {
    super(name);
  }

  /**
   * Only this constructor sets model and NoteFolderL, which Save and Delete rely on.
   */
  public Note(Model model, boolean newNote) {
    this.model = model;
    NoteFolderL = new SelectList(model.NoteFolders, newNote);
    if (newNote)
      CreateDate = new WtsDate(true);
  }

  public void Copy(Note dd) {
    CreateDate.Copy(dd.CreateDate);
    UpdateDate.Copy(dd.UpdateDate);
    Name = dd.Name;
    Note.Value = dd.Note.Value;

    // The folder id is recorded only when dd has a folder list; otherwise the earlier snapshot id
    // stays.
    if (dd.NoteFolderL != null) {
      _selectedNoteFolderIdForChangeDetection = dd.NoteFolderL.GetSelectedId();
    }
  }

  public boolean IsEqual(Note dd) {
    boolean b1 = CreateDate.IsEqual(dd.CreateDate);
    boolean b2 = UpdateDate.IsEqual(dd.UpdateDate);
    boolean b3 = Evvivo.EqualsOrBothEmpty(Name, dd.Name);
    boolean b4 = Note.IsEqual(dd.Note);

    // A note without a folder list counts as folder 0, which also matches a snapshot that was
    // never taken.
    long typeIdOld = 0;
    if (dd.NoteFolderL != null) {
      typeIdOld = dd.NoteFolderL.GetSelectedId();
    }
    return b1 && b2 && b3 && b4 && (typeIdOld == _selectedNoteFolderIdForChangeDetection);
  }

  /**
   * IsNew is set to false so that a later Save updates this row instead of inserting a new one.
   */
  public static Note Load(int noteId, Model model, SQLiteDatabase db) {
    Note dd = new Note(model, false);
    dd.IsNew = false;

    Cursor c = db.rawQuery(
        "Select Id, Name, CreateDate, UpdateDate, NoteFolderId, Note from tblNote where id = "
            + noteId, null);
    try {
      // If no row has this id, the getters below throw, and the cursor is still closed in finally.
      c.moveToNext();
      dd.Id = c.getLong(0);
      dd.Name = c.getString(1);
      dd.CreateDate = new WtsDate(c.getString(2));
      dd.UpdateDate = new WtsDate(c.getString(3));
      int typeId = c.getInt(4);

      // Selects the stored folder id in NoteFolderL; the helper's name shows that a zero id is
      // allowed.
      SexSession.selectSingle_AllowZeroId(dd.NoteFolderL, typeId);

      dd.Note.Value = c.getString(5);
    } finally {
      c.close();
    }
    return dd;
  }

  /**
   * Requires NoteFolderL, so only notes built with a Model can be saved. UpdateDate is replaced
   * before the values are built, so the stored row and the object carry the same stamp.
   */
  public void Save(SQLiteDatabase db) {
    ContentValues v = new ContentValues();
    long typeId = NoteFolderL.GetSelectedId();

    UpdateDate = new WtsDate(true);

    v.put("Name", Name);
    v.put("NoteFolderId", typeId);
    String createDate = CreateDate.ToIsoDateTime();
    String updateDate = UpdateDate.ToIsoDateTime();
    v.put("CreateDate", createDate);
    v.put("UpdateDate", updateDate);
    v.put("Note", Note.Value);
    
    // The choice between insert and update depends on IsNew here, not on Id as in SaveIdName.
    if (IsNew) {
      try {
        // If the insert throws, the error is rethrown and IsNew stays true.
        Id = db.insertOrThrow("tblNote", null, v);
      } catch (Exception ex) {
        ex.getMessage();
        ex.getStackTrace();
        throw ex;
      }
      IsNew = false;
    } else {
      db.update("tblNote", v, "Id = ?", new String[] {String.valueOf(Id)});
    }
  }

  public static void LoadAll(DomainList noteList, int folderId, SQLiteDatabase db, Model model) {
    noteList.clear();
    // A negative folderId loads every note; zero or more filters by that folder.
    Cursor c = db.rawQuery((folderId >= 0) ? "Select Id, Name, CreateDate, UpdateDate, " +
        "NoteFolderId, substr(Note,1,30) from tblNote where NoteFolderId = " + folderId
        : "Select Id, Name, CreateDate, UpdateDate, NoteFolderId, substr(Note,1,30) from tblNote"
        , null);

    Note dd;
    long noteFolderId;

    while (c.moveToNext()) {
      dd = new Note();
      dd.Id = c.getLong(0);
      dd.Name = c.getString(1);
      dd.CreateDate = new WtsDate(c.getString(2));
      dd.UpdateDate = new WtsDate(c.getString(3));

      noteFolderId = c.getLong(4);
      // A stored folder id of 0 is looked up as -1 in model.NoteFolders.
      if (noteFolderId == 0)
        noteFolderId = -1;
      dd.NoteFolder = model.NoteFolders.GetById_nullObject(noteFolderId);
      dd.Note = new WtsString(c.getString(5));
      noteList.add(dd);
    }
    c.close();
  }

  /**
   * Needs model, which only the Model constructor sets. UpdateImageIds runs first because the loop
   * then reads model.imageIds and deletes each listed image before the note's tblImage rows are
   * removed.
   */
  public void Delete(SQLiteDatabase db) {
    db.execSQL("delete from tblNote where Id = " + Id);
    model.app.UpdateImageIds(-1, -1, Id);
    int count = model.imageIds.size();
    for (int x = 0; x < count; x++) {
      long imgId = model.imageIds.get(x);
      model.app.DeleteImage(imgId);
    }

    db.execSQL("delete from tblImage where NoteId = " + Id);
  }
}
