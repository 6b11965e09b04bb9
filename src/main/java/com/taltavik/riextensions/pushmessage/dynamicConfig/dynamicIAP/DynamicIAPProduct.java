/*
 * Builds one offer from its JSON config. parse reads the settings, fetches the listed files
 * through prepareFiles, resolves every file field against the product's folder and builds the
 * combo items. Purchase state lives in the extension prefs: a "Dynamic_<id>" flag for a bought
 * non-consumable or combo item, and a "Dynamic_handled_<token>" flag per processed purchase.
 * parse, updatePurchaseState and isPurchaseHandled read these flags back. purchaseSku drives a
 * store flow and hands the result to DynamicConfigManager's listener, or to processPurchase when
 * no listener is set. Every step reports to analytics through logEventWithParams.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dynamic offer of the "iap_product" config: what it sells, where and how long it is shown,
 * and the files of its panel, button and attached skeletons. The files listed in "files" are
 * copied (assets/...) or downloaded into the product's own folder under the dynamic IAP root, and
 * the file fields name files in that folder ("skeleton.atlas" and so on unless the config names
 * others). Purchases run through IAP and are handed to the DynamicConfigListener.
 */
public class DynamicIAPProduct {

    /**
     * PURCHASED is set when the prefs flag is read back or a non-consumable purchase is processed;
     * canShowAtSpot never shows a product in that state.
     */
    public enum State {HIDDEN, SHOWING, MINIMIZED, PURCHASED}

    public enum DisplayType {POPUP, SCROLLING, COMBO, MULTIPLE_POPUP, SUBSCRIPTION}

    public enum Type {IAP, OTHER}

    public enum ActionType {PURCHASE, SHOP}

    /**
     * Each name is lower-cased into the analytics event, e.g. PURCHASE_FAILED is logged as
     * ri_dynamic_iap_purchase_failed.
     */
    public enum EVENTS {IMPRESSION, STICKER_IMPRESSION, DISMISS, PURCHASE_CLICKED, PURCHASED, PURCHASE_FAILED}

    /**
     * STATUS_PURCHASED marks pendingEvent during a flow; STATUS_FAILED is the status key sent to
     * the listener when a flow ends without a purchase.
     */
    public static final String STATUS_PURCHASED = "purchased";
    public static final String STATUS_FAILED = "failed";

    /**
     * Set to the product whose store flow started last, and never cleared in this class.
     */
    public static DynamicIAPProduct currentProduct;
    /**
     * When true, prepareFiles fetches nothing, but the folder path and file fields are still set.
     */
    public static boolean skipAssetDownload = false;

    /** The product's panel state for one spot of "spots". */
    public static class SpotData {
        public boolean autoShow;
        public String state = "HIDDEN";
    }

    public JSONObject config;
    public String productId;
    public String productName = "";
    public Type type = Type.IAP;
    public DisplayType displayType = DisplayType.POPUP;
    public State state = State.HIDDEN;
    public String initialState = "";
    public boolean consumable;
    public boolean purchased;
    public boolean lastChance;
    public long timeLimit;
    public int maximumLaunchCount;
    public int remainingChances;
    public long timeRemaining;
    public String price = "";
    public String currency = " ";
    public String rewardMessage;
    public String pendingEvent;
    public DictionaryKeyValue rewards = new DictionaryKeyValue();
    public DictionaryKeyValue params = new DictionaryKeyValue();
    public DictionaryKeyValue spotIds;
    public DictionaryKeyValue spotData;
    public DictionaryKeyValue comboProducts = new DictionaryKeyValue();
    public DictionaryKeyValue skeletonsToAttach = new DictionaryKeyValue();
    public DictionaryKeyValue requiredStorageValues = new DictionaryKeyValue();
    public DictionaryKeyValue minimizedPositionX = new DictionaryKeyValue();
    public DictionaryKeyValue minimizedPositionY = new DictionaryKeyValue();
    public DictionaryKeyValue minimizedScaleByView = new DictionaryKeyValue();

    public float posX;
    public float posY;
    public float slideTarget;
    public float timerTextScale = 1f;
    public float priceTextScale = 1f;
    public float skeletonScale = 1f;
    public float buttonSkeletonScale = 1f;
    public float buttonScale = 1f;
    public float minimizedSkeletonScale = 1f;
    public float minimizedLabelScale = 1f;
    public String animationName;
    public String priceBoneName;
    public String timerBoneName;
    public String minimizedLabelBoneName;

