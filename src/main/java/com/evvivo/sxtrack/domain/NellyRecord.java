/*
 * Keyed display record with text fields, favorite and error flags, and optional nested records in
 * More.
 */
package com.evvivo.sxtrack.domain;

import java.util.ArrayList;

public class NellyRecord {
  public String Key, Title, Description,  Info, Value, Value2;
  public boolean IsFavorite, IsError;
  public ArrayList<NellyRecord> More;

  public NellyRecord(String key) {
    Key = key;
  }

  /**
   * Marks the record as failed and puts the exception message into Info.
   */
  public void SetError(Exception ex) {
    IsError = true;
    Info = "Error: " + ex.getMessage();
  }

  /**
   * For example Info "Size" and Value "12" give "Size: 12".
   */
  public String toString() {
    return Info + ": " + Value;
  }
}
