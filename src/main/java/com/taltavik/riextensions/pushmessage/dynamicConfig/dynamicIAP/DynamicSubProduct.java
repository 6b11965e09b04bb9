/*
 * Builds the subscription offer. After the base setup it marks itself as a non-consumable
 * subscription and turns each object of the "subscriptions" array into a SubData keyed by its sku,
 * skipping a missing array and any non-object entries.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The subscription offer (the "sub_pack" config): one card per subscription sku.
 */
public class DynamicSubProduct extends DynamicIAPProduct {
    /**
     * Static, so every offer built overwrites it: it holds the "enable" value of the last one
     * constructed, and true when that key is absent.
     */
    public static boolean enabled;
    public DictionaryKeyValue subscriptions;

    public DynamicSubProduct(JSONObject config, String productId) {
        super(config, productId);
        displayType = DisplayType.SUBSCRIPTION;
        consumable = false;
        enabled = config.optBoolean("enable", true);
        subscriptions = new DictionaryKeyValue();
        JSONArray subs = config.optJSONArray("subscriptions");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            JSONObject sub = subs.optJSONObject(i);
            if (sub != null) {
                SubData data = new SubData(sub);
                subscriptions.put(data.sku, data);
            }
        }
    }

    @Override
    public DictionaryKeyValue getDuration(String sku) {
        SubData data = (SubData) subscriptions.get(sku);
        return data != null ? data.unlockedItems : new DictionaryKeyValue();
    }
}
