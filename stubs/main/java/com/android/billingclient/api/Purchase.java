// Stand-in for Play Billing 3's Purchase: a purchase as the store signed it, read from its JSON.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return mOriginalJson; }

    public String getSignature() { return mSignature; }

    public String getSku() { return mParsedJson.optString("productId"); }

    public String getOrderId() { return mParsedJson.optString("orderId"); }

    public long getPurchaseTime() { return mParsedJson.optLong("purchaseTime"); }

    public String getPurchaseToken() { return mParsedJson.optString("token", mParsedJson.optString("purchaseToken")); }

    public boolean isAutoRenewing() { return mParsedJson.optBoolean("autoRenewing"); }

    public boolean isAcknowledged() { return mParsedJson.optBoolean("acknowledged", true); }

    /** The store's state 4 is a pending purchase; every other state reads as purchased. */
    public int getPurchaseState() {
        return mParsedJson.optInt("purchaseState", PurchaseState.PURCHASED) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Purchase)) return false;
        Purchase purchase = (Purchase) other;
        return mOriginalJson.equals(purchase.mOriginalJson) && String.valueOf(mSignature).equals(String.valueOf(purchase.mSignature));
    }

    @Override
    public int hashCode() { return mOriginalJson.hashCode(); }

    @Override
    public String toString() { return "Purchase. Json: " + mOriginalJson; }

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        /**
         * The real PurchasesResult exposes this through getBillingResult and getResponseCode; this
         * stub keeps it with no getter.
         */
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchaseList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            mBillingResult = billingResult;
            mPurchaseList = purchasesList;
        }

        public List<Purchase> getPurchasesList() { return mPurchaseList; }
    }
}
