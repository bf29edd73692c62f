/*
 * Tests the app's store path under Robolectric: fetching item details, restore, the purchase flow,
 * rating, the store JSON, the records sent to C++, and purchase signature checks. Most tests
 * install the Play Store package and launch the activity. They then clear the recorded calls, call
 * a LLSystemHelp entry point, run AppStart.settle() so main-thread and background work finishes,
 * and compare the recorded cpp… calls in order. The signing tests share one RSA key pair. Its
 * Base64 public key serves as the store key, and sign() makes the signatures
 * Security.verifyPurchase must accept.
 */
package org.cocos2dx.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.cocos2dx.AppCase;
import org.cocos2dx.billing.LLStoreHelp;
import org.cocos2dx.billing.LLStoreInfo;
import org.cocos2dx.billing.LLStoreJson;
import org.cocos2dx.googlebilling.GoogleBilling;
import org.cocos2dx.googlebilling.Security;
import org.cocos2dx.host.AppStart;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.Test;

public class StoreTest extends AppCase {
    private static final String FULL = "com.talralio.tracingjapan.fullversion";
    /** Made once, by the first test that signs, and shared by the others. */
    private static KeyPair keys;

    /**
     * The key pair is static so it outlives JUnit's new instance for each test; the first caller
     * generates it.
     */
    private static KeyPair keys() throws Exception {
        if (keys == null) keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        return keys;
    }

    private static String publicKey() throws Exception {
        // getEncoded gives the X.509 form of the RSA public key, which is then Base64 encoded on
        // one line with no breaks.
        return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
    }

