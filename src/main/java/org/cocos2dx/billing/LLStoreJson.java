/*
 * Turns the store's JSON asset into an LLStoreInfo for the billing code and LLStoreHelp. The whole
 * read sits in one try block, so any failure ends it and keeps the key and the items gathered
 * before that point.
 */
package org.cocos2dx.billing;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the store's items from the asset {"android":{"iap":{"key":…,"items":{"<name>":{"id":…,
 * "type":…},…}}}}. A missing or unreadable asset gives a store without key and items.
 */
public class LLStoreJson {
    public static LLStoreInfo loadFile(Context aContext, String aAssetName) {
        List<LLStoreItem> items = new ArrayList<LLStoreItem>();
        String key = "";
        // try-with-resources closes the asset stream whether the read succeeds or throws.
        try (InputStream input = aContext.getAssets().open(aAssetName)) {
            JSONObject iap = new JSONObject(new String(input.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("android").getJSONObject("iap");
            // optString lets the key be absent, while the getJSONObject and getString calls throw
            // and end the read.
            key = iap.optString("key");
            JSONObject jsonItems = iap.getJSONObject("items");
            // The item names are used only to walk the entries and are not kept.
            for (Iterator<String> names = jsonItems.keys(); names.hasNext(); ) {
                JSONObject item = jsonItems.getJSONObject(names.next());
                // An item without id or type throws, so it and every later item are dropped while
                // earlier ones stay in the list.
                items.add(new LLStoreItem(item.getString("id"), item.getString("type")));
            }
        } catch (Exception e) {
        }
        return new LLStoreInfo(key, items);
    }
}
