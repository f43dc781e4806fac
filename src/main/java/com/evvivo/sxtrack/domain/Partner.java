/*
 * Maps one row of tblPartner to an object and back. Load builds a fully populated partner whose
 * select lists come from the model, while LoadAll and LoadAllDetails fill lighter objects for
 * lists. Save writes the fields back, inserting or updating depending on IsNew. A LastSex column
 * holding the text auto marks a partner whose last date comes from the latest session;
 * UpdateLastSex recomputes it during Load. Delete removes the partner together with its sessions,
 * its diary entries and their child rows.
 */
package com.evvivo.sxtrack.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsString;

public class Partner extends DomainObject {

	public WtsDate BirthDate = new WtsDate();
	/**
	 * Built only by the Partner(Model) constructor. Partners made by the other constructors or by
	 * LoadAll keep these lists null, and Save then falls back to PartnerType, Sex and Race.
	 */
	public SelectList PartnerTypeL;
	public SelectList RaceL;
	public SelectList SexL;
	/**
	 * Load fills this from column Date2; Save does not write it.
	 */
	public WtsDate HDate = new WtsDate();
	public WtsDate FirstSex = new WtsDate();
	public WtsDate LastSex = new WtsDate();
	/**
	 * When true, LastSex is stored as the text auto and Load recomputes it from the latest session
	 * date, instead of keeping a stored date.
	 */
	public boolean LastSexAuto = false;
	public WtsString Brd = new WtsString();
	public boolean IsActive = true;
	public WtsString Phone = new WtsString();
	public WtsString Address = new WtsString();
	public WtsString Email = new WtsString();
	public WtsString Custom1 = new WtsString();
	public WtsString Custom2 = new WtsString();
	public WtsString Custom3 = new WtsString();
	public WtsString Custom4 = new WtsString();
	public WtsString Notes = new WtsString();
	/**
	 * Display letter. When the stored value is empty, loading derives it from the first character
	 * of Name through createLetter.
	 */
	public WtsString Letter = new WtsString();
	public int IconId = 0;
	/**
	 * When set on a new partner, Save inserts it with the explicit Id 0.
	 */
	public boolean IsMyself = false;
	public int ImageId = 0;

	/**
	 * Object references that Save uses only when the matching select list has no selected id above
	 * zero.
	 */
	public PartnerType PartnerType;
	public DomainObject Sex;
	public DomainObject Race;

	private Model model;

	// --------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------

	public Partner() {

	}

	/**
	 * Wraps the model's type, race and sex lists so that Load can mark the stored ids as selected.
	 */
	public Partner(Model iModel) {
		model = iModel;
		PartnerTypeL = new SelectList(iModel.PartnerTypes);
		RaceL = new SelectList(iModel.PartnerRace);
		SexL = new SelectList(iModel.PartnerSex);
	}

	public Partner(String iName) {
		super(iName);
	}

	public Partner(String iName, int iIconId) {
		super(iName);
		IconId = iIconId;
	}

	public Partner(String iName, WtsDate iBirthDate, PartnerType iPartnerType, DomainObject iSex, DomainObject iRace,
			int iIconId) {
		super(iName);
		BirthDate = iBirthDate;
		PartnerType = iPartnerType;
		Sex = iSex;
		Race = iRace;
		IconId = iIconId;
	}

	// --------------------------------------------------------------------------
	// Load And Save
	// --------------------------------------------------------------------------

