// Stand-in for Play Billing 1.x's SkuDetails (a billing service), written from RechargeActivity: getSku().
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
