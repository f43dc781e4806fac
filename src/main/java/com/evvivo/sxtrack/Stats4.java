/*
 * Builds statistics reports from the SQLite tables tblSession, tblSessionCategory, tblCategory and
 * tblPartner. Each branch writes its SQL as a string, runs it on the database from
 * app.OpenDatabase(), and passes each result row into a report object, closing every cursor before
 * the next query. GetStats4 fills a StatsReport4b according to a subtype and a mode string, and
 * its SnpRmp branch in subtype A works out extra rows from rows that earlier queries added, so
 * those queries must run first. GetStats2_VaginalAnal fills a StatsReport1 with counts per year,
 * or per month of one year, and shares AddRowsLess for its subtracting cases.
 */
package com.evvivo.sxtrack;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.domain.StatsReport1;
import com.evvivo.sxtrack.domain.StatsReport4b;
import com.evvivo.sxtrack.generic.enums.EShowAs;
import com.evvivo.sxtrack.generic.enums.ESortOrder;
import com.evvivo.sxtrack.generic.enums.ESortOrder2;
import com.evvivo.sxtrack.generic.enums.EStats4SubType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds no state between calls apart from the app reference, so each public call builds and
 * returns a new report and leaves nothing behind.
 */
public class Stats4 {

    /**
     * Source of the database connection for every query; it stays null until the constructor sets
     * it, and any report call would fail before that.
     */
    Nelly app = null;

    public Stats4 (Nelly app) {
        this.app = app;
    }