    private String sign(String data) throws Exception {
        // The test at 121 accepts these signatures, so SHA1withRSA matches what
        // Security.verifyPurchase checks.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys().getPrivate());
        // getBytes uses the default charset; the test JSON is plain ASCII, so the bytes are the
        // same under any common charset.
        signer.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /**
     * Leaves the app with store details already fetched, then clears the calls so a test sees only
     * what its own step sends to C++.
     */
    private void connect() throws Exception {
        AppStart.installPlayStore();
        launch();
        LLSystemHelp.updateStoreInfo(activity);
        AppStart.settle();
        calls.clear();
    }

    @Test
    public void storeItemDetailsReachCppAndTheEndNoticeFollowsBothPurchaseAnswers() throws Exception {
        AppStart.installPlayStore();
        launch();
        // Clearing drops the notices sent during launch, so only the store update's calls are
        // compared.
        calls.clear();
        assertTrue(LLSystemHelp.updateStoreInfo(activity));
        AppStart.settle();
        // The end notice is recorded before the two details records, and the inapp item comes
        // before the subs item; each record joins its fields with <|> and ends with <||>.
        assertEquals(Arrays.asList("cppBillingAsyncProcessDidEnd()",
                "cppStoreListResponse(" + FULL + "<|>" + FULL + "<|>$0.00<|><|>inapp<|>0<|>USD<||>)",
                "cppStoreListResponse(com.talralio.tracingjapan.monthly<|>com.talralio.tracingjapan.monthly<|>$0.00<|><|>subs<|>0<|>USD<||>)"), calls);
    }

    @Test
    public void withoutThePlayStoreTheStoreSendsNothing() throws Exception {
        launch();
        calls.clear();
        // The call still returns true without the Play Store, but nothing reaches C++.
        assertTrue(LLSystemHelp.sendInfoFromStore(activity));
        AppStart.settle();
        assertEquals(Arrays.asList(), calls);
    }

    @Test
    public void restoreQueriesTheOwnedPurchases() throws Exception {
        connect();
        assertTrue(LLSystemHelp.getRestoreAction(activity));
        // With no owned purchases, restore sends only the end notice and no cppPurchasedSku
        // record.
        assertEquals(Arrays.asList("cppBillingAsyncProcessDidEnd()"), calls);
    }

    @Test
    public void aPurchaseFlowStartsOnlyForAnItemWhoseDetailsArrived() throws Exception {
        AppStart.installPlayStore();
        launch();
        // Before any details have arrived, purchase prints nothing, so no flow starts; once they
        // arrive, the flow runs and comes back cancelled by the user.
        assertEquals("", printed(() -> LLSystemHelp.purchase(activity, FULL)));
        LLSystemHelp.updateStoreInfo(activity);
        AppStart.settle();
        assertEquals("billing <- purchase flow for " + FULL + ": cancelled by the user\n", printed(() -> LLSystemHelp.purchase(activity, FULL)));
    }

    @Test
    public void rateEndsWellWithThePlayStoreAndFailsWithout() throws Exception {
        launch();
        calls.clear();
        // The first call returns true yet reports failure because the Play Store is absent; after
        // installing it, the same call reports success, and both results are kept in that order.
        assertTrue(LLSystemHelp.doNativeRateApp(activity));
        AppStart.settle();
        AppStart.installPlayStore();
        LLSystemHelp.doNativeRateApp(activity);
        AppStart.settle();
        assertEquals(Arrays.asList("cppCommunicate(RATE_DID_END_FAILED)", "cppCommunicate(RATE_DID_END_SUCCESS)"), calls);
    }

    @Test
    public void theStoreJsonAndTheRecordsForCpp() throws Exception {
        launch();
        // The bundled config has an empty store key, and a missing file gives an empty item list
        // instead of an exception.
        assertEquals("", LLStoreJson.loadFile(activity, "sdkbox_config.json").getStoreKey());
        assertTrue(LLStoreJson.loadFile(activity, "missing.json").getStoreItems().isEmpty());
        // Seven detail fields or five purchase fields are joined by <|>, and each record ends with
        // <||>.
        assertEquals("s<|>t<|>$1<|>d<|>inapp<|>1000000<|>USD<||>", LLStoreHelp.stringWithDetails("s", "t", "$1", "d", "inapp", "1000000", "USD"));
        assertEquals("s<|>GPA.1<|>OK<|>true<|>7<||>", LLStoreHelp.stringWithPurchase("s", "GPA.1", "OK", "true", "7"));
    }

    @Test
    public void onlyAValidSignatureUnderTheStoreKeyPasses() throws Exception {
        String key = publicKey();
        String data = "{\"orderId\":\"GPA.1\"}";
        assertTrue(Security.verifyPurchase(key, data, sign(data)));
        // Changing one character of the signed data makes the check fail.
        assertFalse(Security.verifyPurchase(key, data.replace('1', '2'), sign(data)));
        // An empty key string, or one that does not parse as a public key, returns false rather
        // than throwing.
        assertFalse(Security.verifyPurchase("", data, sign(data)));
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", data, sign(data)));
    }

    @Test
    public void aPurchaseThatFailsTheCheckIsNeitherAcknowledgedNorReported() throws Exception {
        launch();
        List<Integer> acknowledged = new ArrayList<Integer>();
        // The anonymous subclass records each acknowledgement's response code, so the test can
        // count how many purchases were acknowledged.
        GoogleBilling billing = new GoogleBilling(activity, new LLStoreInfo(publicKey(), new ArrayList<>())) {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                acknowledged.add(result.getResponseCode());
            }
        };
        String good = "{\"orderId\":\"GPA.1\",\"productId\":\"full\",\"purchaseTime\":5,\"purchaseToken\":\"t1\",\"acknowledged\":false}";
        // The forged purchase has a different order id but carries the good purchase's signature,
        // so its check must fail.
        String forged = good.replace("GPA.1", "GPA.2");
        calls.clear();
        billing.onPurchasesUpdated(BillingResult.newBuilder().build(), Arrays.asList(new Purchase(good, sign(good)), new Purchase(forged, sign(good))));
        AppStart.settle();
        // Only the verified purchase is reported: product, order id, OK, acknowledged false, and
        // purchase time 5. The end notice follows.
        assertEquals(Arrays.asList("cppPurchasedSku(full<|>GPA.1<|>OK<|>false<|>5<||>)", "cppBillingAsyncProcessDidEnd()"), calls);
        // Exactly one acknowledgement is made, for the verified purchase; the forged one gets
        // none.
        assertEquals(1, acknowledged.size());
    }
}
