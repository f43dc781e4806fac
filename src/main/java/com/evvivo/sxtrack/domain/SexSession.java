/*
 * Edits one session record. The constructor builds a SelectList per attribute from the model's
 * lookup lists, Load reads tblSession and its link tables and marks matching entries Selected, and
 * Save writes the row and rewrites every link table from the Selected flags. A group session is
 * one main row with IsGroupSex set, plus one child row per further selected partner, whose
 * ParentSessionId points at the main row. Save reuses this.Id and IsNew while writing child rows
 * and puts the main session id back into Id when it is done.
 */
package com.evvivo.sxtrack.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsDuration;
import com.evvivo.sxtrack.generic.WtsString;

import java.util.ArrayList;

public class SexSession extends DomainObject {
    /**
     * Source of the lookup lists, the PropertyList switches and the image helpers used by Save and
     * Delete.
     */
    private Model model;
    /**
     * While true, Delete removes only table rows and skips the picture cleanup; Save sets it only
     * around deleting surplus child rows.
     */
    private boolean doNotDeletePics = false;

    public WtsDate Date;
    public WtsDuration Duration;
    /**
     * A value of 0 means no score, and Save then stores NULL.
     */
    public int Score;
    public SelectList Partners;
    public SelectList Categories;
    public SelectList Options;
    public SelectList Hardness;
    public SelectList Orgasm;
    public SelectList Place;
    public SelectList LocationDetail;
    /**
     * Holds only the sub-categories of the currently selected categories, rebuilt by
     * UpdateCurrentSubCategories rather than taken from the model.
     */
    public SelectList CurrentSubCategories;
    public SelectList Positions;
    public SelectList CustomList2;
    public SelectList CustomList3;
    public SelectList RoomList;
    public WtsString Notes;
    /**
     * Flag1, Flag2, Value1 and Value2 are written only when their property is enabled and the
     * partner id is above 0 or Settings.EnableAllPropertisOnSelfSessions is set.
     */
    public boolean Flag1;
    public boolean Flag2;
    public int Value1;
    public int Value2;
    /**
     * Save recomputes this from the number of selected partners; Load takes it from the stored
     * column.
     */
    public boolean IsGroupSex;

    /**
     * includeEmpty is passed to most lists, but Categories and Orgasm are built without it and
     * CurrentSubCategories starts empty. Partners is built from active partners only, which Load
     * makes up for when a stored partner is inactive.
     */
    public SexSession(Model model, boolean includeEmpty) {
        this.model = model;

        this.Date = new WtsDate(true);
        this.Duration = new WtsDuration();
        this.Partners = new SelectList(model.PartnersActive, includeEmpty);
        this.Categories = new SelectList(model.Categories);
        this.Options = new SelectList(model.Options, includeEmpty);
        this.Hardness = new SelectList(model.Hardness, includeEmpty);
        this.Orgasm = new SelectList(model.Orgasm);
        this.Place = new SelectList(model.Places, includeEmpty);
        this.LocationDetail = new SelectList(model.LocationDetails, includeEmpty);
        this.CurrentSubCategories = new SelectList();
        this.Positions = new SelectList(model.Positions, includeEmpty);
        this.CustomList2 = new SelectList(model.CustomList, includeEmpty);
        this.CustomList3 = new SelectList(model.CustomList2, includeEmpty);
        this.RoomList = new SelectList(model.RoomList, includeEmpty);
        this.Notes = new WtsString();
    }