    /*
     * Builds a report for the given sub stats type, year, maximum year, partner ID,
     * mode, category ID, show-as option and header name.
     */
    public StatsReport4b GetStats4(EStats4SubType subType, int year, int maxYear, int partnerId, String mode, int categoryId, EShowAs showAs, String headerName) {

        // Subtype C with no specific year (0 or negative) covers the whole range up to maxYear,
        // and in that case the caller's showAs is replaced with EShowAs.Cunt.
        if(subType == EStats4SubType.C && year <= 0) {
            // Override
            if(showAs != EShowAs.Cunt) showAs = EShowAs.Cunt;
        }

        // Built after the override above, so a forced showAs value reaches the report; the header
        // set next may still be replaced by subtype B or by some subtype C modes.
        StatsReport4b stats = new StatsReport4b(true, showAs);
        stats.Header = headerName;

        // Subtype A: one row per category or series, one column per year, with years limited to
        // maxYear; modes other than the three tested here leave the report empty.
        if(subType == EStats4SubType.A) {

            // Applied only when no partner filter is given, so unfiltered counts take only
            // sessions without a parent session and each such group is counted once.
            String extraIsNull = " and ParentSessionId is null";
            String sql;
            Cursor cursor;

            // Category mode counts session-category links per category and year, with one report
            // row per category id.
            if (mode.equals("Category")) {

                // The year filter compares strings: strftime('%Y',...) gives a four-digit text
                // such as '2019', and a four-digit maxYear makes the text comparison match numeric
                // order.
                sql = "select x.Id, x.name, strftime('%Y',Date) as Y, count(1) as cnt "
                        + " from tblSessionCategory as Y "
                        + "left join tblCategory as X on X.Id = Y.CategoryId "
                        + "left join tblSession as S on S.Id = Y.SessionId "
                        + "where 1=1 "
                        + "and Y <= '" + maxYear + "'"
                        + (partnerId > 0 ? " and S.PartnerId = " + partnerId : extraIsNull)
                        + " group by X.Id, Y order by X.Id asc ";

                // Stores the exact query on the report; branches that run several queries store
                // "*" instead.
                stats.Sql = sql;
                cursor = app.OpenDatabase().rawQuery(sql,null);
                // Rows come grouped by category id and year, so a category contributes one AddData
                // call per year it appears in.
                while(cursor.moveToNext()) {
                    long catId = cursor.getLong(0);
                    String catName = cursor.getString(1);
                    // The year text is read as an int and turned back into a string to form the
                    // column key, e.g. '2021' becomes 2021 and then "2021".
                    int success = cursor.getInt(2);
                    long numSessions = cursor.getLong(3);
                    stats.AddData(catId,catName,""+success,numSessions);
                }
                cursor.close();

            } else
            if(mode.equals("Sessions")) {

                // Sessions mode counts whole sessions per year instead of category links, and
                // reuses one database handle for up to three queries.
                SQLiteDatabase db = app.OpenDatabase();
                stats.Sql = "*";
                String lc;  // language constant
                // The label of row 3 depends on the filter: partnerId 9 uses Language.selfSx, any
                // other positive id Language.partner, and 0 or below Language.total.
                if(partnerId > 0) lc = partnerId == 9 ? Language.selfSx : Language.partner;
                else lc = Language.total;

                // With a partner filter this counts that partner's sessions; without one it counts
                // all sessions that have no parent session.
                sql = "select strftime('%Y',Date) as Y, count(1) as cnt from tblSession as S "
                        + "where 1=1 "
                        + "and Y <= '" + maxYear + "'"
                        + (partnerId > 0 ? " and S.PartnerId = " + partnerId : extraIsNull)
                        + " group by Y order by Y, cnt desc ";
                cursor = db.rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    int success = cursor.getInt(0);
                    long numSessions = cursor.getLong(1);
                    // Row id 3 is fixed, so the filtered or total count always fills the same
                    // report row.
                    stats.AddData(3,lc,""+success,numSessions);
                }
                cursor.close();

                // The two split rows are added only for the unfiltered report, which then shows
                // the total (row 3) next to its parts.
                if(partnerId <= 0) {
                    // Row 2 takes sessions with partnerId 0, and this query has no ParentSessionId
                    // condition.
                    sql = "select strftime('%Y',Date) as Y, count(1) as cnt from tblSession as S "
                            + "where 1=1 and partnerId = 0 and Y <= '" + maxYear + "' group by Y order by Y, cnt desc ";
                    cursor = db.rawQuery(sql,null);
                    while(cursor.moveToNext()) {
                        int success = cursor.getInt(0);
                        long numSessions = cursor.getLong(1);
                        stats.AddData(2,Language.selfSx,""+success,numSessions);
                    }
                    cursor.close();

                    // Row 1 takes sessions with any partner other than 0 that have no parent
                    // session.
                    sql = "select strftime('%Y',Date) as Y, count(1) as cnt from tblSession as S "
                            + "where 1=1 and partnerId <> 0 and ParentSessionId is null and Y <= '" + maxYear + "' group by Y order by Y, cnt desc ";
                    cursor = db.rawQuery(sql,null);
                    while(cursor.moveToNext()) {
                        int success = cursor.getInt(0);
                        long numSessions = cursor.getLong(1);
                        stats.AddData(1,Language.partner,""+success,numSessions);
                    }
                    cursor.close();
                }

            } else
            if(mode.equals("SnpRmp")) {

                // SnpRmp mode fills rows 1, 3, 5 and 7 from queries and then derives rows 6, 2 and
                // 4 from them, so the query steps must all run before the arithmetic below.
                SQLiteDatabase db = app.OpenDatabase();
                stats.Sql = "*";

                // Sessions joined to category 1, per year; the result becomes row 1 under the
                // Asira.Snp label.
                sql = "select  strftime('%Y',Date) as Y, count(1) as cunt from tblSession as S "
                        + "left join tblSessionCategory as C on S.Id = C.SessionId "
                        + "where C.CategoryId = 1 "
                        + "and Y <= '" + maxYear + "'"
                        + (partnerId > 0 ? " and S.PartnerId = " + partnerId : " and ParentSessionId is null")
                        + " group by Y order by Y, cunt desc ";

                cursor = db.rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    int success = cursor.getInt(0);
                    long vaginalSessions = cursor.getLong(1);
                    stats.AddData(1,Asira.Snp,""+success,vaginalSessions);
                }
                cursor.close();

                // The same count for category 2, which becomes row 3 under Asira.Rmp.
                sql = "select  strftime('%Y',Date) as Y, count(1) as cunt from tblSession as S "
                        + "left join tblSessionCategory as C on S.Id = C.SessionId "
                        + "where C.CategoryId = 2 "
                        + "and Y <= '" + maxYear + "'"
                        + (partnerId > 0 ? " and S.PartnerId = " + partnerId : " and ParentSessionId is null")
                        + " group by Y order by Y, cunt desc ";

                cursor = db.rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    int success = cursor.getInt(0);
                    long analSessions = cursor.getLong(1);
                    stats.AddData(3,Asira.Rmp,""+success,analSessions);
                }
                cursor.close();

                // The intersect keeps (year, session id) pairs found under both category 1 and
                // category 2, so each session that has both counts once per year in row 5.
                sql = "select Y, count(1) as cunt from("
                        + "  select strftime('%Y',Date) as Y, S.Id from tblSession as S "
                        + "left join tblSessionCategory as C on S.Id = C.SessionId"
                        + "\twhere C.CategoryId = 1 "
                        + "and Y <= '" + maxYear + "'"
                        + (partnerId > 0 ? " and S.PartnerId = " + partnerId : " and ParentSessionId is null")
                        + "\tintersect "
                        + "\tselect strftime('%Y',Date) as Y, S.Id from tblSession as S "
                        + "left join tblSessionCategory as C on S.Id = C.SessionId"
                        + "\twhere C.CategoryId = 2 "
                        + "and Y <= '" + maxYear + "'"
                        + (partnerId > 0 ? " and S.PartnerId = " + partnerId : " and ParentSessionId is null")
                        + ")"
                        + "group by Y order by Y, cunt desc";

