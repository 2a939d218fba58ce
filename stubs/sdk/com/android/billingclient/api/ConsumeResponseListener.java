// Stand-in for Play Billing 1.x's consume callback (a billing service), written from RechargeActivity.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
