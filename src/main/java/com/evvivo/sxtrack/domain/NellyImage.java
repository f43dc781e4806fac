/*
 * Image record holding its location, size and links to a session, diary or note. Load fills one
 * from tblImage by id. It takes the date from the linked session or, failing that, the diary, and
 * the partner name from the session's or the diary's partner. When the image has no session, a
 * second query takes the partner id and name stored on the image row itself.
 */
package com.evvivo.sxtrack.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evvivo.sxtrack.generic.WtsDate;

public class NellyImage {
  public Uri Uri;
  public String Name;
  public long Id, SessionId, DiaryId, NoteId, PartnerId;
  public int Width, Height, Orientation, Size, SizeOnDiskKb;
  public WtsDate Date;
  public boolean Rotaded = false, Resized = false;
  public String PartnerName;

  public NellyImage() {
  }

  public NellyImage(Uri uri, ImageInfo imageInfo, String name) {
    Uri = uri;
    Width = imageInfo.Width;
    Height = imageInfo.Height;
    Orientation = imageInfo.Orientation;
    Name = name;
  }

  /**
   * A missing row returns a NellyImage whose fields keep their defaults. Exceptions are caught,
   * and whatever was filled before the exception is returned.
   */
  public static NellyImage Load(long imageId, SQLiteDatabase db) {
    Cursor cursor = null;
    NellyImage d = new NellyImage();
    try {
      cursor = db.rawQuery(
          //@formatter:off
            "Select A.SessionId, A.DiaryId, A.NoteId, A.Size, A.Name, " 
          + "ifnull(S.Date, D.Date), ifnull(P.Name, P2.Name) "
          + "from tblImage as A "
          + "left join tblSession as S on A.SessionId = S.Id "
          + "left join tblDiary as D on A.DiaryId = D.Id "
          + "left join tblPartner as P on S.PartnerId = P.Id "
          + "left join tblPartner as P2 on D.PartnerId = P2.Id "
          + "where A.Id = " + imageId
          //@formatter:on
      , null);

      if (cursor.moveToNext()) {
        d.SessionId = cursor.getLong(0);
        d.DiaryId = cursor.getLong(1);
        d.NoteId = cursor.getLong(2);
        d.SizeOnDiskKb = cursor.getInt(3);
        d.Name = cursor.getString(4);
        d.Date = new WtsDate(cursor.getString(5));
        d.PartnerName = cursor.getString(6);

        // SessionId 0 means no session link; in that case the partner name from the first query is
        // replaced by the image's own partner.
        if (d.SessionId == 0) {
          cursor.close();
          cursor = db.rawQuery(
            "Select A.PartnerId, P.Name from tblImage as A "
          + "left join tblPartner as P on A.PartnerId = P.Id "
          + "where A.Id = " + imageId, null);
          cursor.moveToNext();
          d.PartnerId = cursor.getLong(0);
          d.PartnerName = cursor.getString(1);
        }
      }
    } catch (Exception ex) {
    }
    // The cursor is closed on every path, and the database passed in is closed too, so callers
    // must not reuse db afterwards.
    if (cursor != null) cursor.close();
    db.close();
    return d;
  }
}
