// Stand-in for Play Billing 3's AcknowledgePurchaseParams: the token of the purchase to acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private String mPurchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) { mParams.mPurchaseToken = purchaseToken; return this; }

        public AcknowledgePurchaseParams build() { return mParams; }
    }
}
