package com.android.billingclient.api;

import org.json.JSONException;

import java.util.Collections;

/** Test-only: makes the billing stand-in report a product as bought, to run the paid part of a job. */
public class TestStore {

    public static void own(String sku) throws JSONException {
        BillingClient.owned.add(purchase(sku, true));
    }

    /** The store completes a purchase of sku and reports it to the client built last, as a finished purchase flow does. */
    public static void buy(String sku) throws JSONException {
        Purchase bought = purchase(sku, false);
        BillingClient.owned.add(bought);
        BillingClient.latest.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(bought));
    }

    private static Purchase purchase(String sku, boolean acknowledged) throws JSONException {
        return new Purchase("{\"productIds\":[\"" + sku + "\"],\"purchaseToken\":\"token-" + sku
                + "\",\"orderId\":\"order-" + sku + "\",\"purchaseState\":1,\"acknowledged\":" + acknowledged + "}", "");
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
