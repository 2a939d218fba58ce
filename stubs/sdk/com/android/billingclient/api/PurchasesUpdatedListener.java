// Stand-in for Play Billing 1.x's purchase callback (a billing service), written from RechargeActivity.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
