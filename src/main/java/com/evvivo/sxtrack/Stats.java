/*
 * Builds the app's statistics by running SQLite count and sum queries over tblSession and its
 * linked lookup tables. GetMonthOverview serves the month quick stats: it counts sessions
 * according to Settings.QuickStats_Count, refills a caller's category table and returns a
 * MonthOverview, whose UpdateTable then writes the count rows into another table. GetStats1 turns
 * a TimePeriod, a partner id and a dimension name into a grouped StatsReport1, handing the
 * combined dimensions and the all-partner Misc case to the GetStats1_ helpers. GetStatsOverview
 * gathers summary figures into a StatsReportOverview. Each public query method opens its own
 * database through the Nelly instance and closes it when its queries are done.
 */
package com.evvivo.sxtrack;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.domain.StatsReport1;
import com.evvivo.sxtrack.domain.StatsReportOverview;
import com.evvivo.sxtrack.domain.TimePeriod;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsTable;

public class Stats {

	/**
	 * Source of database connections; every query method calls OpenDatabase on it rather than
	 * keeping a connection in this class.
	 */
	Nelly app;

	public Stats(Nelly app0) {
		app = app0;
	}

	/**
	 * Counts and ratios for one period, all computed once in the constructor; DaysSince is filled
	 * in afterwards by GetMonthOverview.
	 */
	public class MonthOverview
	{
		public int SessionsPartner;
		public int SessionsSelf;
		public int SessionsTotal;
		/**
		 * Fractions of SessionsTotal, not percentages; UpdateTable multiplies them by 100 for
		 * display.
		 */
		public float SessionsPartnerPercent;
		public float SessionsSelfPercent;
		/**
		 * Per-day rates: each count divided by the days in the period; UpdateTable multiplies them
		 * by 7 to show a weekly rate.
		 */
		public float SessionsPartnerAvg;
		public float SessionsSelfAvg;
		public float SessionsTotalAvg;
		/**
		 * Text line with the days since the last sessions; when it is empty, UpdateTable leaves
		 * that line out of its returned row count.
		 */
		public String DaysSince = "";

		public WtsTable CategoryTable;

		/**
		 * days is the length of the period used for the averages. Example: 12 partner and 4 self
		 * sessions over 30 days give SessionsTotal 16, SessionsPartnerPercent 0.75 and
		 * SessionsPartnerAvg 0.4.
		 */
		public MonthOverview(int sessionsPartner, int sessionsSelf, int days)
		{
			SessionsPartner = sessionsPartner;
			SessionsSelf = sessionsSelf;
			SessionsTotal = SessionsPartner + SessionsSelf;
			SessionsPartnerPercent = (float)SessionsPartner / (float)SessionsTotal;
			SessionsSelfPercent = (float)SessionsSelf / (float)SessionsTotal;
			SessionsPartnerAvg = (float)SessionsPartner / (float)days;
			SessionsSelfAvg = (float)SessionsSelf / (float)days;
			SessionsTotalAvg = (float)SessionsTotal / (float)days;
		}

		/**
		 * Replaces rows of table by index, starting at 0, with four columns each (label, count,
		 * percent, weekly rate) and returns how many rows it filled. In a partner-versus-self mode
		 * with a DaysSince line, the rows are partner, self and DaysSince, and the result is 3.
		 */
		public int UpdateTable(WtsTable table) {
			int rowIx = 0;
			String[] columns;

			if (Settings.QuickStats_Count == Settings.EQsCount.None) {
				// no count rows
			} else {
				if (Settings.QuickStats_Count == Settings.EQsCount.Sessions) {
					// Sessions mode gives a single row with the overall count, which the caller
					// passes in the partner slot. Example: SessionsPartner 16 over 30 days shows
					// 100.0% and 3.73 per week (16 / 30 * 7).
					columns = new String[] {
						Settings.QuickStats_Count_CustomTexts[0],
						"" + SessionsPartner,
						String.format("%.01f", (SessionsPartnerPercent * 100f)) + "%",
						String.format("%.02f", (SessionsPartnerAvg * 7f)) + "/" + Language.week
					};
					table.Rows.set(rowIx, columns);
					rowIx++;
				} else {
					// The partner row's label is custom text 2 when no-orgasm sessions are
					// excluded, otherwise custom text 1.
					columns = new String[] {
						(Settings.QuickStats_Count == Settings.EQsCount.PartnerExclNoOrgVsSelf ? Settings.QuickStats_Count_CustomTexts[2] : Settings.QuickStats_Count_CustomTexts[1]),
						"" + SessionsPartner,
						String.format("%.01f", (SessionsPartnerPercent * 100f)) + "%",
						String.format("%.02f", (SessionsPartnerAvg * 7f)) + "/" + Language.week
					};
					table.Rows.set(rowIx, columns);
					rowIx++;

					// The self row is formatted like the partner row; for example, SessionsSelf 4
					// out of 16 shows 25.0%.
					columns = new String[] {
						Settings.QuickStats_Count_CustomTexts[3],
						"" + SessionsSelf,
						String.format("%.01f", (SessionsSelfPercent * 100f)) + "%",
						String.format("%.02f", (SessionsSelfAvg * 7f)) + "/" + Language.week
					};

					table.Rows.set(rowIx, columns);
					rowIx++;
				}
			}

			// With no DaysSince text, the next row is blanked but not counted, so old content at
			// that index is cleared while the returned count stays at the number of count rows.
			if (Evvivo.Equals(DaysSince, "")) {
				table.Rows.set(rowIx, new String[]{"","","",""});
			} else {
				table.Rows.set(rowIx, new String[]{DaysSince,"","",""});
				rowIx ++;
			}
			return rowIx;
		}
	}


