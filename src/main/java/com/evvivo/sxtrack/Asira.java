/*
 * Holds static label strings used as display text and builds fixed store-page and video-page
 * links. Update takes the application and an old version code but has an empty body.
 */
package com.evvivo.sxtrack;

public class Asira {
  /**
   * Accepts the application and a previous version code, but the body is empty, so calling it
   * changes no state.
   */
  public static void Update(Nelly application, int oldVerC)  {
  }

  public static String App = "Sex Tracker";
  public static String Rmp = "Anl";
  public static String RmpOnly = "A only";
  public static String Snp = "Vag";
  public static String SnpAndRmp = "V & A";
  /**
   * Holds the same text as SnpAndRmp.
   */
  public static String SnpAndRmp1 = "V & A";
  public static String SnpAndRmp2 = "V & A (2)";
  public static String SnpOnly = "V only";
  public static String Snp_vs_Rmp = "Vag vs Anl";
  public static String a2p = "A to V";
  public static String p2a = "V to A";

  /**
   * Appends the package name directly to a fixed store-page address without encoding, so the
   * caller must pass a valid package id.
   */
  public static String GetGooglePlayLink(String package_name) {
    return "https://play.google.com/store/apps/details?id="+package_name;
  }

  public static String GetSmbLnk() {
    return "https://play.google.com/store/apps/details?id=com.example.tetris";
  }

  public static String GetSmbLnk2() {
    return "https://play.google.com/store/apps/details?id=com.example.tetris";
  }

  public static String GetSmbMLnk1() {
    return "https://www.youtube.com/watch?v=kZX2NsgUDWU";
  }

  public static String GetSmbMLnk2() {
    return "https://www.youtube.com/watch?v=Xy4CFCQiA3k";
  }
}
