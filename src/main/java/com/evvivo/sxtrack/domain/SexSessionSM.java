/*
 * Loads a compact summary of every session in one calendar month. A single query joins each
 * session with its category links, so a session with several categories comes back as several
 * adjacent rows. These rows are folded into one object that holds a list of category ids.
 */
package com.evvivo.sxtrack.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.generic.WtsDate;

import java.util.ArrayList;

public class SexSessionSM {
    public long Id;
    public WtsDate Date;
    public long ParterId;
    public ArrayList<Long> CategoryIds;
    public boolean NoOrgasm;
    public long ParentSessionId;
    public boolean a2p;

    public SexSessionSM() {
        this.CategoryIds = new ArrayList<> (8);
        this.NoOrgasm = false;
        this.a2p = false;
    }

    /**
     * Covers the first day of the month up to, but not including, the first day of the next month,
     * compared as ISO date strings.
     */
    public static ArrayList<SexSessionSM> LoadAllByMonth(WtsDate month, SQLiteDatabase db) {
        ArrayList<SexSessionSM> locList = new ArrayList<>();

        WtsDate fromDate = new WtsDate(month.Year, month.Month, 1);
        WtsDate toDate = new WtsDate(month.Year, month.Month, 1);
        toDate.MonthAddOne();

        // Ordering by ifnull(ParentSessionId, Id) keeps each group session next to its child rows,
        // with the main row first because of IsGroupSex desc. Ordering by S.Id then keeps all
        // category rows of one session together, which the fold below needs.
        String sql = "select S.Id,S.Date,S.PartnerId,S.OrgasmId,S.a2p,SC.CategoryId,S.ParentSessionId,ifnull(S.ParentSessionId,S.Id) as BcWFck " +
                "from tblSession as S " +
                "left join tblSessionCategory as SC on S.Id = SC.SessionId " +
                "where Date >= '" + fromDate.ToIsoDate() + "' "
                + "and Date < '" + toDate.ToIsoDate() + "' "
                + "order by BcWFck, IsGroupSex desc, S.Id";


        SexSessionSM s = null;
        long lastId = -1;

        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            try {
                long id = cursor.getLong(0);

                // multiple categories in s
                if (id == lastId) {
                    s.CategoryIds.add(cursor.getLong(5));
                    continue;
                }

                lastId = id;
                s = new SexSessionSM();
                s.Id = id;
                String sDdate = cursor.getString(1);
                s.Date = new WtsDate(sDdate);
                s.ParterId = cursor.getLong(2);
                // NoOrgasm is true when the stored orgasm id equals Settings.NoOrgasmId.
                s.NoOrgasm = cursor.getLong(3) == Settings.NoOrgasmId;
                s.a2p = cursor.getInt(4) == 1;
                s.CategoryIds.add(cursor.getLong(5));
                s.ParentSessionId = cursor.getLong(6);
                locList.add(s);
            } catch (Exception e) {
                // rows that cannot be read are skipped
            }
        }

        cursor.close();

        return locList;
    }
}
