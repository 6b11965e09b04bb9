/*
 * Keeps the app's remote configuration as one static string map and pushes its values out to the
 * ads, analytics, storage, notification, asset-bundle and recorder managers. initialize must run
 * first: it creates the provider and fills the map with bundled defaults. Each applyConfig then
 * builds a new map from those defaults, lets the provider fill it from the server JSON, swaps it
 * in, and runs applySettings. Unless the state is refetched, it also runs initRemoteAssets, then
 * notifyListener. Once any config has been applied, later cached or offline configs are rejected,
 * so a slow cache load cannot overwrite online values.
 */
package com.taltavik.riextensions.remoteConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.noStubMethod;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.RunTimePermissionManagerForNotifiation;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;
import com.taltavik.riextensions.remoteConfig.providers.RIRemoteConfigProvider;
import com.taltavik.riextensions.ui.softlockdialog.SoftLockDialogManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.XMLParser;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RemoteConfigManager {
    /**
     * Created by initialize; applyConfig calls fetchAndActivate on it without a null check, so
     * initialize must run before any config is applied.
     */
    public static RemoteConfigProviderAbstract provider;
    /**
     * notifyListener polls until this is non-null, so setListener must be called or every apply
     * blocks its thread.
     */
    public static RemoteConfigListener listener;

    /**
     * Replaced as a whole on each applyConfig rather than edited in place, so readers see either
     * the old map or the finished new one.
     */
    public static DictionaryKeyValue configData;
    /**
     * Set by markFetchStart and read by onConfigUpdate to append the elapsed milliseconds to the
     * state string.
     */
    public static long fetchStartTime;
    /**
     * Human-readable state, such as "online 350ms"; it starts as the enum name "loading".
     */
    public static String configState = RemoteConfigState.loading.toString();
    /**
     * Holds the raw JSON of the last refetched config, which applyConfig keeps instead of passing
     * it to initRemoteAssets; initialize resets it.
     */
    public static JSONObject refetchedJson;

    /**
     * Sentinel -999 stays in place when the key is missing or not an integer.
     */
    public static int subPopUpAfterAdImp = -999;

    /**
     * Taken from the "enabled" field of the JSON stored under enabledConfigKey; the fallback entry
     * gives true.
     */
    public static boolean enabled;
    public static boolean initialized;
    public static boolean autoPurchaseOnGameStart;

    /**
     * Shares the class lock with loadFromCache, so the two never interleave. The state is updated
     * only when the config was accepted; for example, a fetch marked at 1000 ms and applied at
     * 1350 ms gives "online 350ms".
     */
    public static synchronized void onConfigUpdate(JSONObject extensionData, RemoteConfigState state) {
        if (applyConfig(extensionData, state)) {
            setState(state + " " + (System.currentTimeMillis() - fetchStartTime) + "ms");
        }
    }

    public static void applyOnlineConfig() {
        // Online is never filtered by applyConfig, so this always applies, but it leaves
        // configState unchanged.
        applyConfig(ExtensionManager.serverFeedback, RemoteConfigState.online);
        initialized = true;
    }

    // Puts the default "enabled" config entry into the config being built
    public static void loadFallbackConfig(DictionaryKeyValue configData) {
        // The value is a JSON string, not a flat value; applySettings later parses it and reads
        // its "enabled" field. loadDefaults writes this before the XML entries, so an XML entry
        // with the same key replaces it.
        try {
            configData.put(ExtensionConstants.enabledConfigKey,
                    "{\n" +
                            "    \"enabled\": \"true\",\n" +
                            "    \"remove_ads_sku\": \"NA\",\n" +
                            "    \"show_after_level\": \"2\",\n" +
                            "    \"maxOfflineLevelCount\": \"15\",\n" +
                            "    \"OfflineLevelCountIncrementPerOnlinePlayedLevel\": \"2\"\n" +
                            "  }");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Load by default from resources
    public static void loadDefaults(DictionaryKeyValue configData) {
        // Any failure below is swallowed by the outer catch, which can leave the map with only
        // part of the defaults, or none.
        try {
            if (PlatformService.isDesktop()) {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // With DOCTYPE declarations disallowed, a defaults file that has one fails to
                // parse, and the map stays empty.
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                // The file sits beside the assets folder: the local storage path is cut at its
                // last "/assets", so "/game/android/assets/" becomes
                // "/game/android/res/xml/remote_config_defaults.xml". A path without "/assets"
                // makes substring throw.
                Document doc = factory.newDocumentBuilder().parse(new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets"))+File.separator+"res"+File.separator+"xml"+File.separator+"remote_config_defaults.xml"));
                Element element = (Element) doc.getDocumentElement().getElementsByTagName("entry").item(44);
                String key;
                String value = element.getElementsByTagName("value").item(0).getTextContent();
                NodeList nodeList = doc.getDocumentElement().getElementsByTagName("entry");
                // Reads the first key and first value of each entry; a key that appears twice
                // keeps the later value.
                for (int i = 0; i < nodeList.getLength(); ++i) {
                    Element actualElement = (Element) nodeList.item(i);
                    key = actualElement.getElementsByTagName("key").item(0).getTextContent();
                    value = actualElement.getElementsByTagName("value").item(0).getTextContent();
                    configData.put(key, value);

                }
            } else {
                try {
                    loadFallbackConfig(configData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Uses the activity as the Context. Each parsed entry overrides the fallback
                    // entry written just above.
                    DictionaryKeyValue<String, String> defaultConfigData =
                            XMLParser.parseResource((Context) ExtensionManager.activity, R.xml.remote_config_defaults);
                    for (Map.Entry<String, String> defaultEntry : defaultConfigData.entrySet()) {
                        configData.put(defaultEntry.getKey(), defaultEntry.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns a new map with the current entries; a later applyConfig swaps configData and leaves
     * this copy holding the old values.
     */
    public static DictionaryKeyValue copyConfig() {
        DictionaryKeyValue config = new DictionaryKeyValue();
        config.putAll(configData);
        return config;
    }

    /**
     * Returns an empty set unless a provider exists and reports itself available. An error partway
     * through returns the keys collected so far. For example, prefix "ad_" matches "ad_interval"
     * but not "bad_ad".
     */
    public static Set getKeysWithPrefix(String prefix) {
        Set result = new HashSet();
        if (provider != null && provider.isAvailable()) {
            try {
                Object[] keys = configData.keys();
                for (int i = 0; i < keys.length; i++) {
                    String key = (String) keys[i];
                    if (key.startsWith(prefix)) {
                        result.add(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static String getValue(String key) {
        // Missing keys, a null map and empty values all give "", so callers cannot tell an empty
        // value from an absent one.
        if (configData != null && configData.containsKey(key) && !configData.get(key).toString().equalsIgnoreCase("")) {
            return configData.get(key).toString();
        }
        return "";
    }

    public static String getValueOrDefault(String key, String def) {
        // applySettings passes null as def to test whether a key is present; a key with an empty
        // value therefore counts as absent.
        if (configData != null && configData.containsKey(key) && !configData.get(key).toString().equalsIgnoreCase("")) {
            return configData.get(key).toString();
        }
        return def;
    }

    /**
     * applyConfig ignores cached and offline once initialized, and skips initRemoteAssets for
     * refetched; setState uses the constant names as text.
     */
    @noStubMethod
    public enum RemoteConfigState {
        offline, online, cached, refetched, NO_STUB, loading
    }

    public static String getState() {
        return configState;
    }

    public static void initialize() {
        // Resets the flags so the next cached or offline config is accepted again; the new map
        // holds only defaults until applyConfig runs.
        refetchedJson = null;
        enabled = false;
        initialized = false;
        provider = new RIRemoteConfigProvider();
        configData = new DictionaryKeyValue();
        loadDefaults(configData);
    }

    /**
     * Becomes true at the start of the first accepted applyConfig, even if later steps in that
     * call throw.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static void markFetchStart() {
        fetchStartTime = System.currentTimeMillis();
    }

    /**
     * Blocks the calling thread until a listener is set, logs analytics, updates the premium flag,
     * and calls the listener last; any exception at all silently ends the notification.
     */
    public static void notifyListener(RemoteConfigState configState) {
        try {
            // Polls every 100 ms with no timeout.
            while (listener == null) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                DictionaryKeyValue paramsMap = new DictionaryKeyValue<>();
                paramsMap.put("configState", configState);
                AnalyticsManager.logRiEvent("remote_config_callback", paramsMap, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The current flag is used as the default, so a missing key keeps it. Only "true" (any
            // case) turns it on, and a value such as "yes" turns it off.
            ExtensionManager.isPremiumUser = Boolean.parseBoolean(getValueOrDefault("premiumUser", "" + ExtensionManager.isPremiumUser));
            if (ExtensionManager.isPremiumUser) {
                AdManager.markInterstitialsDisabled();
                ExtensionGDX.clientInterface.onPremiumUserDetected();
            }
            try {
                DictionaryKeyValue paramsMap = new DictionaryKeyValue<>();
                paramsMap.put("premiumUser", ExtensionManager.isPremiumUser);
                AnalyticsManager.logRiEvent("isPremiumUser", paramsMap,false);
            } catch (Exception e) {
                AnalyticsManager.debugLog(e.getMessage());
            }
            try {
                // Logged only for packages whose name contains ".premium"; the premium flag itself
                // is not changed here.
                if (Utility.getPackageName().contains(".premium")) {
                    DictionaryKeyValue paramsMap = new DictionaryKeyValue<>();
                    paramsMap.put("premiumBuild", true);
                    AnalyticsManager.logRiEvent("isPremiumBuild", paramsMap,false);
                }
            } catch (Exception e) {
                AnalyticsManager.debugLog(e.getMessage());
            }
            listener.onRemoteConfigState(configState);
        } catch (Exception ee) {

        }
    }

    public static synchronized void loadFromCache(long startTimeMS) {
        // A missing cached response is applied as offline. Both cases are rejected once a config
        // has been applied, and then no state is set.
        RemoteConfigState state = (ExtensionManager.cachedServerResponse == null) ? RemoteConfigState.offline : RemoteConfigState.cached;
        if (applyConfig(ExtensionManager.cachedServerResponse, state)) {
            setState(state + " " + (System.currentTimeMillis() - startTimeMS) + "ms");
        }
    }

    /**
     * Returns null, not a partial map, if anything throws, including a null json. For example,
     * {"a":"1","b":"2"} gives a→"1", b→"2", with each value read through getString.
     */
    public static DictionaryKeyValue jsonToMap(JSONObject json) {

        try {
            DictionaryKeyValue map = new DictionaryKeyValue();
            JSONArray keysArr = json.names();
            if (keysArr != null) {
                for (int i = 0; i < keysArr.length(); i++) {
                    String key = keysArr.getString(i);
                    map.put(key, json.getString(key));
                }
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Applies the config; cached and offline states are ignored once initialized.
     * A refetched config only keeps its json and does not re-init remote assets.
     */
    public static boolean applyConfig(JSONObject extensionData, RemoteConfigState state) {
        // Online and refetched configs always pass. For example, after an online config is
        // applied, a late cache load returns false and the online values stay.
        if (initialized && (state == RemoteConfigState.cached || state == RemoteConfigState.offline)) {
            return false;
        }
        // Set before any work, so a cached or offline config that arrives during or after this
        // call is rejected even if a later step throws.
        initialized = true;
        // Built in a separate map so getValue never sees it half-filled; defaults are in place
        // before the provider fills it.
        DictionaryKeyValue configMap = new DictionaryKeyValue();
        loadDefaults(configMap);
        provider.fetchAndActivate(extensionData, configMap);
        configData = configMap;
        // Must follow the swap, because applySettings reads configData through getValue.
        applySettings();
        if (state != RemoteConfigState.refetched)
            initRemoteAssets(extensionData);
        else
            refetchedJson = extensionData;
        // May block here until setListener is called.
        notifyListener(state);

        // applySettings already ends with this call, so it runs a second time, now after the
        // listener.
        CloudSyncManager.loadRemoteConfigValues();

        return true;
    }

    public static void log(String string) {
        Debug.log("<<RemoteConfig>> " + string);
    }

    /**
     * Each setting has its own try so one bad value does not stop the others. A setting is pushed
     * only when its key is present and non-empty, so an absent key leaves the earlier setting in
     * the other manager; autoPurchaseOnGameStart is the exception and resets to false.
     */
    public static void applySettings() {
        try {
            // The value must be a JSON object; its fields become a string map for analytics.
            if (getValueOrDefault(ExtensionConstants.eventValuesConfigKey, null) != null) {
                JSONObject event_map = new JSONObject(getValueOrDefault(ExtensionConstants.eventValuesConfigKey, null));
                AnalyticsManager.setEventValues(RemoteConfigManager.jsonToMap(event_map));
            }
        } catch (Exception ignore) {

        }

        if (getValueOrDefault("maxAdPerNetworkCount", null) != null) {
            try {
                JSONObject json = new JSONObject(getValue("maxAdPerNetworkCount"));
                AdManager.parseMaxAdCounts(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any one of the three keys being present triggers a single onAttachContext call.
        if (getValueOrDefault("intentTypeForMockstore", null) != null ||
                getValueOrDefault("intentTypeForHouseAd", null) != null ||
                getValueOrDefault("intentTypeForPromo", null) != null) {
            if (ExtensionManager.platformInfoProvider != null)
                ExtensionManager.platformInfoProvider.onAttachContext((Context) ExtensionManager.activity);
        }
        try {
            if (getValueOrDefault(ExtensionConstants.valueToSumConfigKey, null) != null) {
                JSONObject event_map = new JSONObject(getValueOrDefault(ExtensionConstants.valueToSumConfigKey, null));
                AnalyticsManager.setValueToSum(RemoteConfigManager.jsonToMap(event_map));
            }
        } catch (Exception ignore) {
        }
        try {
            // Runs only on test devices, and only for the exact string "true".
            if (ExtensionManager.isTestDevice && getValueOrDefault("useSandboxPurchase", "false").equals("true"))
                ExtensionManager.platformInfoProvider.onDestroy();
            if (ExtensionManager.isTestDevice && getValueOrDefault("modelsToHaveOnResumeTimeoutForIap", null) != null) {
                // Comma-separated device models with no trimming. For example, "Pixel 7,all"
                // matches every device through "all", while "A, B" yields " B", which never
                // matches. onPause runs once for each matching entry.
                String[] arrModels = getValueOrDefault("modelsToHaveOnResumeTimeoutForIap", "").split(",");
                for (int i = 0; i < arrModels.length; i++) {
                    if (Utility.getDeviceModel().equals(arrModels[i]) || arrModels[i].equals("all"))
                        ExtensionManager.platformInfoProvider.onPause();
                }
            }
        } catch (Exception e) {
        }

        try {
            if (getValueOrDefault("showMultiSubWarning", null) != null) {
                IAP.initialized_unused = Boolean.parseBoolean(getValueOrDefault("showMultiSubWarning", "false"));
            }
        } catch (Exception e) {

        }

        try {
            if (getValueOrDefault("softLockConfig", null) != null) {
                // Parsed with libGDX JsonReader rather than org.json, since SoftLockDialogManager
                // takes a JsonValue.
                JsonReader reader = new JsonReader();
                JsonValue val = reader.parse(getValueOrDefault("softLockConfig", null));
                SoftLockDialogManager.loadConfig(val);
            }
        } catch (Exception e) {
        }
        try {
            // Always assigned: an absent key gives false.
            autoPurchaseOnGameStart = Boolean.parseBoolean(getValueOrDefault("autoPurchaseOnGameStart", "false"));
        } catch (Exception e) {
        }
        try {
            if(getValueOrDefault("realUserLoadingButtonPos", null) != null) {
                // Expects "x,y"; for example, "120,40" calls onPointerMoved(120, 40). Fewer than
                // two parts or a non-integer throws, and the catch skips the call.
                String[] pos = getValueOrDefault("realUserLoadingButtonPos", "0,0").split(",");
                RealUserLoadingGUI.onPointerMoved(Integer.parseInt(pos[0]), Integer.parseInt(pos[1]));
            }
        } catch (Exception e){

        }
        try {
            if (getValueOrDefault(ExtensionConstants.eventNameMapConfigKey, null) != null) {
                JSONObject event_map = new JSONObject(getValueOrDefault(ExtensionConstants.eventNameMapConfigKey, null));
                AnalyticsManager.setEventNameMap(RemoteConfigManager.jsonToMap(event_map));
            }
        } catch (Exception ignore) {

        }
        try {
            if (getValueOrDefault(ExtensionConstants.paramNameMapConfigKey, null) != null) {
                JSONObject event_map = new JSONObject(getValueOrDefault(ExtensionConstants.paramNameMapConfigKey, null));
                AnalyticsManager.setParamNameMap(RemoteConfigManager.jsonToMap(event_map));
            }
        } catch (Exception ignore) {

        }
        try {
            if (getValueOrDefault(ExtensionConstants.enabledConfigKey, null) != null) {
                // A JSON object without "enabled" makes getString throw, which leaves the field at
                // its previous value.
                JSONObject json = new JSONObject(getValueOrDefault(ExtensionConstants.enabledConfigKey, null));
                enabled = Boolean.parseBoolean(json.getString("enabled"));
            }
        } catch (Exception ignore) {

        }
        try {
            if (getValueOrDefault("show_event_log_toast", null) != null) {
                boolean showEventLogToast = false;
                try {
                    showEventLogToast = Boolean.parseBoolean(getValueOrDefault("show_event_log_toast", "false"));
                } catch (Exception e) {
                    showEventLogToast = false;
                }
                AnalyticsManager.setDebugLogging(showEventLogToast);
            }
        } catch (Exception ignore) {
        }
        try {
            // A non-integer value leaves the previous value in place.
            if (getValueOrDefault("subPopUpAfterAdImp", null) != null) {
                subPopUpAfterAdImp = Integer.parseInt(getValueOrDefault("subPopUpAfterAdImp", "-999"));
            }
        } catch (Exception e) {
        }
        try {
            // Each field of the JSON object is written as a string under the "_remote_config_"
            // preferences.
            if (getValueOrDefault("store_data", null) != null) {
                JSONObject json = new JSONObject(getValueOrDefault("store_data", null));
                DictionaryKeyValue map = RemoteConfigManager.jsonToMap(json);

                if (map != null) {
                    for (Object key : map.keys()) {
                        log("|---- Key: " + key + ", Value: " + map.get(key));
                        if (map.containsKey(key.toString())) {
                            // Store the key-value data into storage
                            storeConfigData((String) key, (String) map.get(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Store Data");
        }
        try {
            // Only the keys matter; the values are logged but otherwise ignored.
            if (getValueOrDefault("clear_data", null) != null) {
                JSONObject json = new JSONObject(getValueOrDefault("clear_data", null));
                DictionaryKeyValue map = RemoteConfigManager.jsonToMap(json);

                if (map != null) {
                    for (Object key : map.keys()) {
                        log("|---- Key: " + key + ", Value: " + map.get(key));
                        if (map.containsKey(key.toString())) {
                            // Clear the key-value data from storage
                            clearConfigData((String) key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear Data");
        }
        try {
            // Any non-empty value, even "false", clears the preferences. Because this runs after
            // store_data, it also removes what store_data wrote in the same apply. It passes
            // false, so clearPrefs is used rather than clearPrefsAndFile.
            if (getValueOrDefault("clear_all", null) != null) {
                clearAllConfigData(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear All Data");
        }
        try {
            if (getValueOrDefault("adInterval", null) != null) {
                // The value is in seconds; an empty value falls back to 60.
                AdManager.setAdIntervalSeconds(Integer.parseInt(getValueOrDefault("adInterval", "60")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }


        try {
            // Called on every apply whatever the config holds; errors are ignored.
            ExtensionManager.platformInfoProvider.onLayoutReady();
        } catch (Exception e){

        }

        try {
            // The object is passed whole to the analytics batch logger, not converted to a map.
            if (getValueOrDefault("log_data", null) != null) {
                JSONObject json = new JSONObject(getValueOrDefault("log_data", "{}"));
                AnalyticsManager.logSvEventBatch(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getValueOrDefault("user_property", null) != null) {
                JSONObject json = new JSONObject(getValueOrDefault("user_property", "{}"));
                AnalyticsManager.applyUserProperties(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // The value is in megabytes; a non-integer skips the update and keeps the current
            // limit.
            if (getValueOrDefault("BUNDLE_DOWNLOAD_BUFFER_MAX_SIZE_MB", null) != null)
                AssetsBundleManager.setDownloadBufferLimit(Integer.parseInt(getValueOrDefault("BUNDLE_DOWNLOAD_BUFFER_MAX_SIZE_MB", "200")));
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        try {

            if (getValueOrDefault("DELETE_BUNDLE_MARKER_THRESHOLD", null) != null)
                AssetsBundleManager.markerDeleteThreshold = (Integer.parseInt(getValueOrDefault("DELETE_BUNDLE_MARKER_THRESHOLD", "3")));
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        try {

            if (getValueOrDefault("BUNDLE_DOWNLOAD_BUFFER_MAX_SIZE_MB_SUBSCRIBED_USER", null) != null)
                AssetsBundleManager.setDownloadBufferLimitSubscriber(Integer.parseInt(getValueOrDefault("BUNDLE_DOWNLOAD_BUFFER_MAX_SIZE_MB_SUBSCRIBED_USER", "200")));
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }
        try {

            if (getValueOrDefault("BUNDLE_ACCESSED_BUFFER_MAX_SIZE_MB", null) != null)
                AssetsBundleManager.setPlayedBufferLimit(Integer.parseInt(getValueOrDefault("BUNDLE_ACCESSED_BUFFER_MAX_SIZE_MB", "200")));
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }
        try {

            if (getValueOrDefault("BUNDLE_ACCESSED_MAX_SIZE_MB_SUBSCRIBED_USER", null) != null)
                AssetsBundleManager.setPlayedBufferLimitSubscriber(Integer.parseInt(getValueOrDefault("BUNDLE_ACCESSED_MAX_SIZE_MB_SUBSCRIBED_USER", "200")));
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }
        try {

            // Stored as the raw string, so a non-numeric value is saved as it is.
            if (getValueOrDefault("checksum_changed_preload_count", null) != null)
                Storage.putString("checksum_changed_preload_count", getValueOrDefault("checksum_changed_preload_count", "3"));
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }
        try {

            if (getValueOrDefault("checksum_changed_preload_count", null) != null)
                Storage.putString("checksum_changed_preload_count", getValueOrDefault("checksum_changed_preload_count", "3"));
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }
        try {

            // The value is in seconds, as an integer.
            if (getValueOrDefault("perSessionFirstAdTime", null) != null)
                AdManager.firstAdIntervalSeconds = Integer.parseInt(getValueOrDefault("perSessionFirstAdTime", "0"));
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set perSessionFirstAdTime..");
        }
        try {

            if (getValueOrDefault("sleepDownloadAdWhileShowing", null) != null)
                AdManager.waitForShowing = Boolean.parseBoolean(getValueOrDefault("sleepDownloadAdWhileShowing", "false"));
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set perSessionFirstAdTime..");
        }
        try {
            // The raw JSON string is passed on; NotificationManager parses it.
            if (getValueOrDefault("notificationConfig", null) != null) {
                NotificationManager.scheduleCustomFromJson(getValueOrDefault("notificationConfig", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to schedule Notifications from remote config..");
        }
        try {
            if (getValueOrDefault("purchaseNotificationConfig", null) != null) {
                NotificationManager.handlePurchaseConfigJson(getValueOrDefault("purchaseNotificationConfig", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to schedule purchase Notifications from remote config..");
        }


        //
        //  request Android permission for notifications on Android 13+ (API >= 33)
        //
        try {
            // Needs the exact lowercase "true", unlike the parseBoolean checks elsewhere; the
            // permission exists only from API 33.
            if (getValueOrDefault("showAutoNotificationPermission", "false").equals("true")) {
                if (Build.VERSION.SDK_INT >= 33) {
                    // The request runs only when the system does not indicate a rationale.
                    boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) ExtensionManager.activity, "android.permission.POST_NOTIFICATIONS");
                    if (!shouldShowRationale) {
                        NotificationManager.requestNotificationPermission();
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        try {
            // Called even when the key is absent, in which case it receives null.
            RunTimePermissionManagerForNotifiation.parseConfig(getValueOrDefault("conditionForNotificationPermission", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CloudSyncManager.loadRemoteConfigValues();

        // Recorder config
        if (!PlatformService.isMockMode()) {
            try {
                // getValue returns "" for a missing key, which the isEmpty check below relies on.
                String recorderConfigJson = getValue("ri_recorder_config");
                if (!recorderConfigJson.isEmpty()) {
                    JSONObject recorderConfig = new JSONObject(recorderConfigJson);
                    // This local shadows the static enabled field, which stays unchanged here.
                    boolean enabled = RecorderConfig.applyConfig(recorderConfig);
                    // Called before setup whether or not recording is enabled.
                    RIGamePlayRecorder.onAppPaused();
                    if (enabled) {
                        // Set up the recorder on a background thread, then start recording on the GDX thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Setup runs on the new thread; startRecording is then posted to
                                // the libGDX thread with postRunnable.
                                RIGamePlayRecorder.setupRecorder();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        RIGamePlayRecorder.startRecording();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    public static void initRemoteAssets(JSONObject extensionData) {
        // Does nothing in mock mode.
        if (!PlatformService.isMockMode()) {
            // Wait until ExtensionGDX is ready before updating bundle checksums

            long totalSleep = 0;
            try {
                // Busy-waits in 10 ms steps with no timeout, blocking the calling thread.
                // totalSleep counts the requested milliseconds, not the time actually waited.
                while (!ExtensionGDX.isReady()) {
                    totalSleep += 10;
                    Utility.sleepMillis(10);
                }
                System.out.println("Total Sleep for Remote Asset init " + totalSleep);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AssetsBundleManager.BundlesMetaData metaData = AssetsBundleManager.getPreloadedBundlesMetaData();
                // Without a "remote_asset" object, null is passed, so the update for the preloaded
                // bundles still runs.
                if (extensionData != null && extensionData.has("remote_asset")) {
                    JSONObject remoteAssetData = extensionData.getJSONObject("remote_asset");

                    AssetsBundleManager.updateChecksums(metaData.bundleNames, remoteAssetData, false);
                } else
                    AssetsBundleManager.updateChecksums(metaData.bundleNames, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setting this ends the wait loop in notifyListener.
     */
    public static void setListener(RemoteConfigListener l){
        listener = l;
    }

    /*
     * Method to remove the specific key-value data from storage
     */
    public static void clearConfigData(String key) {
        // Removes one key from the "_remote_config_" preferences that store_data fills.
        log("removeConfigDataFromStorage");
        Utility.removePref("_remote_config_", key);
    }

    /*
     * Method to remove all key-value data from storage
     */
    public static void clearAllConfigData(boolean delete) {
        log("removeAllConfigDataFromStorage");
        // true also calls clearPrefsAndFile; applySettings passes false and only clears the
        // preferences.
        if (delete) {
            Utility.clearPrefsAndFile("_remote_config_");
        } else {
            Utility.clearPrefs("_remote_config_");
        }
    }
    public static void setState(String stateString) {
        configState = stateString;
    }

    public static void storeConfigData(String key, String configData) {
        log("Storing Config Data - Key: " + key + ", Value: " + configData);
        // The key and value are logged in full before they are saved.
        Utility.putPrefString("_remote_config_", key, configData);
    }

}
