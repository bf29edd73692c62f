// Stand-in for Play Billing 3's BillingFlowParams: the item a purchase flow is launched for.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private SkuDetails mSkuDetails;

    public String getSku() { return mSkuDetails.getSku(); }

    /** No subscription update is ever set up here, so there is no old SKU. */
    public String getOldSku() { return null; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) { mParams.mSkuDetails = skuDetails; return this; }

        public BillingFlowParams build() { return mParams; }
    }
}
