/*
 * Builds grouped session counts from the SQLite database, by year when mode is -1 or otherwise by
 * month of the year given in mode. GetStats2 picks its filters from param1, runs one count query
 * grouped by the date expression, passes the summed counts to UpdateData and hands the result to
 * FixMonthValues. The VaginalOnly, AnalOnly, Ass2Pussy, Pussy2Ass and VaginalAnal options go to
 * GetStats2_VaginalAnal instead, which combines category 1 and category 2 counts through SQL
 * intersect. Each call opens its own database handle from the application and closes it before
 * returning.
 */
package com.evvivo.sxtrack;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivo.sxtrack.domain.StatsReport1;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class Stats2  {
  Nelly app;

  public Stats2(Nelly app) {
    this.app = app;
  }

  /**
   * mode is a year number, or -1 for all years. A partnerid of 0 or less means all partners.
   * param2 is used only as the category id when param1 is Category.
   */
  public StatsReport1 GetStats2(int mode, int partnerid, String param1, int param2) {
    StatsReport1 stats = new StatsReport1();

    String date_searchtext, date_expression;

    if (mode == -1) {
      date_searchtext = "1=1";
      date_expression = "strftime('%Y',Date)";
    }
    else {
      // For example, mode 2021 keeps rows whose Date year text is "2021" and groups them by the
      // two-digit month "01" to "12".
      date_searchtext = "strftime('%Y',Date) = '"+mode+"'";
      date_expression = "strftime('%m',Date)";
    }

    String pa_q;

    if (partnerid > 0)
    {
      pa_q = " and partnerId = "+partnerid;
    }
    else
    {
      pa_q = "";
    }

    String visibility_q = "and ParentSessionId is null ";

    String from_q = "count(1) from tblSession ";

    // Sessions keeps the default filter, which drops rows that have a ParentSessionId. An
    // unrecognized param1 also falls through to this default.
    if (param1.equals("Sessions"))
    {
    }
    else if (param1.equals("SessionsPartner"))
    {
      visibility_q = "and ParentSessionId is null and partnerId <> "+Settings.Partner_Myself;
    }
    else if (param1.equals("SessionsSelf"))
    {
      // SessionsSelf drops the ParentSessionId filter, so child sessions for Partner_Myself are
      // counted as well.
      visibility_q = "and partnerId = "+Settings.Partner_Myself;
    }
    else if (param1.equals("Category"))
    {
      visibility_q = "and ParentSessionId is null and Y.CategoryId = "+param2;

      // The CategoryId filter on the joined table keeps only sessions linked to category param2.
      from_q = "count(1) from tblSession as S left join tblSessionCategory as Y on S.Id = Y.SessionId ";
    }
    else if (param1.equals("VaginalOnly") ||
             param1.equals("AnalOnly") ||
             param1.equals("Ass2Pussy") ||
             param1.equals("Pussy2Ass") ||
             param1.equals("VaginalAnal"))
    {
      // Partner ids of 0 or less become -1, which GetStats2_VaginalAnal treats as no partner
      // filter.
      stats = GetStats2_VaginalAnal(mode, partnerid > 0 ? partnerid : -1, param1);

      return FixMonthValues(stats, mode);
    }



    // group by (1) groups on the first selected column, which is the year or month string. With
    // mode 2021 the query counts sessions per "MM" month of 2021.
    stats.Sql = "select "+date_expression+"," +
        from_q +
        " where "+ date_searchtext+" " + pa_q + " "+ visibility_q +
        " " + " group by (1)";

    SQLiteDatabase database = app.OpenDatabase();

    Cursor cursor = database.rawQuery(stats.Sql, null);

    long tot = 0;

    while (cursor.moveToNext()) {
      StatsReport1.Row r = stats.new Row();
      r.Name = cursor.getString(0);
      r.Count = cursor.getLong(1);

      tot += r.Count;

      stats.Rows.add(r);
    }
    cursor.close();
    database.close();

    // tot is the sum of all group counts.
    stats.UpdateData(tot);

    return FixMonthValues(stats, mode);
  }

  // Replaces month numbers with short month names and adds empty rows for missing months
  public StatsReport1 FixMonthValues(StatsReport1 stats, int mode) {
    // Year rows keep their names, and no missing periods are filled in.
    if (mode == -1)
      return stats;

    HashMap<Integer, StatsReport1.Row> mm = new HashMap<>();

    int c = stats.Rows.size();

    for (int i=0; i<c; i++)
    {
      StatsReport1.Row r = stats.Rows.get(i);

      // strftime returns zero-padded months such as "03"; parseInt turns that into 3 to match the
      // 1 to 12 loop below.
      mm.put(Integer.parseInt(r.Name), r);
    }

    for (int i=1; i<=12; i++)
    {
      if (mm.containsKey(i)) {
        StatsReport1.Row r = mm.get(i);

        r.Name = Language.monthNamesShort[i-1];
      }
      else
        stats.Insert(-1, Language.monthNamesShort[i-1], 0, i-1);
    }

    return stats;
  }

  /**
   * partnerid -1 means no partner filter, and then child sessions are excluded. With a partner id,
   * the ParentSessionId filter is not applied.
   */
  public StatsReport1 GetStats2_VaginalAnal(int mode, int partnerid, String param1) {
    StatsReport1 stats = new StatsReport1();
    stats.Sql= "*";

    SQLiteDatabase database = app.OpenDatabase();

    String date_searchtext, date_expression;

    if (mode == -1)
    {
      date_searchtext = "1=1";
      date_expression = " strftime('%Y',Date)";
    }
    else
    {
      date_searchtext = "strftime('%Y',Date) = '"+mode+"'";
      date_expression = " strftime('%m',Date)";
    }

    String pa_q;

    if (partnerid != -1)
    {
      pa_q = " and S.PartnerId = "+partnerid;
    }
    else
    {
      pa_q = " and ParentSessionId is null";
    }

    HashMap<String, Long> stats_vag = new HashMap<>();

    Cursor cursor;


    if (param1.equals("VaginalOnly"))
    {
      // Counts category 1 sessions per period into stats_vag.
      cursor = database.rawQuery("select "+date_expression+", count(1) from tblSession as S left join tblSessionCategory as Y on Y.SessionId = S.Id where Y.CategoryId = 1 and "+date_searchtext+pa_q+" group by (1)", null);

      while (cursor.moveToNext())
      {
        stats_vag.put(cursor.getString(0), cursor.getLong(1));
      }
      cursor.close();
    }

    if (param1.equals("AnalOnly"))
    {
      // Does the same for category 2, so stats_vag holds whichever single category param1 names.
      cursor = database.rawQuery("select "+date_expression+", count(1) from tblSession as S left join tblSessionCategory as Y on Y.SessionId = S.Id where Y.CategoryId = 2 and "+date_searchtext+pa_q+" group by (1)", null);

      while (cursor.moveToNext())
      {
        stats_vag.put(cursor.getString(0), cursor.getLong(1));
      }
      cursor.close();
    }

    if (param1.equals("AnalOnly") || param1.equals("VaginalOnly"))
    {
      // The intersect keeps only (period, session id) pairs found in both categories, so the outer
      // count is the number of sessions tagged with both, per period.
      cursor = database.rawQuery("select M, count(1) from( " +
                                  "select "+date_expression+" as M, S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 1 and "+date_searchtext+pa_q +
                                " intersect " +
                                  "select "+date_expression+" as M, S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 2 and "+date_searchtext+pa_q +
                                ") group by M order by M"
                                , null);

      StatsReport1.Row r;
      String month; long count, count_vag;
      // tot is the number of periods in stats_vag before any removal, not a sum of sessions.
      long tot = stats_vag.size();
      int i=0;
      TreeMap<String, StatsReport1.Row> rows = new TreeMap<>();

      // Vaginal and Anal Pairs
      while (cursor.moveToNext())
      {
        month = cursor.getString(0);
        count = cursor.getLong(1);
        // Every period from the intersect also appears in stats_vag, because sessions in both
        // categories are a subset of each single category.
        count_vag = stats_vag.get(month);
        stats_vag.remove(month);

        r = stats.new Row();
        r.Id = i; i++;
        r.Name = month;

        // This gives the "only" count. For example, 10 category-1 sessions in March, 3 of them
        // also in category 2, gives 7.
        r.Count = count_vag - count;

        // The TreeMap is keyed by the period string, so rows come out in ascending order, "01"
        // before "12".
        rows.put(r.Name, r);
      }
      cursor.close();

      //
      // Only Vaginals or only Vaginal/Anals
      //
      Set<String> s = stats_vag.keySet();

      String fx;

      Iterator<String> itr = s.iterator();

      while(itr.hasNext())
      {

        fx = itr.next();

        count_vag = stats_vag.get(fx);

        r = stats.new Row();
        r.Id = i; i++;
        r.Name = fx;
        r.Count = count_vag;

        rows.put(r.Name, r);
      }

      i = 0;
      // Ids are renumbered from 0 in sorted order, replacing the insertion-order ids set above.
      for (StatsReport1.Row row : rows.values()) { row.Id = i; i++; stats.Rows.add(row); }

      stats.UpdateData(tot);
    }
    else if (param1.equals("VaginalAnal"))
    {
      cursor = database.rawQuery("select M, count(1) from( " +
          "select "+date_expression+" as M, S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 1 and "+date_searchtext+pa_q +
          " intersect " +
          "select "+date_expression+" as M, S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 2 and "+date_searchtext+pa_q +
          ") group by M order by M"
          , null);

      StatsReport1.Row r;
      String month; long count;int i = 0;

      // Vaginal and Anal Pairs
      while (cursor.moveToNext())
      {
        month = cursor.getString(0);
        count = cursor.getLong(1);

        r = stats.new Row();
        r.Id = i; i++;
        r.Name = month;
        r.Count = count;

        stats.Rows.add(r);
      }
      cursor.close();

      // Here UpdateData receives the number of rows, not the sum of counts.
      stats.UpdateData(stats.Rows.size());
    }
    else if (param1.equals("Ass2Pussy"))
    {
      // Both halves also require a2p=1, so this counts sessions in both categories that have that
      // flag set.
      cursor = database.rawQuery("select M, count(1) from( " +
          "select "+date_expression+" as M, S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 1 and S.a2p=1 and "+date_searchtext+pa_q +
          " intersect " +
          "select "+date_expression+" as M, S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 2 and S.a2p=1 and "+date_searchtext+pa_q +
          ") group by M order by M"
          , null);

      StatsReport1.Row r;
      String month; long count;int i = 0;

      // Vaginal and Anal Pairs
      while (cursor.moveToNext())
      {
        month = cursor.getString(0);
        count = cursor.getLong(1);

        r = stats.new Row();
        r.Id = i; i++;
        r.Name = month;
        r.Count = count;

        stats.Rows.add(r);
      }
      cursor.close();

      stats.UpdateData(stats.Rows.size());
    }
    else if (param1.equals("Pussy2Ass"))
    {
      cursor = database.rawQuery("select M, count(1) from( " +
          "select "+date_expression+" as M, S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 1 and "+date_searchtext+pa_q +
          " intersect " +
          "select "+date_expression+" as M, S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 2 and "+date_searchtext+pa_q +
          ") group by M order by M"
          , null);

      // stats_vag first takes the per-period counts of all sessions in both categories.
      while (cursor.moveToNext())
      {
        stats_vag.put(cursor.getString(0), cursor.getLong(1));
      }
      cursor.close();

      cursor = database.rawQuery("select M, count(1) from( " +
              "select "+date_expression+" as M, S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 1 and S.a2p=1 and "+date_searchtext+pa_q +
              " intersect " +
              "select "+date_expression+" as M, S.Id from tblSession as S left join tblSessionCategory as C on S.Id = C.SessionId where C.CategoryId = 2 and S.a2p=1 and "+date_searchtext+pa_q +
              ") group by M order by M"
          , null);

      StatsReport1.Row r;
      String month; long count, count_vag;
      long tot = stats_vag.size();
      int i=0;
      TreeMap<String, StatsReport1.Row> rows = new TreeMap<>();

      // Vaginal and Anal Pairs
      while (cursor.moveToNext())
      {
        month = cursor.getString(0);
        count = cursor.getLong(1);
        // Every a2p=1 period is also in stats_vag, because the flagged sessions are a subset of
        // that first result.
        count_vag = stats_vag.get(month);
        stats_vag.remove(month);

        r = stats.new Row();
        r.Id = i; i++;
        r.Name = month;

        // For example, 5 sessions in both categories, 2 of them flagged a2p, gives 3.
        r.Count = count_vag-count;

        rows.put(r.Name, r);
      }
      cursor.close();

      //
      // Only Vaginals or only Vaginal/Anals
      //
      Set<String> s = stats_vag.keySet();

      String fx;

      Iterator<String> itr = s.iterator();

      while(itr.hasNext())
      {
        fx = itr.next();

        count_vag = stats_vag.get(fx);

        r = stats.new Row();
        r.Id = i; i++;
        r.Name = fx;

        r.Count = count_vag;

        rows.put(r.Name, r);
      }

      i = 0;
      for (StatsReport1.Row row : rows.values()) { row.Id = i; i++; stats.Rows.add(row); }

      stats.UpdateData(tot);
    }

    // Every branch ends here, including an unmatched param1, which returns empty stats.
    database.close();
    return stats;
  }
}
