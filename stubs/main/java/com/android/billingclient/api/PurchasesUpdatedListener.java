// Stand-in for Play Billing 3's PurchasesUpdatedListener (Play Billing is not served at that version).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
