/*
 * Wraps the Play Billing client for the activity. The constructor sorts store items into "inapp"
 * and "subs" SKU lists and builds a client; initStore connects, and a successful setup runs
 * doBasicQueries, which asks for SKU details (answered in onSkuDetailsResponse, cached and sent to
 * native code as text) and reads owned purchases. Purchases from those queries and from purchase
 * updates go through processPurchases, which checks signatures, acknowledges unacknowledged
 * purchases, sends one text line per purchase to native code and counts answers, so native code
 * learns when the expected one or two answers have arrived. Lost connections retry with a growing
 * delay and stop after a few attempts.
 */
package org.cocos2dx.googlebilling;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.billing.LLStoreHelp;
import org.cocos2dx.billing.LLStoreInfo;
import org.cocos2dx.billing.LLStoreItem;
import org.cocos2dx.cpp.LLAppActivity;

public class GoogleBilling implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, AcknowledgePurchaseResponseListener {
    private static final String TAG = "cocos2dj::GoogleBilling";
    private static final boolean debugClass = false;

    /**
     * Incremented by each startConnection in initStore; sets the back-off delay and the retry cap
     * in onBillingServiceDisconnected.
     */
    private int mConnectionAttempts = 0;
    private final LLAppActivity mActivity;
    private LLStoreInfo mStoreInfo;
    private BillingClient mBillingClient = null;

	/**
	 * Keys are "inapp" and "subs", the same strings as BillingClient.SkuType.INAPP and SUBS, so
	 * getSkus can be called with those constants.
	 */
	private HashMap<String, List<String>> SKUS;
    /**
     * Filled from SKU detail answers; getBillingFlowParamsForSku can only find SKUs whose details
     * are already here.
     */
    private List<SkuDetails> mAllSkuDetails = new ArrayList<SkuDetails>();
	public GoogleBilling(LLAppActivity activity, LLStoreInfo storeinfo) {
		mActivity = activity;
		mStoreInfo = storeinfo;

        SKUS = new HashMap<String, List<String>>();

        List<LLStoreItem> storeInfos = mStoreInfo.getStoreItems();
        List<String> inapp = new ArrayList<String>();
        List<String> subs = new ArrayList<String>();
        for (LLStoreItem sinfo : storeInfos) {
            // Only the exact type "non_consumable" goes into the inapp list; any other type, for
            // example "consumable", goes into subs.
            if (sinfo.getItemType().equals("non_consumable")) {
                inapp.add(sinfo.getItemId());
            }
            else {
                subs.add(sinfo.getItemId());
            }
        }
        SKUS.put("inapp", inapp);
        SKUS.put("subs", subs);

        // The client is built but not connected; a later initStore call starts the connection.
        rebuildBillingClient();
    }

    private class LLBackOffOperation extends AsyncTask<String, Integer, String> {
        private static final boolean debugClass = false;

        @Override
        protected String doInBackground(String... strings) {
            // Reads the attempt counter when the task runs, not when it was created.
            asyncTimer(mConnectionAttempts);
            return "";
        }

