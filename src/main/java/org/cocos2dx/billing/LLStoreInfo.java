package org.cocos2dx.billing;

import java.util.List;

/**
 * The store's items and the store key that purchases are checked against.
 */
public class LLStoreInfo {
    private final String mStoreKey;
    private final List<LLStoreItem> mStoreItems;

    public LLStoreInfo(String aStoreKey, List<LLStoreItem> aStoreItems) {
        mStoreKey = aStoreKey;
        mStoreItems = aStoreItems;
    }

    public List<LLStoreItem> getStoreItems() {
        return mStoreItems;
    }

    public String getStoreKey() {
        return mStoreKey;
    }
}