    public File assetDirectory;
    public File atlasFile;
    public File skeletonJsonFile;
    public File skeletonBinaryFile;
    public File buttonAtlasFile;
    public File buttonJsonFile;
    public File buttonBinaryFile;
    public File buttonImageFile;
    public File cardAtlasFile;
    public File cardJsonFile;
    public File cardBinaryFile;
    public File minimizedAtlasFile;
    public File minimizedJsonFile;
    public File minimizedBinaryFile;

    public DynamicIAPProduct(JSONObject config, String productId) {
        this.config = config;
        this.productId = productId;
        try {
            // A parse failure is only logged. Fields set before the failing step keep their values
            // and the rest keep defaults, so a malformed offer still exists.
            parse();
        } catch (Exception e) {
            log("parse failed for " + productId + ": " + e);
        }
    }

    public static void log(String message) {
        Debug.log("<<DynamicIAPProduct>> " + message);
    }

    /**
     * The spot id of a spot name, as DynamicConfigManager.changeSpot numbers them.
     */
    public static int stringToId(String spotName) {
        // Indexes 0 to 11 follow this list, e.g. "menu" is 0 and "shop" is 10; any other name maps
        // to PlatformService.hashString of it.
        String[] names = {"menu", "level_select", "character_select", "level_loading", "level_pause", "level_complete",
                "level_over", "help", "credits", "gameplay", "shop", "save_me"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(spotName)) {
                return i;
            }
        }
        return PlatformService.hashString(spotName);
    }

    public void parse() throws JSONException {
        JSONObject c = config;
        // Only "iap" (case ignored) gives Type.IAP, and a missing type defaults to IAP as well.
        type = c.optString("type", "iap").equalsIgnoreCase("iap") ? Type.IAP : Type.OTHER;
        String display = c.optString("display_type", "popup").toUpperCase();
        // The config text is upper-cased before matching, so "multiple_popup" becomes
        // MULTIPLE_POPUP. "multiple-popup" matches nothing and leaves the type as it was.
        for (DisplayType d : DisplayType.values()) {
            if (d.name().equals(display)) {
                displayType = d;
            }
        }
        initialState = c.optString("initial_state", "");
        consumable = c.optBoolean("consumable", true);
        // A flag stored by an earlier processPurchase survives restarts and puts the product
        // straight into PURCHASED.
        purchased = "true".equals(Utility.getExtensionString("Dynamic_" + productId, "false"));
        if (purchased) {
            state = State.PURCHASED;
        }
        // Read as a string, so both true and "true" in the JSON give true.
        lastChance = Boolean.parseBoolean(c.optString("last_chance", "false"));
        maximumLaunchCount = c.optInt("maximum_launch_count", 1);
        remainingChances = c.optInt("remaining_chances", 5);
        long endTime = c.optLong("end_time", 0);
        // With end_time in the future, e.g. now + 3600000, timeRemaining is 3600000 ms and turns
        // negative once that time has passed. Without end_time, or with it at 0, time_remaining is
        // taken as given.
        timeRemaining = endTime > 0 ? endTime - System.currentTimeMillis() : c.optLong("time_remaining", 0);
        // has() rather than the value decides here, so an end_time of 0 still makes timeLimit
        // equal timeRemaining instead of reading time_limit.
        timeLimit = c.has("end_time") ? timeRemaining : c.optLong("time_limit", 0);
        // Null when absent, unlike most strings here, which default to empty or to a name.
        rewardMessage = c.optString("reward_message", null);
        rewards = stringMap(c.optJSONObject("rewards"));
        requiredStorageValues = stringMap(c.optJSONObject("required_storage_values"));

        posX = (float) c.optDouble("pos_x", 0);
        posY = (float) c.optDouble("pos_y", 0);
        slideTarget = (float) c.optDouble("slide_target", 0);
        timerTextScale = (float) c.optDouble("timer_text_scale", 1);
        priceTextScale = (float) c.optDouble("price_text_scale", 1);
        skeletonScale = (float) c.optDouble("skeleton_scale", 1);
        buttonSkeletonScale = (float) c.optDouble("button_skeleton_scale", 1);
        buttonScale = (float) c.optDouble("button_scale", 1);
        minimizedSkeletonScale = (float) c.optDouble("minimized_skeleton_scale", 1);
        minimizedLabelScale = (float) c.optDouble("minimized_label_scale", 1);
        animationName = c.optString("animation", "idle");
        priceBoneName = c.optString("price_bone", "price");
        timerBoneName = c.optString("timer_bone", "timer");
        minimizedLabelBoneName = c.optString("minimized_label_bone", null);

        JSONObject spots = c.optJSONObject("spots");
        if (spots != null) {
            spotIds = new DictionaryKeyValue();
            spotData = new DictionaryKeyValue();
            // names is sized from the key count and filled in iteration order. Each spot's
            // SpotData is keyed by its stringToId number, the same key canShowAtSpot looks up.
            String[] names = new String[spots.length()];
            Iterator keys = spots.keys();
            for (int i = 0; keys.hasNext(); i++) {
                String spot = (String) keys.next();
                names[i] = spot;
                JSONObject spotJson = spots.optJSONObject(spot);
                SpotData data = new SpotData();
                // A spot whose value is not an object still counts as a spot, with autoShow false.
                data.autoShow = spotJson != null && spotJson.optBoolean("auto_show", false);
                spotData.put(stringToId(spot), data);
            }
            // spotIds and params both hold the same names array, keyed by productId and by "spot".
            spotIds.put(productId, names);
            params.put("spot", names);
        }

        JSONObject minimized = c.optJSONObject("minimized_positions");
        if (minimized != null) {
            Iterator views = minimized.keys();
            while (views.hasNext()) {
                String view = (String) views.next();
                // getJSONObject throws for a value that is not an object, which ends parse here
                // and skips the files, skeletons and combos.
                JSONObject p = minimized.getJSONObject(view);
                // Stored per view name; x and y default to 0 and scale to 1.
                minimizedPositionX.put(view, (float) p.optDouble("x", 0));
                minimizedPositionY.put(view, (float) p.optDouble("y", 0));
                minimizedScaleByView.put(view, (float) p.optDouble("scale", 1));
            }
        }

        // Must run before the asset calls, since it sets the assetDirectory they resolve against.
        prepareFiles();
        // Each field names a file in the product's folder whether or not that file was fetched;
        // existence is not checked here.
        atlasFile = asset("atlas_file", "skeleton.atlas");
        skeletonJsonFile = asset("json_file", "skeleton.json");
        skeletonBinaryFile = asset("skel_file", "skeleton.skel");
        buttonAtlasFile = asset("button_atlas_file", "button.atlas");
        buttonJsonFile = asset("button_json_file", "button.json");
        buttonBinaryFile = asset("button_skel_file", "button.skel");
        buttonImageFile = asset("button_image_file", "button.png");
        cardAtlasFile = asset("card_atlas_file", "card.atlas");
        cardJsonFile = asset("card_json_file", "card.json");
        cardBinaryFile = asset("card_skel_file", "card.skel");
        minimizedAtlasFile = asset("minimized_atlas_file", "minimized.atlas");
        minimizedJsonFile = asset("minimized_json_file", "minimized.json");
        minimizedBinaryFile = asset("minimized_skel_file", "minimized.skel");

        JSONObject attach = c.optJSONObject("skeletons_to_attach");
        if (attach != null) {
            Iterator names = attach.keys();
            while (names.hasNext()) {
                String name = (String) names.next();
                JSONObject a = attach.getJSONObject(name);
                SkeletonToAttachInfo info = new SkeletonToAttachInfo();
                info.atlasFile = asset(a, "atlas_file", name + ".atlas");
                info.jsonFile = asset(a, "json_file", name + ".json");
                info.binaryFile = asset(a, "skel_file", name + ".skel");
                info.skeletonScale = (float) a.optDouble("skeleton_scale", 1);
                info.attachScale = (float) a.optDouble("attach_scale", 1);
                info.animationName = a.optString("animation", "idle");
                // An attached skeleton's bone defaults to its entry name, and its files default to
                // <name>.atlas, <name>.json and <name>.skel.
                info.boneName = a.optString("bone", name);
                skeletonsToAttach.put(name, info);
            }
        }

        JSONArray combos = c.optJSONArray("combo_products");
        if (combos != null) {
            for (int i = 0; i < combos.length(); i++) {
                // Keyed by iap_product_id, so a repeated id replaces the earlier item.
                DynamicComboProduct combo = new DynamicComboProduct(combos.getJSONObject(i));
                comboProducts.put(combo.productId, combo);
            }
        }
    }

    /**
     * Every value is taken with optString, so numbers become text: {"coins":100} maps coins to
     * "100". A null object gives an empty map.
     */
    public static DictionaryKeyValue stringMap(JSONObject json) {
        DictionaryKeyValue map = new DictionaryKeyValue();
        if (json != null) {
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    public File asset(String key, String defaultName) {
        return asset(config, key, defaultName);
    }

    public File asset(JSONObject json, String key, String defaultName) {
        // Only the last path element is kept, e.g. "anim/hero.atlas" becomes
        // <assetDirectory>/hero.atlas, matching how prepareFiles names the files it stores.
        return new File(assetDirectory, new File(json.optString(key, defaultName)).getName());
    }

    /**
     * Copies or downloads the files listed in "files" into the product's folder; a file already
     * there is kept.
     */
    public void prepareFiles() throws JSONException {
        // The folder is named after the last path element of productId, under
        // DynamicIAPManager.rootDirectory, or under "." when that is unset.
        String root = DynamicIAPManager.rootDirectory != null ? DynamicIAPManager.rootDirectory : ".";
        assetDirectory = new File(root, new File(productId).getName());
        JSONArray files = config.optJSONArray("files");
        if (files == null || skipAssetDownload) {
            return;
        }
        // The folder is created only when there is something to fetch.
        assetDirectory.mkdirs();
        for (int i = 0; i < files.length(); i++) {
            String srcPath = files.getString(i);
            File target = new File(assetDirectory, new File(srcPath).getName());
            // Files are matched by name only, so a file already present is never fetched again.
            if (target.exists()) {
                continue;
            }
            // A path starting with "assets/" is copied from the app's assets; anything else is
            // passed to downloadFile as the source.
            boolean ok = srcPath.startsWith("assets/") ? Utility.copyAssetFile(srcPath, target.getPath())
                    : Utility.downloadFile(srcPath, target.getPath());
            // A failed file sets the shared hasError flag, and the loop goes on with the remaining
            // files.
            if (!ok) {
                DynamicIAPManager.hasError = true;
                log("failed to fetch " + srcPath);
            }
        }
    }

    /**
     * Takes the store's name, price and currency (iap_item_name, iap_item_price, iap_item_currency).
     */
    public void setProductInfo(DictionaryKeyValue info) {
        // A null entry leaves the current value, so partial store info keeps the defaults "" and "
        // ".
        if (info.get("iap_item_name") != null) productName = (String) info.get("iap_item_name");
        if (info.get("iap_item_price") != null) price = (String) info.get("iap_item_price");
        if (info.get("iap_item_currency") != null) currency = (String) info.get("iap_item_currency");
    }

    public boolean isNonConsumable() {
        return !consumable;
    }

    public boolean canShowAtSpot(String spot) {
        // Without "spots" a product may show at any spot; with them, only at the listed spots, and
        // never once purchased.
        return state != State.PURCHASED && (spotData == null || spotData.containsKey(stringToId(spot)));
    }

    /**
     * Reads back the purchased flag that a finished purchase leaves in the extension prefs; a combo
     * offer counts as purchased once every combo product is.
     */
    public void updatePurchaseState() {
        purchased = "true".equals(Utility.getExtensionString("Dynamic_" + productId, "false"));
        // The combo rule applies only when the product's own flag is unset and there is at least
        // one combo item; otherwise an empty combo map would count as all bought.
        if (!purchased && comboProducts.size() > 0) {
            boolean all = true;
            for (Object combo : comboProducts.values()) {
                all &= ((DynamicComboProduct) combo).isPurchased();
            }
            purchased = all;
        }
        // state only ever moves to PURCHASED here; an unpurchased product keeps whatever state it
        // had.
        if (purchased) {
            state = State.PURCHASED;
        }
    }

    public boolean hasBeenPurchased() {
        return purchased;
    }

    public DictionaryKeyValue getRewards(String id) {
        // An id that is not a combo item, including the product's own id, falls back to the
        // product's rewards.
        DynamicComboProduct combo = (DynamicComboProduct) comboProducts.get(id);
        return combo != null ? combo.rewards : rewards;
    }

    /**
     * The items that a purchase of the sku unlocks.
     */
    public DictionaryKeyValue getDuration(String sku) {
        return getRewards(sku);
    }

    public String getComboProductId(String boneName) {
        for (Object combo : comboProducts.values()) {
            // A linear scan that returns the first item whose bone matches, or null when none
            // does.
            if (((DynamicComboProduct) combo).boneName.equals(boneName)) {
                return ((DynamicComboProduct) combo).productId;
            }
        }
        return null;
    }

    public boolean isPurchaseHandled(IAPPurchase purchase) {
        // A purchase without a token is never reported as handled.
        return purchase != null && purchase.purchaseToken != null
                && "true".equals(Utility.getExtensionString("Dynamic_handled_" + purchase.purchaseToken, "false"));
    }

    /**
     * Records a finished purchase: a consumable is consumed, anything else stays purchased.
     */
    public void processPurchase(IAPPurchase purchase) {
        if (purchase == null || isPurchaseHandled(purchase)) {
            return;
        }
        // Marked before granting, so a second call with the same token returns at the check above
        // and never consumes or grants twice. A purchase without a token is not marked.
        if (purchase.purchaseToken != null) {
            Utility.putExtensionString("Dynamic_handled_" + purchase.purchaseToken, "true");
        }
        // A combo item is found by the purchase's productId; only when none matches do the
        // product's consumable rules apply.
        DynamicComboProduct combo = (DynamicComboProduct) comboProducts.get(purchase.productId);
        if (combo != null) {
            combo.purchased = true;
            Utility.putExtensionString("Dynamic_" + combo.productId, "true");
        } else if (consumable) {
            // A consumable purchase is consumed but leaves purchased false and the state
            // unchanged, so canShowAtSpot can still allow the offer.
            IAP.consume(purchase);
        } else {
            purchased = true;
            state = State.PURCHASED;
            Utility.putExtensionString("Dynamic_" + productId, "true");
        }
        // Logged with the purchase's own productId, which for a combo is the item's id.
        logEvent(EVENTS.PURCHASED, purchase.productId);
    }

    public void purchase(boolean showDialog) {
        purchaseSku(productId, false, showDialog);
    }

    public void purchase(String sku) {
        // This overload takes the subscription path of purchaseSku.
        purchaseSku(sku, true, true);
    }

    public void purchaseComboProduct(String comboId) {
        purchaseSku(comboId, false, true);
    }

    /**
     * Runs the store flow for the sku (blocking) and hands a purchase to the listener; a listener
     * that returns false leaves the status report to this product, which reports the purchased sku
     * as the status key (STATUS_FAILED when nothing was bought).
     */
    public void purchaseSku(String sku, boolean subscription, boolean showDialog) {
        // currentProduct stays set after the flow ends. pendingEvent is reset in the finally even
        // when IAP throws, but the exception still propagates.
        currentProduct = this;
        pendingEvent = STATUS_PURCHASED;
        logEvent(EVENTS.PURCHASE_CLICKED, sku);
        try {
            IAPPurchaseResponse response = subscription ? IAP.purchaseSubscription(sku, showDialog)
                    : IAP.purchaseProduct(sku, false, showDialog);
            DynamicConfigManager.DynamicConfigListener listener = DynamicConfigManager.listener;
            // Without a listener the purchase is processed here. When a listener exists, this
            // method never calls processPurchase, whatever the listener returns.
            if (response != null && response.purchase != null) {
                if (listener == null) {
                    processPurchase(response.purchase);
                } else if (!listener.onPurchaseRequested(this, response.purchase)) {
                    listener.onProductStatusChanged(this, sku);
                }
            } else {
                // A null response and a response without a purchase are both treated as a failure.
                logEvent(EVENTS.PURCHASE_FAILED, sku);
                if (listener != null) {
                    listener.onProductStatusChanged(this, STATUS_FAILED);
                }
            }
        } finally {
            pendingEvent = null;
        }
    }

    public void logEvent(EVENTS event, String id) {
        logEventWithParams(event, id, new DictionaryKeyValue());
    }

    public void logEventWithParams(EVENTS event, String id, DictionaryKeyValue eventParams) {
        // The given map is filled in place, so a caller's map gains the productId, displayType and
        // campaignId entries.
        eventParams.put("productId", id);
        eventParams.put("displayType", displayType.name());
        eventParams.put("campaignId", DynamicIAPManager.currentCampaignId);
        AnalyticsManager.logRiEvent("ri_dynamic_iap_" + event.name().toLowerCase(), eventParams, false);
    }

    @Override
    public String toString() {
        return "DynamicIAPProduct{" + productId + ", " + displayType + ", " + state + "}";
    }
}
