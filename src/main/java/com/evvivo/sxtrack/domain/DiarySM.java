/*
 * Lightweight diary row used to list all entries of one month.
 */
package com.evvivo.sxtrack.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsString;

import java.util.ArrayList;

public class DiarySM {
    public long Id;
    public WtsDate Date;
    public long ParterId;
    public WtsString Note;


    public DiarySM() {

    }

    public static ArrayList<DiarySM> LoadAllByMonth(WtsDate date, SQLiteDatabase db) {
        ArrayList<DiarySM> list = new ArrayList<DiarySM>();

        // Both bounds start at day 1 of the given month and date2 is moved on a month, giving a
        // half-open range: month 3 spans from day 1 of month 3 up to but excluding day 1 of month
        // 4.
        WtsDate date1 = new WtsDate(date.Year, date.Month, 1);
        WtsDate date2 = new WtsDate(date.Year, date.Month, 1);

        date2.MonthAddOne();

        // The bounds are compared as ISO date strings, which sort in the same order as the dates.
        String where = "where Date >= '" + date1.ToIsoDate() + "' and Date < '" + date2.ToIsoDate() + "'";

        // Rows come back in Id order, not date order.
        String sql = "select S.Id,S.Date,S.PartnerId,S.Note from tblDiary as S " + where + " order by S.Id";

        Cursor c = db.rawQuery(sql, null);

        while (c.moveToNext()) {
            // A row that throws while being read is skipped and the remaining rows still load.
            try
            {
                DiarySM data = new DiarySM();

                int index = 0;
                data.Id = c.getLong(index++);
                String wtsDate = c.getString(index++);
                data.Date = new WtsDate(wtsDate);
                data.ParterId = c.getLong(index++);
                data.Note  = new WtsString(c.getString(index++));

                list.add(data);

            }
            catch (Exception ex)
            {

            }
        }

        c.close();

        return list;

    }

}
