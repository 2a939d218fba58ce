// Stand-in for Play Billing 1.x's BillingClient (a billing service), written from RechargeActivity's
// calls. It answers unpaid: setup succeeds, the asked-for SKUs are offered, and a purchase flow ends as
// not paid (USER_CANCELED). Only a test's own call to setPaidPurchase(orderId, sku, token) makes the next
// purchase flow end as paid (OK with that purchase). Results are posted to the main thread, as the
// real client calls back on it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static Purchase paidPurchase;

    /** Test control: the next purchase flow ends as paid with this purchase. */
    public static void setPaidPurchase(String orderId, String sku, String purchaseToken) {
        paidPurchase = new Purchase(orderId, sku, purchaseToken);
    }

    /** Test control: purchase flows end as not paid again. */
    public static void clearPaidPurchase() {
        paidPurchase = null;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener in this stub, unlike the library's build(), which throws
         * IllegalArgumentException when no PurchasesUpdatedListener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener l) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> list = new ArrayList<>();
                for (String sku : params.getSkusList()) {
                    list.add(new SkuDetails(sku));
                }
                l.onSkuDetailsResponse(BillingResponse.OK, list);
            }
        });
    }

    /**
     * The activity and params are ignored here, so no purchase screen opens and the result is
     * whatever setPaidPurchase set, for any SKU; the library instead launches Google Play's
     * purchase flow for the chosen SKU.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = paidPurchase;
        paidPurchase = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener l) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onConsumeResponse(BillingResponse.OK, purchaseToken);
            }
        });
    }

    /** Nothing is owned unpaid-for and paid purchases are consumed, so the list is empty. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }
}