	/**
	 * Whole-month variant: it uses LastDayOfMonth from the date info as the day count for the
	 * averages and passes fullView false, so DaysSince stays empty.
	 */
	public MonthOverview GetMonthOverview(WtsDate firstOfMonth, WtsTable catTable)
	{
		return GetMonthOverview(firstOfMonth, firstOfMonth.GetDateInfo().LastDayOfMonth, false, catTable);
	}

	/**
	 * Counts top-level sessions (ParentSessionId null) whose Date lies between the two bounds,
	 * inclusive at both ends as SQL between is; the counters below add a partner or orgasm
	 * condition to the same filter.
	 */
	private int getNumberOfSessions(SQLiteDatabase database, String isoFrom, String isoTo)
	{
		Cursor cursor = database.rawQuery("select count(1) from tblSession where ParentSessionId is null and (Date between '" + isoFrom + "' and '" + isoTo + "')", null);
		cursor.moveToNext();
		int ret = cursor.getInt(0);

		cursor.close();
		return ret;
	}

	private int getNumberOfSelfSessions(SQLiteDatabase database, String isoFrom, String isoTo)
	{
		// PartnerId 0 marks a session without a partner.
		Cursor cursor = database.rawQuery("select count(1) from tblSession where ParentSessionId is null and (Date between '" + isoFrom + "' and '" + isoTo + "') and PartnerId = 0", null);
		cursor.moveToNext();
		int ret = cursor.getInt(0);

		cursor.close();
		return ret;
	}

	private int getNumberOfPartnerSessions(SQLiteDatabase database, String isoFrom, String isoTo)
	{
		Cursor cursor = database.rawQuery("select count(1) from tblSession where ParentSessionId is null and (Date between '" + isoFrom + "' and '" + isoTo + "') and PartnerId != 0", null);
		cursor.moveToNext();
		int ret = cursor.getInt(0);

		cursor.close();
		return ret;
	}

	/**
	 * Like the partner counter, but drops sessions whose OrgasmId equals Settings.NoOrgasmId.
	 */
	private int getNumberOfPartnerSessionsExlNoOrgasm(SQLiteDatabase database, String isoFrom, String isoTo)
	{
		Cursor cursor = database.rawQuery("select count(1) from tblSession where ParentSessionId is null and (Date between '" + isoFrom + "' and '" + isoTo + "') and OrgasmId !=  " + Settings.NoOrgasmId + " and PartnerId != 0", null);
		cursor.moveToNext();
		int ret = cursor.getInt(0);

		cursor.close();
		return ret;
	}



