/*
 * Computes personal statistics records from the session database and stores them in a shared
 * NellyRecordList, where each record has an id, a title, a top entry and up to two runner-up
 * entries. UpdateData is the only entry point. It stores the favorites filter and the target list,
 * opens the database and loads or seeds favorites. It then runs a fixed sequence of Create*
 * helpers and closes the database, and on a first run it persists the seeded favorites. Every
 * helper starts with createInit, which finds or adds the record, and most fill Info/Value through
 * a cursor loop that writes into the current record and hangs later entries on its More list. The
 * helpers read the db field, so they only work between the open and close inside UpdateData.
 * Exceptions are caught per record and passed to its SetError, so one failing statistic does not
 * stop the others.
 */
package com.evvivo.sxtrack;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.NellyRecord;
import com.evvivo.sxtrack.domain.NellyRecordList;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsDuration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class RecordService
{
	/**
	 * Supplies localized strings, the database connection, the partner and category model, and
	 * favorite saving.
	 */
	Nelly app;
	/**
	 * The list being filled by the current UpdateData call; createInit adds new records to it and
	 * to its ht map.
	 */
	NellyRecordList data;
	/**
	 * Opened at the start of UpdateData and closed near its end; every Create* helper queries it.
	 */
	SQLiteDatabase db;
	/**
	 * When true, createInit returns null for non-favorite records, so their queries are skipped
	 * entirely.
	 */
	private boolean onlyFavorites;

	private String getLocalizedString(int id)
	{
		return app.getString(id);
	}

	public RecordService(Nelly nelly)
	{
		app = nelly;
	}
	
	

	/**
	 * Rebuilds every record in data for one refresh. Records that already exist in data are
	 * updated in place rather than replaced, so the same list can be refreshed repeatedly.
	 */
	public void UpdateData(boolean onlyFavorites, NellyRecordList data)
	{
		this.onlyFavorites = onlyFavorites;
		this.data = data;
		db = app.OpenDatabase();

		boolean firstRun = false;
		// Favorites are read from tblRecord only once per list instance; a null map means they
		// have not been loaded yet.
		if (data.Favorties == null)
		{
			
			Cursor cursor = db.rawQuery("select IdKey from tblRecord where IsFavorite = 1", null);
			data.Favorties = new HashMap<String, Boolean>();
			while (cursor.moveToNext())
			{
				String id = cursor.getString(0);
				data.Favorties.put(id, true);
			}
			cursor.close();

			// No stored favorites is treated as the first run: a default set of ids is seeded, and
			// firstRun makes them get saved once the records exist.
			if (data.Favorties.isEmpty())
			{
				firstRun = true;
				
				// First run
				data.Favorties.put("LPnSs", true);
				data.Favorties.put("MSD", true);
				data.Favorties.put("MSpM", true);
				data.Favorties.put("DPM", true);
				data.Favorties.put("PCSp", true);
				data.Favorties.put("MSpM_C1", true);
			}
		}
		// Gap records only look at sessions on or after the fixed date in the query; partnerId 0
		// selects the sessions with no partner that the self titles refer to, and a nonzero value
		// selects partner sessions.
		CreateSessionDiff("LPnSs", getLocalizedString(R.string.r_Longest_period_without_self_sex), "select Id, Date, julianday(Date) from tblSession where partnerId = 0 and Date >= '" + "2016-01-01" + "' order by Date");
		CreateSessionDiff("LPnPs", getLocalizedString(R.string.r_Longest_period_without_partner_sex), "select Id, Date, julianday(Date) from tblSession where partnerId <> 0 and Date >= '" + "2016-01-01" + "' order by Date");
		CreateSessionDiff("LPnS", getLocalizedString(R.string.r_Longest_period_without_any_sex), "select Id, Date, julianday(Date) from tblSession where Date >= '" + "2016-01-01" + "' order by Date");
		
		CreateMostSessions("MSD", getLocalizedString(R.string.r_Most_sessions_in_one_day), "select Date, count(1) as antal from tblSession group by Date order by antal desc");
		CreateMostSessions("MSpD", getLocalizedString(R.string.r_Most_partner_sessions_in_one_day), "select Date, count(1) as antal from tblSession where partnerId != 0 group by Date order by antal desc");
		// Records guarded by Settings.Stats_EnableDevStats are created only while that flag is on;
		// if the flag is off they are not added, and existing ones keep their old values.
		if (Settings.Stats_EnableDevStats) CreateMostSessions("MSpoD", getLocalizedString(R.string.r_Most_partner_sessions_in_one_day_ORG), "select Date, count(1) as antal from tblSession where partnerId != 0 and orgasmId != 1 group by Date order by antal desc");
		CreateMostSessions("MSsD", getLocalizedString(R.string.r_Most_self_sessions_in_one_day), "select Date, count(1) as antal from tblSession where partnerId = 0 group by Date order by antal desc");
		if (Settings.Stats_EnableDevStats)
		{
			// The sessionw source supplies year, week and month columns for each session, so
			// period grouping happens in SQL.
			CreateMostWeekSessions("MSW", getLocalizedString(R.string.r_Most_sessions_in_one_week), "select year,week, count(1) as antal from sessionw group by year,week order by antal desc");
			CreateMostWeekSessions("MSpW", getLocalizedString(R.string.r_Most_partner_sessions_in_one_week), "select year,week, count(1) as antal from sessionw where partnerId != 0 group by year,week order by antal desc");
			CreateMostWeekSessions("MSpoW", getLocalizedString(R.string.r_Most_partner_sessions_in_one_week_ORG), "select year,week, count(1) as antal from sessionw where partnerId != 0 and orgasmId <> 1 group by year,week order by antal desc");
			CreateMostWeekSessions("MSsW", getLocalizedString(R.string.r_Most_self_sessions_in_one_week), "select year,week, count(1) as antal from sessionw where partnerId = 0 group by year,week order by antal desc");
		}

		CreateMostMonthSessions("MSM", getLocalizedString(R.string.r_Most_sessions_in_one_month), "select year,month, count(1) as antal from sessionw group by year,month order by antal desc");
		CreateMostMonthSessions("MSpM", getLocalizedString(R.string.r_Most_partner_sessions_in_one_month), "select year,month, count(1) as antal from sessionw where partnerId != 0 group by year,month order by antal desc");
		if (Settings.Stats_EnableDevStats) CreateMostMonthSessions("MSpoM", getLocalizedString(R.string.r_Most_partner_sessions_in_one_month_ORG), "select year,month, count(1) as antal from sessionw where partnerId != 0 and orgasmId != 1 group by year,month order by antal desc");
		CreateMostMonthSessions("MSsM", getLocalizedString(R.string.r_Most_self_sessions_in_one_month), "select year,month, count(1) as antal from sessionw where partnerId = 0 group by year,month order by antal desc");

		// The explicit "or orgasmId is null" keeps sessions with no value, because in SQL a
		// comparison with null is never true and orgasmId != 1 alone would drop them.
		CreateMostSessions("MOD", getLocalizedString(R.string.r_Most_orgasms_in_one_day), "select Date, count(1) as antal from tblSession where (orgasmId != 1 or orgasmId is null) group by Date order by antal desc");
		if (Settings.Stats_EnableDevStats) CreateMostWeekSessions("MOW", getLocalizedString(R.string.r_Most_orgasms_in_one_week), "select year,week, count(1) as antal from sessionw where (orgasmId != 1 or orgasmId is null) group by year,week order by antal desc");
		CreateMostMonthSessions("MOM", getLocalizedString(R.string.r_Most_orgasms_in_one_month), "select year,month, count(1) as antal from sessionw where (orgasmId != 1 or orgasmId is null) group by year,month order by antal desc");

		// Rows are grouped per partner and month and sorted by count; the helper then keeps only
		// each partner's first, which is their best, row.
		CreateMostMonthSessionsPartner("PSM", getLocalizedString(R.string.r_Partner_with_most_sessions_in_one_month), "select year,month, partnerId, count(1) as antal from sessionw where partnerId != 0 group by partnerId, year,month order by antal desc");
		if (Settings.Stats_EnableDevStats) CreateMostMonthSessionsPartner("PSoM", getLocalizedString(R.string.r_Partner_with_most_sessions_in_one_month_ORG), "select year,month, partnerId, count(1) as antal from sessionw where partnerId != 0 and orgasmId != 1 group by partnerId, year,month order by antal desc");
		if (Settings.Stats_EnableDevStats) CreateMostWeekSessionsPartner("PSW", getLocalizedString(R.string.r_Partner_with_most_sessions_in_a_week), "select year,week, partnerId, count(1) as antal from sessionw where partnerId != 0 group by partnerId, year,week order by antal desc");
		if (Settings.Stats_EnableDevStats) CreateMostWeekSessionsPartner("PSoW", getLocalizedString(R.string.r_Partner_with_most_sessions_in_a_week_ORG), "select year,week, partnerId, count(1) as antal from sessionw where partnerId != 0 and orgasmId != 1 group by partnerId, year,week order by antal desc");
		
		// The extra year and week ordering breaks ties on count in favour of the most recent
		// period.
		if (Settings.Stats_EnableDevStats) CreateMostDifferentPartersWeek("DPW", getLocalizedString(R.string.r_Most_different_partners_in_one_week), "select year,week, count(distinct partnerId) as antal from sessionw where partnerId != 0 group by year,week order by antal desc, year desc, week desc");
		CreateMostDifferentPartersMonth("DPM", getLocalizedString(R.string.r_Most_different_partners_in_one_month), "select year,month, count(distinct partnerId) as antal from sessionw where partnerId != 0 group by year,month order by antal desc, year desc, month desc");
		if (Settings.Stats_EnableDevStats) CreateMostDifferentPartersYear("DPY", getLocalizedString(R.string.r_Most_different_partners_in_one_year), "select year,count(distinct partnerId) as antal from sessionw where partnerId != 0 group by year order by antal desc, year desc");

		CreateSessionDiff_x3("PCSp", getLocalizedString(R.string.r_Period_with_most_consecutive_partner_sessions), getLocalizedString(R.string.r_xOne_session_per_day_or_more), "select Id, Date, julianday(Date) from tblSession where partnerId <> 0 order by Date");
		if (Settings.Stats_EnableDevStats) CreateSessionDiff_x3("PCSpo", getLocalizedString(R.string.r_Period_with_most_consecutive_partner_sessions_ORG), getLocalizedString(R.string.r_xOne_session_per_day_or_more), "select Id, Date, julianday(Date) from tblSession where partnerId <> 0 and orgasmId != 1 order by Date");
		if (Settings.Stats_EnableDevStats) CreateSessionDiff_x3("PCSs", getLocalizedString(R.string.r_Period_with_most_consecutive_self_sessions), null, "select Id, Date, julianday(Date) from tblSession where partnerId = 0 order by Date");
		if (Settings.Stats_EnableDevStats) CreateSessionDiff_x3("PCS", getLocalizedString(R.string.r_Period_with_most_consecutive_sessions), null, "select Id, Date, julianday(Date) from tblSession order by Date");

		CreateSessionDiff_x_bestFriend("PCP", getLocalizedString(R.string.r_Period_with_most_consecutive_sessions_for_a_single_partner), getLocalizedString(R.string.r_xOne_session_per_day_or_more_No_sex_with_other_partners_Except_self_sex), "select Id, Date, PartnerId, julianday(Date) from tblSession where partnerId <> 0 order by Date");
		if (Settings.Stats_EnableDevStats) CreateSessionDiff_x_bestFriend("PCPo", getLocalizedString(R.string.r_Period_with_most_consecutive_sessions_for_a_single_partner_ORG), getLocalizedString(R.string.r_xOne_session_per_day_or_more_No_sex_with_other_partners_Except_self_sex), "select Id, Date, PartnerId, julianday(Date) from tblSession where partnerId <> 0 and orgasmId != 1 order by Date");

		if (Settings.Stats_EnableDevStats) CreateSessionDiff_x_longestWithPartner("PLP", getLocalizedString(R.string.r_Longest_period_with_a_single_partner), getLocalizedString(R.string.r_xSex_every_day_is_not_required_No_sex_with_other_partners_Except_self_sex), "select Id, Date, PartnerId, julianday(Date) from tblSession where partnerId <> 0 order by Date");

		// Category records are built for at most the first three categories in model order, as ids
		// MSpM_C1 to MSpM_C3; the category id is written directly into the SQL text.
		int categoryCount = app.model.Categories.size();
		if (categoryCount > 0)
		{
			DomainObject d = app.model.Categories.get(0);
			CreateMostMonthSessions("MSpM_C1", app.getString(R.string.r_Most_CAT_sessions_in_one_month, d.Name), "select year,month, count(1) as antal from sessionw as A left join tblSessionCategory as C on A.Id = C.SessionId where partnerId != 0 and CategoryId = " + d.Id + " group by year,month order by antal desc");
			if (Settings.Stats_EnableDevStats) CreateMostMonthSessions("MSpoM_C1", app.getString(R.string.r_Most_CAT_sessions_in_one_month_ORG, d.Name), "select year,month, count(1) as antal from sessionw as A left join tblSessionCategory as C on A.Id = C.SessionId where partnerId != 0 and orgasmId != 1 and CategoryId = " + d.Id + " group by year,month order by antal desc");
		}

		if (categoryCount > 1)
		{
			DomainObject d = app.model.Categories.get(1);
			CreateMostMonthSessions("MSpM_C2", app.getString(R.string.r_Most_CAT_sessions_in_one_month, d.Name), "select year,month, count(1) as antal from sessionw as A left join tblSessionCategory as C on A.Id = C.SessionId where partnerId != 0 and CategoryId = " + d.Id + " group by year,month order by antal desc");
			if (Settings.Stats_EnableDevStats) CreateMostMonthSessions("MSpoM_C2", app.getString(R.string.r_Most_CAT_sessions_in_one_month_ORG, d.Name), "select year,month, count(1) as antal from sessionw as A left join tblSessionCategory as C on A.Id = C.SessionId where partnerId != 0 and orgasmId != 1 and CategoryId = " + d.Id + " group by year,month order by antal desc");
		}

		if (categoryCount > 2)
		{
			DomainObject d = app.model.Categories.get(2);
			CreateMostMonthSessions("MSpM_C3", app.getString(R.string.r_Most_CAT_sessions_in_one_month, d.Name), "select year,month, count(1) as antal from sessionw as A left join tblSessionCategory as C on A.Id = C.SessionId where partnerId != 0 and CategoryId = " + d.Id + " group by year,month order by antal desc");
			if (Settings.Stats_EnableDevStats) CreateMostMonthSessions("MSpoM_C3", app.getString(R.string.r_Most_CAT_sessions_in_one_month_ORG, d.Name), "select year,month, count(1) as antal from sessionw as A left join tblSessionCategory as C on A.Id = C.SessionId where partnerId != 0 and orgasmId != 1 and CategoryId = " + d.Id + " group by year,month order by antal desc");
		}
		
		// The second query gives the count of partner sessions, which CreateMost uses as the base
		// for the percentage.
		CreateMost("MP", getLocalizedString(R.string.r_Most_used_position), "select PositionId, P.Name, count(1) as antal from tblSessionPosition as A left join tblPosition as P on P.Id = A.PositionId group by PositionId, P.Name order by antal desc ", "select count(1) from tblSession where PartnerId != 0");

		CreateMaxDuration("LS", getLocalizedString(R.string.r_Longest_session));

		// Calculate totals for each partner
		CreateTotalPartner("PMS", getLocalizedString(R.string.r_Partner_with_most_sessions), "select PartnerId, count(1) as antal from tblSession where partnerId <> 0 group by PartnerId order by antal desc", null);
		// The summed Duration is shown through WtsDuration text, while PMS passes null and shows
		// the raw count.
		CreateTotalPartner("PMT", getLocalizedString(R.string.r_Partner_with_most_time), "select PartnerId, sum(Duration) as TotalDuration from tblSession where partnerId <> 0 group by PartnerId order by TotalDuration desc", 
							new ValueFormatter() {
								@Override
								public String format(long value) { return new WtsDuration(value).GetText(); } }
						);

		// Optional, not counting self sex
		if (Settings.Stats_EnableDevStats) CreateSessionDiff_longestBetween("PLPS", getLocalizedString(R.string.r_Partner_with_longest_period_between_sessions), getLocalizedString(R.string.r_xNot_counting_self_sex), "select Id, Date, PartnerId, julianday(Date) from tblSession where partnerId <> 0 order by PartnerId, Date");

		// Partner age records need both the dev flag and at least ten partners in the model; their
		// titles are literal strings rather than resources.
		if (Settings.Stats_EnableDevStats && app.model.Partners.size() >= 10)
		{
			// Youngest/oldest partner
			CreatePartnerAge("PAy", "Youngest partner (on first session)",
					"select Id, BirthDate, FirstSex, julianday(FirstSex) - julianday(BirthDate) as AgeOnFirstSex from tblPartner where AgeOnFirstSex is not null and AgeOnFirstSex >= 0 order by AgeOnFirstSex");

			CreatePartnerAge("PAo", "Oldest partner (on first session)",
					"select Id, BirthDate, FirstSex, julianday(FirstSex) - julianday(BirthDate) as AgeOnFirstSex from tblPartner where AgeOnFirstSex is not null and AgeOnFirstSex >= 0 order by AgeOnFirstSex desc");
		}

		// Groups child sessions by parentSessionId and adds one to each count, using the group's
		// date column in Info.
		if (Settings.Stats_EnableDevStats) CreateMostSessions("MPOGS", getLocalizedString(R.string.r_Most_parters_on_a_group_sex_session), "select date, count(1)+1 as antal from tblSession where parentSessionId is not null group by parentSessionId order by (2) desc");

		// All queries are finished here; no Create* helper may run after this close.
		db.close();

		// Saves each seeded favorite whose record was actually created. For example, MSpM_C1 is
		// skipped when there are no categories, because data.ht then holds no record for it.
		if (firstRun)
		{
			for (Object ao : data.Favorties.keySet() )
			{
				String id = (String)ao;
				NellyRecord d = data.ht.get(id);
				if (d != null) app.SaveRecordFavorite(d);
			}
		}
	}

	/**
	 * Returns the record for id, creating it if needed. A new record takes its favorite flag from
	 * data.Favorties and is added to both the list and ht; an existing one keeps its flag and
	 * title. The result is null when only favorites are wanted and this record is not one, which
	 * is the signal for callers to skip their work.
	 */
	private NellyRecord createInit(String id, String titel)
	{
		NellyRecord st = null;
		if (data.ht.containsKey(id))
		{
			st = data.ht.get(id);
		}
		else
		{
			st = new NellyRecord(id);
			st.IsFavorite = data.Favorties.containsKey(id);
			st.Title = titel;
			data.add(st);
			data.ht.put(id, st);
		}
		return (onlyFavorites && !st.IsFavorite) ? null : st;
	}
	
	

	/**
	 * One session in date order: Diff is the number of days since the previous list entry (0 for
	 * the first, which has no PreviousSession), and Index is its position in the list.
	 */
	private class SessionDiff
	{
		public int Index;
		public int Id;
		public WtsDate Date;

		/**
		 * Truncated julian day. Two date-only values share the same .5 fraction in SQLite, so
		 * their difference is an exact day count.
		 */
		public int JulyDate;

		public int Diff;
		public SessionDiff PreviousSession;
	}

	/**
	 * Orders by Diff ascending, smallest gap first.
	 */
	public class SessionDiffSorterAsc implements Comparator<SessionDiff>
	{
		@Override
		public int compare(SessionDiff s1, SessionDiff s2)
		{
			// Smallest first
			if (s1.Diff > s2.Diff) return 1;
			if (s1.Diff < s2.Diff) return -1;
			return 0;
		}
	}

	/**
	 * Orders by Diff descending, so the longest gap comes first.
	 */
	public class SessionDiffSorter implements Comparator<SessionDiff>
	{
		@Override
		public int compare(SessionDiff s1, SessionDiff s2)
		{
			if (s1.Diff < s2.Diff) return 1;
			if (s1.Diff > s2.Diff) return -1;
			return 0;
		}
	}

	/**
	 * The query must return Id, the date string and julianday(Date), sorted by date. Each row is
	 * linked to the one before it, and a final entry with Id -1 stands for today, so the gap from
	 * the last session up to now also counts. Example: sessions on 1 Mar and 4 Mar with today 10
	 * Mar give Diffs 0, 3 and 6. With no rows, idx is 0 and list.get(-1) throws; the caller's
	 * catch turns that into an error on the record.
	 */
	private ArrayList<SessionDiff> getAllSessionsWithDiff(String sql)
	{
		// Create list with all sessions, dates existing.
		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<SessionDiff> list = new ArrayList<SessionDiff>();
		boolean hasNext = cursor.moveToNext();
		int idx = 0;
		while (hasNext)
		{
			SessionDiff s = new SessionDiff();
			s.Id = cursor.getInt(0);
			s.Index = idx;
			s.Date = new WtsDate(cursor.getString(1));
			s.JulyDate = (int)cursor.getDouble(2);
			list.add(s);

			if (idx > 0)
			{
				s.PreviousSession = list.get(idx - 1);
				s.Diff = s.JulyDate - s.PreviousSession.JulyDate;
			}

			hasNext = cursor.moveToNext();

			idx++;
		}
		cursor.close();

		// Add a today record
		WtsDate today = new WtsDate(true);
		{
			SessionDiff s = new SessionDiff();
			s.Id = -1;
			s.Index = idx;
			s.Date = today;
			// Today's julian day is taken from SQLite, so it is on the same scale as the query's
			// julianday column.
			String sql2 = "select julianday('" + s.Date.ToIsoDate() + "')";
			cursor = db.rawQuery(sql2, null);
			cursor.moveToNext();
			s.JulyDate = (int)cursor.getDouble(0);
			cursor.close();
			s.PreviousSession = list.get(idx - 1);
			s.Diff = s.JulyDate - s.PreviousSession.JulyDate;
			list.add(s);
		}
		
		return list;
	}

	/**
	 * Shows the three longest gaps between consecutive sessions. Example: Diffs 0, 3 and 6 sort to
	 * 6, 3, 0, which gives "4 Mar to today, 6 days" as the main entry and "1 Mar - 4 Mar, 3 days"
	 * plus the first session's "not enough data, 0 days" in More.
	 */
	private void CreateSessionDiff(String id, String titel, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			ArrayList<SessionDiff> list = getAllSessionsWithDiff(sql);

			list.sort(new SessionDiffSorter()); // Longest first

			int size = list.size();
			SessionDiff sd1 = list.get(0);
			int listIdx = 0;
			ArrayList<NellyRecord> more = null;
			while (true)
			{
				// Only the first session has no predecessor; it is reached only when fewer than
				// three larger gaps exist.
				if (sd1.PreviousSession == null)
				{
					st.Info = getLocalizedString(R.string.not_enough_data);
				}
				else if (sd1.Id == -1)
				{
					st.Info = sd1.PreviousSession.Date.ToDate() + " " + getLocalizedString(R.string.to_today);
				}
				else
				{
					st.Info = sd1.PreviousSession.Date.ToDate() + " - " + sd1.Date.ToDate();
				}
				st.Value = sd1.Diff + " " + getLocalizedString(R.string.days);

				// Stops after three entries or at the end of the list. More is created on the
				// first pass, so it exists before the second record is added to it.
				if (++listIdx == 3) break;
				if (listIdx >= size) break;

				if (listIdx == 1)
				{
					more = new ArrayList<NellyRecord>();
					st.More = more;
				}

				st = new NellyRecord(id);
				more.add(st);
				sd1 = list.get(listIdx);
			}

		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Lists the three longest sessions by Duration, each with its date and partner. This top-three
	 * loop is shared by most helpers below: after filling st it breaks at the third row. More is
	 * created only once a second row exists, so a one-row result leaves More unset, and each
	 * further row gets a fresh NellyRecord added to More.
	 */
	private void CreateMaxDuration(String id, String titel)
	{
		// Find longest session
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			ArrayList<NellyRecord> st2list = null;
			Cursor cursor = db.rawQuery("select Id, Date, PartnerId, Duration from tblSession order by Duration desc", null);
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				cursor.getInt(0);
				String dateIso = cursor.getString(1);
				String wtsDate1 = WtsDate.FormatIso(dateIso);
				int partnerId = cursor.getInt(2);
				// The partner value returned by GetById is turned into text by string
				// concatenation.
				st.Info = wtsDate1 + " " + app.model.Partners.GetById(partnerId);
				st.Value = new WtsDuration(cursor.getInt(3)).GetText();

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Ranks partners by the second column, which is the session count or the summed duration
	 * depending on the query. If GetById yields null for an id, reading Name throws and the catch
	 * marks the record instead.
	 */
	private void CreateTotalPartner(String id, String titel, String sql, ValueFormatter valueFormatter)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			ArrayList<NellyRecord> st2list = null;
			Cursor cursor = db.rawQuery(sql, null);
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				int partnerId = cursor.getInt(0);
				long total = cursor.getLong(1);
				DomainObject p1 = app.model.Partners.GetById(partnerId);
				st.Info = p1.Name;
				
				if (valueFormatter == null)
				{
					st.Value = "" + total;
				}
				else
				{
					st.Value = valueFormatter.format(total);
				}

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Expects year, month and count columns. The month arrives as text and is converted with
	 * Evvivo.ParseInt, with 0 as the fallback argument, before WtsDate.FormatYM builds Info.
	 */
	private void CreateMostMonthSessions(String id, String titel, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			ArrayList<NellyRecord> st2list = null;
			Cursor cursor = db.rawQuery(sql, null);
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				st.Info = WtsDate.FormatYM(cursor.getInt(0), Evvivo.ParseInt(cursor.getString(1), 0));
				st.Value = "" + cursor.getInt(2);

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Expects year, week and count columns; Info reads as the year, the localized word for week,
	 * and the week text.
	 */
	private void CreateMostWeekSessions(String id, String titel, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			ArrayList<NellyRecord> st2list = null;
			Cursor cursor = db.rawQuery(sql, null);
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				int v1 = cursor.getInt(0);
				String v2 = cursor.getString(1);

				st.Info = v1 + " " + getLocalizedString(R.string.week) + " " + v2;
				st.Value = "" + cursor.getInt(2);

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Expects a date string and a count, which suits both per-day counts and the group-session
	 * counts.
	 */
	private void CreateMostSessions(String id, String titel, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			ArrayList<NellyRecord> st2list = null;
			Cursor cursor = db.rawQuery(sql, null);
			// Resets the title on every run, because createInit sets Title only on new records;
			// this lets existing records pick up the current localized text.
			st.Title = titel;
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				WtsDate wtsDate2 = new WtsDate(cursor.getString(0));
				st.Info = wtsDate2.ToDate();
				st.Value = "" + cursor.getInt(1);

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Expects partner id, birth date and first-session date in the SQL's order. GetSexAge turns
	 * the two dates into the age text shown as Value, and the fourth column is read but not used.
	 */
	private void CreatePartnerAge(String id, String title, String sql)
	{
		NellyRecord st = createInit(id, title);
		if (st == null)
			return;

		try
		{
			ArrayList<NellyRecord> st2list = null;
			Cursor cursor = db.rawQuery(sql, null);
			st.Title = title;
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				int partnerId = cursor.getInt(0);
				WtsDate birth = new WtsDate(cursor.getString(1));
				WtsDate firstSex = new WtsDate(cursor.getString(2));
				cursor.getLong(3);
				String age = app.GetSexAge(birth, firstSex, "", "", "");
				st.Info = app.model.Partners.GetById(partnerId).Name;
				st.Value = age;

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Orders runs by length, largest first.
	 */
	public class DiffRunSorter implements Comparator<DiffRun>
	{
		@Override
		public int compare(DiffRun s1, DiffRun s2)
		{
			// Largest first
			if (s1.Value < s2.Value) return 1;
			if (s1.Value > s2.Value) return -1;
			return 0;
		}
	}

	/**
	 * One run of sessions on consecutive days: Value is the number of days, and the dates are
	 * already formatted for display.
	 */
	private class DiffRun
	{
		private boolean Flag;
		public String FirstDate;
		public String LastDate;
		public int Value;
	}

	/**
	 * Finds the longest streaks of sessions on consecutive days. A step of 1 day extends the
	 * current run, a same-day step (Diff 0) is ignored, and a larger gap or the final today entry
	 * closes the run with Value days+1. Example: sessions on 1, 2, 3 and 5 Mar close the first run
	 * at 5 Mar as "1 Mar - 3 Mar, 3 days".
	 */
	private void CreateSessionDiff_x3(String id, String titel, String info, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			ArrayList<SessionDiff> list = getAllSessionsWithDiff(sql);

			int idx = 0;
			int size = list.size();
			int days = 0;

			SessionDiff sd = list.get(idx);

			ArrayList<DiffRun> list2 = new ArrayList<DiffRun>();
			String firstDate = sd.Date.ToDate();
			String lastDate = null;
			while (idx < size)
			{
				SessionDiff sd1 = list.get(idx);

				if ((sd1.Diff > 1) || (idx == size - 1))
				{
					// Period ended
					DiffRun t = new DiffRun();
					t.FirstDate = firstDate;
					t.LastDate = lastDate;
					t.Value = ++days;
					list2.add(t);

					days = 0;
					// The row that closed a run is the first day of the next one. firstDate starts
					// at the first session, so the earliest run starts there.
					firstDate = sd1.Date.ToDate();
				}
				else if (sd1.Diff == 1)
				{
					days++;
					lastDate = sd1.Date.ToDate();
				}
				idx++;
			}

			// ArrayList sorting is stable, so runs of equal length stay in date order and the
			// earliest one wins.
			list2.sort(new DiffRunSorter());

			// Time to present it
			idx = 0;
			size = list2.size();
			DiffRun t;
			st.Description = info;
			t = list2.get(idx++);

			// When no two sessions fall on consecutive days, lastDate is never set, so this throws
			// and the catch marks the record as an error.
			if ((t.FirstDate == null) || (t.LastDate == null))
				throw new Exception();

			st.Info = t.FirstDate + " - " + t.LastDate;
			st.Value = t.Value + " days";
			ArrayList<NellyRecord> st2list = null;
			if (size > 1)
			{
				st.More = st2list = new ArrayList<NellyRecord>();

				// 2nd
				st = new NellyRecord(id);
				t = list2.get(idx++);
				st.Info = t.FirstDate + " - " + t.LastDate;
				st.Value = t.Value + " days";
				st2list.add(st);

				if (size > 2)
				{
					// 3rd
					st = new NellyRecord(id);
					t = list2.get(idx++);
					st.Info = t.FirstDate + " - " + t.LastDate;
					st.Value = t.Value + " days";
					st2list.add(st);
				}
			}
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Adds the partner id. Its own PreviousSession field hides the base one, so the partner
	 * helpers set this typed field and the inherited one stays null.
	 */
	private class PartnerSessionDiff extends SessionDiff
	{
		public int PartnerId;
		public PartnerSessionDiff PreviousSession;
	}

	/**
	 * A period key (year, plus week or month, or null for whole years) paired with the record that
	 * receives that period's partner names in Value2.
	 */
	private class StringPair
	{
		public String V1;
		public String V2;
		public NellyRecord record;
	}

	/**
	 * Finds the longest streak of consecutive days with the same partner. A gap over one day or a
	 * change of partner closes the run; sessions counts rows, so several sessions on one day all
	 * count. The today entry has PartnerId 0, which the query excludes, so it always closes the
	 * last run. The strict comparison keeps the earliest of equally long runs. Example: partner A
	 * on 1, 2, 2 and 3 Mar, then B on 4 Mar, gives "A 1 Mar - 3 Mar" and "4 sessions / 3 days".
	 */
	private void CreateSessionDiff_x_bestFriend(String id, String titel, String info, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			ArrayList<PartnerSessionDiff> all = getAllSessionsWithDiff_partner(sql);

			int idx = 0;
			int size = all.size();
			int days = 0;
			int sessions = 0;
			int partnerId = all.get(0).PartnerId;

			int longestDays = 0;
			int longestSessions = 0;
			int longestPartnerId = partnerId;
			String longestFirstDate = null;
			String longestLastDate = null;
			String lastDate = null;
			String firstDate = all.get(0).Date.ToDate();

			while (idx < size)
			{
				PartnerSessionDiff current = all.get(idx);

				if ((current.Diff > 1) || (partnerId != current.PartnerId))
				{
					if (days + 1 > longestDays)
					{
						// New record
						longestDays = days + 1;
						longestSessions = sessions;
						longestFirstDate = firstDate;
						longestLastDate = lastDate;
						longestPartnerId = partnerId;
					}

					days = 0;
					firstDate = current.Date.ToDate();
					sessions = 0;
					partnerId = current.PartnerId;
				}
				else if (current.Diff == 1)
				{
					days++;
					lastDate = current.Date.ToDate();
				}
				idx++;
				sessions++;
			}

			// When no consecutive-day run exists, the dates stay null and the record is marked as
			// an error.
			if ((longestFirstDate == null) || (longestLastDate == null))
				throw new Exception();

			DomainObject p = app.model.Partners.GetById(longestPartnerId);

			st.Description = info;
			st.Info = p.Name + " " + longestFirstDate + " - " + longestLastDate;
			st.Value = longestSessions + " sessions / " + longestDays + " days";
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Same chain as getAllSessionsWithDiff, but the query returns PartnerId at column 2 and
	 * julianday at column 3; the today entry keeps the default PartnerId of 0.
	 */
	private ArrayList<PartnerSessionDiff> getAllSessionsWithDiff_partner(String sql)
	{
		// Create list with all sessions, dates existing.
		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<PartnerSessionDiff> list = new ArrayList<PartnerSessionDiff>();
		boolean hasNext = cursor.moveToNext();
		int idx = 0;
		while (hasNext)
		{
			PartnerSessionDiff s = new PartnerSessionDiff();
			s.Id = cursor.getInt(0);
			s.Index = idx;
			s.Date = new WtsDate(cursor.getString(1));
			s.PartnerId = cursor.getInt(2);
			s.JulyDate = (int)cursor.getDouble(3);
			list.add(s);

			if (idx > 0)
			{
				s.PreviousSession = list.get(idx - 1);
				s.Diff = s.JulyDate - s.PreviousSession.JulyDate;
			}

			hasNext = cursor.moveToNext();

			idx++;
		}
		cursor.close();

		// Add a today record
		WtsDate today = new WtsDate(true);
		{
			PartnerSessionDiff s = new PartnerSessionDiff();
			s.Id = -1;
			s.Index = idx;
			s.Date = today;
			String sql2 = "select julianday('" + s.Date.ToIsoDate() + "')";
			cursor = db.rawQuery(sql2, null);
			cursor.moveToNext();
			s.JulyDate = (int)cursor.getDouble(0);
			cursor.close();
			s.PreviousSession = list.get(idx - 1);
			s.Diff = s.JulyDate - s.PreviousSession.JulyDate;
			list.add(s);
		}

		return list;
	}

	/**
	 * Variant where Diff is measured only between sessions of the same partner, so the query must
	 * be sorted by PartnerId and then Date to keep each partner's sessions adjacent. At a partner
	 * boundary Diff is -1 with no previous session. The today entry is still measured from the
	 * last row and keeps PartnerId 0.
	 */
	private ArrayList<PartnerSessionDiff> getAllSessionsWithDiff_partner_v2(String sql)
	{
		// Create list with all sessions, dates existing.
		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<PartnerSessionDiff> list = new ArrayList<PartnerSessionDiff>();
		boolean hasNext = cursor.moveToNext();
		int idx = 0;
		while (hasNext)
		{
			PartnerSessionDiff s = new PartnerSessionDiff();
			s.Id = cursor.getInt(0);
			s.Index = idx;
			s.Date = new WtsDate(cursor.getString(1));
			s.PartnerId = cursor.getInt(2);
			s.JulyDate = (int)cursor.getDouble(3);
			list.add(s);

			if (idx > 0)
			{
				s.PreviousSession = list.get(idx - 1);
				if (s.PreviousSession.PartnerId == s.PartnerId)
				{
					s.Diff = s.JulyDate - s.PreviousSession.JulyDate;
				}
				else
				{
					// Another partner: no previous session to compare with
					s.PreviousSession = null;
					s.Diff = -1;
				}
			}

			hasNext = cursor.moveToNext();

			idx++;
		}
		cursor.close();

		// Add a today record
		WtsDate today = new WtsDate(true);
		{
			PartnerSessionDiff s = new PartnerSessionDiff();
			s.Id = -1;
			s.Index = idx;
			s.Date = today;
			String sql2 = "select julianday('" + s.Date.ToIsoDate() + "')";
			cursor = db.rawQuery(sql2, null);
			cursor.moveToNext();
			s.JulyDate = (int)cursor.getDouble(0);
			cursor.close();
			s.PreviousSession = list.get(idx - 1);
			s.Diff = s.JulyDate - s.PreviousSession.JulyDate;
			list.add(s);
		}

		return list;
	}

	/**
	 * A run here is broken only by a change of partner. Gaps between sessions do not end it, but
	 * only steps of exactly one day add to days. When a run does not beat the record, firstDate is
	 * restored to the record's start before longestFirstDate is assigned, so the record's start is
	 * kept. The name comes straight from tblPartner and is left empty if no row matches.
	 */
	private void CreateSessionDiff_x_longestWithPartner(String id, String titel, String info, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			ArrayList<PartnerSessionDiff> all = getAllSessionsWithDiff_partner(sql);

			int idx = 0;
			int size = all.size();
			int days = 0;
			int partnerId = all.get(0).PartnerId;

			int longestDays = 0;
			int longestPartnerId = partnerId;
			String firstDate = all.get(0).Date.ToDate();
			String lastDate = null;
			String longestFirstDate = null;
			String longestLastDate = null;
			while (idx < size)
			{
				PartnerSessionDiff current = all.get(idx++);

				if (partnerId != current.PartnerId)
				{
					if (days + 1 > longestDays)
					{
						longestDays = days + 1;
						longestPartnerId = partnerId;

						longestLastDate = lastDate; // Only set when days is larger (not on restart)
					}
					else
					{
						partnerId = longestPartnerId;
						firstDate = longestFirstDate;
					}
					longestFirstDate = firstDate;

					firstDate = current.Date.ToDate();
					partnerId = current.PartnerId;
					days = 0;
				}
				else if (current.Diff == 1)
				{
					days++;
					lastDate = current.Date.ToDate();
				}
			}

			String personName = "";
			Cursor cursor = db.rawQuery("select Name from tblPartner where id = " + longestPartnerId, null);
			if (cursor.moveToNext())
			{
				personName = cursor.getString(0);
			}
			cursor.close();

			st.Description = info;
			st.Info = personName + " " + longestFirstDate + " - " + longestLastDate;
			st.Value = longestDays + " days";
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Tracks one partner's largest gap between their own sessions. From and To stay null until a
	 * gap is found, and the getters then return empty text.
	 */
	private class PartnerMaxDiff
	{
		public int PartnerId;
		public String PartnerName;
		public int MaxDiff;
		public PartnerSessionDiff From;
		public PartnerSessionDiff To;

		public String GetFromDate()
		{
			PartnerSessionDiff t = From;
			if (t == null)
				return "";
			return t.Date.ToDate();
		}

		public String GetToDate()
		{
			PartnerSessionDiff t = To;
			if (t == null)
				return "";
			return t.Date.ToDate();
		}
	}

	/**
	 * Ranks partners by their longest pause between sessions. Every model partner starts at 0, and
	 * boundary rows with Diff -1 never beat that, so only real same-partner gaps count. Rows whose
	 * PartnerId has no holder are skipped; this includes the today entry unless the model has a
	 * partner with id 0. Partners without gaps stay at 0 and sort last.
	 */
	private void CreateSessionDiff_longestBetween(String id, String titel, String info, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			HashMap<Integer, PartnerMaxDiff> pmd_ht = new HashMap<Integer, PartnerMaxDiff>();
			ArrayList<PartnerMaxDiff> pmd_list = new ArrayList<PartnerMaxDiff>();

			int size = app.model.Partners.size();
			for (int i1 = 0; i1 < size; i1++)
			{
				DomainObject p1 = app.model.Partners.get(i1);
				PartnerMaxDiff pmd = new PartnerMaxDiff();
				pmd.PartnerId = (int)p1.Id;
				pmd.PartnerName = p1.Name;
				pmd_ht.put((int)p1.Id, pmd);
				pmd_list.add(pmd);
			}

			ArrayList<PartnerSessionDiff> all = getAllSessionsWithDiff_partner_v2(sql);

			int size2 = all.size();
			for (int i2 = 0; i2 < size2; i2++)
			{
				PartnerSessionDiff current = all.get(i2);
				PartnerMaxDiff pmd = pmd_ht.get(current.PartnerId);

				if (pmd != null)
				{
					if (current.Diff > pmd.MaxDiff)
					{
						pmd.MaxDiff = current.Diff;
						pmd.From = current.PreviousSession;
						pmd.To = current;
					}
				}
			}

			pmd_list.sort(new PartnerMaxDiffSorter());

			// Format result
			st.Description = info;
			{
				PartnerMaxDiff pmd = pmd_list.get(0);
				st.Info = pmd.PartnerName + " " + pmd.GetFromDate() + " - " + pmd.GetToDate();
				st.Value = pmd.MaxDiff + " " + getLocalizedString(R.string.days);
			}
			// size is the number of partners in the model, so at most two further entries follow,
			// and none when there is only one partner.
			if (size > 1)
			{
				ArrayList<NellyRecord> more = new ArrayList<NellyRecord>();
				st.More = more;

				for (int i1 = 1; i1 < size && i1 < 3; i1++)
				{
					PartnerMaxDiff pmd = pmd_list.get(i1);
					st = new NellyRecord(id);
					st.Info = pmd.PartnerName + " " + pmd.GetFromDate() + " - " + pmd.GetToDate();
					st.Value = pmd.MaxDiff + " " + getLocalizedString(R.string.days);
					more.add(st);
				}
			}
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Shows the top three rows with their count and its share of the total from sqlTotalSet.
	 * Example: 30 of 120 gives "30 (25.0%)". If the total query returns no row, the base is 1. The
	 * double cast avoids integer division, and String.format uses the default locale's decimal
	 * separator.
	 */
	private void CreateMost(String id, String titel, String sql, String sqlTotalSet)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			ArrayList<NellyRecord> st2list = null;
			Cursor cursor = db.rawQuery(sqlTotalSet, null);
			int totalHits = 1;
			if (cursor.moveToNext()) totalHits = cursor.getInt(0);
			cursor.close();

			cursor = db.rawQuery(sql, null);
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				cursor.getInt(0);
				st.Info = cursor.getString(1);
				int hits_perc = cursor.getInt(2);

				st.Value = hits_perc + " (" + (String.format("%.01f", (double)hits_perc / totalHits * 100)) + "%)";

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Orders partners by largest gap first.
	 */
	public class PartnerMaxDiffSorter implements Comparator<PartnerMaxDiff>
	{
		@Override
		public int compare(PartnerMaxDiff s1, PartnerMaxDiff s2)
		{
			// Largest first
			if (s1.MaxDiff < s2.MaxDiff) return 1;
			if (s1.MaxDiff > s2.MaxDiff) return -1;
			return 0;
		}
	}

	/**
	 * Like the monthly ranking, but each partner is listed at most once; because rows arrive
	 * sorted by count, the first row seen for a partner is their best month.
	 */
	private void CreateMostMonthSessionsPartner(String id, String titel, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			// Every partner may be inserted only once!
			HashMap<Integer, Boolean> hm = new HashMap<Integer, Boolean>();

			ArrayList<NellyRecord> st2list = null;
			Cursor cursor = db.rawQuery(sql, null);
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				int year = cursor.getInt(0);
				int month = Evvivo.ParseInt(cursor.getString(1), 0);
				int partnerId = cursor.getInt(2);

				// A repeated partner's row is skipped without filling st. If the cursor then ends,
				// the empty record already added to More is removed, which is only possible once
				// at least one entry has been shown.
				if (hm.containsKey(partnerId))
				{
					hasNext = cursor.moveToNext();
					if (!hasNext)
					{
						if (showCount > 0) st2list.remove(st);
						break;
					}
					continue;
				}
				hm.put(partnerId, true);

				DomainObject p1 = app.model.Partners.GetById(partnerId);
				st.Info = p1.Name + " " + WtsDate.FormatYM(year, month);
				st.Value = "" + cursor.getInt(3);

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Weekly counterpart of the per-partner month ranking, with the same skip rule for partners
	 * already shown.
	 */
	private void CreateMostWeekSessionsPartner(String id, String titel, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			// Every partner may be inserted only once!
			HashMap<Integer, Boolean> hm = new HashMap<Integer, Boolean>();

			ArrayList<NellyRecord> st2list = null;
			Cursor cursor = db.rawQuery(sql, null);
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				int year = cursor.getInt(0);
				String week = cursor.getString(1);
				int partnerId = cursor.getInt(2);

				if (hm.containsKey(partnerId))
				{
					hasNext = cursor.moveToNext();
					if (!hasNext)
					{
						if (showCount > 0) st2list.remove(st);
						break;
					}
					continue;
				}
				hm.put(partnerId, true);

				DomainObject p1 = app.model.Partners.GetById(partnerId);
				st.Info = p1.Name + " " + year + " " + getLocalizedString(R.string.week) + " " + week;
				st.Value = "" + cursor.getInt(3);

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Top three weeks by number of distinct partners. Each shown record is remembered with its
	 * year and week so that UpdatePartnerNames can list the partners afterwards, while the cursor
	 * is already closed.
	 */
	private void CreateMostDifferentPartersWeek(String id, String titel, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			Cursor cursor = db.rawQuery(sql, null);
			ArrayList<StringPair> stringList = new ArrayList<StringPair>();

			ArrayList<NellyRecord> st2list = null;
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				String year = cursor.getString(0);
				String week = cursor.getString(1);
				st.Info = year + " " + getLocalizedString(R.string.week) + " " + week;
				st.Value = "" + cursor.getInt(2);

				StringPair s = new StringPair();
				s.V1 = year;
				s.V2 = week;
				s.record = st;
				stringList.add(s);

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();

			// Load partner names for all
			UpdatePartnerNames(stringList, "week");
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Monthly version. The raw month text is kept as the key so the names query matches the
	 * sessionw month value exactly.
	 */
	private void CreateMostDifferentPartersMonth(String id, String titel, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			Cursor cursor = db.rawQuery(sql, null);
			ArrayList<StringPair> stringList = new ArrayList<StringPair>();

			ArrayList<NellyRecord> st2list = null;
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				int year = cursor.getInt(0);
				String month = cursor.getString(1);
				st.Info = WtsDate.FormatYM(year, Evvivo.ParseInt(month, 0));
				st.Value = "" + cursor.getInt(2);

				StringPair s = new StringPair();
				s.V1 = "" + year;
				s.V2 = month;
				s.record = st;
				stringList.add(s);

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();

			// Load partner names for all
			UpdatePartnerNames(stringList, "month");
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * Yearly version. The year text is used both as Info and as the only key, and V2 stays null.
	 */
	private void CreateMostDifferentPartersYear(String id, String titel, String sql)
	{
		NellyRecord st = createInit(id, titel);
		if (st == null)
			return;

		try
		{
			Cursor cursor = db.rawQuery(sql, null);
			ArrayList<StringPair> stringList = new ArrayList<StringPair>();

			ArrayList<NellyRecord> st2list = null;
			boolean hasNext = cursor.moveToNext();
			int showCount = 0;
			while (hasNext)
			{
				String year = st.Info = cursor.getString(0);

				st.Value = "" + cursor.getInt(1);

				StringPair s = new StringPair();
				s.V1 = "" + year;
				s.V2 = null;
				s.record = st;
				stringList.add(s);

				if (++showCount == 3) break;

				hasNext = cursor.moveToNext();
				if (!hasNext) break;

				if (showCount == 1)
				{
					st2list = new ArrayList<NellyRecord>();
					st.More = st2list;
				}

				st = new NellyRecord(id);
				st2list.add(st);
			}
			cursor.close();

			// Load partner names for all
			UpdatePartnerNames(stringList, null);
		}
		catch (Exception e)
		{
			st.SetError(e);
		}
	}

	/**
	 * For each remembered period, queries the distinct partner ids in that year and, when field
	 * names a column ("week" or "month"), in that period. It then joins the names in id order,
	 * using the bare id when the model has no partner for it. The trailing ", " is cut off, so "A,
	 * B, " becomes "A, B", and when no names are found Value2 is left unchanged.
	 */
	private void UpdatePartnerNames(ArrayList<StringPair> stringList, String field)
	{
		int size = stringList.size();
		for (int i1 = 0; i1 < size; i1++)
		{
			StringPair s = stringList.get(i1);
			String sql1 = "select distinct partnerId from sessionw where partnerId != 0 and year = '" + s.V1 + "' " + (field == null ? "" : " and " + field + " = '" + s.V2 + "'") + " order by partnerId";
			Cursor cursor = db.rawQuery(sql1, null);
			boolean hasNext = cursor.moveToNext();
			String res = "";
			while (hasNext)
			{
				int v1 = cursor.getInt(0);
				DomainObject p = app.model.Partners.GetById(v1);

				res += (p == null ? "" + v1 : p.Name) + ", ";

				hasNext = cursor.moveToNext();
			}

			cursor.close();

			if (Evvivo.IsNotEmpty(res)) s.record.Value2 = res.substring(0, res.length() - 2);
		}
	}

	/**
	 * Turns a summed column value into display text for CreateTotalPartner; passing null there
	 * falls back to the plain number.
	 */
	private interface ValueFormatter
	{
		String format(long value);
	}
}