	public static Partner Load(int iId, Model iModel, SQLiteDatabase iDb) {
		Partner partner = new Partner(iModel);
		// Marks the object as existing, so a later Save updates this row instead of inserting a
		// new one.
		partner.IsNew = false;

		String sql = "Select Id, Name, BirthDate, Date2, FirstSex, LastSex, TypeId, RaceId, SexId, IsActive, "
				+ "Brd, Phone, Address, Email, Custom1, Custom2, Custom3, Custom4, Notes, IconId, Letter, ImageId "
				+ "from tblPartner where id = " + iId;

		Cursor c = iDb.rawQuery(sql, null);

		// A row with iId must exist, because the first row is read without checking what
		// moveToNext returned.
		c.moveToNext();
		partner.Id = c.getLong(0);
		partner.Name = c.getString(1);
		partner.BirthDate = new WtsDate(c.getString(2));
		partner.HDate = new WtsDate(c.getString(3));
		partner.FirstSex = new WtsDate(c.getString(4));

		String lastSex = c.getString(5);

		// The text auto is a marker, not a date. Null or any other value is parsed as a date.
		if (lastSex != null && lastSex.equals("auto")) {
			partner.LastSexAuto = true;
		} else {
			partner.LastSex = new WtsDate(lastSex);
		}

		// Marks the stored TypeId, RaceId and SexId as selected in the lists built from the model.
		SexSession.selectSingle(partner.PartnerTypeL, c.getLong(6));
		SexSession.selectSingle(partner.RaceL, c.getLong(7));
		SexSession.selectSingle(partner.SexL, c.getLong(8));

		// Only 1 counts as active; 0 or any other stored value gives false.
		partner.IsActive = c.getInt(9) == 1 ? true : false;
		partner.Brd.Value = c.getString(10);
		partner.Phone.Value = c.getString(11);
		partner.Address.Value = c.getString(12);
		partner.Email.Value = c.getString(13);
		partner.Custom1.Value = c.getString(14);
		partner.Custom2.Value = c.getString(15);
		partner.Custom3.Value = c.getString(16);
		partner.Custom4.Value = c.getString(17);
		partner.Notes.Value = c.getString(18);
		partner.IconId = c.getInt(19);
		partner.Letter.Value = createLetter(c.getString(20), partner.Name);
		partner.ImageId = c.getInt(21);
		c.close();

		// UpdateLastSex replaces the auto marker with the latest session date and then closes iDb.
		// A caller must not reuse the database handle after loading such a partner.
		if (partner.LastSexAuto == true) {
			partner.UpdateLastSex(iDb);
		}

		return partner;
	}

	@Override
	public void Save(SQLiteDatabase iDb) {
		// Create values
		ContentValues values = new ContentValues();
		values.put("Name", this.Name);

		// A birth date without a value is left out, so an update keeps the stored column and an
		// insert gets the column default.
		if (BirthDate.HasValue())
			values.put("BirthDate", BirthDate.ToIsoDate());

		values.put("FirstSex", FirstSex.ToIsoDate());

		// Writes the marker text instead of a date, so the next Load recomputes LastSex.
		if (LastSexAuto == true) {
			values.put("LastSex", "auto");
		} else {
			values.put("LastSex", LastSex.ToIsoDate());
		}

		long sexId = 0;
		long partnerTypeId = 0;
		long raceId = 0;

		// GetSelectedId returns -1 when nothing is selected, and an id stays 0 when its list is
		// null. In either case the checks below fall back to the object reference.
		if (SexL != null)
			sexId = SexL.GetSelectedId();

		if (PartnerTypeL != null)
			partnerTypeId = PartnerTypeL.GetSelectedId();

		if (RaceL != null)
			raceId = RaceL.GetSelectedId();

		// A selected id above zero wins over the PartnerType object. When neither is set, TypeId
		// is left out of the values.
		if (partnerTypeId > 0) {
			values.put("TypeId", partnerTypeId);
		} else if (PartnerType != null) {
			values.put("TypeId", PartnerType.Id);
		}

		if (sexId > 0) {
			values.put("SexId", sexId);
		} else if (Sex != null) {
			values.put("SexId", Sex.Id);
		}

		if (raceId > 0) {
			values.put("RaceId", raceId);
		} else if (Race != null) {
			values.put("RaceId", Race.Id);
		}

		values.put("IsActive", IsActive ? 1 : 0);

		// Null strings are left out rather than written, so an update does not clear these
		// columns.
		if (Brd.Value != null)
			values.put("Brd", Brd.Value);

		if (Email.Value != null)
			values.put("Email", Email.Value);

		if (Notes.Value != null)
			values.put("Notes", Notes.Value);

		if (Phone.Value != null)
			values.put("Phone", Phone.Value);

		if (Address.Value != null)
			values.put("Address", Address.Value);

		values.put("IconId", IconId);
		if (Letter.Value != null)
			values.put("Letter", Letter.Value);

		// Perform insert or update
		if (this.IsNew) {
			// Gives the self partner row id 0 instead of the next automatic id.
			if (IsMyself)
				values.put("Id", 0);
			// insert returns the new row id, or -1 if SQLite rejects the row; IsNew is cleared in
			// both cases.
			this.Id = iDb.insert("tblPartner", null, values);
			this.IsNew = false;
		} else {
			iDb.update("tblPartner", values, "Id = ?", new String[] { String.valueOf(this.Id) });
		}
	}