        public void asyncTimer(int attempts) {
            // Delay grows by 2 seconds per attempt: after the third attempt the retry waits 6
            // seconds.
            int delay = attempts * 2; // seconds
            try {
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(5);
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, " - tick: delay: "+delay);
                        // Runs on an executor thread: a cleared client is rebuilt first, then
                        // initStore starts a new connection attempt.
                        if (mBillingClient == null)
                            rebuildBillingClient();
                        initStore();
                    }
                }, delay, TimeUnit.SECONDS);
            } catch (Exception e) {}
        }
    }

    /**
     * Ends a ready client's connection before replacing it; the new client reports purchase
     * updates to this object's onPurchasesUpdated.
     */
    private void rebuildBillingClient() {
        if (mActivity==null) return;
        if (mBillingClient!=null) {
            if (mBillingClient.isReady()) {
                mBillingClient.endConnection();
            }
            mBillingClient = null;
        }

        mBillingClient = BillingClient.newBuilder(mActivity)
            .setListener(this)
            .enablePendingPurchases()
            .build();
    }

    public void initStore() {
        // A rebuilt client is not connected yet, so a further initStore call is needed before any
        // query runs.
        if (mBillingClient==null) {
            rebuildBillingClient();
            return;
        }
        // Only one connection attempt in flight at a time
        if (mIsAttempting) return;

        // A ready client skips the connection step and queries straight away; otherwise the
        // attempt is counted and the in-flight flag set until a listener callback clears it.
        if (!mBillingClient.isReady()) {
            mConnectionAttempts = mConnectionAttempts + 1;
            mBillingClient.startConnection(this);
            mIsAttempting = true;
        }
        else {
            doBasicQueries();
        }
	}

    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // Only a ready client is ended and cleared; a client that never connected stays assigned.
        if (mBillingClient!=null) {
            if (mBillingClient.isReady()) {
                Log.d(TAG, "BillingClient can only be used once -- closing connection");
                mBillingClient.endConnection();
                mBillingClient = null;
            }
        }
    }


    /*
     * BillingClientStateListener
     */
    private boolean mIsAttempting = false;
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Cleared first so the initStore call below, or a later one, can start a new attempt.
        mIsAttempting = false;
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            doBasicQueries();
        } else if (responseCode == BillingResponseCode.SERVICE_DISCONNECTED) {
            if (mBillingClient == null) {
                rebuildBillingClient();
            }
            initStore();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        mIsAttempting = false;

        // Example: after the first attempt the retry waits 2 seconds, after the fourth 8 seconds;
        // once the counter reaches 5 no more retries are scheduled.
        if (mConnectionAttempts > 4) {
            return;
        }
        try {
            // The back-off task is started from the main looper, the thread AsyncTask expects for
            // execute.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    new LLBackOffOperation().execute("");
                }
            };
            mainHandler.post(myRunnable);
        } catch (Exception e) {}
    }

    /**
     * Both queries need an existing client; with none, a client is rebuilt and no query runs in
     * this call.
     */
    private void doBasicQueries() {
        if (mBillingClient == null) {
           rebuildBillingClient();
           return;
        }
        querySkuDetails();
        queryPurchases();
    }

    public List<String> getSkus(String sType) {
        // Returns null for any key other than "inapp" and "subs".
        return SKUS.get(sType);
    }

    /*
     * SkuDetailsResponseListener
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        try {
            int responseCode = billingResult.getResponseCode();
            // The inapp and subs queries answer here separately, so each batch is sent to native
            // code on its own.
            if ( (responseCode == BillingResponseCode.OK) && (null != list) ) {
    
                String allskustext = "";
                for (SkuDetails skuDetails : list) {
                    allskustext = allskustext+ LLStoreHelp.stringWithDetails(skuDetails.getSku(),
                                                                        skuDetails.getTitle(),
                                                                        skuDetails.getPrice(),
                                                                        skuDetails.getDescription(),
                                                                        skuDetails.getType(),
                                                                        skuDetails.getPriceAmountMicros()+"",
                                                                        skuDetails.getPriceCurrencyCode());
                    // Details already held, as judged by SkuDetails equality, are not added twice.
                    if (!mAllSkuDetails.contains(skuDetails))
                        mAllSkuDetails.add(skuDetails);
                }
                if (!allskustext.equals("")) {
                    LLStoreHelp.cppStoreListResponse(allskustext);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts processPurchases calls since the last queryPurchases; notifyEndOfAnswers compares it
     * with 1 or 2.
     */
    private int mPurchaseAnswers = 0;
    public void queryPurchases() {
        mPurchaseAnswers = 0;
        try {
            if (mBillingClient == null) {
                rebuildBillingClient();
                return;
            }

            mBillingClient.isReady();
            // A missing result or list is passed on as null, which still increments the answer
            // count in processPurchases.
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult == null)
                processPurchases(null);
            else {
                if (purchasesResult.getPurchasesList() == null)
                    processPurchases(null);
                else
                    processPurchases(purchasesResult.getPurchasesList());
            }

            if (areSubscriptionsSupported()) {
                Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (subscriptionResult == null)
                    processPurchases(null);
                else {
                    if (subscriptionResult.getPurchasesList() == null)
                        processPurchases(null);
                    else
                        processPurchases(subscriptionResult.getPurchasesList());
                }
            }
        } catch (Exception e) {
        }
    }

    /*
     * PurchasesUpdatedListener
     * */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage");

        // Only OK answers are processed; other codes, such as a cancelled purchase, send nothing
        // to native code.
        if (responseCode == BillingResponseCode.OK) {
            if (purchases == null) {
                Log.d(TAG, "onPurchasesUpdated: null purchase list");
                processPurchases(null);
            } else {
                processPurchases(purchases);
            }
        }
    }

    private void processPurchases(List<Purchase> newPurchases) {
        // Counted before any check, so unchanged or failing lists still count, and purchase
        // updates count alongside query answers.
        mPurchaseAnswers++;
        try {
            if (isUnchangedPurchaseList(newPurchases)) {
                // if there are no changes to the purchases,
                // there's no need to process them again, but the answer still counts.
                notifyEndOfAnswers();
                return;
            }

            // The whole list is remembered before filtering, so purchases with bad signatures take
            // part in the next comparison.
            mPreviousPurchasesList = newPurchases;

            String allLinesString = "";
            for (Purchase p: newPurchases) {
                // Signatures are checked against the store key from the store info; a failing
                // purchase is left out of the native text and is not acknowledged.
                if (!verifyValidSignature(p.getOriginalJson(), p.getSignature())) {
                    // Invalid
                    Log.d(TAG, "- got a bad purchase: "+p+"; signature is bad. skipping...");
                    continue;
                }

                // Only purchased, unacknowledged purchases are acknowledged; every purchase that
                // passed the signature check still gets a line below, whatever its state.
                if ((p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) && (!p.isAcknowledged())) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(p.getPurchaseToken())
                            .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                }

                // Each line carries status "OK", plus the auto-renew flag and purchase time
                // written as decimal text.
                String temptext = LLStoreHelp.stringWithPurchase(p.getSku(), p.getOrderId(), "OK", ""+p.isAutoRenewing(), ""+p.getPurchaseTime());
                allLinesString = allLinesString + temptext;
            }

            if (!allLinesString.equals("")) {
                LLStoreHelp.cppPurchasedSku(allLinesString);
            }
            notifyEndOfAnswers();
        } catch (Exception e) {
        }
    }

    private void notifyEndOfAnswers() {
        // && binds tighter than ||, so this fires only on an exact count: with subscriptions
        // supported, the inapp answer makes 1 and does nothing, and the subs answer makes 2 and
        // signals the end.
        if (mPurchaseAnswers==2 && areSubscriptionsSupported() ||
            mPurchaseAnswers==1 && !areSubscriptionsSupported()) {
            LLStoreHelp.cppBillingAsyncProcessDidEnd();
        }
    }

    private void logAcknowledgementStatus(List<Purchase> newPurchases) {
        if (newPurchases == null) return;
        for (Purchase purchase : newPurchases) {
            purchase.isAcknowledged();
        }
    }

    List<Purchase> mPreviousPurchasesList = new ArrayList<Purchase>();

    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        // A null list on either side is never treated as unchanged, so it is always processed.
        if (purchasesList == null) return false;
        if (mPreviousPurchasesList == null) return false;
        try {
            // List equality compares the Purchase objects pairwise and in order.
            if (mPreviousPurchasesList.equals(purchasesList)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Both detail requests are asynchronous and answered in onSkuDetailsResponse; subscription
     * details are asked for only when the feature is supported.
     */
    public void querySkuDetails() {
        try {
            // In-app products
            List<String> skuList = getSkus(BillingClient.SkuType.INAPP);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(skuList);

            mBillingClient.querySkuDetailsAsync(params.build(), this);

            // Subscriptions
            if(areSubscriptionsSupported()) {
                List<String> subList = getSkus(BillingClient.SkuType.SUBS);
                SkuDetailsParams.Builder listsubs = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.SUBS)
                    .setSkusList(subList);

                mBillingClient.querySkuDetailsAsync(listsubs.build(), this);
            }
        } catch (Exception e) {
        }
    }

    public BillingFlowParams getBillingFlowParamsForSku(String sku) {
        // Returns null when the SKU's details have not arrived yet.
        for (SkuDetails skudet : mAllSkuDetails)
            if (sku.equals(skudet.getSku())) {
                return BillingFlowParams.newBuilder()
                    .setSkuDetails(skudet)
                    .build();
            }
        return null;
    }

    /**
     * Returns the library's response code, or -1 when the client is not ready (a reconnect is also
     * started) or an exception occurs.
     */
    public int launchBillingFlow(Activity act, BillingFlowParams billingFlowParams) {
        try {
            String sku = billingFlowParams.getSku();
            String oldSku = billingFlowParams.getOldSku();
            if (!mBillingClient.isReady()) {
                Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
                initStore();
                return -1;
            }
            BillingResult billingResult = mBillingClient.launchBillingFlow(act, billingFlowParams);
            return billingResult.getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        // Delegates to Security.verifyPurchase with the store key from the store info.
        return Security.verifyPurchase(mStoreInfo.getStoreKey(), signedData, signature);
    }

    public boolean areSubscriptionsSupported() {
        // Asks the client on every call rather than caching the answer, so the result follows the
        // current client.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        boolean succeeded = false;
        switch (responseCode) {
            case BillingResponseCode.OK:
                succeeded = true;
                break;
            default:
                break;
        }
        return succeeded;
    }

    private String getReadableError(int responseCode) {
        // Maps each listed response code to its constant name; any other code gives "UNDEFINED
        // ERROR!".
        switch (responseCode) {
            case BillingResponseCode.ERROR: return "ERROR";
            case BillingResponseCode.FEATURE_NOT_SUPPORTED: return "FEATURE_NOT_SUPPORTED";
            case BillingResponseCode.ITEM_ALREADY_OWNED: return "ITEM_ALREADY_OWNED";
            case BillingResponseCode.ITEM_NOT_OWNED: return "ITEM_NOT_OWNED";
            case BillingResponseCode.ITEM_UNAVAILABLE: return "ITEM_UNAVAILABLE";
            case BillingResponseCode.OK: return "OK";
            case BillingResponseCode.SERVICE_DISCONNECTED: return "SERVICE_DISCONNECTED";
            case BillingResponseCode.SERVICE_TIMEOUT: return "SERVICE_TIMEOUT";
            case BillingResponseCode.SERVICE_UNAVAILABLE: return "SERVICE_UNAVAILABLE";
            case BillingResponseCode.USER_CANCELED: return "USER_CANCELED";
            case BillingResponseCode.DEVELOPER_ERROR: return "DEVELOPER_ERROR";
            case BillingResponseCode.BILLING_UNAVAILABLE: return "BILLING_UNAVAILABLE";
            default: return "UNDEFINED ERROR!";
        }
    }

}
