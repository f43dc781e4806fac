package com.android.billingclient.api;

import org.json.JSONException;

/** Test-only: makes the billing stand-in report a product as bought, to run the paid part of a job. */
public class TestStore {

    public static void own(String sku) throws JSONException {
        BillingClient.owned.add(new Purchase("{\"productIds\":[\"" + sku + "\"],\"purchaseToken\":\"token-" + sku
                + "\",\"orderId\":\"order-" + sku + "\",\"purchaseState\":1,\"acknowledged\":true}", ""));
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