                cursor = db.rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    int success = cursor.getInt(0);
                    long snpAndRmpSessions = cursor.getLong(1);
                    stats.AddData(5,Asira.SnpAndRmp,""+success,snpAndRmpSessions);
                }
                cursor.close();

                // Same as the query above but limited to sessions with a2p = 1; the result becomes
                // row 7.
                sql = "select Y, count(1) as cunt from("
                        + "  select strftime('%Y',Date) as Y, S.Id from tblSession as S "
                        + "left join tblSessionCategory as C on S.Id = C.SessionId"
                        + "\twhere C.CategoryId = 1 and S.a2p = 1 "
                        + "and Y <= '" + maxYear + "'"
                        + (partnerId > 0 ? " and S.PartnerId = " + partnerId : " and ParentSessionId is null")
                        + "\tintersect "
                        + "\tselect strftime('%Y',Date) as Y, S.Id from tblSession as S "
                        + "left join tblSessionCategory as C on S.Id = C.SessionId"
                        + "\twhere C.CategoryId = 2 and S.a2p = 1 "
                        + "and Y <= '" + maxYear + "'"
                        + (partnerId > 0 ? " and S.PartnerId = " + partnerId : " and ParentSessionId is null")
                        + ")"
                        + "group by Y order by Y, cunt desc";

                cursor = db.rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    int success = cursor.getInt(0);
                    long analToVaginalSessions = cursor.getLong(1);
                    stats.AddData(7,Asira.a2p,""+success,analToVaginalSessions);
                }
                cursor.close();

                // The derived rows read values back through rowHt by the fixed ids used above. A
                // newly built row with id 0 is read in place of any row that got no data.
                StatsReport4b.Row zeroRow = stats.new Row(0L,"Zero");
                StatsReport4b.Row snpAndRmpRow = stats.rowHt.get(5L);
                StatsReport4b.Row a2pRowOrZero = stats.rowHt.get(7L);
                // Row 7 is empty when no session has a2p = 1, and the subtraction then reads from
                // zeroRow.
                if(a2pRowOrZero == null) a2pRowOrZero = zeroRow;

                // p2a = SnpAndRmp - a2p
                if(snpAndRmpRow != null) {
                    // Without row 5 (no session has both categories) no p2a row is added at all.
                    for (Map.Entry<String, Double> vg : snpAndRmpRow.Values.entrySet()) {
                        String year_ = vg.getKey();
                        double value_old = vg.getValue();
                        // Example: a year with 4 sessions in row 5 and 1 in row 7 gives 3 in row 6
                        // for that year.
                        double value_new = value_old - a2pRowOrZero.GetValue(year_);
                        stats.AddData(6,Asira.p2a, year_, value_new);
                    }
                }

                // SnpOnly and RmpOnly are still computed when row 5 is missing, subtracting from
                // zeroRow.
                StatsReport4b.Row snpAndRmpRowOrZero = snpAndRmpRow != null ? snpAndRmpRow : zeroRow;

                // SnpOnly = Snp - SnpAndRmp
                StatsReport4b.Row snpRow = stats.rowHt.get(1L);
                // Example for row 2: 10 category-1 sessions in 2020, 4 of them also category 2,
                // gives 6 for 2020. Only years present in row 1 get a value.
                if (snpRow != null) {
                    for (Map.Entry<String, Double> vg : snpRow.Values.entrySet()) {
                        String year_ = vg.getKey();
                        double value_old = vg.getValue();
                        double value_new = value_old - snpAndRmpRowOrZero.GetValue(year_);
                        stats.AddData(2, Asira.SnpOnly, year_, value_new);
                    }
                }

                // RmpOnly = Rmp - SnpAndRmp
                StatsReport4b.Row rmpRow = stats.rowHt.get(3L);
                // Row 4 follows the same rule for category 2, again covering only the years
                // present in row 3.
                if (rmpRow != null) {
                    for (Map.Entry<String, Double> vg : rmpRow.Values.entrySet()) {
                        String year_ = vg.getKey();
                        double value_old = vg.getValue();
                        double value_new = value_old - snpAndRmpRowOrZero.GetValue(year_);
                        stats.AddData(4, Asira.RmpOnly, year_, value_new);
                    }
                }
            }

        } else
        if(subType == EStats4SubType.B)
        {
            // Subtype B always uses "Partner" as header, replacing the headerName argument: rows
            // are partners and columns are years.
            stats.Header = "Partner";

            // The total row is created before any data is added; SessionsSelf removes it again
            // after loading.
            stats.CreateTotalRow();
            String sql;
            Cursor cursor;

            // Category mode counts, per partner and year, only the sessions linked to categoryId,
            // and it is the only place where that parameter is used.
            if (mode.equals("Category")) {

                // Unlike subtype A, these queries do not filter on ParentSessionId, so every
                // session up to maxYear counts.
                sql = "select P.Id, P.Name, strftime('%Y',Date) as yr, count(1) as cnt from tblSession as S "
                        + "\tleft join tblSessionCategory as C on S.Id = C.SessionId "
                        + "\tleft join tblPartner as P on S.PartnerId = P.Id "
                        + "\twhere C.CategoryId = " + categoryId + " and yr <= '" + maxYear + "'"
                        + "\tgroup by P.Id, yr "
                        + "\torder by P.Id ";
                stats.Sql = sql;
                cursor = app.OpenDatabase().rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    int yr = cursor.getInt(2);
                    long numSessions = cursor.getLong(3);
                    stats.AddData(partnerId_, partnerName, "" + yr, numSessions);
                }
                cursor.close();

            } else
            if(mode.equals("Sessions")) {

                // Sessions mode counts all sessions per partner and year, with no category join.
                sql = "select P.Id, P.Name, strftime('%Y',Date) as yr, count(1) as cnt from tblSession as S "
                        + " \tleft join tblPartner as P on S.PartnerId = P.Id "
                        + "\twhere yr <= '" + maxYear + "'"
                        + "\tgroup by P.Id, yr "
                        + "\torder by P.Id ";
                stats.Sql = sql;
                cursor = app.OpenDatabase().rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    int yr = cursor.getInt(2);
                    long numSessions = cursor.getLong(3);
                    stats.AddData(partnerId_, partnerName, "" + yr, numSessions);
                }
                cursor.close();

            } else
            if(mode.equals("SessionsPartner")) {

                // SessionsPartner leaves out partner id 0 and keeps every other partner.
                sql = "select P.Id, P.Name, strftime('%Y',Date) as yr, count(1) as cnt from tblSession as S "
                        + " \tleft join tblPartner as P on S.PartnerId = P.Id "
                        + "\twhere P.Id <> 0 and yr <= '" + maxYear + "'"
                        + "\tgroup by P.Id, yr "
                        + "\torder by P.Id ";
                stats.Sql = sql;
                cursor = app.OpenDatabase().rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    int yr = cursor.getInt(2);
                    long numSessions = cursor.getLong(3);
                    stats.AddData(partnerId_, partnerName, "" + yr, numSessions);
                }
                cursor.close();

            } else
            if(mode.equals("SessionsSelf")) {

                // SessionsSelf keeps only partner id 0, so the report has at most one partner row.
                sql = "select P.Id, P.Name, strftime('%Y',Date) as yr, count(1) as cnt from tblSession as S "
                        + " \tleft join tblPartner as P on S.PartnerId = P.Id "
                        + "\twhere P.Id = 0 and yr <= '" + maxYear + "'"
                        + "\tgroup by P.Id, yr "
                        + "\torder by P.Id ";
                stats.Sql = sql;
                cursor = app.OpenDatabase().rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    int yr = cursor.getInt(2);
                    long numSessions = cursor.getLong(3);
                    stats.AddData(partnerId_, partnerName, "" + yr, numSessions);
                }
                cursor.close();

                // With a single partner row a total row would just repeat it, so it is removed
                // here after the data is in.
                stats.RemoveTotalRow();

            } else
            if(mode.equals("a2p")) {

                // a2p mode counts, per partner and year, sessions that are in category 1 and
                // category 2 and have a2p = 1. The intersect on session id keeps each such session
                // once.
                sql = "select Pid, Name, yr, count(1) as cnt from("
                        + " select S.Id, P.Id as Pid, P.Name, strftime('%Y',Date) as yr from tblSession as S"
                        + " left join tblSessionCategory as C on S.Id = C.SessionId"
                        + " left join tblPartner as P on S.PartnerId = P.Id"
                        + " where C.CategoryId = 1 and S.a2p = 1 and yr <= '" + maxYear + "'"
                        + " intersect"
                        + " select S.Id, P.Id as Pid, P.Name, strftime('%Y',Date) as yr from tblSession as S"
                        + " left join tblSessionCategory as C on S.Id = C.SessionId"
                        + " left join tblPartner as P on S.PartnerId = P.Id"
                        + " where C.CategoryId = 2 and S.a2p = 1 and yr <= '" + maxYear + "'"
                        + ")"
                        + " group by Pid, Name, yr"
                        + " order by Pid ";
                stats.Sql = sql;
                cursor = app.OpenDatabase().rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    int yr = cursor.getInt(2);
                    long numSessions = cursor.getLong(3);
                    stats.AddData(partnerId_, partnerName, "" + yr, numSessions);
                }
                cursor.close();
            }
        } else
        if(subType == EStats4SubType.C)
        {
            // Subtype C describes one year (year > 0) or everything up to maxYear; the report
            // stores the requested year as given.
            stats.Year = year;

            String sql;
            Cursor cursor;

            // Category mode: rows are categories and columns are partner names, and columns are
            // ordered by largest value first.
            if (mode.equals("Category")) {

                stats.ColumnSortOrder = ESortOrder.LargestValueFirst;
                stats.CreateTotalRow();

                // Grouping is by category and partner only, so within the chosen range all years
                // of a pair are added into one count.
                sql = "select Cat.Id, Cat.Name, P.Name, strftime('%Y',Date) as yr, Count(1) as cnt from tblSession as S "
                        + "left join tblSessionCategory as C on S.Id = C.SessionId "
                        + "left join tblCategory as Cat on C.CategoryId = Cat.Id "
                        + "left join tblPartner as P on S.PartnerId = P.Id "
                        + "where Cat.Id is not null "
                        + (year > 0 ? "and yr = '" + year + "' " : "and yr <= '" + maxYear + "' ")
                        + "group by Cat.Id, P.Id order by P.Id";
                stats.Sql = sql;
                cursor = app.OpenDatabase().rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    long catId = cursor.getLong(0);
                    String catName = cursor.getString(1);
                    String partnerName = cursor.getString(2);
                    cursor.getInt(3);
                    long numSessions = cursor.getLong(4);
                    // The partner's name, not its id, is the column key.
                    stats.AddData(catId,catName,partnerName,numSessions);
                }
                cursor.close();

            } else
            if(mode.equals("Sessions")) {

                // Sessions mode builds a single "Sessions" column of counts per partner, with the
                // rows sorted largest first.
                stats.Header = Language.partner;

                stats.RowSortOrder = ESortOrder2.LargestValueFirst;

                // Only year > 0 picks a single year; 0 or a negative value means every year up to
                // maxYear.
                sql = "select P.Id, P.Name,  strftime('%Y',Date) as yr, count(1) as cnt from tblSession as S "
                        + "left join tblPartner as P on S.PartnerId = P.Id "
                        + "where 1=1 "
                        + (year > 0 ? "and yr = '" + year + "' " : "and yr <= '" + maxYear + "' ")
                        + "group by P.Id order by cnt desc ";
                stats.Sql = sql;
                cursor = app.OpenDatabase().rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    cursor.getInt(2);
                    long numSessions = cursor.getLong(3);
                    stats.AddData(partnerId_, partnerName, "Sessions", numSessions);
                }
                cursor.close();
            } else
            if(mode.equals("SessionsPartner")) {

                // Same as Sessions mode, but partner 0 is left out and the column label comes from
                // Language.sessions.
                stats.Header = Language.partner;

                stats.RowSortOrder = ESortOrder2.LargestValueFirst;

                sql = "select P.Id, P.Name,  strftime('%Y',Date) as yr, count(1) as cnt from tblSession as S "
                        + "left join tblPartner as P on S.PartnerId = P.Id "
                        + "where P.Id <> 0 "
                        + (year > 0 ? "and yr = '" + year + "' " : "and yr <= '" + maxYear + "' ")
                        + "group by P.Id order by cnt desc ";
                stats.Sql = sql;
                cursor = app.OpenDatabase().rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    cursor.getInt(2);
                    long numSessions = cursor.getLong(3);
                    stats.AddData(partnerId_, partnerName, Language.sessions, numSessions);
                }
                cursor.close();
            } else
            if(mode.equals("SnpRmp")) {
                // SnpRmp builds one row per partner (other than 0 in the first query) with five
                // columns in a fixed order: "#", "Vag", "Anl", "p2a", "a2p".
                SQLiteDatabase db = app.OpenDatabase();
                stats.Sql = "*";

                stats.RowSortOrder = ESortOrder2.LargestValueFirst;
                // Index order keeps the columns in the order they are first added below, not
                // sorted by value.
                stats.ColumnSortOrder = ESortOrder.Index;
                stats.Header = Language.partner;
                String columnName = "#";

                // Here count(1) is the third column and the year the fourth, so getLong(2) reads
                // the count. The following queries use the same layout.
                sql = "select P.Id, P.Name, count(1) as cnt, strftime('%Y',Date) as yr from tblSession as S "
                        + "left join tblPartner as P on S.PartnerId = P.Id "
                        + "where P.Id <> 0 "
                        + (year > 0 ? "and yr = '" + year + "' " : "and yr <= '" + maxYear + "' ")
                        + "group by P.Id order by cnt desc ";
                stats.Sql = sql;
                cursor = db.rawQuery(sql,null);
                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    long numSessions = cursor.getLong(2);
                    stats.AddData(partnerId_, partnerName, columnName, numSessions);
                }
                cursor.close();

                // Per-partner count of sessions linked to category 1; this query does not exclude
                // partner 0.
                columnName = "Vag";

                sql = "select P.Id, P.Name, count(1) as cunt, strftime('%Y',Date) as y  from tblSession as S "
                        + "left join tblSessionCategory as C on S.Id = C.SessionId "
                        + "left join tblPartner as P on S.PartnerId = P.Id "
                        + "where C.CategoryId = 1 and "
                        + (year > 0 ? "y = '" + year + "' " : "y <= '" + maxYear + "' ")
                        + "group by P.Id order by cunt desc ";

                cursor = db.rawQuery(sql,null);

                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    long numSessions = cursor.getLong(2);
                    stats.AddData(partnerId_, partnerName, columnName, numSessions);
                }
                cursor.close();

                // The same for category 2.
                columnName = "Anl";

                sql = "select P.Id, P.Name, count(1) as cunt, strftime('%Y',Date) as y from tblSession as S "
                        + "left join tblSessionCategory as C on S.Id = C.SessionId "
                        + "left join tblPartner as P on S.PartnerId = P.Id "
                        + "where C.CategoryId = 2 and "
                        + (year > 0 ? "y = '" + year + "' " : "y <= '" + maxYear + "' ")
                        + "group by P.Id order by cunt desc ";

                cursor = db.rawQuery(sql,null);

                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    long numSessions = cursor.getLong(2);
                    stats.AddData(partnerId_, partnerName, columnName, numSessions);
                }
                cursor.close();

                // p2a counts, per partner, sessions in both categories whose a2p is null, taken
                // directly from the database. Subtype A instead derives p2a as both minus a2p = 1.
                columnName = "p2a";

                // The inner alias is Y and the filter uses y; SQLite names are case-insensitive,
                // so they refer to the same column.
                sql = "select Pid, Name, count(1) as cunt from ("
                        + "select S.Id, P.Id as Pid, P.Name, strftime('%Y',Date) as Y "
                        + "from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId left join tblPartner as P on S.PartnerId = P.Id "
                        + "where C.CategoryId = 1 and "
                        + (year > 0 ? "y = '" + year + "' " : "y <= '" + maxYear + "' ")
                        + " and S.a2p is null intersect "
                        + "select S.Id, P.Id as Pid, P.Name, strftime('%Y',Date) as Y "
                        + "from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId left join tblPartner as P on S.PartnerId = P.Id "
                        + "where C.CategoryId = 2 and "
                        + (year > 0 ? "y = '" + year + "' " : "y <= '" + maxYear + "' ")
                        + " and S.a2p is null )"
                        + " group by Pid order by cunt ";

                cursor = db.rawQuery(sql,null);

                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    long numSessions = cursor.getLong(2);
                    stats.AddData(partnerId_, partnerName, columnName, numSessions);
                }
                cursor.close();

                // a2p counts, per partner, sessions in both categories with a2p = 1.
                columnName = "a2p";

                sql = "select Pid, Name, count(1) as cunt from ("
                        + "select S.Id, P.Id as Pid, P.Name, strftime('%Y',Date) as Y "
                        + "from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId left join tblPartner as P on S.PartnerId = P.Id "
                        + "where C.CategoryId = 1 and "
                        + (year > 0 ? "y = '" + year + "' " : "y <= '" + maxYear + "' ")
                        + " and S.a2p = 1 intersect "
                        + "select S.Id, P.Id as Pid, P.Name, strftime('%Y',Date) as Y "
                        + "from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId left join tblPartner as P on S.PartnerId = P.Id "
                        + "where C.CategoryId = 2 and "
                        + (year > 0 ? "y = '" + year + "' " : "y <= '" + maxYear + "' ")
                        + " and S.a2p = 1 )"
                        + " group by Pid order by cunt ";

                cursor = db.rawQuery(sql,null);

                while(cursor.moveToNext()) {
                    long partnerId_ = cursor.getLong(0);
                    String partnerName = cursor.getString(1);
                    long numSessions = cursor.getLong(2);
                    stats.AddData(partnerId_, partnerName, columnName, numSessions);
                }
                cursor.close();
            }
        }

        // Returned even when no branch matched, in which case it carries only the header, showAs
        // and, for subtype C, the year.
        return stats;
    }


    //
    // Returns session counts per year (or per month of the given year) for the requested
    // category combination.
    //
    public StatsReport1 GetStats2_VaginalAnal(int year, int partnerId, String what)
    {
        // Every path returns this report with Sql set to "*", because most cases run more than one
        // query.
        StatsReport1 stats = new StatsReport1();

        stats.Sql = "*";

        SQLiteDatabase db = app.OpenDatabase();

        String day;
        String month;

        // year -1 groups by year over all dates; any other value limits to that year and groups by
        // two-digit month, e.g. 2020 gives periods '01' to '12'. `day` holds the grouping
        // expression and `month` the filter.
        if(year == -1)
        {
            day = " strftime('%Y',Date)";
            month = "1=1";
        } else
        {
            month = "strftime('%Y',Date) = '" + year + "'";
            day = " strftime('%m',Date)";
        }

        String partnerWhere = "";

        // Only -1 means all partners; any other value, 0 included, becomes an exact PartnerId
        // filter.
        if(partnerId != -1)
        {
            partnerWhere = " and S.PartnerId = " + partnerId;
        }

        Cursor cursor;
        // Insertion order keeps the ascending period order of the query, which AddRowsLess uses
        // for row order and ids.
        HashMap<String, Long> monthAnalTotal = new LinkedHashMap<String, Long>();
        // Used only for lookups by period, so ordering does not matter here.
        HashMap<String, Long> monthSubtract = new HashMap<String, Long>();

        // Counts category-1 sessions per period; AnalOnly does the same for category 2. Both feed
        // the same totals map, and at most one of the two runs.
        if(what.equals("VaginalOnly"))
        {
            cursor = db.rawQuery("select " + day + ", count(1) from tblSession as S "
                            + "left join tblSessionCategory as Y on Y.SessionId = S.Id "
                            + "where Y.CategoryId = 1 and " + month + partnerWhere
                            + " group by (1) order by 1",
                    null);

            while(cursor.moveToNext())
            {
                String day_ = cursor.getString(0);
                long noVaginalOnly = cursor.getLong(1);
                monthAnalTotal.put(day_,noVaginalOnly);
            }

            cursor.close();
        }
        if(what.equals("AnalOnly"))
        {
            cursor = db.rawQuery("select " + day + ", count(1) from tblSession as S "
                            + "left join tblSessionCategory as Y on Y.SessionId = S.Id "
                            + "where Y.CategoryId = 2 and " + month + partnerWhere
                            + " group by (1) order by 1",
                    null);

            while(cursor.moveToNext())
            {
                String day_ = cursor.getString(0);
                long noAnalOnly = cursor.getLong(1);
                monthAnalTotal.put(day_,noAnalOnly);
            }

            cursor.close();
        }
        // Both single-category modes end here and share the subtracting step; the key text of both
        // queries comes from the same `day` expression, so the periods match.
        if(what.equals("AnalOnly") || what.equals("VaginalOnly"))
        {
            // Counts per period the sessions with both categories. Every period in monthAnalTotal
            // gets a row, reduced by this count where present.
            cursor = db.rawQuery("select M, count(1) from("
                            + " select " + day + " as M, S.Id from tblSession as S "
                            + "left join tblSessionCategory as C on S.Id = C.SessionId"
                            + " where C.CategoryId = 1 and " + month + partnerWhere
                            + " intersect"
                            + " select " + day + " as M, S.Id from tblSession as S "
                            + "left join tblSessionCategory as C on S.Id = C.SessionId"
                            + " where C.CategoryId = 2 and " + month + partnerWhere
                            + ")"
                            + " group by M order by M",
                    null);

            // Periods come back as text such as '2019' or '03'; they are used unchanged as map
            // keys and row names.
            while(cursor.moveToNext())
            {
                String row = cursor.getString(0);
                long pp = cursor.getLong(1);
                monthSubtract.put(row, pp);
            }

            cursor.close();

            // A period without sessions of both categories subtracts nothing. Example: March with
            // 8 category-1 sessions, 3 of them also category 2, gives a row of 5.
            AddRowsLess(stats, monthAnalTotal, monthSubtract);

            // UpdateData gets the number of periods with any single-category count, which equals
            // the number of rows added.
            int totalUse = monthAnalTotal.size();

            stats.UpdateData(totalUse);

            return stats;
        }
        // VaginalAnal reports, per period, the sessions that have both categories, directly and
        // without subtracting.
        if(what.equals("VaginalAnal"))
        {
            cursor = db.rawQuery("select M, count(1) from("
                            + " select " + day + " as M, S.Id from tblSession as S "
                            + "left join tblSessionCategory as C on S.Id = C.SessionId"
                            + " where C.CategoryId = 1 and " + month + partnerWhere
                            + " intersect"
                            + " select " + day + " as M, S.Id from tblSession as S "
                            + "left join tblSessionCategory as C on S.Id = C.SessionId"
                            + " where C.CategoryId = 2 and " + month + partnerWhere
                            + ")"
                            + " group by M order by M",
                    null);

            // Row ids start at 0 and follow the ascending period order of the query.
            int rowIx = 0;

            while(cursor.moveToNext())
            {
                String row = cursor.getString(0);
                long pp = cursor.getLong(1);
                StatsReport1.Row line = stats.new Row();
                line.Id = rowIx;
                line.Name = row;
                line.Count = pp;
                stats.Rows.add(line);
                rowIx++;
            }

            cursor.close();

            // The count passed equals the number of rows just added; nothing is added for a period
            // without such sessions.
            stats.UpdateData(stats.Rows.size());

            return stats;
        }
        // Ass2Pussy is the VaginalAnal count limited to sessions with a2p=1.
        if(what.equals("Ass2Pussy"))
        {
            cursor = db.rawQuery("select M, count(1) from("
                            + " select " + day + " as M, S.Id from tblSession as S "
                            + "left join tblSessionCategory as C on S.Id = C.SessionId"
                            + " where C.CategoryId = 1 and S.a2p=1 and " + month + partnerWhere
                            + " intersect"
                            + " select " + day + " as M, S.Id from tblSession as S "
                            + "left join tblSessionCategory as C on S.Id = C.SessionId"
                            + " where C.CategoryId = 2 and S.a2p=1 and " + month + partnerWhere
                            + ")"
                            + " group by M order by M",
                    null);

            int rowIx = 0;

            while(cursor.moveToNext())
            {
                String row = cursor.getString(0);
                long pp = cursor.getLong(1);
                StatsReport1.Row line = stats.new Row();
                line.Id = rowIx;
                line.Name = row;
                line.Count = pp;
                stats.Rows.add(line);
                rowIx++;
            }

            cursor.close();

            stats.UpdateData(stats.Rows.size());

            return stats;
        }
        // Pussy2Ass takes sessions with both categories per period and subtracts those with a2p=1,
        // so sessions where a2p is null or any other value are what remain.
        if(what.equals("Pussy2Ass"))
        {
            // The totals: sessions in both categories per period, kept in ascending period order.
            cursor = db.rawQuery("select M, count(1) from("
                            + " select " + day + " as M, S.Id from tblSession as S "
                            + "left join tblSessionCategory as C on S.Id = C.SessionId"
                            + " where C.CategoryId = 1 and " + month + partnerWhere
                            + " intersect"
                            + " select " + day + " as M, S.Id from tblSession as S "
                            + "left join tblSessionCategory as C on S.Id = C.SessionId"
                            + " where C.CategoryId = 2 and " + month + partnerWhere
                            + ")"
                            + " group by M order by M",
                    null);

            while(cursor.moveToNext())
            {
                String row = cursor.getString(0);
                long pp = cursor.getLong(1);
                monthAnalTotal.put(row,pp);
            }

            cursor.close();


            // The amount to subtract: the same intersect limited to a2p=1. Each of its periods
            // also appears in the totals, since it is a subset of them.
            cursor = db.rawQuery("select M, count(1) from("
                            + " select " + day + " as M, S.Id from tblSession as S "
                            + "left join tblSessionCategory as C on S.Id = C.SessionId"
                            + " where C.CategoryId = 1 and S.a2p=1 and " + month + partnerWhere
                            + " intersect"
                            + " select " + day + " as M, S.Id from tblSession as S "
                            + "left join tblSessionCategory as C on S.Id = C.SessionId"
                            + " where C.CategoryId = 2 and S.a2p=1 and " + month + partnerWhere
                            + ")"
                            + " group by M order by M",
                    null);

            while(cursor.moveToNext())
            {
                String row = cursor.getString(0);
                long p2a = cursor.getLong(1);
                monthSubtract.put(row, p2a);
            }

            cursor.close();

            // Every period with both categories gets a row; periods without a2p = 1 sessions
            // subtract nothing.
            AddRowsLess(stats, monthAnalTotal, monthSubtract);

            // Passes the number of periods that have both categories, which equals the number of
            // rows added.
            stats.UpdateData(monthAnalTotal.size());

            return stats;
        }

        // Reached only for an unrecognised `what`: the report has no rows and UpdateData is never
        // called.
        return stats;
    }

    /**
     * Adds a row per period of totals, in their order, less the period's count in subtract where
     * it has one.
     */
    private void AddRowsLess(StatsReport1 stats, HashMap<String, Long> totals, HashMap<String, Long> subtract)
    {
        int rowIx = 0;
        // Iterates the totals in their insertion order, so a LinkedHashMap keeps the period order
        // of its query. Periods found only in subtract produce no row.
        for (Map.Entry<String, Long> entry : totals.entrySet())
        {
            // A period missing from subtract gives null here, and 0 is then subtracted.
            Long less = subtract.get(entry.getKey());
            StatsReport1.Row line = stats.new Row();
            line.Id = rowIx;
            line.Name = entry.getKey();
            // Example: totals {"2019":5, "2020":7} and subtract {"2020":2} give rows 0 "2019" with
            // 5 and 1 "2020" with 5.
            line.Count = entry.getValue() - (less != null ? less : 0);
            stats.Rows.add(line);
            rowIx++;
        }
    }

}