    /**
     * Builds a fresh session without empty entries and marks the stored selections in it. The row
     * must exist, because the result of the first moveToNext is not checked before the columns are
     * read.
     */
    public static SexSession Load(int sessionId, Model model, SQLiteDatabase db) {
        SexSession ses = new SexSession(model, false);
        // Marks the object as stored so that a later Save updates the row instead of inserting it.
        ses.IsNew = false;

        String cmd = "select Id, Date, PartnerId, OrgasmId, PlaceId, HardnessId, "
                + "Custom2Id, Custom3Id, Duration, Score, Notes, Flag1, Flag2, Value1, Value2, IsGroupSex from tblSession where Id = "
                + sessionId;
        Cursor cur = db.rawQuery(cmd, null);
        cur.moveToNext();
        ses.Id = cur.getLong(0);
        ses.Date = new WtsDate(cur.getString(1));

        // Partner
        long partnerId = cur.getLong(2);
        // An inactive partner is missing from the Partners list, so it is looked up in the full
        // partner list and put first; otherwise it could not be shown or selected.
        SelectObject p = ses.Partners.GetById(partnerId);

        if (p == null) {
            // main Partner is not an active partner but old one,  add to my local list
            DomainObject partner = model.Partners.GetById(partnerId);
            if (partner != null)
                ses.Partners.add(0, new SelectObject(partner));
        }

        // Unlike selectSingle, this also looks up id 0 and does not check for null, so the partner
        // id must be present in Partners by now.
        selectSingle_AllowZeroId(ses.Partners, partnerId);

        // Orgasm and Place
        selectSingle(ses.Orgasm, cur.getLong(3));
        selectSingle(ses.Place, cur.getLong(4));
        selectSingle(ses.Hardness, cur.getLong(5));
        selectSingle(ses.CustomList2, cur.getLong(6));
        selectSingle(ses.CustomList3, cur.getLong(7));

        //Duration
        ses.Duration = new WtsDuration(cur.getLong(8));

        //Score
        ses.Score = cur.getInt(9);

        // Notes
        ses.Notes = new WtsString(cur.getString(10));

        // Custom Flags
        ses.Flag1 = cur.getInt(11) == 1;
        ses.Flag2 = cur.getInt(12) == 1;
        ses.Value1 = cur.getInt(13);
        ses.Value2 = cur.getInt(14);

        //GroupSex
        ses.IsGroupSex = cur.getInt(15) == 1;

        // The row cursor is closed before the link-table queries open their own cursors.
        cur.close();

        // Categories
        cmd = "select CategoryId from tblSessionCategory " + " where sessionId = "
                + sessionId;
        selectObjects(ses.Categories, db, cmd);

        // Sub-categories are rebuilt from the selected categories before their stored ids are
        // marked. selectObjects can only mark entries that are already in the list, so a stored
        // sub-category whose category is not selected is ignored.
        ses.UpdateCurrentSubCategories();
        cmd = "select CategorySubId from tblSessionCategorySub where sessionId = "
                + sessionId;
        selectObjects(ses.CurrentSubCategories, db, cmd);

        // Options
        cmd = "select OptionId from tblSessionOption where sessionId = "
                + sessionId;
        selectObjects(ses.Options, db, cmd);

        // Positions
        cmd = "select PositionId from tblSessionPosition where sessionId = "
                + sessionId;
        selectObjects(ses.Positions, db, cmd);

        // Location details
        cmd = "select LocationId from tblSessionLocation where sessionId = "
                + sessionId;
        selectObjects(ses.LocationDetail, db, cmd);

        // Rooms
        cmd = "select RoomId from tblSessionRoom where sessionId = "
                + sessionId;
        selectObjects(ses.RoomList, db, cmd);


        // Each child row of a group session holds one further partner, and those ids are marked in
        // Partners. An inactive child partner is not in the list, so it stays unselected.
        if (ses.IsGroupSex) {
            cmd = "select PartnerId from tblSession where ParentSessionId = " + sessionId;
            selectObjects(ses.Partners, db, cmd);
        }

        return ses;
    }

    /**
     * Marks the entry with objectId as selected. Ids of 0 or less and ids not in the list are
     * ignored, and other selections are not cleared.
     */
    public static void selectSingle(SelectList list, long objectId) {
        SelectObject selectedObject;

        if (objectId > 0) {
            selectedObject = (SelectObject) list.GetById(objectId);
            if (selectedObject != null)
                selectedObject.Selected = true;
        }
    }

    /**
     * Works like selectSingle but also accepts id 0 and ignores only negative ids. The found entry
     * is used without a null check, so the id must be in the list.
     */
    public static void selectSingle_AllowZeroId(SelectList list, long objectId) {
        SelectObject selectedObject;

        if (objectId >= 0) {
            selectedObject = (SelectObject) list.GetById(objectId);
            selectedObject.Selected = true;
        }
    }

    /**
     * Runs cmd and marks each entry whose id appears in the first column. Unknown ids are skipped,
     * and earlier selections stay, so repeated calls add up.
     */
    public static void selectObjects(SelectList list, SQLiteDatabase db,
                                     String cmd) {
        SelectObject selectedObject;

        Cursor cur = db.rawQuery(cmd, null);
        while (cur.moveToNext()) {
            selectedObject = (SelectObject) list.GetById(cur.getLong(0));
            if (selectedObject != null)
                selectedObject.Selected = true;
        }

        cur.close();
    }

