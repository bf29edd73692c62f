// Stand-in for Play Billing 3's BillingClient (Play Billing is a Google service, not rebuilt here).
// It connects where the Play Store app (com.android.vending) is installed, else answers
// BILLING_UNAVAILABLE; it answers each requested SKU with details of the requested type, owns no
// purchases, ends every purchase flow as cancelled by the user (and prints `billing <- …`),
// acknowledges with OK and supports subscriptions. Like the real client it answers its listeners
// later, on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final String PLAY_STORE = "com.android.vending";

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mReady = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) { mContext = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { mListener = listener; return this; }

        /**
         * Does nothing, and build never requires it or a listener, whereas the real Builder throws
         * on build when either is missing.
         */
        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(mContext, mListener); }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public boolean isReady() { return mReady; }

    public void startConnection(final BillingClientStateListener listener) {
        boolean hasStore;
        try {
            mContext.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            hasStore = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasStore = false;
        }
        mReady = hasStore;
        final int code = hasStore ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE;
        // The listener's onBillingServiceDisconnected is never called here, since there is no
        // service connection to drop.
        mMainHandler.post(() -> listener.onBillingSetupFinished(result(code)));
    }

    public void endConnection() { mReady = false; }

    public BillingResult isFeatureSupported(String feature) {
        if (!mReady) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        // Only the subscriptions feature reports OK; the real client also recognises other feature
        // strings.
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!mReady) {
            mMainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance(mContext.getResources().getConfiguration().getLocales().get(0));
            for (String sku : params.getSkusList()) {
                // Every requested SKU is answered, priced at zero in the currency of the device
                // locale, where the real store answers only the items it knows.
                details.add(new SkuDetails(new JSONObject()
                    .put("productId", sku).put("type", params.getSkuType()).put("title", sku).put("description", "")
                    .put("price", format.format(0)).put("price_amount_micros", 0)
                    .put("price_currency_code", format.getCurrency().getCurrencyCode()).toString()));
            }
        } catch (JSONException e) {
            mMainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.ERROR), null));
            return;
        }
        mMainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /** Nothing is ever bought here, so a connected client owns no purchases. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<Purchase>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        System.out.println("billing <- purchase flow for " + params.getSku() + ": cancelled by the user");
        mMainHandler.post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        // The purchase token is ignored, so any token is acknowledged with OK while connected.
        final int code = mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }
}