	public void SaveIsActive(SQLiteDatabase iDb) {
		String sql = "update tblPartner set IsActive = " + (IsActive ? "1" : "0") + " where Id = " + this.Id;
		iDb.execSQL(sql);
	}

	/**
	 * Within this class, ImageId is written only here; Save leaves that column alone.
	 */
	public static void SetPartnerImage(SQLiteDatabase iDb, long partnerId, long imageId) {
		String sql = "update tblPartner set ImageId = " + imageId + " where Id = " + partnerId;
		iDb.execSQL(sql);
	}

	public static void LoadAll(DomainList iItems, DomainList iActiveItems, SQLiteDatabase iDb, Model iModel) {
		// All three outputs are cleared first, so each call rebuilds them from the table rather
		// than appending to them.
		iModel.PartnerIconMap.clear();
		iItems.clear();
		iActiveItems.clear();

		String sql = "select Id, Name, FirstSex, SexId, IconId, IsActive, BirthDate, Letter from tblPartner";

		Cursor c = iDb.rawQuery(sql, null);

		while (c.moveToNext()) {
			// Uses the no-arg constructor, so these partners have no select lists and carry Sex as
			// an object instead.
			Partner partner = new Partner();

			partner.IsNew = false;
			partner.Id = c.getLong(0);
			partner.Name = c.getString(1);
			partner.FirstSex = new WtsDate(c.getString(2));
			partner.Sex = iModel.PartnerSex.GetById_nullObject(c.getLong(3));
			partner.IconId = (int) c.getInt(4);
			partner.IsActive = c.getInt(5) == 1 ? true : false;
			partner.BirthDate = new WtsDate(c.getString(6));
			partner.Letter.Value = createLetter(c.getString(7), partner.Name);

			// Fills the model's id-to-icon lookup for every partner, active or not.
			iModel.PartnerIconMap.put(partner.Id, partner.IconId);

			iItems.add(partner);

			if (partner.IsActive) {
				iActiveItems.add(partner);
			}

			if (Settings.DefaultPartnerId == partner.Id) {
				partner.IsDefault = true;
			}
		}

		c.close();
	}

	public static void LoadAllDetails(DomainList iItems, SQLiteDatabase iDb, Model iModel) {
		iItems.clear();

		// The left joins keep partners with no matching type or race row; for those partners the
		// joined names come back null.
		String sql = "select P.Id, P.Name, P.FirstSex, P.SexId, P.IconId, P.IsActive, P.BirthDate, P.Brd, R.Name as Race, T.Name as Type, P.Notes, P.LastSex, P.ImageId from tblPartner as P "
				+ "left join tblPartnerType as T on P.TypeId = T.Id "
				+ "left join tblPartnerRace as R on P.RaceId = R.Id";

		Cursor c = iDb.rawQuery(sql, null);

		while (c.moveToNext()) {
			Partner partner = new Partner();

			partner.IsNew = false;
			partner.Id = c.getLong(0);
			partner.Name = c.getString(1);
			partner.FirstSex = new WtsDate(c.getString(2));
			partner.Sex = iModel.PartnerSex.GetById_nullObject(c.getLong(3));
			partner.IconId = (int) c.getInt(4);
			partner.IsActive = c.getInt(5) == 1 ? true : false;
			partner.BirthDate = new WtsDate(c.getString(6));
			partner.Brd = new WtsString(c.getString(7));
			// Custom1 carries the joined race name for display, not a stored custom field.
			partner.Custom1 = new WtsString(c.getString(8));
			partner.Custom2 = new WtsString(c.getString(9)); // type
			partner.Notes = new WtsString(c.getString(10));

			String lastSex = c.getString(11);
			// An auto marker leaves LastSex at its empty default; this method does not recompute
			// it from sessions.
			if (!"auto".equals(lastSex)) {
				partner.LastSex = new WtsDate(lastSex);
			}

			partner.ImageId = c.getInt(12);

			iItems.add(partner);

			if (Settings.DefaultPartnerId == partner.Id) {
				partner.IsDefault = true;
			}
		}

		c.close();
	}

