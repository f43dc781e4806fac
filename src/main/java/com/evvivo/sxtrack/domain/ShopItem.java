/*
 * Describes one purchasable upgrade: listing texts, a price string, a subscription flag, the text
 * and class for the completion link, an ownership Status and the Play Billing SkuDetails in Sku.
 * ShopItemList sets KzSnf when the item is added, and its ResetOwned moves Owned items back to
 * NotOwned.
 */
package com.evvivo.sxtrack.domain;

import com.android.billingclient.api.SkuDetails;
import com.evvivo.sxtrack.domain.enums.EUpgradeStatus;

public class ShopItem {

  public ShopItem(String id, String shortId, String title, String description, String longDescription, boolean isSubscription, String price,
                  boolean noVirgin, boolean eatMe, String upgradeCompletedText, String upgradeCompLinkText, Class<?> upgradeCompleLinkClass) {
    Id = id;
    ShortId = shortId;
    Title = title;
    Description = description;
    LongDescription = longDescription;

    Price = price;

    NoVirgin = noVirgin;
    IsSub = isSubscription;

    UpgradeCompletedText = upgradeCompletedText;
    UpgradeCompleLinkText = upgradeCompLinkText;
    UpgradeCompleLinkClass = upgradeCompleLinkClass;

    // The eatMe argument only chooses the starting Status, Pregnant instead of the NotOwned
    // default; the EatMe field itself is left false.
    if (eatMe)
      Status = EUpgradeStatus.Pregnant;
  }

  public String Id;
  public String ShortId;
  public String Title;
  public String Description;
  public String LongDescription;
  public String Price;
  public boolean NoVirgin = false;
  public boolean EatMe;
  public boolean IsSub = false;

  public String UpgradeCompletedText;
  public String UpgradeCompleLinkText;
  public Class<?> UpgradeCompleLinkClass;

  public boolean Virgin() {
    return !NoVirgin;
  }


  public int KzSnf;

  public EUpgradeStatus Status = EUpgradeStatus.NotOwned;


  // Google Play Billing library.
  public SkuDetails Sku;

}
