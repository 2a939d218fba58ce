// Stand-in for Play Billing 1.x's connection callback (a billing service), written from RechargeActivity.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
