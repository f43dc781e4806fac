/*
 * List of IdName entries with a linear lookup by id.
 */
package com.evvivo.sxtrack.domain;

import java.util.ArrayList;

public class IdNameList extends ArrayList<IdName> {
  public IdNameList() {
  }
  
  public IdNameList(int size) {
    super(size);
  }
  
  /**
   * Scans in list order and returns the first entry whose Id matches, or null when none does.
   */
  public IdName GetById(int id) {
    IdName it;
    for (int x = 0, xvals = size(); x < xvals; x++) {
      it = get(x);
      if (it.Id == id)
        return it;
    }
    return null;
  }
}
