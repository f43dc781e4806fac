/*
 * Shows the in-app upgrade shop: it connects a billing client, fetches details and prices for a
 * fixed set of product ids, and draws one tappable row for each ShopItem that is still on offer.
 * Control runs GoofBill, then startConnection, queryProductDetails, querySkuDetailsAsync,
 * applySkuDetails and finally Render. Each billing callback hops back to the UI thread before
 * touching views. Two fields are shared state: goofBillErrorMessage switches Render to an error
 * panel, and gooflyFailed counts failed purchase attempts and changes which items are listed.
 * Purchase results go through purchasesUpdatedListener to the app object, and the app-wide
 * purchase listener is off from onCreate until onDestroy.
 */
package com.evvivo.sxtrack.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.ConfirmDangerDialog;
import com.evvivo.sxtrack.dialogs.DialogClosed;
import com.evvivo.sxtrack.dialogs.InfoTextDialog2;
import com.evvivo.sxtrack.domain.ShopItem;
import com.evvivo.sxtrack.domain.enums.EUpgradeStatus;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsGuiHelper;
import com.evvivo.sxtrack.generic.enums.ECola;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends WtsActionBarActivity {

    /**
     * Aliases of this, so the anonymous listeners below can pass the activity as a Context, a
     * ShopActivity or an Activity.
     */
    final Context context = this;
    final ShopActivity self = this;
    final Activity activity = this;
    /**
     * Built lazily by ShowInfo and reused for every "more info" tap.
     */
    InfoTextDialog2 infoDialog;
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Replaced on each GoofBill call; the previous client's connection is ended first.
     */
    private BillingClient billingClient;

    /**
     * Null means no error; when it is set, Render shows only the error panel.
     */
    private String goofBillErrorMessage = null;
    /**
     * Counts purchase results with code 4 or 5 for the life of the activity, and is never reset.
     * Render reads it to swap pre2021 in and premium out.
     */
    private int gooflyFailed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        //show the link once more than 2 days have passed.
        WtsDate now = new WtsDate(true);
        // lblLink appears only when the day difference is above 2: a diff of 2.5 shows it, while
        // exactly 2 does not.
        double diff = now.Diff_days(Settings.VirginityLost);
        if (diff > 2) {
            TextView(R.id.lblLink).setVisibility(TextView.VISIBLE);
        }

        // Retries the whole connect-and-query sequence from scratch.
        Button(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoofBill();
            }
        });


        //disable the app-wide purchase listener while this activity is active.
        app.DisablePurchaseUpdateListener = true;


        // Announces upgrades finished since the last visit before the shop list is built.
        CheckAndShowUpgradesCompleted();


        GoofBill();


    }


    @Override
    protected void onDestroy() {

        // Undoes the switch-off made in onCreate, so purchases made elsewhere are handled by the
        // app again.
        app.DisablePurchaseUpdateListener = false;

        // Failures of endConnection are swallowed, so super.onDestroy is always reached.
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Exception ex) {
                ex.toString();
            }
        }

        super.onDestroy();
    }

    /**
     * Starts a fresh billing session. Prices and product details arrive asynchronously in
     * applySkuDetails, so Render is called first to draw the list with whatever the items already
     * hold.
     */
    public void GoofBill() {
        TextView(R.id.lblWaiting).setVisibility(TextView.VISIBLE);
        LinearLayout(R.id.divError).setVisibility(LinearLayout.GONE);

        Render();


        // Ends any earlier client before building a new one, so a retry through btnOk does not
        // leave two connections open.
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Exception ex) {
                ex.toString();
            }
        }
        // Clears the old error for this attempt; if building the client throws, the catch below
        // sets it again.
        goofBillErrorMessage = null;
        try {


            purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    int responseCode = billingResult.getResponseCode();

                    // On OK with a list, each purchase is passed to app.HandlePurchase with this
                    // activity's client, then the list is redrawn so bought items show as owned.
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        int counter = purchases.size();

                        for (Purchase purchase : purchases) {

                            app.HandlePurchase(billingClient, context, purchase, true, true);


                        }

                        Render();
                    } else if (responseCode == 1) {
                        // Code 1 is the library's USER_CANCELED, so only a toast is shown.
                        WtsGuiHelper.ShowToastLong(getString(R.string.purchaseCancelld), context);
                    } else if (responseCode == 7) {   ///ITEM ALLREADY Purchased.
                        //show the item as waiting for payment.

                        new InfoTextDialog2(context, getString(R.string.waitingForPayment), getString(R.string.waitingForPayment_descr), false, null).show();

                    } else if (responseCode == 4 || responseCode == 5) {
                        // Codes 4 and 5 are ITEM_UNAVAILABLE and DEVELOPER_ERROR in the billing
                        // library.
                        gooflyFailed++;

                        // The first failure shows one dialog and re-renders. Because gooflyFailed
                        // is now 1, pre2021 becomes visible and premium is hidden unless
                        // Settings.Feature_All is set. Later failures show a different dialog
                        // without redrawing.
                        if (gooflyFailed == 1) {
                            new InfoTextDialog2(context, getString(R.string.whops), getString(R.string.gooflyFalied), false, null).show();
                            Render();
                        } else if (gooflyFailed > 1) {
                            new InfoTextDialog2(context, getString(R.string.OhNo), getString(R.string.gooflyFaliedAgain), false, null).show();
                        }
                    } else {
                        // Any other code is shown raw for support.
                        WtsGuiHelper.ShowToastLong("Purchase Error, code = " + responseCode, context);
                    }
                }
            };
            BillingClient.Builder builder = BillingClient.newBuilder(this);
            builder.setListener(purchasesUpdatedListener);
            // Enables delivery of pending purchases, which the billing library requires before
            // building the client.
            builder.enablePendingPurchases();
            billingClient = builder.build();

            // Connects asynchronously; nothing is queried until setup finishes.
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(final BillingResult billingResult) {
                    // runOnUiThread guarantees the main thread, because queryProductDetails and
                    // Render go on to touch views.
                    self.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            queryProductDetails(billingResult);
                        }
                    });
                }


                @Override
                public void onBillingServiceDisconnected() {
                }

            });


        } catch (Exception ex) {
            // Only the message is kept; it is displayed the next time Render runs.
            goofBillErrorMessage = ex.getMessage();
        }


    }

    /**
     * Only on an OK setup code does this ask the app to re-check existing purchases, then query
     * details for eight fixed product ids. On any other code it does nothing further.
     */
    private void queryProductDetails(BillingResult initialBillingResult) {

        int responseCode = initialBillingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {

            app.CheckPurchasesNow(billingClient, context, true);


            List<String> productList = new ArrayList<>();

            productList.add("premium");
            productList.add("multi_partner");
            productList.add("no_ads");
            productList.add("custom_properties");
            productList.add("security");
            productList.add("developer");
            productList.add("pre2021");
            productList.add("co1");


            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            // INAPP restricts the query to one-time products, not subscriptions.
            builder.setSkusList(productList).setType(BillingClient.SkuType.INAPP);
            SkuDetailsParams queryParams = builder.build();
            billingClient.querySkuDetailsAsync(queryParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {

                    // Hops to the UI thread, since applySkuDetails ends in Render.
                    self.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applySkuDetails(billingResult, skuDetailsList);
                        }
                    });


                }
            });


        }


    }

    /**
     * Copies each returned SkuDetails and its formatted price onto the ShopItem with the same
     * product id. Ids with no matching item are ignored. An empty result sets the NoProductsFound
     * message. A non-OK code or a null list sets the connection-failed text with the code
     * appended, for example " (3)." for code 3. Both paths end in Render.
     */
    private void applySkuDetails(BillingResult initialBillingResult, List<SkuDetails> skuDetailsList) {

        int responseCode = initialBillingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

            int cc = skuDetailsList.size();
            for (int n = 0; n < cc; n++) {

                SkuDetails sku = skuDetailsList.get(n);

                String id = sku.getSku();
                String price = sku.getPrice();

                //find the object in the application Shop list and update
                ShopItem item = application.ShopItems.get(id);
                if (item != null) {
                    // The Sku is kept so that a tap on the row can launch the billing flow for
                    // this product.
                    item.Sku = sku;
                    item.Price = price;
                }
            }

            if (cc == 0) {
                goofBillErrorMessage = getString(R.string.NoProductsFound);
            }


            Render();

        } else {
            //connection failed to be established.
            goofBillErrorMessage = getString(R.string.shopConnectionFailed) + " (" + responseCode + ").\n" + getString(R.string.shopConnectionFailed2);
            Render();
        }

    }


    /**
     * Rebuilds the upgrade rows from app.ShopItems. When an error message is set, it shows only
     * the error panel and returns. Otherwise each item goes through the skip rules, then gets a
     * vertical row with its title, description, price or status, a divider and a click that starts
     * billing. Any exception is caught here, which can leave the list partly drawn.
     */
    private void Render() {

        try {

            TextView(R.id.lblWaiting).setVisibility(TextView.GONE);
            ScrollView(R.id.divMain).setVisibility(View.VISIBLE);

            if (goofBillErrorMessage != null) {
                LinearLayout(R.id.divError).setVisibility(LinearLayout.VISIBLE);
                TextView(R.id.lblError).setText("Error: " + goofBillErrorMessage);
                return;
            }


            LinearLayout(R.id.divError).setVisibility(LinearLayout.GONE);
            Group(R.id.divMain).setVisibility(View.VISIBLE);


            LinearLayout upgradesHolder = LinearLayout(R.id.divUpgrades);

            // Clears earlier rows so repeated Render calls do not duplicate entries.
            upgradesHolder.removeAllViews();


            // Converts 10 dp and 6 dp to pixels; on a screen with density 2.0 these become 20 px
            // and 12 px.
            int paddingSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            int paddingSpacing_smal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());


            // params100 fills both axes, params101 is full width with wrapped height, params102
            // takes the leftover width by weight 1 in a horizontal row, and params103 wraps its
            // width and fills the height.
            LinearLayout.LayoutParams params100 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params101 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams params102 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1);
            LinearLayout.LayoutParams params103 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);


            int c = app.ShopItems.size();
            // Gathers the titles of owned items as "A, B, " for the purchased summary panel.
            String purchasedUpgs = "";
            for (int n = 0; n < c; n++) {

                final ShopItem item = app.ShopItems.get(n);

                boolean jump = false;

                // Owned items that are not subscriptions get no row; their titles go to the
                // summary instead, except pre2021.
                if (item.NoVirgin && !item.IsSub) {//never render upgraded as option!!!


                    if (Evvivo.Equals(item.Id, "pre2021") == false) {
                        purchasedUpgs += item.Title + ", ";
                    }

                    jump = true;
                } else if (Evvivo.Equals(item.Id, "developer") && ((Settings.Feature_All || ((Settings.Feature_CustomAttributes && Settings.Feature_MultiPartner && Settings.Feature_Security))) == false)) {
                    // developer is offered only with Feature_All or with all three of
                    // CustomAttributes, MultiPartner and Security.
                    jump = true;
                } else if (Evvivo.Equals(item.Id, "co1") && ((Settings.Feature_All || ((Settings.Feature_CustomAttributes && Settings.Feature_MultiPartner && Settings.Feature_Security))) == false)) {
                    // co1 follows the same feature rule as developer.
                    jump = true;
                } else if ((gooflyFailed == 0) && Evvivo.Equals(item.Id, "pre2021")) { //Don't show "pre2021", unless billing failed...
                    // Trace: when gooflyFailed is 0, pre2021 is skipped. After one failure it is
                    // shown, and premium is skipped unless Feature_All is set.
                    jump = true;
                } else if ((gooflyFailed > 0) && Evvivo.Equals(item.Id, "premium") && Settings.Feature_All == false) {
                    jump = true;
                }

                if (jump) {
                    continue;
                }


                //this is changing on cycle don't put it as final
                LinearLayout line = new LinearLayout(this);
                line.setOrientation(LinearLayout.VERTICAL);
                line.setPadding(0, 0, 0, paddingSpacing);
                line.setClickable(true);


                TextView txt1 = new TextView(this);
                txt1.setText(item.Title);
                // Owned items, for example subscriptions, are greyed out.
                txt1.setTextColor(item.NoVirgin ? Color.GRAY : Color.BLACK);
                txt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                txt1.setLayoutParams(params100);
                line.addView(txt1);


                //shop with price? or we have it allready?
                if (item.LongDescription == null || item.NoVirgin || item.Status == EUpgradeStatus.Pregnant) {

                    // The compact layout is used when there is no long description, when the item
                    // is owned, or when payment is pending; no "more info" link is added.
                    TextView txt2 = new TextView(this);
                    txt2.setText(item.Description);
                    txt2.setTextColor(item.NoVirgin ? Color.GRAY : Color.BLACK);
                    txt2.setLayoutParams(params100);
                    line.addView(txt2);

                    TextView txt3 = new TextView(this);

                    // Status precedence: owned, then waiting for payment, then the price.
                    if (item.NoVirgin) {
                        txt3.setText(R.string.YouAlreadyHaveThis);
                    } else if (item.Status == EUpgradeStatus.Pregnant) {
                        txt3.setText(R.string.waitingForPayment);
                    } else {
                        txt3.setText(item.Price);
                    }

                    txt3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    txt3.setTextColor(Color.BLACK);
                    txt3.setLayoutParams(params100);
                    txt3.setPadding(0, 0, 0, paddingSpacing_smal);
                    txt3.setTypeface(txt3.getTypeface(), Typeface.BOLD);
                    line.addView(txt3);

                } else {

                    // Otherwise the row is two columns: a weighted panel with description and
                    // price, and a "more info" link beside it.
                    LinearLayout row1 = new LinearLayout(this);
                    row1.setOrientation(LinearLayout.HORIZONTAL);
                    row1.setLayoutParams(params101);
                    row1.setPadding(0, 0, 0, paddingSpacing_smal);
                    line.addView(row1);


                    LinearLayout pricePanel = new LinearLayout(this);
                    pricePanel.setOrientation(LinearLayout.VERTICAL);
                    pricePanel.setLayoutParams(params102);
                    row1.addView(pricePanel);//add to row

                    TextView txt2 = new TextView(this);
                    txt2.setText(item.Description);
                    txt2.setTextColor(Color.BLACK);
                    txt2.setLayoutParams(params101);
                    pricePanel.addView(txt2);//add to price panel

                    TextView txt3 = new TextView(this);
                    txt3.setText(item.Price);
                    txt3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    txt3.setTextColor(Color.BLACK);
                    txt3.setLayoutParams(params101);
                    txt3.setTypeface(txt3.getTypeface(), Typeface.BOLD);
                    pricePanel.addView(txt3);//add to price panel

                    TextView txtInfo = new TextView(this);
                    txtInfo.setText(R.string.moreInfo);


                    txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    txtInfo.setTextColor(Color.BLUE);

                    txtInfo.setLayoutParams(params103);
                    txtInfo.setGravity(Gravity.CENTER_VERTICAL + Gravity.CENTER_HORIZONTAL);
                    txtInfo.setPadding(paddingSpacing_smal, 0, 0, 0);
                    txtInfo.setClickable(true);

                    SetClickAnimatedBg(txtInfo);

                    txtInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the shared info dialog with this item's long description.
                            ShowInfo(item.Title, item.LongDescription);
                        }
                    });


                    row1.addView(txtInfo);
                }


                //Set the background of parent.
                SetClickAnimatedBg(line);
                line.setClickable(true);


                final ShopItem item2 = item;

                // A tap anywhere on the row launches billing for item2.Sku. Any exception or error
                // from building or launching the flow shows the same support toast.
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(item2.Sku)
                                    .build();
                            billingClient.launchBillingFlow(activity, billingFlowParams);
                        } catch (Exception ex) {
                            WtsGuiHelper.ShowToastLong("Error 2022.2 from Google Play :(\nPlease try again a little later or e-mail us for support!", context);
                        } catch (Throwable ex) {
                            WtsGuiHelper.ShowToastLong("Error 2022.2 from Google Play :(\nPlease try again a little later or e-mail us for support!", context);
                        }

                    }
                });


                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 1.0, getResources().getDisplayMetrics());
                View separator = new View(this);
                // A 1-pixel light grey divider closes each row.
                separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                separator.setBackgroundColor(Color.LTGRAY);
                line.addView(separator);


                upgradesHolder.addView(line);
            }

            // purchasedUpgs ends with the two characters ", ", and RemoveTwoChar is applied to it
            // before display.
            if (Evvivo.IsNotEmpty(purchasedUpgs)) {
                LinearLayout(R.id.divPurchasedUpgrades).setVisibility(LinearLayout.VISIBLE);
                TextView(R.id.txtPurchasedUpgrades).setText(Evvivo.RemoveTwoChar(purchasedUpgs));
            }


            // When every item was skipped, a green all-purchased message is shown instead of an
            // empty list.
            if (upgradesHolder.getChildCount() == 0) {
                TextView infoTxt = new TextView(this);
                infoTxt.setText(R.string.AllUpgradesPurchased);
                infoTxt.setTextColor(Color.rgb(0, 127, 14));
                infoTxt.setLayoutParams(params100);
                upgradesHolder.addView(infoTxt);
            }
        } catch (Exception e) {
            e.getMessage();
        }


    }

    /**
     * Creates the dialog on the first call with empty text, then fills it with the given title and
     * description on every call.
     */
    public void ShowInfo(String title, String descr) {

        if (infoDialog == null) {
            infoDialog = new InfoTextDialog2(context, "", "", false, new DialogClosed() {
                @Override
                public void OnClosed() {

                }
            });
        }

        infoDialog.Show(title, descr);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_shop, menu);

        // The clear-purchases and restore-backup items stay visible only when
        // Settings.Dev_RemoveUpgrades is true.
        if (Settings.Dev_RemoveUpgrades == false) {
            menu.findItem(R.id.action_clear_purchases).setVisible(false);
            menu.findItem(R.id.action_resore_backup).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // After the danger dialog is confirmed, each owned item that is not EatMe and has a
        // purchase token is consumed, so the store lets it be bought again. The local settings
        // reset that follows runs at once, without waiting for the consume results.
        if (id == R.id.action_clear_purchases) {


            String cdmsg = "Are you sure you want to REMOVE all upgrades? Please ONLY do this if you are a Evvivo Developer/Tester. The only way to get the upgrades back is to BUY THEM AGAIN.";
            ConfirmDangerDialog cd = new ConfirmDangerDialog(context, "Remove All Upgrades", cdmsg, new DialogClosed() {
                @Override
                public void OnClosed() {


                    //delete all purchases and keys;
                    int c = app.ShopItems.size();
                    for (int n = 0; n < c; n++) {
                        ShopItem item = app.ShopItems.get(n);


                        if (item.NoVirgin && item.EatMe == false) {

                            // An item without a token is skipped.
                            String purchaseToken = app.LookupSlut(item.Id);

                            if (purchaseToken != null) {

                                ConsumeParams build = ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchaseToken)
                                        .build();

                                ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String s) {
                                        int responseCode = billingResult.getResponseCode();
                                    }
                                };

                                billingClient.consumeAsync(build, consumeResponseListener);
                            }
                        }
                    }


                    // Resets the Cola settings to 0, no icons and ECola.All, then persists them
                    // with SaveCola.
                    Settings.Cola = 0;
                    Settings.ColaIcons = "";
                    Settings.ColaVisibility = ECola.All;
                    Settings.SaveCola(app);

                    app.PenetrateBitch(3, "c9cnt", "prgRp");

                    Settings.SaveSettings_Normal(app);

                    Settings.Update(app, false);

                    app.RemoveMissingUpgrades();

                    InfoTextDialog2 dlg2 = new InfoTextDialog2(context, "Restart Needed", "To complete the operation you need to manually restart Sx Tracker", false, null);
                    dlg2.show();
                }
            }, null);

            cd.show();


        } else if (id == R.id.action_resore_backup) {

            // Restores the app from a fixed backup file name through the app object.
            app.RestoreBackup("Lisa_BeforeDowngrade.bak");
        }

        // Passes to the superclass so standard items are still handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one message from the titles in app.newUpgrades, one per line: for A and B the message
     * ends with "A \nB \n". The list is cleared before the dialog opens, so each upgrade is
     * announced only once.
     */
    public void CheckAndShowUpgradesCompleted() {

        int c = app.newUpgrades.size();
        if (c > 0) {
            String texte = getString(R.string.UpgradeComplteMessage);

            for (int n = 0; n < c; n++) {
                texte += app.newUpgrades.get(n).Title + " \n";
            }
            app.newUpgrades.clear();

            new InfoTextDialog2(context, getString(R.string.UpgradeComplete), texte, false, new DialogClosed() {
                public void OnClosed() {

                }


            }).show();
        }
    }
}
