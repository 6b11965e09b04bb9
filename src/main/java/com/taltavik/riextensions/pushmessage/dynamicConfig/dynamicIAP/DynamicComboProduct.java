/*
 * Parses one combo entry from JSON and reads its bought flag from the extension prefs, under the
 * key that DynamicIAPProduct.processPurchase writes for combo items.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

/**
 * One item of a combo offer ("combo_products"), drawn at its own bone of the offer's panel.
 */
public class DynamicComboProduct {
    public String productId;
    public String boneName;
    public DynamicIAPProduct.ActionType actionType;
    public float textScale;
    public String price;
    public String currency;
    public boolean purchased;
    public DictionaryKeyValue rewards;

    public DynamicComboProduct(JSONObject json) {
        productId = json.optString("iap_product_id");
        // With no "bone" the item is drawn at a bone named after its product id, which
        // getComboProductId then maps back.
        boneName = json.optString("bone", productId);
        // Any action other than "shop" (case ignored) becomes PURCHASE.
        actionType = "shop".equalsIgnoreCase(json.optString("action", "purchase"))
                ? DynamicIAPProduct.ActionType.SHOP : DynamicIAPProduct.ActionType.PURCHASE;
        textScale = (float) json.optDouble("text_scale", 1);
        price = json.optString("price", "");
        currency = json.optString("currency", " ");
        rewards = DynamicIAPProduct.stringMap(json.optJSONObject("rewards"));
        // processPurchase also sets this field when the item is bought.
        purchased = "true".equals(Utility.getExtensionString("Dynamic_" + productId, "false"));
    }

    public boolean isPurchased() {
        return purchased;
    }
}
