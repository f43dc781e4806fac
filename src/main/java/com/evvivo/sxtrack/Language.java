/*
 * Caches localized UI strings in public static fields so other classes can read them without a
 * Resources handle. Initialize must run before any field is read. Until then every String field is
 * null, and the preallocated arrays hold only null entries. Each string is copied once from the
 * application's Resources, so a later locale change shows up only after Initialize runs again.
 */
package com.evvivo.sxtrack;

import android.content.res.Resources;

public class Language {
  public static String please_select;
  public static String none;
  public static String not_set;
  public static String total;
  public static String category;

  public static String select_session;
  public static String select_diary;

  /**
   * Weekday names starting on Monday; Initialize fills them from day_mon through day_sun in that
   * order.
   */
  public static String day_m, day_ti, day_o, day_to, day_f, day_l, day_s;
  public static String hours_2space, minutes_2space, seconds_space;

  public static String selfSessions;
  public static String partnerSessions;
  public static String selfSx;
  /**
   * Initialize replaces both four-element arrays with new arrays. The allocation here only means
   * that reads made before Initialize return null entries instead of throwing.
   */
  public static String[] QuickStats_DaysSince_DefaultTexts = new String[4];
  public static String[] QuickStats_Count_DefaultTexts = new String[4];

  public static String stats_this_month;

  public static String myself;
  public static String partner;
  public static String week;
  public static String sessions;
  public static String duration1, duration5, duration10, duration30, duration60, durationWow;
  public static String yes, no, other;

  public static String no_data;

  /**
   * Indexed 0 to 11 for January to December. Stats2.FixMonthValues reads monthNamesShort[month-1]
   * to label chart rows.
   */
  public static String[] monthNames = new String[12];
  public static String[] monthNamesShort = new String[12];


  public static void Initialize(Nelly nelly) {
    Resources res = nelly.getResources();

    please_select = res.getString(R.string.please_select);
    none = res.getString(R.string.none);

    // Days
    day_m = res.getString(R.string.day_mon);
    day_ti = res.getString(R.string.day_tue);
    day_o = res.getString(R.string.day_wed);
    day_to = res.getString(R.string.day_thu);
    day_f = res.getString(R.string.day_fri);
    day_l = res.getString(R.string.day_sat);
    day_s = res.getString(R.string.day_sun);

    stats_this_month = res.getString(R.string.stats_ThisMonth);

    // Session
    select_session = res.getString(R.string.selectSession);
    select_diary = res.getString(R.string.selectDiary);

    // month names
    monthNames[0] = res.getString(R.string.month_jan);
    monthNames[1] = res.getString(R.string.month_feb);
    monthNames[2] = res.getString(R.string.month_mar);
    monthNames[3] = res.getString(R.string.month_apr);
    monthNames[4] = res.getString(R.string.month_may);
    monthNames[5] = res.getString(R.string.month_jun);
    monthNames[6] = res.getString(R.string.month_jul);
    monthNames[7] = res.getString(R.string.month_aug);
    monthNames[8] = res.getString(R.string.month_sep);
    monthNames[9] = res.getString(R.string.month_oct);
    monthNames[10] = res.getString(R.string.month_nov);
    monthNames[11] = res.getString(R.string.month_dec);
    monthNamesShort[0] = res.getString(R.string.month_short_jan);
    monthNamesShort[1] = res.getString(R.string.month_short_feb);
    monthNamesShort[2] = res.getString(R.string.month_short_mar);
    monthNamesShort[3] = res.getString(R.string.month_short_apr);
    monthNamesShort[4] = res.getString(R.string.month_short_may);
    monthNamesShort[5] = res.getString(R.string.month_short_jun);
    monthNamesShort[6] = res.getString(R.string.month_short_jul);
    monthNamesShort[7] = res.getString(R.string.month_short_aug);
    monthNamesShort[8] = res.getString(R.string.month_short_sep);
    monthNamesShort[9] = res.getString(R.string.month_short_oct);
    monthNamesShort[10] = res.getString(R.string.month_short_nov);
    monthNamesShort[11] = res.getString(R.string.month_short_dec);

    // Extensions
    hours_2space = " "+res.getString(R.string.hours)+" ";
    minutes_2space = " "+res.getString(R.string.minutes)+" ";
    seconds_space = " "+res.getString(R.string.seconds);

    // Statistics
    no_data = res.getString(R.string.emptyTableText);

    // Built as a new array, so any reference to the old array taken before Initialize still sees
    // null entries.
    QuickStats_DaysSince_DefaultTexts = new String[] {
        res.getString(R.string.daysSince),
        res.getString(R.string.session),
        res.getString(R.string.partnerSessionsShort),
        res.getString(R.string.selfFunShort)
    };

    // partnerSessionsShort appears in both arrays. The first slot here uses the same sessions
    // resource that is also stored in the sessions field below.
    QuickStats_Count_DefaultTexts = new String[] {
        res.getString(R.string.sessions),
        res.getString(R.string.partnerSessionsShort),
        res.getString(R.string.partnerSessionsWithOrgShort),
        res.getString(R.string.selfFun)
    };

    // myself comes from the partner_myself resource. partner is loaded separately, further down,
    // from the partner resource.
    myself = res.getString(R.string.partner_myself);
    week = res.getString(R.string.week);
    duration1 = res.getString(R.string.duration_to1);
    duration5 = res.getString(R.string.duration_to5);
    duration10 = res.getString(R.string.duration_to10);
    duration30 = res.getString(R.string.duration_to30);
    duration60 = res.getString(R.string.duration_to60);
    durationWow = res.getString(R.string.duration_more60);
    sessions = res.getString(R.string.sessions);

    // Holds the text shown for an unset value. It is distinct from none, which was loaded above.
    not_set = res.getString(R.string.notSet);

    yes = res.getString(R.string.yes);
    no = res.getString(R.string.no);
    other = res.getString(R.string.other);

    total = res.getString(R.string.stats_TOTAL);

    partnerSessions = res.getString(R.string.partnerSessions);
    selfSessions = res.getString(R.string.selfSessions);
    selfSx = res.getString(R.string.selfFun);
    partner = res.getString(R.string.partner);

    category = res.getString(R.string.category);
  }
}
