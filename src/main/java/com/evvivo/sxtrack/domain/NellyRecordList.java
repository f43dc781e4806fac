/*
 * List of NellyRecord with a filter that returns the records marked favorite.
 */
package com.evvivo.sxtrack.domain;

import java.util.ArrayList;
import java.util.HashMap;

public class NellyRecordList extends ArrayList<NellyRecord> {
  public HashMap<String, NellyRecord> ht;
  public HashMap<String, Boolean> Favorties;

  public NellyRecordList() {
    ht = new HashMap<String, NellyRecord>();
  }
  
  /**
   * Always reports success, as ArrayList.add does.
   */
  public boolean add(NellyRecord record) {
    super.add(record);
    return true;
  }
  
  /**
   * Returns a new list in the original order, so removing items from it leaves this list
   * unchanged; the record objects themselves are shared.
   */
  public ArrayList<NellyRecord> GetFavorites(){
    ArrayList<NellyRecord> favs = new ArrayList<NellyRecord>();
    NellyRecord nr;
    for (int x = 0, xvals = size(); x < xvals; x++){
      nr = get(x);
      if (nr.IsFavorite){
        favs.add(nr);
      }
    }
    return favs;
  }
}