	/**
	 * Builds a MonthOverview for the month that starts at firstOfMonth and, unless the categories
	 * setting is None, rebuilds catTable with one row per category. days only divides the
	 * averages; the query bounds always run from this month's year-month string to the next
	 * month's. fullView adds the DaysSince line.
	 */
	public MonthOverview GetMonthOverview(WtsDate firstOfMonth, int days, boolean fullView, WtsTable catTable) {

		// The lower bound is the year-month string of firstOfMonth; the upper bound is that of the
		// following month, read from the same WtsDate after MonthAddOne.
		WtsDate monthAdd1 = new WtsDate(firstOfMonth);
		String isoFrom = monthAdd1.ToYearMonth();
		monthAdd1.MonthAddOne();
		String isoTo = monthAdd1.ToYearMonth();

		SQLiteDatabase database = app.OpenDatabase();


		int sessionsTotal, sessionsPartner, sessionsSelf;
		// Holds the partner count only when it includes every partner session, so the category
		// percentage can reuse it instead of querying again; -1 means it is not available.
		int sessionsPartnerOriginal;

		// -1 marks a count that was not queried; the category section below queries again wherever
		// it needs one.
		if (Settings.QuickStats_Count == Settings.EQsCount.None) {
			sessionsTotal = -1;
			sessionsPartnerOriginal = -1;
			sessionsPartner = -1;
			sessionsSelf = 0;
		}
		else {
			// Sessions mode counts every top-level session, carried in the partner slot with 0
			// self sessions so that MonthOverview's total equals it.
			if (Settings.QuickStats_Count == Settings.EQsCount.Sessions) {
				sessionsPartner = getNumberOfSessions(database, isoFrom, isoTo);
				sessionsTotal = sessionsPartner;
				sessionsPartnerOriginal = -1;
				sessionsSelf = 0;
			} else {
				// Here the partner count leaves out no-orgasm sessions, so it cannot serve as the
				// partner denominator, and sessionsPartnerOriginal stays -1.
				if (Settings.QuickStats_Count == Settings.EQsCount.PartnerExclNoOrgVsSelf) {
					sessionsPartner = getNumberOfPartnerSessionsExlNoOrgasm(database, isoFrom, isoTo);
					sessionsPartnerOriginal = -1;
					sessionsTotal = -1;

				} else {
					sessionsPartner = getNumberOfPartnerSessions(database, isoFrom, isoTo);
					sessionsPartnerOriginal = sessionsPartner;
					sessionsTotal = -1;
				}

				// Both partner modes use the same self count.
				sessionsSelf = getNumberOfSelfSessions(database, isoFrom, isoTo);
			}
		}

		MonthOverview ret = new MonthOverview(sessionsPartner, sessionsSelf, days);

		if (Settings.QuickStats_Categories_ != Settings.EQsCategories.None)
		{
			// Denominator for the category percentages; it stays -1 in the Count mode, where no
			// percentage is computed.
			long orgasmsCount = -1;

			// Fetch missing data whenever needed...
			if (Settings.QuickStats_Categories_ == Settings.EQsCategories.PercentTotal) {
				// Reuses the Sessions-mode count when there is one, otherwise queries all
				// top-level sessions.
				orgasmsCount = sessionsTotal == -1
						?  getNumberOfSessions(database, isoFrom, isoTo)
						: sessionsTotal;
			} else if (Settings.QuickStats_Categories_ == Settings.EQsCategories.PercentPartner) {
				// Reuses the plain partner count when the partner-versus-self mode fetched it. In
				// the exclusion mode it is queried again, so that no-orgasm sessions stay in the
				// denominator.
				orgasmsCount = sessionsPartnerOriginal == -1
						?  getNumberOfPartnerSessions(database, isoFrom, isoTo)
						: sessionsPartnerOriginal;
			}

			String sql;

			// The table is rebuilt on every call, with rows added in query order.
			catTable.Rows.clear();
			// Counts the category links of top-level partner sessions (PartnerId > 0) in the
			// month, one row per category, largest count first; a session with several categories
			// counts once in each.
			sql = "select X.Id, X.Name, count(1) from tblSessionCategory as Y left join tblCategory as X on X.Id = Y.CategoryId left join tblSession as S on S.Id = Y.SessionId where S.ParentSessionId is null and S.Date between '" + isoFrom + "' and '" + isoTo + "' and S.PartnerId > 0 group by X.Id order by (3) desc";

			Cursor cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				cursor.getLong(0);
				String categoryName = cursor.getString(1);
				long categoryCount = cursor.getLong(2);

				String categoryCountStr = categoryCount + "";

				// A link whose category row is missing yields a null name through the left join
				// and is shown as Other.
				if (categoryName == null) categoryName = "Other";

				String orgasmPercent = ""; // prevent nullptr
				// The percent is rounded to a whole number, so 3 out of 12 sessions gives 25%; in
				// the Count mode the third column stays empty.
				if (Settings.QuickStats_Categories_ != Settings.EQsCategories.Count) {
					float ratio = (float)categoryCount / orgasmsCount;
					ratio *= 100;
					orgasmPercent = Math.round(ratio) +"%";
				}

				 catTable.Rows.add(new String[] { categoryName, categoryCountStr, orgasmPercent});
			 }
			cursor.close();
		}


		// Reset so that the non-full view always returns an empty line.
		ret.DaysSince = "";
		if (fullView) {
			if (Settings.QuickStats_DaysSince_Session) {
				// Days between now and the newest session of any kind, sub-sessions included. The
				// int cast below drops the fraction, so 2.7 days shows as 2, and an empty table
				// shows 0.
				Cursor cursor = database.rawQuery("select julianday('now') - julianday(Date) from tblSession order by Date desc LIMIT 1", null);
				float daysSince = 0;
				if (cursor.moveToNext()) {
					daysSince = cursor.getFloat(0);
				}
				// Each part ends with two spaces to separate it from the next; the last part has
				// none.
				ret.DaysSince += Settings.QuickStats_DaysSince_CustomTexts[1] + " " + (int) daysSince + "  ";
				cursor.close();
			}

			if (Settings.QuickStats_DaysSince_Partner) {
				// The same measure, limited to sessions with a partner.
				Cursor cursor = database.rawQuery("select julianday('now') - julianday(Date) from tblSession where PartnerId <> 0 order by Date desc LIMIT 1", null);
				float daysSince = 0;
				if (cursor.moveToNext()) {
					daysSince = cursor.getFloat(0);
				}
				ret.DaysSince += Settings.QuickStats_DaysSince_CustomTexts[2] + " " + (int) daysSince + "  ";
				cursor.close();
			}

			if (Settings.QuickStats_DaysSince_Self) {
				// The same measure, limited to self sessions (PartnerId 0).
				Cursor cursor = database.rawQuery("select julianday('now') - julianday(Date) from tblSession where PartnerId == 0 order by Date desc LIMIT 1", null);
				float daysSince = 0;
				if (cursor.moveToNext()) {
					daysSince = cursor.getFloat(0);
				}
				ret.DaysSince += Settings.QuickStats_DaysSince_CustomTexts[3] + " " + (int) daysSince;
				cursor.close();
			}

			// The leading custom text is added only when at least one part was enabled.
			if (!Evvivo.IsEmpty(ret.DaysSince)) ret.DaysSince = Settings.QuickStats_DaysSince_CustomTexts[0] + " " + ret.DaysSince;
		}


