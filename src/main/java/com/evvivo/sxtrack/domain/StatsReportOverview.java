/*
 * Holds summary figures: totals and averages for sessions, orgasms, duration and score, the same
 * for self sessions, plus three StatsReport1 breakdowns.
 */
package com.evvivo.sxtrack.domain;

public class StatsReportOverview {

  public int Sessions;
  public double SessionsAvg;
  public int Orgasms;
  public double OrgasmsAvg;
  public double ScoreAvg;
  public double SillySexPercent;
  public int Duration;
  public int DurationAvg;

  public int SelfSessions;
  public double SelfSessionsAvg;
  public int SelfDuration;
  public int SelfDurationAvg;
  public double SelfScoreAvg;

  public StatsReport1 Partners;
  public StatsReport1 Positions;
  public StatsReport1 Categories;
  
}
