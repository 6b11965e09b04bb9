/*
 * Builds and evaluates dynamic in-app purchase and subscription offers from JSON configs, and
 * prepares their Spine animation assets. initialize resets the static state, stores both configs
 * and, when DynamicConfigManager.stopped is set, calls registerAsListener. That call reconciles
 * each config with its stored copy, loads the subscription product, then loadIapProducts creates
 * one product per config entry and has store prices fetched on a worker thread. Each product
 * passes through evaluateProduct, which gates it with shouldEvaluateProduct, records its spots in
 * extraParams and reports it to the listener; onSpotChanged later evaluates the products recorded
 * for a spot. Most state is static and is written both by callers and by the worker threads
 * started here.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.PriceUtils;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.BackgroundSpineAssets;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPalleteAssets;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicIAPManager extends DynamicConfigManager {
    /**
     * Created on demand by getInstance; initialize sets it to null first, so every initialize
     * builds a fresh instance with fresh per-instance state such as extraParams.
     */
    public static DynamicIAPManager instance;
    /**
     * Config currently in use; reconcileIapConfig may replace it with the stored copy, and
     * saveIapConfig writes it back under DYNAMIC_IAP_CONFIG_KEY.
     */
    public static JSONObject iapConfig;
    public static JSONObject subscriptionConfig;
    /**
     * Storage directory for "dynamiciap"; the background and pallete Spine files are written into
     * subfolders of it.
     */
    public static String rootDirectory;
    public static boolean spineReady;

    private static final String DYNAMIC_IAP_CONFIG_KEY = "iap_dynamic_config";
    /**
     * Read together with pendingRequestId by runPendingRequest: the server check runs only if this
     * list exists and the id is non-empty.
     */
    public static ArrayList pendingProducts;
    public static String pendingRequestId = "";

    /**
     * Background Spine entries whose config key is not an integer, kept by that key; entries with
     * an integer key go to backgroundSpineAssets instead.
     */
    public static DictionaryKeyValue pendingBackgroundSpineAssets;
    public static ArrayList backgroundSpineAssets;

    /**
     * Products already evaluated through onSpotChanged; each is evaluated at most once there until
     * clearCurrentEvaluatedProducts empties this list.
     */
    public static ArrayList currentEvaluatedProducts = new ArrayList();

    public DynamicShopPalleteAssets shopPalleteAssets;

    /**
     * Product id to DynamicIAPProduct, also holding the fixed keys "subscription" and
     * "multiple_OTO"; purchased products are removed from it.
     */
    public static DictionaryKeyValue products;
    /**
     * "default" maps to the base iap_product array, every other key to a variant array after
     * defaults are merged into it.
     */
    public static DictionaryKeyValue variantProducts;
    /**
     * Stays "not_set" unless the iap_campaign_id param names a variant found in variantProducts.
     */
    public static String currentCampaignId = "not_set";

    /**
     * Becomes true at the first launch-count decrement after initialize, so later products that
     * still have launches left pass the gate without spending one.
     */
    public static boolean launchCountDecremented;
    /**
     * Set when the pricing worker finishes its steps; in test mode it is set right after the test
     * worker is started, before that worker completes.
     */
    public static boolean productsEvaluated;

    /**
     * Routes pricing to evaluateTestProducts and evaluateTestProductList, which use fixed name
     * "TEST", price "0.99" and currency "$".
     */
    public static boolean isTestMode;
    /**
     * Reset by initialize; set when product evaluation throws, a Spine config is missing or
     * malformed, or an asset path, copy or download fails.
     */
    public static boolean hasError;

    /**
     * Empties the set of products already evaluated for a spot, so onSpotChanged will evaluate each
     * one again; a null list is replaced rather than left null.
     */
    public static void clearCurrentEvaluatedProducts() {
        if(currentEvaluatedProducts != null) {
            currentEvaluatedProducts.clear();
        } else {
            currentEvaluatedProducts = new ArrayList();
        }
    }


    /**
     * Gate for evaluateProduct: purchased products fail and scrolling products always pass; for
     * others, launch count and time limit decide, and a thrown exception makes the product pass.
     */
    public static boolean shouldEvaluateProduct(DynamicIAPProduct product) {
        try {
            if (product.state == DynamicIAPProduct.State.PURCHASED) {
                return false;
            }

            // Scrolling products can be shown over and over again
            if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                return true;
            } else {
                JSONObject productData = product.config;
                long timeLimit = product.timeLimit;
                int maximumLaunchCount = product.maximumLaunchCount;

                // Example: maximumLaunchCount 3 and timeLimit 120 pass; if no decrement happened
                // yet, the count becomes 2 in the product and its config, and IAP configs are
                // saved.
                if (maximumLaunchCount > 0 && timeLimit >= 0) {
                    if (!launchCountDecremented) {
                        launchCountDecremented = true;
                        maximumLaunchCount--;
                        product.maximumLaunchCount = maximumLaunchCount;
                        productData.put("maximum_launch_count", maximumLaunchCount);

                        if (product.type == DynamicIAPProduct.Type.IAP) {
                            saveIapConfig();
                        }
                    }

                    return true;
                } else if (timeLimit < 0 && product.lastChance) {
                    Utility.putExtensionString("Dynamic_" + product.productId + "_timeExpired", "true");
                    productData.put("last_chance", "false");

                    if (product.type == DynamicIAPProduct.Type.IAP) {
                        saveIapConfig();
                    }

                    return true;
                } else if (timeLimit < 0) {
                    Utility.putExtensionString("Dynamic_" + product.productId + "_timeExpired", "true");
                    return false;
                } else {
                    ExtensionGDX.getDensity();
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static DynamicIAPManager getInstance() {
        if (instance == null) {
            instance = new DynamicIAPManager();
        }

        return instance;
    }

    /**
     * Order matters: every static field is reset before the new instance is created, so nothing
     * from an earlier run survives, and listener registration happens only when
     * DynamicConfigManager.stopped is set.
     */
    public static void initialize(JSONObject IapProductConfig, JSONObject subPackParams) {
        DynamicIAPProduct.currentProduct = null;
        productsEvaluated = false;
        hasError = false;
        DynamicIAPManager.log("init called");
        currentCampaignId = "not_set";
        instance = null;
        launchCountDecremented = false;

        products = new DictionaryKeyValue();
        variantProducts = new DictionaryKeyValue();
        pendingProducts = new ArrayList();
        pendingRequestId = null;
        iapConfig = null;
        rootDirectory = null;
        spineReady = false;

        instance = getInstance();
        iapConfig = IapProductConfig;
        DynamicIAPManager.subscriptionConfig = subPackParams;
        rootDirectory = DynamicConfigManager.getStorageDir("dynamiciap");
        DynamicIAPManager.log("Received directory path");
        // Maps spot id to the list of product ids shown there; filled by registerProductInSpots
        // and read by onSpotChanged.
        instance.extraParams = new DictionaryKeyValue();

        if (DynamicConfigManager.stopped) {
            instance.registerAsListener();
        }
    }

    /**
     * Persists the whole current iapConfig as a string; it is read back by reconcileIapConfig on
     * the next registration.
     */
    public static void saveIapConfig() {
        Utility.putExtensionString(DYNAMIC_IAP_CONFIG_KEY, iapConfig.toString());
    }

    public static void saveSubscriptionConfig() {
        // Creates the instance if needed before saving the subscription config.
        getInstance();
        Utility.putExtensionString("sub_dynamic_config", subscriptionConfig.toString());
    }

    public final void checkServerConditions() {
        DynamicIAPManager.log("Check condition from Server");
    }

    /**
     * Works only when a spot is current (not -1) and the product has spot data, looked up by
     * currentSpot. The product becomes SHOWING if that spot auto-shows, or if the stored
     * "popUpOnNextShow" flag for it is "true"; the flag is then removed, so it works once.
     */
    public final void applySpotShowingState(DynamicIAPProduct product) {
        if (DynamicConfigManager.currentSpot != -1 && product.spotData != null) {
            DynamicIAPProduct.SpotData product_spot = (DynamicIAPProduct.SpotData) product.spotData.get(DynamicConfigManager.currentSpot);

            if (product_spot.autoShow) {
                product_spot.state = "SHOWING";
                product.state = DynamicIAPProduct.State.SHOWING;
            }

            if (Storage.getString("popUpOnNextShow" + product.productId, "false").equals("true")) {
                product_spot.state = "SHOWING";
                product.state = DynamicIAPProduct.State.SHOWING;
                Storage.remove("popUpOnNextShow" + product.productId);
            }
        }
    }

    /**
     * Removes the whole dynamiciap storage directory and the stored IAP config, so assets are
     * fetched again for a new config.
     */
    public final void deleteCachedIapAssets(JSONObject savedProductConfig) {
        Utility.deleteRecursive(new File(DynamicConfigManager.getStorageDir("dynamiciap")));
        Utility.removeExtensionPref(DYNAMIC_IAP_CONFIG_KEY);
    }

    public final void deleteCachedSubscriptionAssets(JSONObject savedProductConfig) {
        Utility.deleteRecursive(new File(DynamicConfigManager.getStorageDir("subdynamiciap")));
        Utility.removeExtensionPref("sub_dynamic_config");
    }

    /**
     * With shouldEvaluateSpot and spot ids, the product is recorded in every spot it lists before
     * its state is set and the listener told; otherwise only its state is set and notifyListener
     * reports it. Products failing shouldEvaluateProduct are only logged.
     */
    public void evaluateProduct(DynamicIAPProduct product, boolean shouldEvaluateSpot) {
        DynamicIAPManager.log("evaluateConditions");

        if (shouldEvaluateProduct(product)) {
            if (shouldEvaluateSpot && product.spotIds != null) {
                DynamicIAPManager.log("evaluateConditions 11");
                registerProductInSpots(product.spotIds, product.productId);
                DynamicIAPManager.log("evaluateConditions spots");
                applySpotShowingState(product);
                // spotIds is known non-null here, so the listener always gets true on this path.
                DynamicConfigManager.listener.onProductUpdated(product, product.spotIds != null);
                DynamicIAPManager.log("dynamicConfigListener ");
            } else {
                if (product != null) {
                    applySpotShowingState(product);
                }

                notifyListener(product);
            }

        } else {
            DynamicIAPManager.log("expired");
        }
    }

    /**
     * Listener failures are printed and not passed to the caller.
     */
    public static void notifyListener(DynamicIAPProduct product) {
        try {
            DynamicConfigManager.listener.onProductUpdated(product, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void log(String str) {
        Debug.log("<<Dynamic_IAP>> " + str);
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. Example: base
     * ".../backgroundSpine" with target ".../backgroundSpine/../x/skeleton.png" resolves outside
     * and fails; the added separator also makes a sibling like ".../backgroundSpineX/a" fail. An
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A purchased product is removed and the method returns before the config is saved; otherwise
     * it is evaluated with spots and the config persisted. An unknown id makes the lookup null,
     * the access throws, and the catch sets hasError.
     */
    public final void evaluateProductById(String productID) {
        DynamicIAPManager.log("Evaluating IAPProducts");

        try {
            DynamicIAPManager.log("Evaluate IAP Products getProductInfo");

            if(ExtensionManager.isReady) {
                DynamicIAPProduct product = (DynamicIAPProduct) products.get(productID);

                if (product.purchased) {
                    products.remove(productID);
                    return;
                } else {
                    evaluateProduct(product, true);
                }
            } else {
                DynamicIAPProduct product = (DynamicIAPProduct) products.get(productID);

                if (product.purchased) {
                    products.remove(productID);
                    return;
                } else {
                    evaluateProduct(product, true);
                }
            }

            Utility.putExtensionString(DYNAMIC_IAP_CONFIG_KEY, iapConfig.toString());
        } catch (Exception e) {
            DynamicIAPManager.log("evaluate IAP Products exception");
            e.printStackTrace();
            hasError = true;
        }
    }


    /**
     * Builds every product from the "iap_product" array, optionally swapped for a campaign
     * variant, then hands iap-type products to fetchPricesInBackground; a multiple-product offer
     * is added after.
     */
    public final void loadIapProducts() {
        if (iapConfig != null && iapConfig.has("iap_product")) {
            try {
                JSONArray productsData = iapConfig.getJSONArray("iap_product");

                try {
                    // org.json throws when "variants" is absent; the inner catch prints it and the
                    // default product array is kept.
                    if (iapConfig.getJSONObject("variants") != null) {
                        JSONObject variants = iapConfig.getJSONObject("variants");
                        variantProducts.put("default", productsData);
                        Iterator iterator = variants.keys();

                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            JSONObject variant = variants.getJSONObject(key);
                            JSONArray variantProductsData = variant.getJSONArray("iap_product");
                            int i = 0;

                            // Variant entry i is filled from default entry i: any field the
                            // variant lacks is copied. Example: default {a:1, b:2} with variant
                            // {b:5} becomes {b:5, a:1}. The variant objects inside iapConfig are
                            // changed in place, so saving the config keeps the merged fields.
                            while (i < variantProductsData.length()) {
                                JSONObject defaultProduct = productsData.getJSONObject(i);

                                if (defaultProduct == null) {
                                    break;
                                }

                                JSONObject variantProduct = variantProductsData.getJSONObject(i);

                                if (variantProduct == null) {
                                    break;
                                }

                                Iterator keys = defaultProduct.keys();

                                // Copy every default field the variant does not override
                                while (keys.hasNext()) {
                                    String field = (String) keys.next();

                                    if (!variantProduct.has(field)) {
                                        variantProduct.put(field, defaultProduct.get(field));
                                    }
                                }

                                Debug.log("" + variantProduct);

                                ++i;
                            }

                            variantProducts.put(key, variantProductsData);
                        }

                        Debug.log("DONE");
                        // If the iap_campaign_id param names a merged variant, that array replaces
                        // the default products and currentCampaignId records it; an unknown id
                        // keeps the defaults and "not_set".
                        DictionaryKeyValue params = Utility.getParams(true);

                        if (params.containsKey("iap_campaign_id")) {
                            JSONArray product = (JSONArray) variantProducts.get(params.get("iap_campaign_id"));

                            if (product != null) {
                                currentCampaignId = (String) params.get("iap_campaign_id");
                                productsData = product;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList productIds = new ArrayList();
                ArrayList combo_products = new ArrayList();
                ArrayList scrolling_products = new ArrayList();

                // Products whose "type" is present and not "iap" are evaluated at once without
                // prices; the rest are sorted into scrolling, combo, and plain ids that share one
                // store query. A missing "type" counts as iap.
                int i = 0;
                for (i = 0; i < productsData.length(); i++) {
                    JSONObject productData = productsData.getJSONObject(i);
                    String id = productData.getString("iap_product_id");
                    DynamicIAPProduct p = new DynamicIAPProduct(productData, id);
                    // Stored before evaluation; a repeated iap_product_id replaces the earlier
                    // product under that id.
                    products.put(id, p);

                    if (productData.has("type") && !productData.getString("type").equalsIgnoreCase("iap")) {
                        evaluateProduct((DynamicIAPProduct) products.get(id), true);
                    } else {
                        if (p.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                            scrolling_products.add(p);
                        } else if (p.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                            productIds.add(id);
                        } else {
                            combo_products.add(p);
                        }
                    }
                }

                String[] productIdArr = new String[productIds.size()];

                for (i = 0; i < productIds.size(); ++i) {
                    productIdArr[i] = (String) productIds.get(i);
                }

                fetchPricesInBackground(productIdArr, combo_products, scrolling_products);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // The offer is built unless its "enable" is present and false; a missing "enable" counts
        // as enabled.
        if (iapConfig != null && iapConfig.has("iap_multiple_product")) {
            try {
                if (!iapConfig.getJSONObject("iap_multiple_product").has("enable") || iapConfig.getJSONObject("iap_multiple_product").getBoolean("enable")) {
                    products.put("multiple_OTO", new MultipleDynamicIAP(iapConfig.getJSONObject("iap_multiple_product"), "multiple_OTO"));
                    ((DynamicIAPProduct) products.get("multiple_OTO")).displayType = DynamicIAPProduct.DisplayType.MULTIPLE_POPUP;
                    evaluateProductById("multiple_OTO");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Static forwarders that the worker runnables call to reach the instance methods.
     */
    public static void evaluateWithPricesOn(DynamicIAPManager manager, ArrayList products) {
        manager.fetchPricesAndEvaluate(products);
    }

    public static void runEvaluateProductListOn(DynamicIAPManager manager, ArrayList products) {
        manager.evaluateProductList(products);
    }

    public static void prepareBackgroundSpineOn(DynamicIAPManager manager, JSONObject spineConfig) {
        manager.prepareBackgroundSpineAssets(spineConfig);
    }

    public static void prepareShopPalleteOn(DynamicIAPManager manager, JSONObject spineConfig) {
        manager.prepareShopPalleteAssets(spineConfig);
    }

    public static void runServerCheckOn(DynamicIAPManager manager) {
        manager.checkServerConditions();
    }

    /**
     * Runs the server check for a pending request on a worker thread, then clears the pending
     * request whether or not the check ran.
     */
    public final void runPendingRequest() {
        final DynamicIAPManager manager = this;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DynamicIAPManager.pendingProducts != null && !DynamicIAPManager.pendingRequestId.equals("")) {
                        DynamicIAPManager.runServerCheckOn(manager);
                    }

                    DynamicIAPManager.pendingRequestId = "";
                    DynamicIAPManager.pendingProducts.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }

    /**
     * In test mode the fixed-price worker runs and productsEvaluated is set at once. Otherwise a
     * worker queries the store for the plain ids, evaluates each, then prices scrolling products,
     * checks combo purchases, saves the config, prepares both Spine asset sets and sets
     * productsEvaluated.
     */
    public final void fetchPricesInBackground(String[] productIdArr, ArrayList combo_products, ArrayList scrolling_products) {
        if (isTestMode) {
            evaluateTestProducts(productIdArr, combo_products, scrolling_products);
            productsEvaluated = true;
        } else {
            final ArrayList comboProducts = combo_products;
            final ArrayList scrollingProducts = scrolling_products;
            final String[] productIds = productIdArr;
            final DynamicIAPManager manager = this;
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        DynamicIAPManager.log("Evaluate IAP Products getProductInfo");
                        IAPProduct[] infos = IAP.getProductInfo(productIds);
                        DynamicIAPManager.log("IAP Products Info " + (infos != null));

                        // infos[i] is matched to productIds[i] by position for the product lookup,
                        // while removal and the stored flag use infos[i].productId; a null result
                        // skips the loop.
                        for (int i = 0; infos != null && i < infos.length; ++i) {
                            try {
                                String item_name = infos[i].productName;
                                // The title is cut at the first "@", and then from the first "("
                                // onward. So "Gems (Pack)@x" becomes "Gems ".
                                item_name = item_name.split("@")[0];

                                if (item_name.contains("(")) {
                                    item_name = item_name.substring(0, item_name.indexOf("("));
                                }

                                String item_price = PriceUtils.formatPrice(infos[i].price);
                                String item_currency = infos[i].currencyCode;
                                IAPPurchase item_purchase = infos[i].purchase;
                                DynamicIAPProduct product = (DynamicIAPProduct) DynamicIAPManager.products.get(productIds[i]);

                                // A non-consumable with an existing purchase is flagged in storage
                                // and removed instead of shown, unless a config request is in
                                // progress; each item has its own catch, so one failure does not
                                // stop the rest.
                                if (!DynamicConfigManager.requestInProgress && item_purchase != null && product.isNonConsumable()) {
                                    DynamicIAPManager.log("removing product because already purchased");
                                    Utility.putExtensionString("Dynamic_" + infos[i].productId, "true");
                                    DynamicIAPManager.products.remove(infos[i].productId);
                                } else {
                                    DictionaryKeyValue params = new DictionaryKeyValue();
                                    params.put("iap_item_name", item_name);
                                    params.put("iap_item_price", item_price);
                                    params.put("iap_item_currency", item_currency);
                                    product.setProductInfo(params);
                                    manager.evaluateProduct(product, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Scrolling products get their own store query in fetchPricesAndEvaluate;
                        // combo products are only checked for purchases.
                        evaluateWithPricesOn(manager, scrollingProducts);
                        runEvaluateProductListOn(manager, comboProducts);
                        Utility.putExtensionString("iap_dynamic_config", iapConfig.toString());
                    } catch (Exception e) {
                        DynamicIAPManager.log("evaluate IAP Products exception");
                        e.printStackTrace();
                    }

                    // These run even if pricing threw; a missing "backgroundSpine" or
                    // "shopPalleteSpine" object sets hasError, and the next step still runs.
                    try {
                        prepareBackgroundSpineOn(manager, iapConfig.getJSONObject("backgroundSpine"));
                    } catch (JSONException e) {
                        DynamicIAPManager.hasError = true;
                        e.printStackTrace();
                    }

                    try {
                        prepareShopPalleteOn(manager, iapConfig.getJSONObject("shopPalleteSpine"));
                    } catch (JSONException e) {
                        DynamicIAPManager.hasError = true;
                        e.printStackTrace();
                    }

                    DynamicIAPManager.productsEvaluated = true;
                }
            })).start();
        }
    }

    @Override
    public void onSpotChanged(String spot) {
        if (spot != null) {
            DynamicIAPManager.log("evaluateSpot");

            if (extraParams.containsKey(spot)) {
                DynamicIAPManager.log(" inside evaluateSpot");
                ArrayList spotProducts = (ArrayList) extraParams.get(spot);
                int size = spotProducts.size();

                for (int i = 0; i < size; i++) {
                    String product_id = (String) spotProducts.get(i);
                    DynamicIAPManager.log(" inside productID");
                    DynamicIAPProduct product = (DynamicIAPProduct) products.get(product_id);

                    if (product != null && product.canShowAtSpot(spot)) {
                        try {
                            // The product is added before evaluation, so one that throws is not
                            // retried until the list is cleared.
                            if (currentEvaluatedProducts != null && !currentEvaluatedProducts.contains(product)) {
                                DynamicIAPManager.log("currentEvaluatedProducts -> add: " + product_id);
                                currentEvaluatedProducts.add(product);
                                evaluateProduct(product, false);
                            }
                        } catch (Exception e) {
                            DynamicIAPManager.log("EvaluateSpot Exception: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    public final void loadSubscriptionProduct() {
        // A null or empty subscription config creates no subscription product.
        if (subscriptionConfig != null && subscriptionConfig.length() != 0) {
            products.put("subscription", new DynamicSubProduct(subscriptionConfig, "subscription"));
            ((DynamicIAPProduct) products.get("subscription")).displayType = DynamicIAPProduct.DisplayType.SUBSCRIPTION;
            evaluateSubscriptionProduct("subscription");
        }
    }

    public final void evaluateSubscriptionProduct(String productID) {
        DynamicIAPManager.log("evaluate Sub Products");

        try {
            DynamicIAPProduct product = (DynamicIAPProduct) products.get(productID);

            // When subscriptions are disabled the product is dropped; otherwise it is evaluated
            // and its config saved.
            if (!DynamicSubProduct.enabled) {
                products.remove(productID);
            } else {
                evaluateProduct(product, true);
                Utility.putExtensionString("sub_dynamic_config", DynamicIAPManager.subscriptionConfig.toString());
            }
        } catch (Exception e) {
            DynamicIAPManager.log("evaluate IAP Products exception");
            e.printStackTrace();
        }

    }

    public final void evaluateTestProducts(String[] productIdArr, ArrayList combo_products, ArrayList scrolling_products) {
        final ArrayList comboProducts = combo_products;
        final ArrayList scrollingProducts = scrolling_products;
        final String[] productIds = productIdArr;
        final DynamicIAPManager manager = this;
        (new Thread(new Runnable() {
            public void run() {
                try {
                    DynamicIAPManager.log("Evaluate IAP Products getProductInfo");

                    for (int i = 0; productIds != null && i < productIds.length; ++i) {
                        String item_name = "TEST";
                        item_name = item_name.split("@")[0];
                        JSONObject productParams = DynamicConfigManager.subPackParams;
                        String item_price = "0.99";
                        String item_currency = "$";
                        DynamicIAPProduct product = (DynamicIAPProduct) DynamicIAPManager.products.get(productIds[i]);
                        DictionaryKeyValue params = new DictionaryKeyValue();
                        params.put("iap_item_name", item_name);
                        params.put("iap_item_price", item_price);
                        params.put("iap_item_currency", item_currency);
                        product.setProductInfo(params);
                        manager.evaluateProduct(product, true);
                    }

                    evaluateWithPricesOn(manager, scrollingProducts);
                    runEvaluateProductListOn(manager, comboProducts);
                    Utility.putExtensionString("iap_dynamic_config", iapConfig.toString());

                    try {
                        prepareBackgroundSpineOn(manager, iapConfig.getJSONObject("backgroundSpine"));
                    } catch (JSONException e) {
                        DynamicIAPManager.hasError = true;
                        e.printStackTrace();
                    }

                    try {
                        prepareShopPalleteOn(manager, iapConfig.getJSONObject("shopPalleteSpine"));
                    } catch (JSONException e) {
                        DynamicIAPManager.hasError = true;
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    DynamicIAPManager.log("evaluate IAP Products exception");
                    e.printStackTrace();
                }

            }
        })).start();
    }

    /**
     * Test-mode counterpart of fetchPricesAndEvaluate: each product gets the fixed name, price and
     * currency and is evaluated with spots.
     */
    public final void evaluateTestProductList(ArrayList products) {
        String[] productIds = new String[products.size()];

        for (int i = 0; i < products.size(); ++i) {
            productIds[i] = ((DynamicIAPProduct) products.get(i)).productId;
        }

        IAP.getProductInfo(productIds);

        for (int i = 0; i < products.size(); ++i) {
            String item_name = "TEST";
            item_name = item_name.split("@")[0];
            String item_price = "0.99";
            String item_currency = "$";
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("iap_item_name", item_name);
            params.put("iap_item_price", item_price);
            params.put("iap_item_currency", item_currency);
            ((DynamicIAPProduct) products.get(i)).setProductInfo(params);
            evaluateProduct((DynamicIAPProduct) products.get(i), true);
        }

    }

    /**
     * Replaces both background collections, then handles each config entry in turn: files are
     * copied from bundled "assets/" paths or downloaded, unless they exist or skipAssetDownload is
     * set. An invalid path or failed copy or download sets hasError and returns, leaving later
     * entries unprocessed.
     */
    public final void prepareBackgroundSpineAssets(JSONObject spineConfig) {
        backgroundSpineAssets = new ArrayList();
        pendingBackgroundSpineAssets = new DictionaryKeyValue();
        Iterator iterator = spineConfig.keys();

        while (iterator.hasNext()) {
            String key;
            JSONObject spineComponent;
            BackgroundSpineAssets assets;

            try {
                key = (String) iterator.next();
                spineComponent = (JSONObject) spineConfig.get(key);
                assets = new BackgroundSpineAssets();
            } catch (JSONException ex) {
                hasError = true;
                ex.printStackTrace();
                // A failure reading the next key stops the whole loop, not just this entry.
                break;
            }

            try {
                // Key "2" gives index 2 and the list; a key like "main" gives -1 and the pending
                // dictionary.
                assets.index = Integer.parseInt(key);
            } catch (Exception ex) {
                assets.index = -1;
                ex.printStackTrace();
            }

            try {
                if (spineComponent.has("import_scale")) {
                    assets.importScale = Float.parseFloat(spineComponent.getString("import_scale"));
                }

                JSONArray files = spineComponent.getJSONArray("files");
                // The folder comes from a non-empty "shopAssetId", else from the path's
                // second-to-last part; without shopAssetId it stays at the first file's folder, so
                // every file goes there. Example: "x/spineA/skeleton.png" gives file
                // "skeleton.png" in folder "spineA".
                String folder = "";

                for (int i = 0; i < files.length(); ++i) {
                    String srcPath = files.getString(i);
                    String[] urlComponents = srcPath.split("/");
                    String fileName = urlComponents[urlComponents.length - 1];

                    if (spineComponent.has("shopAssetId")) {
                        folder = spineComponent.getString("shopAssetId");
                    }

                    if (folder == null || folder.equals("") || folder.equals("null")) {
                        folder = urlComponents[urlComponents.length - 2];
                    }

                    String targetPath = rootDirectory + "/backgroundSpine/" + folder + "/" + fileName;

                    if (!isInsideDirectory(rootDirectory + "/backgroundSpine", targetPath)) {
                        hasError = true;
                        DynamicIAPManager.log("Invalid file path " + srcPath);
                        return;
                    }

                    File file = new File(targetPath);

                    if (!DynamicIAPProduct.skipAssetDownload && !file.exists()) {
                        if (srcPath.startsWith("assets/")) {
                            if (!Utility.copyAssetFile(srcPath, targetPath)) {
                                hasError = true;
                                DynamicIAPManager.log("Failed to copy file " + srcPath);
                                return;
                            }
                        } else if (!Utility.downloadFile(srcPath, targetPath)) {
                            hasError = true;
                            DynamicIAPManager.log("Failed to download file " + srcPath);
                            return;
                        }
                    }
                }

                if (spineComponent.has("animations")) {
                    JSONArray animationsArr = spineComponent.getJSONArray("animations");
                    assets.animations = new String[animationsArr.length()];

                    for (int i = 0; i < animationsArr.length(); ++i) {
                        assets.animations[i] = animationsArr.getString(i);
                    }
                }

                // Fixed skeleton file names are set whether or not those files were listed; none
                // is checked for existence here.
                assets.atlasFile = new File(rootDirectory + "/backgroundSpine/" + folder + "/skeleton.atlas");
                assets.pngFile = new File(rootDirectory + "/backgroundSpine/" + folder + "/skeleton.png");
                assets.jsonFile = new File(rootDirectory + "/backgroundSpine/" + folder + "/skeleton.json");
                assets.skelFile = new File(rootDirectory + "/backgroundSpine/" + folder + "/skeleton.skel");

                if (assets.index == -1) {
                    pendingBackgroundSpineAssets.put(key, assets);
                } else {
                    backgroundSpineAssets.add(assets);
                }
            } catch (JSONException ex) {
                hasError = true;
                ex.printStackTrace();
            }
        }

    }

    /**
     * Same copy or download rules as the background assets, for a single component; the folder is
     * always the first file's parent folder.
     */
    public final void prepareShopPalleteAssets(JSONObject spineConfig) {
        shopPalleteAssets = new DynamicShopPalleteAssets();

        try {
            JSONArray files = spineConfig.getJSONArray("files");
            String folder = "";

            for (int i = 0; i < files.length(); ++i) {
                String srcPath = files.getString(i);
                String[] urlComponents = srcPath.split("/");
                String fileName = urlComponents[urlComponents.length - 1];

                if (folder == null || folder.equals("") || folder.equals("null")) {
                    folder = urlComponents[urlComponents.length - 2];
                }

                String targetPath = rootDirectory + "/dynamicShopPalleteSpine/" + folder + "/" + fileName;

                if (!isInsideDirectory(rootDirectory + "/dynamicShopPalleteSpine", targetPath)) {
                    hasError = true;
                    DynamicIAPManager.log("Invalid file path " + srcPath);
                    return;
                }

                File file = new File(targetPath);

                if (!DynamicIAPProduct.skipAssetDownload && !file.exists()) {
                    if (srcPath.startsWith("assets/")) {
                        if (!Utility.copyAssetFile(srcPath, targetPath)) {
                            hasError = true;
                            DynamicIAPManager.log("Failed to copy file " + srcPath);
                            return;
                        }
                    } else if (!Utility.downloadFile(srcPath, targetPath)) {
                        hasError = true;
                        DynamicIAPManager.log("Failed to download file " + srcPath);
                        return;
                    }
                }
            }

            shopPalleteAssets.atlasFile = new File(rootDirectory + "/dynamicShopPalleteSpine/" + folder + "/skeleton.atlas");
            shopPalleteAssets.pngFile = new File(rootDirectory + "/dynamicShopPalleteSpine/" + folder + "/skeleton.png");
            shopPalleteAssets.jsonFile = new File(rootDirectory + "/dynamicShopPalleteSpine/" + folder + "/skeleton.json");
            shopPalleteAssets.skelFile = new File(rootDirectory + "/dynamicShopPalleteSpine/" + folder + "/skeleton.skel");
        } catch (JSONException ex) {
            hasError = true;
            ex.printStackTrace();
        }

    }

    /**
     * Purchased products are flagged in storage and removed from the product map, but are still
     * passed to evaluateProduct.
     */
    public final void evaluateProductList(final ArrayList products) {
        for (int i = 0; i < products.size(); ++i) {
            DynamicIAPProduct product = (DynamicIAPProduct) products.get(i);
            product.updatePurchaseState();

            if (product.hasBeenPurchased()) {
                DynamicIAPManager.log("removing product because already purchased");
                Utility.putExtensionString("Dynamic_" + product.productId, "true");
                DynamicIAPManager.products.remove(product.productId);
            }

            evaluateProduct(product, true);
        }

    }

    /**
     * Queries the store synchronously and matches results to products by position. Outside a
     * config request, an existing purchase is consumed for consumables and marks non-consumables
     * purchased; prices are then set and each product evaluated with spots.
     */
    public final void fetchPricesAndEvaluate(ArrayList products) {
        if (isTestMode) {
            evaluateTestProductList(products);
        } else {
            String[] productIds = new String[products.size()];

            for (int i = 0; i < products.size(); ++i) {
                productIds[i] = ((DynamicIAPProduct) products.get(i)).productId;
            }

            IAPProduct[] infos = IAP.getProductInfo(productIds);

            for (int i = 0; i < products.size(); ++i) {
                String item_name = infos[i].productName;
                item_name = item_name.split("@")[0];

                if (item_name.contains("(")) {
                    item_name = item_name.substring(0, item_name.indexOf("("));
                }

                String item_price = PriceUtils.formatPrice(infos[i].price);
                String item_currency = infos[i].currencyCode;
                IAPPurchase item_purchase = infos[i].purchase;

                if (!DynamicConfigManager.requestInProgress && item_purchase != null) {
                    if (((DynamicIAPProduct) products.get(i)).consumable) {
                        IAP.consume(item_purchase);
                    } else {
                        ((DynamicIAPProduct) products.get(i)).purchased = true;
                    }
                }

                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("iap_item_name", item_name);
                params.put("iap_item_price", item_price);
                params.put("iap_item_currency", item_currency);
                ((DynamicIAPProduct) products.get(i)).setProductInfo(params);
                evaluateProduct((DynamicIAPProduct) products.get(i), true);
            }

        }
    }

    /**
     * Each value is a String array of spot ids; null arrays and null ids are skipped. A product id
     * is appended to a spot's list only if no entry matches it ignoring case: with ["Gems"],
     * adding "gems" changes nothing and adding "coins" appends.
     */
    public void registerProductInSpots(DictionaryKeyValue mainSpotIds, String productId) {
        for (Object spotIds : mainSpotIds.values()) {
            if (spotIds == null) {
                continue;
            }

            for (String spot : (String[]) spotIds) {
                if (spot != null) {
                    if (extraParams.containsKey(spot)) {
                        ArrayList thisSpot = (ArrayList) extraParams.get(spot);
                        int size = thisSpot.size();
                        int index = 0;

                        // Add the product once per spot
                        while (true) {
                            if (index >= size) {
                                thisSpot.add(productId);
                                break;
                            }

                            Object id = thisSpot.get(index);
                            ++index;
                            if (((String) id).equalsIgnoreCase(productId)) {
                                break;
                            }
                        }
                    } else if (spot != null) {
                        ArrayList thisSpot = new ArrayList();
                        thisSpot.add(productId);
                        extraParams.put(spot, thisSpot);
                    }
                }
            }
        }
    }


    /**
     * The listener is reset first and earlier managers cleared so only this instance stays
     * registered. Each config is reconciled with its stored copy before its products load, so a
     * matching stored copy, with its saved counts, is what gets loaded.
     */
    public final void registerAsListener() {
        try {
            DynamicIAPManager.log("instance added as listner");

            if (DynamicConfigManager.listener != null) {
                try {
                    listener.onConfigReset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            DynamicConfigManager.managers.clear();
            registerManager(instance);
            reconcileSubscriptionConfig();
            loadSubscriptionProduct();
            reconcileIapConfig();
            loadIapProducts();

        } catch (Exception ex) {
            DynamicIAPManager.log("Exception: instance added as listner");
            ex.printStackTrace();
        }

    }

    /**
     * When the incoming config has a signature: no stored copy means it is saved; a differing
     * stored signature, or useIapTestFile, clears cached assets and saves it; a matching one
     * replaces it with the stored copy. A stored copy without "signature" throws and nothing
     * changes. With no incoming config, the stored copy is used.
     */
    public final void reconcileIapConfig() {
        JSONObject _iapConfig = null;
        String _iapString = Utility.getExtensionString(DYNAMIC_IAP_CONFIG_KEY, null);

        if (_iapString != null) {
            try {
                _iapConfig = new JSONObject(_iapString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (iapConfig != null && iapConfig.has("signature")) {
            try {
                if (_iapConfig != null) {
                    if (useIapTestFile || !_iapConfig.getString("signature").equalsIgnoreCase(iapConfig.getString("signature"))) {
                        deleteCachedIapAssets(_iapConfig);
                        saveIapConfig();
                    } else {
                        iapConfig = _iapConfig;
                    }
                } else {
                    saveIapConfig();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (iapConfig == null && _iapConfig != null) {
            iapConfig = _iapConfig;
        }
    }

    /**
     * Same signature rules as for IAP, except a stored copy without "signature" counts as
     * outdated: its cached assets are deleted and the new config saved.
     */
    public final void reconcileSubscriptionConfig() {
        JSONObject _subConfig = null;
        String _subString = Utility.getExtensionString("sub_dynamic_config", null);

        if (_subString != null) {
            try {
                _subConfig = new JSONObject(_subString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (subscriptionConfig != null && subscriptionConfig.has("signature")) {
            try {
                if (_subConfig != null) {
                    if (!_subConfig.has("signature") && subscriptionConfig.has("signature")) {
                        deleteCachedSubscriptionAssets(_subConfig);
                        saveSubscriptionConfig();
                    } else if (!_subConfig.getString("signature").equalsIgnoreCase(subscriptionConfig.getString("signature"))) {
                        deleteCachedSubscriptionAssets(_subConfig);
                        saveSubscriptionConfig();
                    } else {
                        subscriptionConfig = _subConfig;
                    }
                } else {
                    saveSubscriptionConfig();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (subscriptionConfig == null && _subConfig != null) {
            subscriptionConfig = _subConfig;
        }
    }
}
