// Stand-in for Play Billing 1.x's Purchase and PurchasesResult (a billing service), written from
// RechargeActivity: getOrderId(), getSku(), getPurchaseToken(), getPurchasesList(). Only
// BillingClient.setPaidPurchase (a test's call) creates one.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String purchaseToken;

    Purchase(String orderId, String sku, String purchaseToken) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Keeps responseCode but has no getResponseCode() in this stub, unlike the library's
     * PurchasesResult, which offers it.
     */
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
