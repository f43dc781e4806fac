/*
 * A titled range between two WtsDate values; GetFromYear returns -1 when From is null, and
 * GetWeeks asks To for its week difference from From.
 */
package com.evvivo.sxtrack.domain;

import com.evvivo.sxtrack.generic.WtsDate;

public class TimePeriod extends DomainObject {

  public TimePeriod(String title, WtsDate from, WtsDate to) {
    super(title);
    From = from;
    To = to;
  }

  public WtsDate From;
  public WtsDate To;


  public int GetFromYear() {

    if (From == null) return -1;

    return From.Year;
  }

  public double GetWeeks() {

    return To.Diff_weeks(From);
  }
}