    /**
     * Rebuilds CurrentSubCategories from the sub-categories of every selected category, reusing
     * existing SelectObject instances so their Selected flags survive. For example, if category A
     * with subs 1 and 2 is selected and sub 2 was selected before, the new list holds a new object
     * for 1 and the same selected object for 2. Subs of deselected categories drop out.
     */
    public void UpdateCurrentSubCategories() {
        int cCount, subCount, x, y;
        Category cat;
        CategorySub currentSub;
        SelectObject existingSub;

        SelectList newSubList = new SelectList();

        cCount = this.Categories.size();
        for (x = 0; x < cCount; x++) {
            SelectObject selection = this.Categories.get(x);
            if (selection.Selected) {
                // Entries in Categories are cast to Category, so they must wrap Category objects.
                cat = (Category) selection.domainObject;
                subCount = cat.SubCategories.size();
                for (y = 0; y < subCount; y++) {
                    currentSub = cat.SubCategories.get(y);
                    existingSub = this.CurrentSubCategories.GetById(currentSub.Id);
                    if (existingSub != null)
                        newSubList.add(existingSub);
                    else
                        newSubList.add(new SelectObject(currentSub));
                }
            }
        }

        // The old list object is emptied for anyone still holding it, and then the field points to
        // the new list.
        this.CurrentSubCategories.clear();
        this.CurrentSubCategories = newSubList;
    }

    /**
     * Deletes the session row and its link rows; for a group session, the child rows and their
     * link rows are deleted first. Picture cleanup runs last unless doNotDeletePics is set.
     */
    @Override
    public void Delete(SQLiteDatabase db) {
        if (this.IsGroupSex) {
            String cmd = "select Id from tblSession where ParentSessionId = " + this.Id;
            Cursor cur = db.rawQuery(cmd, null);
            // Child ids are collected and the cursor is closed before any delete runs, so the
            // query result is not changed while it is being read.
            ArrayList<Long> childIds = new ArrayList<> ();
            while (cur.moveToNext()) {
                childIds.add(cur.getLong(0));
            }
            cur.close();

            int size = childIds.size();
            for (int i = 0; i < size; i++) {
                long childId = childIds.get(i);

                db.execSQL("delete from tblSession where Id = " + childId);
                db.execSQL("delete from tblSessionCategory where SessionId = " + childId);
                db.execSQL("delete from tblSessionCategorySub where SessionId = " + childId);
                db.execSQL("delete from tblSessionLocation where SessionId = " + childId);
                db.execSQL("delete from tblSessionOption where SessionId = " + childId);
                db.execSQL("delete from tblSessionPosition where SessionId = " + childId);
                db.execSQL("delete from tblSessionRoom where SessionId = " + childId);

            }
        }

        db.execSQL("delete from tblSession where Id = " + this.Id);
        db.execSQL("delete from tblSessionCategory where SessionId = " + this.Id);
        db.execSQL("delete from tblSessionCategorySub where SessionId = " + this.Id);
        db.execSQL("delete from tblSessionLocation where SessionId = " + this.Id);
        db.execSQL("delete from tblSessionOption where SessionId = " + this.Id);
        db.execSQL("delete from tblSessionPosition where SessionId = " + this.Id);
        db.execSQL("delete from tblSessionRoom where SessionId = " + this.Id);

        if (doNotDeletePics)
            return;

        // delete all pictures for this session
        this.model.app.UpdateImageIds(this.Id, -1, -1);
        int cnt = model.imageIds.size();
        for (int x = 0; x < cnt; x++) {
            long imgId = model.imageIds.get(x);
            this.model.app.DeleteImage(imgId);
        }

        db.execSQL("delete from tblImage where SessionId = " + this.Id);
    }

