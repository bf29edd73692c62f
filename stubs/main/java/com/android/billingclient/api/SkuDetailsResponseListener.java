// Stand-in for Play Billing 3's SkuDetailsResponseListener (Play Billing is not served at that version).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