		// Closed here, after every query, including the category cursor, has finished.
		database.close();
		return ret;
	}

	/**
	 * Builds a report for one dimension, where each row has an id, a label and a count, and
	 * UpdateData receives the number of matching sessions as its base. partnerId -1 means all
	 * partners (top-level sessions with partnerId > 0); any other value limits the report to that
	 * partner. An unknown dimension name returns an empty report without querying.
	 */
	public StatsReport1 GetStats1(TimePeriod timePeriod, int partnerId, String dimension) {

		String where;
		// The time filter has an inclusive From and an exclusive To. With no bounds it is 1=1, so
		// later clauses can always be joined with and.
		if (timePeriod == null || (timePeriod.From == null && timePeriod.To == null)) {
			where = " 1=1 ";
		} else {
			if (timePeriod.From == null) {
				where = " S.Date < '"+ timePeriod.To.ToIsoDate() +"' ";
			} else if (timePeriod.To == null) {
				where = " S.Date >= '"+ timePeriod.From.ToIsoDate() +"' ";
			} else {
				where = " S.Date >= '"+ timePeriod.From.ToIsoDate() +"' and S.Date < '"+ timePeriod.To.ToIsoDate() +"' ";
			}
		}

		// Combined series have their own queries
		if (dimension.equals("SxS")) {
			// SxS and SxS2 build their rows from category counts, so they return before the
			// generic query is built.
			return GetStats1_VaginalAnal(partnerId, where);
		}
		if (dimension.equals("SxS2")) {
			return GetStats1_a2p(partnerId, where);
		}

		StatsReport1 ret = new StatsReport1();
		String sql;

		// Default grouping gives one row per looked-up item, ordered by the count in the third
		// column, highest first.
		String groupBy = " group by X.Id order by (3) desc";

		if (dimension.equals("Category")) {
			// Link-table dimensions (Category, Option, Position, Location, Room) start from the
			// link rows, so a session with several entries counts once per entry.
			sql = "select X.Id, X.Name, count(1) from tblSessionCategory as Y left join tblCategory as X on X.Id = Y.CategoryId left join tblSession as S on S.Id = Y.SessionId ";
		}
		else if (dimension.equals("Option")) {
			sql = "select X.Id, X.Name, count(1) from tblSessionOption as Y left join tblOption as X on X.Id = Y.OptionId left join tblSession as S on S.Id = Y.SessionId ";
		}
		else if (dimension.equals("Position")) {
			sql = "select X.Id, X.Name, count(1) from tblSessionPosition as Y left join tblPosition as X on X.Id = Y.PositionId left join tblSession as S on S.Id = Y.SessionId ";

		}
		else if (dimension.equals("Custom1")) {
			// Single-value dimensions join on the session's own id column, so sessions without a
			// matching row are left out.
			sql = "select X.Id, X.Name, count(1) from tblHardness as X join tblSession as S on S.HardnessId = X.Id ";
		}
		else if (dimension.equals("Orgasm")) {
			sql = "select X.Id, X.Name, count(1) from tblOrgasm as X join tblSession as S on S.OrgasmId = X.Id ";
		}
		else if (dimension.equals("Place")) {
			sql = "select X.Id, X.Name, count(1) from tblPlace as X join tblSession as S on S.PlaceId = X.Id ";
		}
		else if (dimension.equals("Location")) {
			sql = "select X.Id, X.Name, count(1) from tblSessionLocation as Y left join tblLocation as X on X.Id = Y.LocationId left join tblSession as S on S.Id = Y.SessionId ";
		}
		else if (dimension.equals("Custom2")) {
			sql = "select X.Id, X.Name, count(1) from tblCustom2 as X join tblSession as S on S.Custom2Id = X.Id ";
		}
		else if (dimension.equals("Custom3")) {
			sql = "select X.Id, X.Name, count(1) from tblCustom3 as X join tblSession as S on S.Custom3Id = X.Id ";
		}
		else if (dimension.equals("Room")) {
			sql = "select X.Id, X.Name, count(1) from tblSessionRoom as Y left join tblRoom as X on X.Id = Y.RoomId left join tblSession as S on S.Id = Y.SessionId  ";
		}


		else if (dimension.equals("Duration")) {
			// Sorts Duration into six labelled ranges. For example, 450 falls in the range above
			// 300 and up to 600 and gets Language.duration10; values above 3600 get durationWow.
			sql = "select Duration, case \n"
					+"  when Duration <= 60 then '"+ Language.duration1 +"'\n"
					+"  when Duration > 60 and Duration <= 300 then '"+ Language.duration5 +"'\n"
					+"  when Duration > 300 and Duration <= 600 then '"+ Language.duration10 +"'\n"
					+"  when Duration > 600 and Duration <= 1800 then '" + Language.duration30 + "'\n"
					+"  when Duration > 1800 and Duration <= 3600 then '" + Language.duration60 + "'\n"
					+"  else '"+ Language.durationWow +"'\n"
					+"  end Q, count(1) \n"
					+"from tblSession as S\n";
			where += " and duration is not null ";
			// Groups by the range label. Ordering by Duration sorts the groups by a duration taken
			// from each group, which keeps them in ascending range order because the ranges do not
			// overlap.
			groupBy = " group by Q order by Duration asc";
		}


		else if (dimension.equals("Score"))	{

			where += " and Score is not null ";

			// Score+'' adds zero in SQLite arithmetic, so the label column holds the score itself,
			// read as text.
			sql = "select Score, Score+'', count(1) from tblSession as S ";

			groupBy = " group by Score order by Score ";
		}

		// Without dimension
		else if (dimension.equals("Misc") && partnerId != -1)	{

			// Misc for one partner gives a single row with that partner's session count. Misc for
			// all partners leaves sql null and is handled by GetStats1_SessionsAll below.
			sql = "select 1, 'Sessions'" + ", count(1) from tblSession as S ";

			groupBy = "";
		}

		// Flags
		else if (dimension.equals("Flag1"))	{

			where += " and Flag1 is not null ";

			// Flag rows sort in descending order, so the yes row (1) comes before the no row (0).
			sql = "select Flag1, case when Flag1 is null then '" + Language.not_set + "' when Flag1 = 1 then '" + Language.yes + "' when Flag1 = 0 then '" + Language.no + "' else '" + Language.other + "' end as res, count(1) from tblSession as S ";

			groupBy = " group by Flag1 order by Flag1 desc";
		}

		else if (dimension.equals("Value1")) {
			// Value dimensions use the raw value as the id and, read as text, as the label, in
			// ascending order.
			sql = "select Value1, coalesce(Value1+'','" + Language.not_set + "'), count(1) from tblSession as S";

			where += " and Value1 is not null ";

			groupBy = " group by Value1 order by value1 ";
		}

		// Flags
		else if (dimension.equals("Flag2"))	{

			where += " and Flag2 is not null ";

			sql = "select Flag2, case when Flag2 is null then '" + Language.not_set + "' when Flag2 = 1 then '" + Language.yes + "' when Flag2 = 0 then '" + Language.no + "' else '" + Language.other + "' end as res, count(1) from tblSession as S ";

			groupBy = " group by Flag2 order by Flag2 desc";
		}

		else if (dimension.equals("Value2"))	{
			sql = "select Value2, coalesce(Value2+'','" + Language.not_set + "'), count(1) from tblSession as S";

			where += " and Value2 is not null ";

			groupBy = " group by Value2 order by value2 ";
		}




		else {
			// dimension unknown
			sql = null;
		}

		// Session count passed to UpdateData: top-level partner sessions when all partners are
		// selected, or every session of the given partner.
		String sqlNOfSessions = partnerId == -1
				? "select count(1) from tblSession as S where "+ where + " and ParentSessionId is null and partnerId > 0"
				: "select count(1) from tblSession as S where "+ where + " and partnerId = "+ partnerId;

		if (sql != null) {
			if (partnerId == -1) {
				// The shared where clause goes after the top-level filter, followed by the partner
				// filter and then the dimension's grouping.
				sql += " where ParentSessionId is null and " + where + " and partnerId > 0 " + groupBy;
			} else {
				sql += " where " + where + " and partnerId = " + partnerId + groupBy;
			}

			// The final SQL text is kept on the report.
			ret.Sql = sql;
			SQLiteDatabase database = app.OpenDatabase();
			// Counted on the same connection before the grouped query runs.
			int nOfSessions = getSingleValue(database, sqlNOfSessions);
			Cursor cursor = database.rawQuery(sql, null);
			try {
				while (cursor.moveToNext()) {
					StatsReport1.Row row = ret.new Row();
					// Column 0 is the id or raw value, column 1 the label and column 2 the count.
					row.Id = cursor.getLong(0);
					row.Name = cursor.getString(1);
					row.Count = cursor.getLong(2);

					ret.Rows.add(row);
				}
				cursor.close();
				database.close();
				// Called after all rows are added, with the session count rather than the sum of
				// the rows, since link dimensions can count a session more than once.
				ret.UpdateData(nOfSessions);
			}
			catch (Exception e)
			{
				throw e;
			}
		} else {
			if (dimension.equals("Misc")) {
				return GetStats1_SessionsAll(where);
			}

		}

		return ret;
	}

	/**
	 * Counts sessions linked to category 1 and to category 2 as two rows. The total passed to
	 * UpdateData is their sum, so a session in both categories counts twice in it. Sql is set to *
	 * instead of a query text.
	 */
	public StatsReport1 GetStats1_VaginalAnal(int partnerId, String where)
	{
		StatsReport1 ret = new StatsReport1();
		ret.Sql = "*";
		SQLiteDatabase database = app.OpenDatabase();

		// partnerId -1 expands to partnerId > 0 and ParentSessionId is null; any other value
		// becomes partnerId equal to the given id.
		String sql = "select count(1) from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 1 and " + where +
				" and partnerId " + (partnerId == -1
                ? "> 0 and ParentSessionId is null"
                : "= " + partnerId);

		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToNext();
		int nVaginal = cursor.getInt(0);
		cursor.close();

		// Produces the same clause as above, with the ternary written the other way round.
		sql = "select count(1) from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 2 and " + where +
				" and partnerId " +
				(partnerId != -1
						? "= " + partnerId
                        : "> 0 and ParentSessionId is null");

		cursor = database.rawQuery(sql, null);
		cursor.moveToNext();
		int nAnal = cursor.getInt(0);
		cursor.close();
		database.close();

		StatsReport1.Row Vaginal = ret.new Row();
		Vaginal.Id = 1;
		Vaginal.Name = Asira.Snp;
		Vaginal.Count = nVaginal;

		long total = Vaginal.Count;
		ret.Rows.add(Vaginal);

		StatsReport1.Row Anal = ret.new Row();
		Anal.Id = 2;
		Anal.Name = Asira.Rmp;
		Anal.Count = nAnal;

		total += Anal.Count;
		ret.Rows.add(Anal);

		 ret.UpdateData(total);

		return ret;
	}

	/**
	 * Splits sessions linked to categories 1 and 2 into four disjoint rows plus a total footer.
	 * Example: 10 sessions in category 1 and 4 in category 2, with 3 in both, of which 1 has a2p =
	 * 1, give 7, 1, 2 and 1, totalling 11, the number of distinct sessions in either category.
	 */
	public StatsReport1 GetStats1_a2p(int partnerId, String where)
	{
		StatsReport1 ret = new StatsReport1();
		ret.Sql = "*";
		SQLiteDatabase database = app.OpenDatabase();

		// With partnerId -1, only the top-level filter is applied, with no condition on the
		// partner.
		String sql = "select count(1) from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 1 and " + where +
				 (partnerId != -1
						? " and S.PartnerId = " + partnerId
                        : " and parentSessionId is null");

		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToNext();
		int nVaginal = cursor.getInt(0);
		cursor.close();

		sql = "select count(1) from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 2 and " + where +
				 (partnerId != -1
						? " and S.PartnerId = " + partnerId
						: " and parentSessionId is null");

		cursor = database.rawQuery(sql, null);
		cursor.moveToNext();
		int nAnal = cursor.getInt(0);
		cursor.close();

		// Intersecting the two sets of session ids counts each session linked to both categories
		// once.
		sql = "select count(1) from( "
				+ "select S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId"
				+ "\twhere C.CategoryId = 1 and "
				+ where
				+ (partnerId != -1
						? " and S.PartnerId = " + partnerId
						: " and parentSessionId is null")
				+ "\tintersect select S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId"
				+ "\twhere C.CategoryId = 2 and "
				+ where
				+ (partnerId != -1
						? " and S.PartnerId = " + partnerId
						: " and parentSessionId is null")
				+ ")";

		cursor = database.rawQuery(sql, null);
		cursor.moveToNext();
		int nVaginalOrAnal = cursor.getInt(0);
		cursor.close();

		// The same intersection, limited to sessions with a2p = 1.
		sql = "select count(1) from( "
				+ "select S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId"
				+ "\twhere C.CategoryId = 1 and S.a2p = 1 and "
				+ where
				+ (partnerId != -1
						? " and S.PartnerId = " + partnerId
						: " and parentSessionId is null")
				+ "\tintersect select S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId"
				+ "\twhere C.CategoryId = 2 and S.a2p = 1 and "
				+ where
				+ (partnerId != -1
						? " and S.PartnerId = " + partnerId
						: " and parentSessionId is null")
				+ ")";

		cursor = database.rawQuery(sql, null);
		cursor.moveToNext();
		int aVaginal2pAnal = cursor.getInt(0);
		cursor.close();
		database.close();

		// Sessions in both categories whose a2p is not 1.
		int vaginal2Anal = nVaginalOrAnal - aVaginal2pAnal;

		int total = 0;
		StatsReport1.Row VaginalOnly = ret.new Row();
		VaginalOnly.Id = 1;
		VaginalOnly.Name = Asira.SnpOnly;
		// Subtracting the count of sessions in both categories leaves the sessions in category 1
		// only.
		VaginalOnly.Count = nVaginal - nVaginalOrAnal;

		total += VaginalOnly.Count;
		ret.Rows.add(VaginalOnly);

		StatsReport1.Row AnalOnly = ret.new Row();
		AnalOnly.Id = 2;
		AnalOnly.Name = Asira.RmpOnly;
		AnalOnly.Count = nAnal - nVaginalOrAnal;

		total += AnalOnly.Count;
		ret.Rows.add(AnalOnly);

		StatsReport1.Row Vaginal2Anal = ret.new Row();
		Vaginal2Anal.Id = 3;
		Vaginal2Anal.Name = Asira.p2a;
		Vaginal2Anal.Count = vaginal2Anal;

		total += Vaginal2Anal.Count;
		ret.Rows.add(Vaginal2Anal);

		StatsReport1.Row Anal2Vaginal = ret.new Row();
		Anal2Vaginal.Id = 4;
		Anal2Vaginal.Name = Asira.a2p;
		Anal2Vaginal.Count = aVaginal2pAnal;

		total += Anal2Vaginal.Count;
		ret.Rows.add(Anal2Vaginal);

		StatsReport1.Row mixed = ret.new Row();
		mixed.Id = 5;
		mixed.Name = Language.total;
		mixed.Count = total;
		// Footer row holding the sum of the four rows above it.
		ret.Rows.add(mixed);


		// Marks the total row as a footer; UpdateData gets the same total.
		ret.lastRowIsFooter = true;
		ret.UpdateData(total);

		return ret;
	}


	/**
	 * Splits the top-level sessions in the period into partner and self rows plus a total footer.
	 * The self row is derived, so 20 sessions, 15 of them with a partner, give 5 self sessions.
	 */
	public StatsReport1 GetStats1_SessionsAll(String where)
	{
		StatsReport1 ret = new StatsReport1();
		ret.Sql = "*";
		SQLiteDatabase database = app.OpenDatabase();

		// where is added last, after the top-level filter.
		String sql = "select count(1) from tblSession as S where ParentSessionId is null and " + where;


		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToNext();
		int total = cursor.getInt(0);
		cursor.close();

		sql = "select count(1) from tblSession as S where ParentSessionId is null and partnerId <> 0 and " + where;


		cursor = database.rawQuery(sql, null);
		cursor.moveToNext();
		int partnerSessions = cursor.getInt(0);
		cursor.close();
		database.close();

		StatsReport1.Row partners = ret.new Row();
		partners.Id = 1;
		partners.Name = Language.partnerSessions;
		partners.Count = partnerSessions;
		ret.Rows.add(partners);

		StatsReport1.Row self = ret.new Row();
		self.Id = 2;
		self.Name = Language.selfSessions;
		self.Count = total - partnerSessions;
		ret.Rows.add(self);

		StatsReport1.Row totalRow = ret.new Row();
		totalRow.Id = 3;
		totalRow.Name = Language.total;
		totalRow.Count = total;
		ret.Rows.add(totalRow);

		ret.lastRowIsFooter = true;
		ret.UpdateData(total);

		return ret;
	}

	/**
	 * Runs a query expected to return a single row and returns that row's first column as an int.
	 */
	private int getSingleValue(SQLiteDatabase database, String sql)
	{
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToNext();
		int ret = cursor.getInt(0);
		cursor.close();
		return ret;
	}

	/**
	 * Gathers partner and self summary figures for the period. Weekly averages use the period's
	 * GetWeeks only when both bounds are set; otherwise weeks stays 1 and each average equals its
	 * total. If any query throws, the exception is dropped and the report is returned with the
	 * fields set so far.
	 */
	public StatsReportOverview GetStatsOverview(TimePeriod timePeriod) {
		StatsReportOverview ret = new StatsReportOverview();
		SQLiteDatabase database = null;


		try {
			String where = "";

			double weeks = 1;

			if (timePeriod == null || (timePeriod.From == null && timePeriod.To == null)) {
				where = " 1=1 ";
			} else {
				if (timePeriod.From == null) {
					where = " S.Date < '" + timePeriod.To.ToIsoDate() + "' ";
				} else if (timePeriod.To == null) {
					where = " S.Date >= '" + timePeriod.From.ToIsoDate() + "' ";
				} else {
					where = " S.Date >= '" + timePeriod.From.ToIsoDate() + "' and S.Date < '" + timePeriod.To.ToIsoDate() + "' ";
					weeks = timePeriod.GetWeeks();
				}
			}

			database = app.OpenDatabase();
			String sql;
			int localResultWithin90Days;
			Cursor cursor;

			// total sessions + avg
			sql = "select count(1) from tblSession as S where " + where + " and ParentSessionId is null and partnerId > 0";
			ret.Sessions = getSingleValue(database, sql);
			// Example: 12 sessions over a 4-week period give SessionsAvg 3.0.
			ret.SessionsAvg = (double)ret.Sessions / weeks;

			// total orgasms + avg
			sql = "select count(1) from tblSession as S where " + where + " and OrgasmId > 1 and ParentSessionId is null and partnerId <> 0";
			// The orgasm count takes sessions whose OrgasmId is above 1.
			ret.Orgasms = getSingleValue(database, sql);
			ret.OrgasmsAvg = (double)ret.Orgasms / weeks;

			// total duration + avg
			localResultWithin90Days = getSingleValue(database, "select count(1) from tblSession as S where " + where + " and partnerId > 0 and ParentSessionId is null and duration is not null");
			ret.Duration = getSingleValue(database, "select sum(duration) from tblSession as S where " + where + " and partnerId > 0 and ParentSessionId is null and duration is not null");
			// Average over the sessions that have a duration, truncated to an int; a total of 5400
			// over 3 sessions gives 1800.
			ret.DurationAvg = (int) ((double) ret.Duration / localResultWithin90Days);


			// total, avg scores
			localResultWithin90Days = getSingleValue(database, "select count(1) from tblSession as S where " + where + " and partnerId > 0 and ParentSessionId is null and Score is not null");
			// Average over scored sessions only, kept as a double.
			ret.ScoreAvg = (double) getSingleValue(database, "select sum(score) from tblSession as S where " + where + " and partnerId > 0 and ParentSessionId is null and score is not null") / (double) localResultWithin90Days;

			// sillysex percent
			localResultWithin90Days = getSingleValue(database, "select count(1) from tblSession as S where " + where + " and Flag1 is not null and ParentSessionId is null and partnerId > 0");
			// Share of sessions with Flag1 = 1 among those where Flag1 is set, as a percentage; 4
			// out of 16 gives 25.0.
			ret.SillySexPercent = (double) 100 * getSingleValue(database, "select count(1) from tblSession as S where " + where + " and Flag1 = 1 and ParentSessionId is null and partnerId > 0") / (double) localResultWithin90Days;


			// per-partner...
			ret.Partners = new StatsReport1();
			// Sum of the per-partner counts, used as the base for their figures.
			long checkSum = 0;
			// Groups every session that has a partner by partner, most sessions first; this query
			// has no ParentSessionId filter.
			cursor = database.rawQuery("select P.Id, P.Name,  count(1) as cnt from tblSession as S left join tblPartner as P on S.PartnerId = P.Id where " + where + " and S.PartnerId > 0 group by P.Id order by cnt desc ", null);
			while (cursor.moveToNext()) {
				StatsReport1.Row row = ret.Partners.new Row();
				row.Id = cursor.getLong(0);
				row.Name = cursor.getString(1);
				row.Count = cursor.getLong(2);
				checkSum += row.Count;

				ret.Partners.Rows.add(row);
			}
			cursor.close();
			ret.Partners.UpdateData(checkSum);


			// per-position...
			ret.Positions = new StatsReport1();
			cursor = database.rawQuery("select X.Id, X.Name, count(1) from tblSessionPosition as Y left join tblPosition as X on X.Id = Y.PositionId left join tblSession as S on S.Id = Y.SessionId where " + where + " and ParentSessionId is null and partnerId > 0 group by X.Id order by (3) desc", null);
			while (cursor.moveToNext()) {
				StatsReport1.Row row = ret.Partners.new Row();
				row.Id = cursor.getLong(0);
				row.Name = cursor.getString(1);
				row.Count = cursor.getLong(2);

				ret.Positions.Rows.add(row);
			}
			cursor.close();

			// Positions and categories use the top-level partner session count as their base; a
			// session can have several entries, so the row shares can add up to more than the
			// whole.
			checkSum = ret.Sessions;

			ret.Positions.UpdateData(checkSum);

			ret.Categories = new StatsReport1();
			cursor = database.rawQuery("select X.Id, X.Name, count(1) from tblSessionCategory as Y left join tblCategory as X on X.Id = Y.CategoryId left join tblSession as S on S.Id = Y.SessionId where " + where + " and ParentSessionId is null and S.PartnerId > 0 group by X.Id order by (3) desc", null);
			while (cursor.moveToNext()) {
				StatsReport1.Row row = ret.Categories.new Row();
				row.Id = cursor.getLong(0);
				row.Name = cursor.getString(1);
				row.Count = cursor.getLong(2);

				ret.Categories.Rows.add(row);
			}
			cursor.close();

			ret.Categories.UpdateData(checkSum);


			// self stats follow now...


			// total sessions + avg
			sql = "select count(1) from tblSession as S where " + where + " and  partnerId == 0";
			// The self figures select PartnerId 0 and, unlike the partner figures, include
			// sub-sessions.
			ret.SelfSessions = getSingleValue(database, sql);
			ret.SelfSessionsAvg = (double)ret.SelfSessions / weeks;

			// total duration + avg

			localResultWithin90Days = getSingleValue(database, "select count(1) from tblSession as S where "+ where + " and partnerId == 0 and duration is not null");
			ret.SelfDuration = getSingleValue(database, "select sum(duration) from tblSession as S where "+ where + " and partnerId == 0 and duration is not null");
			// The same truncated average as the partner duration, over self sessions that have a
			// duration.
			ret.SelfDurationAvg = (int) ((double)ret.SelfDuration / localResultWithin90Days);

			// total, avg scores
			localResultWithin90Days = getSingleValue(database, "select count(1) from tblSession as S where "+ where + " and partnerId == 0 and Score is not null");
			ret.SelfScoreAvg = (double) getSingleValue(database, "select sum(score) from tblSession as S where "+ where + " and partnerId == 0 and score is not null") / (double)localResultWithin90Days;
		}
		catch (Exception e) {
		}
		finally {
			// Runs both after success and after a dropped exception; database is still null only
			// if opening it failed or was never reached.
			if (database != null) database.close();
		}

		return ret;
	}
}