    @Override
    public void Save(SQLiteDatabase db) {
        // IsNew is captured before the main save clears it, and IsGroupSex before it is
        // recomputed, so the code below knows whether child rows may already exist.
        boolean wasNew = this.IsNew;
        boolean wasGroupSexBeforeSave = this.IsGroupSex;
        long mainPartnerId = this.Partners.GetSelectedId();
        ArrayList<Integer> selectedPartners = new ArrayList<>();
        this.Partners.GetSelectedIds(selectedPartners);

        // More than one selected partner makes this a group session. For example, partners 5 and 8
        // with 5 as the main partner give IsGroupSex true and one child row for 8.
        this.IsGroupSex = selectedPartners.size() > 1;

        // A parent id of -1 means the main row gets no ParentSessionId.
        this.Save(db, mainPartnerId, -1, this.IsGroupSex);
        long mainSessionId = this.Id;

        // This branch also runs when a former group session now has one partner, so its leftover
        // child rows are deleted.
        if (selectedPartners.size() > 1 || wasGroupSexBeforeSave) {
            if (wasNew) {
                for (int i = 0; i < selectedPartners.size(); i++) {
                    long subPartner = selectedPartners.get(i);
                    if (subPartner == mainPartnerId)
                        continue;

                    // IsNew has to be set again before each child insert, because the inner Save
                    // clears it after inserting.
                    this.IsNew = true;
                    this.Save(db, subPartner, mainSessionId, false);
                }
            } else {
                // check for deleted IsGroup Session entries
                String cmd = "select Id from tblSession where ParentSessionId = " + this.Id;
                Cursor cur = db.rawQuery(cmd, null);
                ArrayList<Long> dbChildIds = new ArrayList<> ();
                while (cur.moveToNext()) {
                    dbChildIds.add(cur.getLong(0));
                }
                cur.close();

                for (int i = 0; i < selectedPartners.size(); i++) {
                    long subPartner = selectedPartners.get(i);
                    if (subPartner == mainPartnerId)
                        continue;


                    // Existing child rows are reused in query order for the remaining partners.
                    // For example, with child ids 20 and 21 and one further partner, row 20 is
                    // updated and 21 is left over for deletion.
                    if (dbChildIds.size() > 0) {
                        this.Id = dbChildIds.get(0);
                        dbChildIds.remove(0);

                        this.IsNew = false;
                        this.Save(db, subPartner, mainSessionId, false);
                    } else {
                        // new entry
                        this.IsNew = true;
                        this.Save(db, subPartner, mainSessionId, false);
                    }
                }

                // clean up unused ids from db
                this.doNotDeletePics = true;
                for (int i = 0; i < dbChildIds.size(); i++) {
                    this.Id = dbChildIds.get(i);
                    this.Delete(db);
                }

                this.doNotDeletePics = false;
            }

            // Restores the main session id, which the child saves and deletes overwrote.
            this.Id = mainSessionId;
        }
    }

