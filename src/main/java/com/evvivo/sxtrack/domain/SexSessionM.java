/*
 * Loads a display-ready summary of one session. A single joined query gives the date, partner,
 * orgasm, hardness, notes, score and group flag, and further queries turn the linked category,
 * sub-category, option and position names into comma-separated strings. For a group session, the
 * partner names from the child rows are appended to the partner text. Most text fields default to
 * empty strings, but Partner can be null.
 */
package com.evvivo.sxtrack.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.generic.WtsDate;

public class SexSessionM {
    public long Id;
    public WtsDate Date;
    public long PartnerId;
    public String Partner;
    public String Categories;
    public String SubCategories;
    public String Options;
    public String Hardness;
    public String Orgasm;
    public String Positions;
    public String Notes;
    public int Score;
    public boolean IsGroupSex;

    public SexSessionM() {
        this.Categories = "";
        this.SubCategories = "";
        this.Options = "";
        this.Hardness = "";
        this.Orgasm = "";
        this.Positions = "";
        this.Notes = "";
        this.Score = 0;
        this.IsGroupSex = false;
    }

    /**
     * Joins the first column of every row with ", " and removes the trailing separator, so rows A
     * and B give "A, B" and no rows give "". s stays the same empty literal until a row is added,
     * so the identity check against "" finds the no-row case.
     */
    private static String GetNameList(SQLiteDatabase db, String command) {
        String s = "";

        Cursor cur = db.rawQuery(command, null);
        while (cur.moveToNext()) {
            s = s + cur.getString(0) + ", ";
        }

        if (s != "")
            s = s.substring(0, s.length() - 2);

        cur.close();

        return s;
    }

    public static SexSessionM Load(int sessionId, SQLiteDatabase db) {

        String cmd = "select S.Id, S.Date, S.PartnerId, P.Name as Parter, Org.Name as Orgasm, H.Name as Hardness, S.Notes, S.Score, S.IsGroupSex from tblSession as S "
                + "left join tblPartner as P on S.PartnerId = P.Id "
                + "left join tblOrgasm as Org on S.OrgasmId = Org.Id "
                + "left join tblHardness as H on S.HardnessId = H.Id "
                + "where S.Id = " + sessionId;
        Cursor cur = db.rawQuery(cmd, null);

        if (!cur.moveToNext()) {
            // When the session row is gone, its child rows lose their ParentSessionId so they
            // stand as ordinary sessions, and null is returned.
            db.execSQL("update tblSession set ParentSessionId = null where ParentSessionId = " + sessionId);
            cur.close();
            return null;
        }

        SexSessionM s = new SexSessionM();
        s.Id = cur.getLong(0);
        String isoDate = cur.getString(1);
        s.Date = new WtsDate(isoDate);
        s.PartnerId = cur.getLong(2);
        s.Partner = cur.getString(3);
        // Orgasm, hardness and notes become "" when there is no joined row or value, while Partner
        // is kept as returned and may be null.
        s.Orgasm = FixNull(cur.getString(4));
        s.Hardness = FixNull(cur.getString(5));
        s.Notes = FixNull(cur.getString(6));
        s.Score = cur.getInt(7);
        s.IsGroupSex = cur.getInt(8) == 1;

        cur.close();

        //Categories
        cmd = "select C.Name from tblSessionCategory as SC "
                + "left join tblCategory as C on SC.CategoryId = C.Id "
                + "where sessionId = " + sessionId;
        s.Categories = GetNameList(db, cmd);

        // Sub Categories
        cmd = "select D.Name from tblSessionCategorySub as C "
                + "left join tblCategorySub as D on C.CategorySubId = D.Id "
                + "where C.sessionId = " + sessionId;
        s.SubCategories = GetNameList(db, cmd);

        // Options
        cmd = "select O.Name from tblSessionOption as SO "
                + "left join tblOption as O on SO.OptionId = O.Id "
                + "where sessionId = " + sessionId;
        s.Options = GetNameList(db, cmd);

        // Positions
        cmd = "select P.Name from tblSessionPosition as SP "
                + "left join tblPosition as P on SP.PositionId = P.Id "
                + "where sessionId = " + sessionId;
        s.Positions = GetNameList(db, cmd);

        // Appends the partner names from the child rows, using only those names when the main
        // partner name is null; for example, main "A" with children "B" and "C" gives "A, B, C".
        if (s.IsGroupSex) {
            cmd = "select P.Name as Parter from tblSession as S "
                    + "left join tblPartner as P on S.PartnerId = P.Id "
                    + "where S.ParentSessionId = " + s.Id;
            String childPartners = GetNameList(db, cmd);
            if (!childPartners.equals(""))
                s.Partner = s.Partner == null ? childPartners : s.Partner + ", " + childPartners;
        }

        return s;
    }

    private static String FixNull(String s) {
        if (s == null)
            return "";
        else
            return s;
    }

}
