// Stand-in for Play Billing 1.x's SKU query callback (a billing service), written from RechargeActivity.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