    /**
     * Writes one tblSession row with the given partner, parent and group flag, then replaces all
     * link rows for this.Id from the current selections. The main row and each child row get the
     * same attribute selections.
     */
    public void Save(SQLiteDatabase db, long mainPartnerId, long mainSessionId, boolean isGroupSex) {
        ContentValues values = new ContentValues();

        long hardnessId = Hardness.GetSelectedId();
        long orgasmId = Orgasm.GetSelectedId();
        long placeId = Place.GetSelectedId();
        long Custom2Id = CustomList2.GetSelectedId();
        long Custom3Id = CustomList3.GetSelectedId();

        values.put("Date", this.Date.ToIsoDate());
        values.put("PartnerId", mainPartnerId);
        // Ids of 0 or less are left out of values, so an update keeps the stored column as it is
        // instead of clearing it.
        if (hardnessId > 0)
            values.put("HardnessId", hardnessId);

        if (orgasmId > 0)
            values.put("OrgasmId", orgasmId);

        if (placeId > 0)
            values.put("PlaceId", placeId);

        if (Custom2Id > 0)
            values.put("Custom2Id", Custom2Id);

        if (Custom3Id > 0)
            values.put("Custom3Id", Custom3Id);

        // Only child rows get a ParentSessionId, since the main row passes -1.
        if (mainSessionId > 0)
            values.put("ParentSessionId", mainSessionId);

        // IsGroupSex Flag
        values.put("IsGroupSex", isGroupSex);


        // Empty notes are stored as NULL, which also clears earlier notes on update.
        if (this.Notes.HasValue())
            values.put("Notes", this.Notes.Value);
        else
            values.putNull("Notes");


        // Score
        if (this.model.PropertyList.get("Score").Enabled) {
            // When the Score property is disabled, the column is left out, so an update keeps the
            // stored score; a score of 0 is stored as NULL.
            int Score = this.Score;
            if (Score > 0)
                values.put("Score", Score);
            else
                values.putNull("Score");
        }

        // Duration
        if (this.model.PropertyList.get("Duration").Enabled) {
            // Duration is stored as total seconds, NULL when it is zero, and left unchanged when
            // the property is disabled.
            long totalSeconds = this.Duration.GetTotalSeconds();
            if (totalSeconds > 0)
                values.put("Duration", totalSeconds);
            else
                values.putNull("Duration");
        }

        // Flags for real partner or if setting is activated
        if (mainPartnerId > 0 || Settings.EnableAllPropertisOnSelfSessions) {
            // Custom Flags
            if (this.model.PropertyList.get("Flag1").Enabled)
                values.put("Flag1", this.Flag1 ? 1 : 0);

            // Flags are stored as 1 or 0.
            if (this.model.PropertyList.get("Flag2").Enabled)
                values.put("Flag2", this.Flag2 ? 1 : 0);

            if (this.model.PropertyList.get("Value1").Enabled)
                values.put("Value1", this.Value1);

            if (this.model.PropertyList.get("Value2").Enabled)
                values.put("Value2", this.Value2);

        }

        // a2p is reset to NULL on every save and set to 1 below only when one of the two
        // configured sub-categories is selected.
        values.putNull("a2p");

        // update or insert
        if (this.IsNew) {
            try {
                // insertOrThrow returns the new row id that the link rows below need, and any
                // exception is rethrown unchanged.
                this.Id = db.insertOrThrow("tblSession", null, values);
            } catch (Exception e) {
                e.getMessage();
                e.getStackTrace();
                throw e;
            }
            // Clearing IsNew makes the next Save of this object update the row.
            this.IsNew = false;
        } else {
            // On update, all link rows for this id are deleted first and then rewritten below from
            // the current selections.
            db.update("tblSession", values, "Id = ?",
                    new String[]{String.valueOf(this.Id)});

            // remove existing
            db.execSQL("delete from tblSessionCategory where SessionId = "
                    + this.Id);
            db.execSQL("delete from tblSessionCategorySub where SessionId = "
                    + this.Id);
            db.execSQL("delete from tblSessionOption where SessionId = "
                    + this.Id);
            db.execSQL("delete from tblSessionPosition where SessionId = "
                    + this.Id);
            db.execSQL("delete from tblSessionLocation where SessionId = "
                    + this.Id);
            db.execSQL("delete from tblSessionRoom where SessionId = "
                    + this.Id);
        }

        // Categories
        int cCount = this.Categories.size();
        // Each selected category gets one tblSessionCategory row; the loops below do the same for
        // sub-categories, options, positions, locations and rooms.
        for (int x = 0; x < cCount; x++) {
            SelectObject cat = this.Categories.get(x);
            if (cat.Selected) {
                values = new ContentValues();
                values.put("SessionId", this.Id);
                values.put("CategoryId", cat.domainObject.Id);
                db.insert("tblSessionCategory", null, values);
            }
        }

        // Sub Categories
        int scCount = this.CurrentSubCategories.size();
        for (int y = 0; y < scCount; y++) {
            SelectObject subCat = this.CurrentSubCategories.get(y);
            if (subCat.Selected) {
                values = new ContentValues();
                values.put("SessionId", this.Id);
                values.put("CategorySubId", subCat.domainObject.Id);
                db.insert("tblSessionCategorySub", null, values);

                // The a2p column is set right after the sub-category row is inserted; it runs
                // after the NULL written above, so the value 1 is kept.
                if (subCat.domainObject.Id == Settings.SubCategory_a2p1
                        || subCat.domainObject.Id == Settings.SubCategory_a2p2) {
                    db.execSQL("update tblSession set a2p = 1 where Id = " + this.Id);
                }
            }
        }

        // Options
        int oCount = this.Options.size();
        for (int o = 0; o < oCount; o++) {
            SelectObject opt = this.Options.get(o);
            if (opt.Selected) {
                values = new ContentValues();
                values.put("SessionId", this.Id);
                values.put("OptionId", opt.domainObject.Id);
                db.insert("tblSessionOption", null, values);
            }
        }

        // Positions
        int pCount = this.Positions.size();
        for (int p = 0; p < pCount; p++) {
            SelectObject pos = this.Positions.get(p);
            if (pos.Selected) {
                values = new ContentValues();
                values.put("SessionId", this.Id);
                values.put("PositionId", pos.domainObject.Id);
                db.insert("tblSessionPosition", null, values);
            }
        }

        // Location
        int locCnt = this.LocationDetail.size();
        for (int q = 0; q < locCnt; q++) {
            SelectObject loc = this.LocationDetail.get(q);
            if (loc.Selected) {
                values = new ContentValues();
                values.put("SessionId", this.Id);
                values.put("LocationId", loc.domainObject.Id);
                db.insert("tblSessionLocation", null, values);
            }
        }

        // Rooms
        int rCount = this.RoomList.size();
        for (int r = 0; r < rCount; r++) {
            SelectObject ro = this.RoomList.get(r);
            if (ro.Selected) {
                values = new ContentValues();
                values.put("SessionId", this.Id);
                values.put("RoomId", ro.domainObject.Id);
                db.insert("tblSessionRoom", null, values);
            }
        }
    }
}
