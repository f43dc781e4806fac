/*
 * Plain id-and-name pair whose toString returns the name, so lists can display it directly.
 */
package com.evvivo.sxtrack.domain;

public class IdName {
  public int Id;
  public String Name;

  public IdName() {
  }

  public IdName(int id, String name) {
    Id = id;
    Name = name;
  }

  @Override
  public String toString() {
    return Name;
  }
}
