/*
 * Builds the diamond shop catalog from a JSON array, then refreshes each pack's displayed price
 * from the store in the background. loadPacks keys each ProductData by its 1-based position and
 * collects the store ids. A new thread passes those ids to IAP and, for every returned product,
 * overwrites price with currency symbol plus store price on each pack with the same id. Until that
 * thread finishes, price holds the text from the JSON.
 */
package com.taltavik.riextensions.energy;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class DiamondPackManager {
    public static DictionaryKeyValue products = new DictionaryKeyValue();

    public static class ProductData {
        public String title;
        public String iapId;
        public String price;
        public int gems;
        public boolean setSelector;

        /**
         * getString and getInt throw when a key is missing; only setSelector falls back to false.
         */
        public ProductData(JsonValue jvData) {
            this.title = jvData.getString("title");
            this.iapId = jvData.getString("iapID");
            this.price = jvData.getString("price");
            this.gems = jvData.getInt("gems");
            this.setSelector = jvData.getBoolean("setSelector", false);
        }
    }

    public static void loadPacks(JsonValue jvGemShop) {
        if (jvGemShop == null) {
            return;
        }

        ArrayList productIds = new ArrayList();

        for (int i = 0; i < jvGemShop.size; i++) {
            // Keys start at 1, so a three-entry array yields keys 1, 2 and 3.
            int id = i + 1;
            products.put(id, new ProductData(jvGemShop.get(i)));
            ProductData product = (ProductData) products.get(id);
            productIds.add(product.iapId);
        }

        String[] ids = new String[productIds.size()];
        for (int i = 0; i < productIds.size(); i++) {
            ids[i] = (String) productIds.get(i);
        }
        Thread getData = new Thread(new Runnable() {
            @Override
            public void run() {
                IAPProduct[] data = IAP.getProductInfo(ids);
                if (data != null) {
                    //got data. now match each with the appropriate ProductData
                    for (int i = 0; i < data.length; i++) {
                        // A null slot in the store result is skipped, and that pack keeps its JSON
                        // price.
                        if (data[i] == null) continue;
                        Object[] packs = products.values();
                        for (int j = 0; j < packs.length; j++) {
                            ProductData product = (ProductData) packs[j];
                            // Each pack with a matching id is updated, so packs sharing an iapID
                            // all get the same price.
                            if (product.iapId.equals(data[i].productId)) {
                                // For example, symbol "$" and price "0.99" give "$0.99".
                                product.price = (data[i].currencySymbol + data[i].price);
                            }
                        }
                    }
                }

            }
        });
        getData.start();

    }

}
