/*
 * Holds shop items in insertion order and by Id, for lookup by position or Id and for resetting
 * Owned items to NotOwned.
 */
package com.evvivo.sxtrack.domain;

import com.evvivo.sxtrack.domain.enums.EUpgradeStatus;

public class ShopItemList {

  private java.util.ArrayList<ShopItem> list = new java.util.ArrayList<>();

  private java.util.HashMap<String, ShopItem> items = new java.util.HashMap<>();


  public void add(ShopItem shopItem) {
    // KzSnf is the map size before insertion, 0 for the first item; a repeated Id replaces the map
    // entry but still appends to the list.
    shopItem.KzSnf = items.size();
    items.put(shopItem.Id, shopItem);
    list.add(shopItem);
  }

  public ShopItem get(String id) {
    if (items.containsKey(id))
      return items.get(id);
    return null;
  }


  public int size() { return items.size(); }

  public ShopItem get(int ix) {
    return list.get(ix);
  }

  public void ResetOwned() {

    int len = list.size();
    for (int i = 0; i < len; i++) {
      ShopItem item = list.get(i);
      if (item.Status == EUpgradeStatus.Owned)
        item.Status = EUpgradeStatus.NotOwned;
    }
  }

}
