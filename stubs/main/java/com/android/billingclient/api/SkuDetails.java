// Stand-in for Play Billing 3's SkuDetails: an item's details, read from the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This stub lacks the library's subscription getters, such as getSubscriptionPeriod and
 * getFreeTrialPeriod.
 */
public class SkuDetails {
    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() { return mParsedJson.optString("productId"); }

    public String getType() { return mParsedJson.optString("type"); }

    public String getPrice() { return mParsedJson.optString("price"); }

    public long getPriceAmountMicros() { return mParsedJson.optLong("price_amount_micros"); }

    public String getPriceCurrencyCode() { return mParsedJson.optString("price_currency_code"); }

    public String getTitle() { return mParsedJson.optString("title"); }

    public String getDescription() { return mParsedJson.optString("description"); }

    @Override
    public boolean equals(Object other) {
        return other instanceof SkuDetails && mOriginalJson.equals(((SkuDetails) other).mOriginalJson);
    }

    @Override
    public int hashCode() { return mOriginalJson.hashCode(); }
}
