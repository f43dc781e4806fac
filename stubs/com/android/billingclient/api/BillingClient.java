/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry here serves.
 * Only the members that this app calls. There is no store: the client connects, owns nothing,
 * lists the products asked for, and every purchase flow ends as cancelled by the user.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** What the store holds as bought: nothing, unless a test puts a purchase here. */
    static final List<Purchase> owned = new ArrayList<>();

    /** The client built last, which a purchase completed by the store (a test alone) reports to. */
    static BillingClient latest;

    final PurchasesUpdatedListener listener;
    private boolean connected;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub; the library's builder needs it to reach the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) { throw new IllegalArgumentException("Please provide a valid listener for purchases updates."); }
            latest = new BillingClient(listener);
            return latest;
        }
    }

    /**
     * Always reports OK on the main looper, and onBillingServiceDisconnected is never called,
     * unlike the library, where setup can fail or the service can drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    private BillingResult result() {
        return connected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(connected ? new ArrayList<>(owned) : null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult result = result();
        final List<SkuDetails> details = new ArrayList<>();
        if (connected) {
            // Builds details for every requested id, whatever it is, while the library returns
            // only products that the store knows.
            for (String sku : params.getSkusList()) { details.add(new SkuDetails(sku)); }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, details);
            }
        });
    }

    /**
     * No purchase screen appears: while connected, every flow reports USER_CANCELED with no
     * purchases, whatever is being bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) { return result(); }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return result();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final BillingResult result = result();
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult result = result();
        if (connected) {
            for (int i = owned.size() - 1; i >= 0; i--) {
                if (owned.get(i).getPurchaseToken().equals(params.getPurchaseToken())) { owned.remove(i); }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }
}
