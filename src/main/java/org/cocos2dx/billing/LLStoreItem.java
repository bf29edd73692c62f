package org.cocos2dx.billing;

/**
 * One item of the store: its store id and its type ("non_consumable", "consumable", ...).
 */
public class LLStoreItem {
    private final String mItemId;
    private final String mItemType;

    public LLStoreItem(String aItemId, String aItemType) {
        mItemId = aItemId;
        mItemType = aItemType;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemType() {
        return mItemType;
    }
}
