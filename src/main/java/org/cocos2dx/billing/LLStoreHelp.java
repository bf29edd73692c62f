package org.cocos2dx.billing;

/**
 * The store's calls into C++, and the records they carry: a record's fields in call order, separated
 * by FIELD_SEP, and the record ending with RECORD_SEP, so that records can be concatenated and C++
 * splits them again.
 */
public class LLStoreHelp {
    private static final String FIELD_SEP  = "<|>";
    private static final String RECORD_SEP = "<||>";

    public static native void cppStoreJsonList(String aItems);
    public static native void cppStoreListResponse(String aDetails);
    public static native void cppPurchasedSku(String aPurchases);
    public static native void cppBillingAsyncProcessDidEnd();

    private static String record(String... aFields) {
        return String.join(FIELD_SEP, aFields) + RECORD_SEP;
    }

    // one record per store item: id, type
    public static String stringFromJsonBasicInfo(LLStoreInfo aInfo) {
        String text = "";
        for (LLStoreItem item : aInfo.getStoreItems()) {
            text = text + record(item.getItemId(), item.getItemType());
        }
        return text;
    }

    public static String stringWithDetails(String aSku, String aTitle, String aPrice, String aDescription, String aType, String aPriceMicros, String aCurrencyCode) {
        return record(aSku, aTitle, aPrice, aDescription, aType, aPriceMicros, aCurrencyCode);
    }

    public static String stringWithPurchase(String aSku, String aOrderId, String aStatus, String aAutoRenewing, String aPurchaseTime) {
        return record(aSku, aOrderId, aStatus, aAutoRenewing, aPurchaseTime);
    }
}