	/**
	 * Returns the stored letter when one is present. Otherwise it returns the upper-cased first
	 * character of the name, so null and anna give A. A null or empty name gives an empty string.
	 */
	private static String createLetter(String iLetter, String iName) {
		if (iLetter == null || iLetter.equals("")) {
			if (iName == null || iName.length() <= 0)
				return "";
			else {
				String l = iName.substring(0, 1).toUpperCase();
				return l;
			}
		} else
			return iLetter;
	}

	// --------------------------------------------------------------------------
	// Delete and other
	// --------------------------------------------------------------------------

	@Override
	public void Delete(SQLiteDatabase iDb) {
		// Child rows are deleted before tblSession and tblDiary because their subqueries find them
		// through those parent rows. Reversing the order would leave the child rows behind.
		try {
			// Delete all related session properties first
			iDb.execSQL("delete from tblSessionCategory where SessionId in (select Id from tblSession where PartnerId = "
					+ Id + ")");
			iDb.execSQL(
					"delete from tblSessionCategorySub where SessionId in (select Id from tblSession where PartnerId = "
							+ Id + ")");
			iDb.execSQL("delete from tblSessionLocation where SessionId in (select Id from tblSession where PartnerId = "
					+ Id + ")");
			iDb.execSQL("delete from tblSessionOption where SessionId in (select Id from tblSession where PartnerId = "
					+ Id + ")");
			iDb.execSQL(
					"delete from tblSessionPosition where SessionId in (select Id from tblSession where PartnerId = "
							+ Id + ")");
			iDb.execSQL("delete from tblSessionRoom where SessionId in (select Id from tblSession where PartnerId = ?)",
					new Object[] { Id });
			iDb.execSQL("delete from tblImage where SessionId in (select Id from tblSession where PartnerId = " + Id
					+ ")");
			iDb.execSQL("delete from tblImage where DiaryId in (select Id from tblDiary where PartnerId = " + Id + ")");

			// Delete sessions and diary
			iDb.execSQL("delete from tblSession where PartnerId = " + Id);
			iDb.execSQL("delete from tblDiary where PartnerId = " + Id);

			// Delete partner
			iDb.execSQL("delete from tblPartner where Id = " + Id);
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	// --------------------------------------------------------------------------

	public int GetNumberOfSessions(SQLiteDatabase iDb) {
		// count(1) always returns one row, so the result is 0 when the partner has no sessions.
		String sql = "select count(1) from tblSession where PartnerId = " + Id;
		Cursor c = iDb.rawQuery(sql, null);
		c.moveToNext();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	// --------------------------------------------------------------------------

	public void UpdateFirstSex(SQLiteDatabase iDb) {
		// Takes the earliest session date and copies it into the existing FirstSex object rather
		// than replacing the reference. The passed database is closed afterwards, so iDb cannot be
		// reused.
		String sql = "select min(Date) from tblSession where PartnerId = " + Id;

		Cursor c = iDb.rawQuery(sql, null);
		c.moveToNext();
		String date = c.getString(0);
		FirstSex.Copy(new WtsDate(date));
		c.close();
		iDb.close();
	}

	public void UpdateLastSex(SQLiteDatabase iDb) {
		// Same steps using max(Date) for LastSex. Load relies on this for partners marked auto.
		String sql = "select max(Date) from tblSession where PartnerId = " + Id;

		Cursor c = iDb.rawQuery(sql, null);
		c.moveToNext();
		String date = c.getString(0);
		LastSex.Copy(new WtsDate(date));
		c.close();
		iDb.close();
	}

}
