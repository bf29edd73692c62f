// Stand-in for Play Billing 3's BillingResult: a response code and a debug message.
package com.android.billingclient.api;

public final class BillingResult {
    private final int mResponseCode;
    private final String mDebugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() { return mResponseCode; }

    public String getDebugMessage() { return mDebugMessage; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private int mResponseCode;

        public Builder setResponseCode(int responseCode) { mResponseCode = responseCode; return this; }

        /**
         * Unlike the library's Builder, this one has no setDebugMessage, so the message is always
         * empty.
         */
        public BillingResult build() { return new BillingResult(mResponseCode, ""); }
    }
}
