// Stand-in for Play Billing 3's AcknowledgePurchaseResponseListener (Play Billing is not served at that version).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
