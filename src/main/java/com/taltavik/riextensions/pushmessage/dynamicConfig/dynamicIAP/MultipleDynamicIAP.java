/*
 * After the base setup, turns each object of the config's "products" array into a
 * DynamicComboProduct and stores it in the inherited comboProducts map under its own productId; a
 * missing array and non-object entries are skipped.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "iap_multiple_product" offer: several products in one pop-up, kept as its combo products.
 */
public class MultipleDynamicIAP extends DynamicIAPProduct {

    public MultipleDynamicIAP(JSONObject config, String productId) {
        super(config, productId);
        JSONArray items = config.optJSONArray("products");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                DynamicComboProduct combo = new DynamicComboProduct(item);
                comboProducts.put(combo.productId, combo);
            }
        }
    }
}
