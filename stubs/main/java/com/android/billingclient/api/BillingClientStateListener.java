// Stand-in for Play Billing 3's BillingClientStateListener (Play Billing is not served at that version).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
