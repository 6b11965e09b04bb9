/*
 * Keeps a per-spot cache of ads, fills it by walking a configured waterfall of ad networks, and
 * shows cached ads while keeping interstitials apart in time. requestAd hands a spot to a worker
 * that reserves it with an empty-string marker in adCache. fetchAd then builds the network list,
 * filtered by per-network max counts, and downloadWaterfall tries each network through downloadBy
 * and cacheAd until one fills, replacing the marker with the Ad. showAd checks the disable flags
 * and the first-ad and between-ad intervals, and showAdOnUiThread and showAdNow then take the ad
 * out of the cache and hand it to its network on the UI thread. All state is static and shared by
 * the download, show and event executors, so reset and createExecutors must run before init and
 * before any request; outcomes reach eventListener, mostly through eventExecutor.
 */
package com.taltavik.riextensions.admanager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promoanims.PromoWidget;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /**
     * Event names passed to logAdClickEvent; only rewardedClickedEvent is matched there, and any
     * other name is logged with ad_type interstitial.
     */
    public static String interstitialClickedEvent = "ri_interstitial_clicked";
    public static String rewardedClickedEvent = "ri_rewarded_clicked";
    /**
     * All four executors are null until createExecutors runs and again after shutdownExecutors, so
     * a show, event or download submitted in between fails.
     */
    public static ExecutorService showExecutor;
    public static ExecutorService eventExecutor;
    public static ExecutorService singleDownloadExecutor;
    public static ExecutorService downloadExecutor;
    /**
     * Receives download and show outcomes; each use checks it for null, so with no listener those
     * outcomes are dropped.
     */
    public static AdManagerEvents eventListener;
    /**
     * Read by bindAdImplementations when ad types are registered; after init, a change reaches the
     * provider only through setGdprConsent.
     */
    public static boolean personalizedAds = true;
    public static DictionaryKeyValue adCache;//hold cached ad or info about an ad being cached or nothing
    public static DictionaryKeyValue adClasses;//hold mapping between network names and Ad derived classes
    public static DictionaryKeyValue waterfalls;//holds ad SDK order for various spots
    /**
     * Network list used for every spot whose name starts with "video"; downloadWaterfall mutates
     * its entries in place, so cache counts and flags persist from one download to the next.
     */
    public static AdServerProperties[] videoAdProperties;
    /**
     * Epoch millis of the last interstitial or video show that completed or failed, compared
     * against adIntervalSeconds; it starts at zero, so the first interval check always passes.
     */
    public static long lastAdShownTime;
    /**
     * Set by showAd from the spot name; onAdShowComplete and onAdShowFailed move lastAdShownTime
     * only when it is interstitialAd or video.
     */
    public static AdType currentAdType;
    /**
     * adIntervalSeconds is measured from lastAdShownTime, firstAdIntervalSeconds from
     * ExtensionManager.initTimeMillis; both gate only interstitial spots in showAd.
     */
    public static int adIntervalSeconds = 60;
    public static int firstAdIntervalSeconds = 15;
    /**
     * Blocks requestAd and showAd for every spot, video spots included.
     */
    public static boolean adsDisabled;
    /**
     * Once set by disableAdsForPurchaser, it makes enableInterstitialAds do nothing until reset
     * clears it.
     */
    public static boolean purchaserAdsDisabled;
    /**
     * Blocks requestAd for spots not starting with "video" and showAd for spots naming start,
     * middle or end; its persisted copy is the "DisableAdsRIExtension" string, read back by
     * loadDefaultWaterfall.
     */
    public static boolean interstitialDisabled;
    /**
     * Download workers poll this every second and start only once it is true, which is why init
     * sets it even when waterfall parsing fails.
     */
    public static boolean initialized;
    /**
     * Filled by parseWaterfall with the name field of every waterfall and video entry;
     * initUnityAds searches it for the unity networks.
     */
    public static HashSet spotNames;
    /**
     * retryQueue holds spots whose caching failed while offline; init bounds it to 4, and the
     * network callback empties it after re-requesting them.
     */
    public static boolean retryQueueEnabled;
    public static Queue retryQueue;
    public static ConnectivityManager connectivityManager;
    public static NetworkRequest networkRequest;
    public static ConnectivityManager.NetworkCallback networkCallback;
    /**
     * When true, downloadBy holds every network attempt until adState leaves showing, polling
     * every 2 s.
     */
    public static boolean waitForShowing;
    /**
     * Set to showing by showAdOnUiThread for non-banner spots; while it is showing, showAd refuses
     * any new show.
     */
    public static AdStates adState;

    /**
     * Spots that reloadAd asked to refresh while they were not cached; when fetchAd finishes such
     * a spot, it discards the result and requests the spot again. parseWaterfall replaces this
     * list, which drops any pending entries.
     */
    public static ArrayList pendingSpots;
    /**
     * Per-network limits from parseMaxAdCounts, and per-network counts that cacheAd raises on
     * every caching attempt; both stay null until a non-empty limit object is parsed, and fetchAd
     * filters only when they are set.
     */
    public static HashMap maxAdCounts;
    public static HashMap adShownCounts;
    /**
     * Running count of shows, persisted as the "noOfAdsShown" string and restored by init.
     */
    public static int adsShownCount;

    public enum AdStates {
        showing,
        notshowing
    }

    /**
     * The others type never restarts the ad interval, which showAd relies on when it refuses a
     * show.
     */
    public enum AdType {
        interstitialAd,
        video,
        others
    }

    /**
     * Turns interstitials off in memory only, unlike disableInterstitialAds, which persists the
     * flag; purchaserAdsDisabled then turns enableInterstitialAds into a no-op. Wear OS builds
     * leave PromoAnimationManager untouched.
     */
    public static void disableAdsForPurchaser() {
        purchaserAdsDisabled = true;
        markInterstitialsDisabled();
        if (!Utility.getBuildType().equals("wearos")) PromoAnimationManager.isSuppressed = true;
        System.out.println("Interstitial Ads are disabled for purchaser");
    }

    /**
     * Mutes the music stream only when the app config asks for it and isGameMusicMuted reports
     * true; unmuteAudio applies the same test, and errors from the audio service are swallowed.
     */
    public static void muteAudio(Context context) {
        if(AppInitializeConfig.getInstance().muteSoundOnAdShown && isGameMusicMuted()) {
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } catch (Exception ignored) {
            }
        }
    }


    public static void unmuteAudio(Context context) {
        if(AppInitializeConfig.getInstance().muteSoundOnAdShown && isGameMusicMuted()) {
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the preference whose key is stored under "gameMusicKey" in idsDictionary and reports
     * muted when that preference parses as false. For example, "false" gives true, while a missing
     * preference defaults to "true" and gives false. A missing dictionary key or any error also
     * gives false.
     */
    public static boolean isGameMusicMuted() {
        try {
            if (ExtensionManager.idsDictionary.containsKey("gameMusicKey")) {
                String musicKey = ExtensionManager.idsDictionary.get("gameMusicKey").toString();
                return !Boolean.parseBoolean(Utility.getAppPrefs(true).getString(musicKey, "true"));
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones, so an in-flight fetchAd may stop
     * midway; because each field is nulled, createExecutors must run before the next submit.
     */
    public static void shutdownExecutors() {
        if (showExecutor != null) {
            if (!showExecutor.isShutdown()) {
                showExecutor.shutdownNow();
            }
            showExecutor = null;
        }
        if (eventExecutor != null) {
            if (!eventExecutor.isShutdown()) {
                eventExecutor.shutdownNow();
            }
            eventExecutor = null;
        }
        if (singleDownloadExecutor != null) {
            if (!singleDownloadExecutor.isShutdown()) {
                singleDownloadExecutor.shutdownNow();
            }
            singleDownloadExecutor = null;
        }
        if (downloadExecutor != null) {
            if (!downloadExecutor.isShutdown()) {
                downloadExecutor.shutdownNow();
            }
            downloadExecutor = null;
        }
    }

    /**
     * Shuts down any previous pools first, so repeated calls do not pile up threads. The single
     * thread of singleDownloadExecutor is what serializes fetchAd in downloadOneAdAtATime, while
     * the three downloadExecutor threads only wait and place markers.
     */
    public static void createExecutors() {
        shutdownExecutors();
        showExecutor = Executors.newFixedThreadPool(3);
        eventExecutor = Executors.newFixedThreadPool(2);
        singleDownloadExecutor = Executors.newSingleThreadExecutor();
        downloadExecutor = Executors.newFixedThreadPool(3);
    }

    /**
     * Writes into the dictionaries that reset creates, so reset must run first. The order matters:
     * bindAdImplementations fills the adClasses map that instantiateAd reads, and initUnityAds
     * reads the spotNames that parseWaterfall fills. A failure before the inner try leaves
     * initialized false, so queued download workers keep waiting.
     */
    public static void init() {
        try {
            // The count is stored as a string; a non-numeric value throws here and skips the rest
            // of init.
            adsShownCount = Integer.parseInt(Storage.getString("noOfAdsShown", "0"));
            // Capacity 4: adding to a full queue throws, and cacheAd's catch absorbs that, so at
            // most four spots wait for connectivity.
            retryQueue = new LinkedBlockingQueue<String>(4);
            retryQueueEnabled = AppInitializeConfig.getInstance().shouldRetryFailedAdsDueToNoInternet();
            if (retryQueueEnabled) registerNetworkCallback();
            EventLogger.log("RI_AdManagerInit");
            adState = AdStates.notshowing;
            initAdLibraries();
            bindAdImplementations();
            try {
                // A null serverFeedback returns at once and leaves waterfalls and spotNames as
                // they were.
                parseWaterfall(ExtensionManager.serverFeedback);
                initUnityAds();
                initialized = true;
            } catch (Exception e) {
                // Set here as well, so waiting download threads are released even without a parsed
                // waterfall.
                initialized = true;
                Debug.logException("AdManager->init->thread", e);
                Utility.logError("AdManager->init->thread", e);
            }
        } catch (Exception e) {
            Debug.logException("AdManager->init", e);
            Utility.logError("AdManager->init", e);
        }
        EventLogger.log("RI_AdManagerInitCompleted");
    }

    public static void initAdLibraries() {
        Ads provider = ExtensionManager.adsProvider;
        if (provider == null) {
            Debug.log("AdManager: no ad SDK provider on this platform, skipping initAdLibraries");
            return;
        }
        provider.initSdks();
    }

    // Creates an empty WebView on the UI thread and logs how long that takes
    public static void preloadWebView() {
        // Requires ExtensionManager.activity to be an Activity, because its window flags are
        // changed around the WebView construction.
        Utility.runOnUiThreadLogged("RI_AdManager_loadEmptyWebView", new Runnable() {
            @Override
            public void run() {
                ((Activity)ExtensionManager.activity).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Timing starts after the touch flag is set, so diff covers only the WebView
                // construction and the empty load; the flag is still cleared at the end when
                // construction throws, because the catch below absorbs the exception.
                long now = System.currentTimeMillis();
                try {
                    WebView webView = new WebView((Context) ExtensionManager.activity);
                    webView.loadUrl("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long diff = System.currentTimeMillis()- now;
                Log.d("WebView","WebView init diff: "+ diff);
                EventLogger.log("WebViewLoadingTime_"+diff+"ms");
                ((Activity) ExtensionManager.activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Restores the persisted interstitial switch and installs built-in lists: one admob entry each
     * for start and middle, using unit IDs from idsDictionary, a serverside entry for end, and an
     * admobVideo entry for video spots. Requires reset to have created waterfalls.
     */
    public static void loadDefaultWaterfall() {
        String disableAds = Storage.getString("DisableAdsRIExtension", "false");
        // Boolean.parseBoolean accepts only "true" in any case, so any other stored value leaves
        // interstitials enabled.
        interstitialDisabled = Boolean.parseBoolean(disableAds);
        if (!interstitialDisabled) {
            Debug.log("InterstitialAds enabled");
        } else {
            markInterstitialsDisabled();
            if (!Utility.getBuildType().equals("wearos")) PromoAnimationManager.isSuppressed = true;
            Debug.log("InterstitialAds disabled");
        }
        Debug.log(">>> Getting HardCoded waterFall");
        // Arguments are network name, timeout in seconds, cache count and unit ID, in the same
        // order parseWaterfall uses; here that means 120 s timeouts with a count of 1, and 300 s
        // with 999 for serverside.
        waterfalls.put("start", new AdServerProperties[]{new AdServerProperties("admob", 120, 1, (String) ExtensionManager.idsDictionary.get("admob_start"))});
        waterfalls.put("middle", new AdServerProperties[]{new AdServerProperties("admob", 120, 1, (String) ExtensionManager.idsDictionary.get("admob_middle"))});
        waterfalls.put("end", new AdServerProperties[]{new AdServerProperties("serverside", 300, 999, "NA")});
        videoAdProperties = new AdServerProperties[]{new AdServerProperties("admobVideo", 120, 1, (String) ExtensionManager.idsDictionary.get("admobVideo_unitID"))};
    }

    /**
     * Recreates the collections, so every cached ad, download marker and waterfall becomes
     * unreachable. Executors, counters, interstitialDisabled and adsDisabled are left as they are.
     */
    public static void reset() {
        initialized = false;
        purchaserAdsDisabled = false;
        pendingSpots = new ArrayList();
        spotNames = new HashSet();
        waterfalls = new DictionaryKeyValue();
        adCache = new DictionaryKeyValue();
        adClasses = new DictionaryKeyValue();
    }

    /**
     * Starts the Unity SDK only behind the feature flag and only when a parsed entry names unity
     * or unityVideo; spotNames is null until reset or parseWaterfall creates it, hence the null
     * check.
     */
    public static void initUnityAds() {
        if (AppInitializeConfig.getInstance().isFlagBEnabled() && spotNames != null) {
            if (spotNames.contains("unity") || spotNames.contains("unityVideo")) {
                ExtensionManager.adsProvider.initUnitySdk();
            }
        }
    }

    /**
     * A cached spot is dropped and requested again at once. Otherwise the spot is parked in
     * pendingSpots, and the next fetchAd to finish for it discards its result and requests again;
     * a spot that is neither cached nor downloading stays parked until some download of it
     * finishes.
     */
    public static void reloadAd(String spot) {
        if (isAdCached(spot)) {
            System.out.println(" removing spot: " + spot);
            removeCachedAd(spot);
            requestAd(spot);
            return;
        }
        pendingSpots.add(spot);
    }

    /**
     * adClasses maps the network names used in waterfalls to Ad classes. Without a provider only
     * serverside is mapped, so any other network makes instantiateAd return null and the waterfall
     * moves on to the next entry.
     */
    public static void bindAdImplementations() {
        Ads provider = ExtensionManager.adsProvider;
        if (provider == null) {
            Debug.log("AdManager: no ad SDK provider on this platform, binding serverside only");
            adClasses.put("serverside", ServersideAd.class);
            return;
        }
        provider.registerAdTypes(personalizedAds, adClasses);
    }

    /**
     * personalizedAds changes only if the provider accepts the consent call without throwing; the
     * new value reaches registerAdTypes only when bindAdImplementations runs again.
     */
    public static void setPersonalizedAds(boolean enable) {
        try {
            Ads provider = ExtensionManager.adsProvider;
            if (provider != null) provider.setGdprConsent(enable);
            personalizedAds = enable;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the switch as "false", so loadDefaultWaterfall keeps interstitials on after a
     * restart; purchasers stay without interstitials.
     */
    public static void enableInterstitialAds() {
        if (purchaserAdsDisabled) return;
        Debug.log(" Interstitial Ads enabled ");
        Storage.putString("DisableAdsRIExtension", "false");
        interstitialDisabled = false;
        PromoAnimationManager.isSuppressed = false;
    }

    public static void disableInterstitialAds() {
        setInterstitialAdsDisabled(true);
    }

    /**
     * With isPersistant false the switch lives only in memory, so a later loadDefaultWaterfall
     * brings back the stored value.
     */
    public static void setInterstitialAdsDisabled(boolean isPersistant) {
        Debug.log(" Interstitial Ads disabled ");
        if (isPersistant) Storage.putString("DisableAdsRIExtension", "true");
        interstitialDisabled = true;
        if (!Utility.getBuildType().equals("wearos")) PromoAnimationManager.isSuppressed = true;
    }

    /**
     * Flips only the in-memory flag, without persisting it or suppressing promo animations.
     */
    public static void markInterstitialsDisabled() {
        interstitialDisabled = true;
    }

    public static long getAdIntervalSeconds() {
        return adIntervalSeconds;
    }

    public static void setAdIntervalSeconds(int seconds) {
        adIntervalSeconds = seconds;
    }

    /**
     * Walks a separate dictionary filled from adCache, so entries added or removed during the walk
     * do not disturb it. A key holding an Ad is skipped when isAdUnitCached matches the ad's unit
     * ID for that spot; keys holding a download marker, and Ads that do not match, are listed once
     * each. With the built-in end waterfall, for example, removeExpired true lists a cached end
     * spot and false skips it.
     */
    public static ArrayList<String> getCachedSpots(boolean removeExpired) {
        DictionaryKeyValue adCacheCopy = new DictionaryKeyValue();
        adCacheCopy.putAll(adCache);
        ArrayList<String> spots = new ArrayList<String>();
        Object[] keys = adCacheCopy.keys();
        for (int i = 0; i < keys.length; i++) {
            try {
                Object ad = adCacheCopy.get(keys[i]);
                if (ad instanceof Ad) {
                    Ad adObject = (Ad) ad;
                    if (isAdUnitCached((String) keys[i], adObject.adUnitID, removeExpired)) {
                        continue;
                    }
                }
                if (!spots.contains((String) keys[i])) {
                    spots.add((String) keys[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return spots;
    }

    /**
     * A null or blank package gives an empty list; otherwise only spots whose cached ad's store
     * URL yields the same trimmed package are kept. Spots holding only a marker get "" from
     * getStorePackage, so they never match.
     */
    public static ArrayList<String> getCachedSpotsByStore(boolean removeExpired, String storePackage) {
        ArrayList<String> cachedSpotsOfAd = getCachedSpots(removeExpired);

        if (storePackage == null || storePackage.trim().length() == 0) {
            return new ArrayList<String>();
        }
        storePackage = storePackage.trim();

        ArrayList<String> finalSpotsOfAd = new ArrayList<String>();
        for (int i = 0; i < cachedSpotsOfAd.size(); i++) {
            String spot = cachedSpotsOfAd.get(i);
            if (storePackage.equals(getStorePackage(spot))) {
                finalSpotsOfAd.add(spot);
            }
        }
        return finalSpotsOfAd;
    }

    /**
     * A null object returns at once and changes nothing; otherwise pendingSpots and spotNames
     * start empty. "ads" replaces all spot waterfalls and "videoAds" replaces videoAdProperties,
     * each only when that key is present, so feedback lacking a key keeps the previous list. A
     * non-numeric timeout or count throws NumberFormatException and leaves the lists only partly
     * rebuilt.
     */
    public static void parseWaterfall(JSONObject overrideFeedback) throws JSONException {
        if (overrideFeedback != null) {
            pendingSpots = new ArrayList();
            spotNames = new HashSet();
        } else {
            return;
        }
        Debug.log(">>> Getting WaterFall from server");
        Log.d("AppsFlyerManager", "Getting WaterFall from server");
        // cacheCount and adUnitId carry over to later entries that do not set them
        int cacheCount = 999;
        String adUnitId = null;
        if (overrideFeedback.has("ads")) {

            waterfalls.clear();
            JSONArray waterfall = overrideFeedback.getJSONArray("ads");
            for (int i = 0; i < waterfall.length(); i++) {
                JSONObject spotObj = waterfall.getJSONObject(i);
                String spotName = spotObj.getString("spot");
                JSONArray orderArray = spotObj.getJSONArray("order");
                int length = orderArray.length();

                AdServerProperties[] props = new AdServerProperties[length];
                for (int j = 0; j < length; j++) {
                    String name = orderArray.getJSONObject(j).getString("name");
                    int timeout = Integer.parseInt(orderArray.getJSONObject(j).getString("timeout"));
                    // Unlike cacheCount and adUnitId, this defaults to true again for each entry.
                    boolean resetCacheCountOnAppExit = true;
                    if (orderArray.getJSONObject(j).has("maxCacheCount"))
                        cacheCount = Integer.parseInt(orderArray.getJSONObject(j).getString("maxCacheCount"));
                    if (orderArray.getJSONObject(j).has("adUnitId"))
                        adUnitId = orderArray.getJSONObject(j).getString("adUnitId");
                    if (orderArray.getJSONObject(j).has("resetCacheCountOnExit"))
                        resetCacheCountOnAppExit = Boolean.parseBoolean(orderArray.getJSONObject(j).getString("resetCacheCountOnExit"));
                    // For example, an order of [{maxCacheCount:"5", adUnitId:"a"}, {}] gives both
                    // entries 5 and "a", and those values also carry into the next spot and into
                    // videoAds.
                    props[j] = new AdServerProperties(name, timeout, cacheCount, adUnitId).withSpot(spotName, resetCacheCountOnAppExit);
                    spotNames.add(name);
                }
                waterfalls.put(spotName, props);
            }
        }

        if (overrideFeedback.has("videoAds")) {
            JSONArray videoAdsWaterfall = overrideFeedback.getJSONArray("videoAds");

            // Replaced as a whole; video entries inherit the cacheCount and adUnitId left over
            // from the last "ads" entry unless they set their own.
            videoAdProperties = new AdServerProperties[videoAdsWaterfall.length()];
            for (int j = 0; j < videoAdsWaterfall.length(); j++) {
                String name = videoAdsWaterfall.getJSONObject(j).getString("name");
                int timeout = Integer.parseInt(videoAdsWaterfall.getJSONObject(j).getString("timeout"));
                boolean resetCacheCountOnAppExit = true;
                if (videoAdsWaterfall.getJSONObject(j).has("maxCacheCount"))
                    cacheCount = Integer.parseInt(videoAdsWaterfall.getJSONObject(j).getString("maxCacheCount"));
                if (videoAdsWaterfall.getJSONObject(j).has("adUnitId"))
                    adUnitId = videoAdsWaterfall.getJSONObject(j).getString("adUnitId");
                if (videoAdsWaterfall.getJSONObject(j).has("resetCacheCountOnExit"))
                    resetCacheCountOnAppExit = Boolean.parseBoolean(videoAdsWaterfall.getJSONObject(j).getString("resetCacheCountOnExit"));                spotNames.add(name);

                // Video entries belong to no spot, hence the empty spot name.
                videoAdProperties[j] = new AdServerProperties(name, timeout, cacheCount, adUnitId).withSpot("", resetCacheCountOnAppExit);
            }
        }

    }

    /**
     * An empty object leaves both maps as they were, possibly null, which keeps filtering off in
     * fetchAd. Otherwise both maps are recreated, so counts restart from nothing, and a key whose
     * value is not an int is skipped.
     */
    public static void parseMaxAdCounts(JSONObject maxAdCountObject) {
        if (maxAdCountObject.length() != 0) {
            maxAdCounts = new HashMap<>();
            adShownCounts = new HashMap<>();
            for (Iterator<String> it = maxAdCountObject.keys(); it.hasNext(); ) {
                try {
                    String adName = it.next();
                    int maxCount = maxAdCountObject.getInt(adName);
                    maxAdCounts.put(adName, maxCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns "" when the spot holds no Ad or the URL cannot be parsed, so callers can compare
     * without null checks.
     */
    public static String getStorePackage(String spot) {
        String storePackage = "";
        try {
            Object ad = adCache.get(spot);
            if (!(ad instanceof Ad)) {
                return storePackage;
            }
            Ad adObject = (Ad) ad;
            storePackage = PromoWidget.extractPackageFromUrl(adObject.getStoreUrl()).trim();
        } catch (Exception e) {
            e.printStackTrace();
            storePackage = "";
        }
        return storePackage;
    }

    /**
     * Collects the directory of each cached Ad that reports one; the set removes duplicates,
     * markers are skipped, and a null adCache gives an empty set.
     */
    public static HashSet getUndisplayedCacheDirectories() {
        HashSet dirs = new HashSet();
        if (adCache != null) {
            Object[] keys = adCache.keys();
            for (int i = 0; i < keys.length; i++) {
                try {
                    Object ad = adCache.get(keys[i]);
                    if (ad instanceof Ad) {
                        Ad adObject = (Ad) ad;
                        String dir = adObject.getUndisplayedCacheDirectory();
                        if (dir != null) dirs.add(dir);
                    }
                } catch (Exception e) {
                    Debug.logException("AdManager->getUndisplayedAdCacheDirectories", e);
                }
            }
        }
        return dirs;
    }

    public static void removeCachedAd(String spot) {
        adCache.remove(spot);
    }

    /**
     * Empties the cache, the waterfalls and the network class map in place. Executors are shut
     * down only when the config asks for it, after which createExecutors must run before any
     * further download or show.
     */
    public static void clearAllCaches() {
        adCache.clear();
        waterfalls.clear();
        adClasses.clear();
        if (AppInitializeConfig.getInstance() != null
                && AppInitializeConfig.getInstance().shutDownExecutorsOnDestroy) {
            shutdownExecutors();
        }
    }

    public static void requestAdDownload(final String spot) {
        downloadOneAdAtATime(spot);
    }

    /**
     * Each call starts its own thread, which polls every second until init has finished and the
     * app is active. When the config asks for one download at a time, it hands the spot to
     * downloadOneAdAtATime; otherwise it reserves the spot and downloads on this thread.
     */
    public static void downloadAdInThread(final String spot) {
        Thread t = new Thread() {
            public void run() {
                if (!initialized) Debug.log("Admanager:" + spot + ": (waiting for init to finish)");
                while (!initialized || !ExtensionManager.isActive) { //waiting for init to finish
                    Utility.sleepMillis(1000);
                }
                if (AppInitializeConfig.getInstance().downloadOneAdAtATime) {
                    requestAdDownload(spot);
                } else {
                    // A quick early exit; the check is repeated under the lock because another
                    // thread may reserve the spot in between.
                    if (isAdCached(spot) || isAdDownloading(spot)) return;
                    // A video spot goes ahead only when neither video1 nor video2 holds an ad or a
                    // marker; for example, a request for video2 waits while video1 sits cached and
                    // unshown.
                    if (spot.startsWith("video")) {
                        while (isAdDownloading("video1") || isAdCached("video1") || isAdDownloading("video2") || isAdCached("video2")) { //wait for a free slot or for the same spot to be cached/downloaded
                            Utility.sleepMillis(1000);
                        }
                    }
                    try {
                        // The lock makes check-then-reserve atomic for callers that use it: of two
                        // threads racing for "start", only the first writes the "" marker and the
                        // other returns.
                        synchronized (AdManager.class) {
                            if (isAdCached(spot) || isAdDownloading(spot)) return;
                            adCache.put(spot, "");
                        }
                        fetchAdNow(spot);
                    } catch (Exception e) {
                        // Removing the entry frees the spot so it can be requested again.
                        if (adCache.get(spot) != null) adCache.remove(spot);
                        Debug.logException("AdManager->downloadAd:" + spot, e);
                        Utility.logError("AdManager->downloadAd" + spot, e);
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Works in two stages. A downloadExecutor thread waits for init, an active app and a free
     * video slot, then reserves the spot. The single-thread executor then runs fetchAd, so
     * waterfalls for different spots run one after another. Both executors must already exist.
     */
    public static void downloadOneAdAtATime(String spot) {
        logAdManager("downloadOneAdAtATime " + spot);
        downloadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                logAdManager("downloadAdExecutorService start " + spot);
                if (!initialized) Debug.log("Admanager:" + spot + ": (waiting for init to finish)");
                while (!initialized || !ExtensionManager.isActive) { //waiting for init to finish
                    Utility.sleepMillis(1000);
                }
                if (isAdCached(spot) || isAdDownloading(spot)) return;
                if (spot.startsWith("video")) {
                    while (isAdDownloading("video1") || isAdCached("video1") || isAdDownloading("video2") || isAdCached("video2")) { //wait for a free slot or for the same spot to be cached/downloaded
                        Utility.sleepMillis(1000);
                    }
                }
                try {
                    synchronized (AdManager.class) {
                        if (isAdCached(spot) || isAdDownloading(spot)) return;
                        adCache.put(spot, "");
                    }
                    // Submission returns at once; the marker stays in adCache until fetchAd
                    // replaces or removes it.
                    singleDownloadExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            logAdManager("downloadAdSingleThreadExecutorService start " + spot);
                            fetchAd(spot);
                            logAdManager("downloadAdSingleThreadExecutorService end   " + spot);
                        }
                    });
                } catch (Exception e) {
                    if (adCache.get(spot) != null) adCache.remove(spot);
                    Debug.logException("AdManager->downloadAd:" + spot, e);
                    Utility.logError("AdManager->downloadAd" + spot, e);
                }
                logAdManager("downloadAdExecutorService end " + spot);
            }
        });
    }

    public static void fetchAdNow(String spot) {
        fetchAd(spot);
    }

    /**
     * Builds the network list for the spot and runs downloadWaterfall, first honouring cache
     * counts and, if that yields nothing, again without them. It then stores the Ad or removes the
     * marker and notifies the listener. An exception, such as a spot with no waterfall, removes
     * the marker and any pending reload for the spot without notifying the listener.
     */
    public static void fetchAd(String spot) {

        try {
            Ad newAd = null;

            if (spot.startsWith("video")) {
                // Only the references are copied, so trimming can swap the local array while the
                // AdServerProperties objects stay shared; counters and flags set during the
                // download persist in videoAdProperties.
                AdServerProperties[] adServerProperties = new AdServerProperties[videoAdProperties.length];
                for (int i = 0; i < adServerProperties.length; i++) {
                    adServerProperties[i] = videoAdProperties[i];
                }

                // An entry survives only when both maps know its network, it is not ignored, and
                // its count is below the limit; networks missing from either map are dropped
                // without a log line. For example, with limits {admob:3}, a count of 3 removes
                // admob and a count of 1 keeps it.
                if (maxAdCounts != null) {
                    ArrayList<AdServerProperties> list = new ArrayList<AdServerProperties>();
                    for (int i = 0; i < adServerProperties.length; i++) {
                        if (adShownCounts.get(adServerProperties[i].name) != null && maxAdCounts.get(adServerProperties[i].name) != null) {
                            if (adServerProperties[i].ignored == false && ((Integer) adShownCounts.get(adServerProperties[i].name)) < ((Integer) maxAdCounts.get(adServerProperties[i].name))) {
                                list.add(adServerProperties[i]);
                            } else {
                                logAdManagerMessage("removing ad of : " + adServerProperties[i].name);
                            }
                        }
                    }

                    // When nothing survives, every video network's count goes back to 0 and this
                    // download uses the unfiltered list. The first download after parseMaxAdCounts
                    // always takes this path, because the counts map starts empty.
                    if(list.size()>=1) {
                        adServerProperties = new AdServerProperties[list.size()];
                        for (int i = 0; i < adServerProperties.length; i++) {
                            adServerProperties[i] = list.get(i);
                        }
                    } else {
                        logAdManagerMessage("resetting values for noOfAdsShown");
                        for (int i = 0; i < videoAdProperties.length; i++) {
                            adShownCounts.put(videoAdProperties[i].name, 0); // Set adShownCounts to 0
                        }
                    }
                }

                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                // Both passes get the same entry objects, so the unfilled and ignored marks left
                // by the first pass decide what the second one tries.
                newAd = downloadWaterfall(spot, adServerProperties, true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                if (newAd == null) {
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                    newAd = downloadWaterfall(spot, adServerProperties, false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                }
            } else {
                // A separate dictionary, so the trimmed array can be stored for this spot without
                // replacing the entry in waterfalls.
                DictionaryKeyValue dic = new DictionaryKeyValue();
                dic.putAll(waterfalls);
                if (maxAdCounts != null) {
                    AdServerProperties[] adServerProperties = ((AdServerProperties[]) dic.get(spot));
                    ArrayList<AdServerProperties> list = new ArrayList<AdServerProperties>();

                    for (int i = 0; i < adServerProperties.length; i++) {
                        // Same survival test as for video spots, applied to this spot's waterfall.
                        if (adShownCounts.get(adServerProperties[i].name) != null && maxAdCounts.get(adServerProperties[i].name) != null) {
                            if (adServerProperties[i].ignored == false && ((Integer) adShownCounts.get(adServerProperties[i].name)) < ((Integer) maxAdCounts.get(adServerProperties[i].name))) {
                                list.add(adServerProperties[i]);
                            } else {
                                logAdManagerMessage("removing ad of : " + adServerProperties[i].name);
                            }
                        }
                    }

                    if(list.size() >=1) {
                        AdServerProperties[] maxCountTrimmedProperties = new AdServerProperties[list.size()];
                        for (int i = 0; i < maxCountTrimmedProperties.length; i++) {
                            maxCountTrimmedProperties[i] = list.get(i);
                        }
                        dic.put(spot, maxCountTrimmedProperties);
                    } else {
                        // dic still holds the untrimmed array here, so counts reset for every
                        // network of the spot and the download uses the whole waterfall.
                        logAdManagerMessage("resetting values for noOfAdsShown");
                        AdServerProperties[] adServerPropertiesList = ((AdServerProperties[]) dic.get(spot));
                        for (int i = 0; i < adServerPropertiesList.length; i++) {
                            adShownCounts.put(adServerPropertiesList[i].name, 0); // Set adShownCounts to 0
                        }
                    }

                }
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                newAd = downloadWaterfall(spot, (AdServerProperties[]) dic.get(spot), true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                if (newAd == null) {
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                    newAd = downloadWaterfall(spot, (AdServerProperties[]) dic.get(spot), false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                }
            }
            if (newAd != null) {//ad downloaded
                adCache.put(spot, newAd);
                if (eventListener != null) eventListener.onAdFailed(spot); // the game takes it as the ad downloaded
            } else {//failed to download
                adCache.remove(spot);
                if (eventListener != null) eventListener.onAdRewarded(spot); // the game takes it as the download failed
                Debug.log("Admanager:" + spot + ": (download failed!!!)");
            }

            // A reload requested during this download takes precedence: the fresh result is
            // dropped and the spot is fetched again.
            if (pendingSpots.contains(spot)) {
                pendingSpots.remove(spot);
                removeCachedAd(spot);
                requestAd(spot);
            }
        } catch (Exception e) {
            if (adCache.get(spot) != null) adCache.remove(spot);
            if (pendingSpots.contains(spot)) pendingSpots.remove(spot);
            Debug.logException("AdManager->downloadAd->thread:" + spot, e);
            Utility.logError("AdManager->downloadAd->thread:" + spot, e);
        }
    }

    public static Queue getRetryQueue() {
        return retryQueue;
    }

    public static DictionaryKeyValue getAdCache() {
        return adCache;
    }

    public static ExecutorService getSingleDownloadExecutor() {
        return singleDownloadExecutor;
    }

    /**
     * Before init, the cached-or-downloading test is skipped because the workers repeat it once
     * init has finished. Either path returns at once, and the download itself runs on another
     * thread.
     */
    public static void requestAd(final String spot) {
        if (adsDisabled) {
            return;
        }
        // Only spots starting with "video" bypass the interstitial switch.
        if (!spot.startsWith("video")) {
            if (interstitialDisabled) {
                Debug.log(" Interstitial Ads are disabled ");
                return;
            }
        }
        if (initialized) {
            if (isAdCached(spot) || isAdDownloading(spot)) {
                return;
            }
        }


        boolean downloadOneAdAtATime = AppInitializeConfig.getInstance().downloadOneAdAtATime;
        if (!downloadOneAdAtATime) {
            try {
                downloadAdInThread(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                downloadOneAdAtATime(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one network attempt on a new thread and polls every second for up to timeout seconds,
     * for example 120 polls for a 120 s timeout; an exiting app ends the wait early. On timeout
     * the shared Wrapp is marked timedOut so cacheAd records a timeout failure, the ad is
     * cancelled, and null is returned while the worker runs on with its result discarded. A
     * timeout of 0 skips the wait and returns null unless the worker has already finished.
     */
    public static Ad downloadBy(String spot, AdServerProperties adProps) {
        if (waitForShowing) {
            while (adState == AdStates.showing) {
                Utility.sleepMillis(2000);
            }//sleep while an ad is still showing
        }
        Wrapp wrapp = new Wrapp();


        // A one-element array, so the anonymous thread can hand back its result.
        Ad[] result = {null};
        new Thread() {
            public void run() {
                wrapp.ad = createAd(adProps);
                if (wrapp.ad != null) {
                    result[0] = cacheAdInternal(spot, adProps, wrapp);
                }
                wrapp.finished = true;
            }
        }.start();
        for (int i = 0; i < adProps.timeout; i++) {
            Utility.sleepMillis(1000);
            if (wrapp.finished || ExtensionManager.isExiting) {
                break;
            }
        }
        if (!wrapp.finished) {
            wrapp.timedOut = true;
            Debug.log("Time out:" + adProps.name + ":" + spot);
            if (wrapp.ad != null) {
                wrapp.ad.cancelAd();
            }
            return null;
        }
        return result[0];
    }

    /**
     * Looks up the Ad class registered for the network name and creates it through its no-argument
     * constructor. An unknown network, a null unit ID or a failing constructor gives null, which
     * downloadBy returns as no fill.
     */
    public static Ad instantiateAd(AdServerProperties adProps) {
        try {
            Object objClass = adClasses.get(adProps.name);
            if (objClass == null) {
                Debug.log("Ad implementation class not found for: " + adProps.name);
                return null;
            }
            if (adProps.adUnitId == null) {
                Debug.log("AdUnitID not found for: " + adProps.adUnitId);
                return null;
            }
            Class adClass = (Class) objClass;
            return (Ad) adClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Ad cacheAdInternal(String spot, AdServerProperties adProps, Wrapp wrapp) {
        return cacheAd(spot, adProps, wrapp);
    }

    /**
     * Fills in the Ad's network name, unit ID and timeout, asks it to cache, and returns it when
     * caching reports success. A false result logs a failure event, while a throw is only logged
     * locally; both return null.
     */
    public static Ad cacheAd(String spot, AdServerProperties adProps, Wrapp wrapp) {
        long startTime = System.currentTimeMillis();
        String adUnitID = adProps.adUnitId;
        try {
            // Fire TV builds only ever cache the serverside network.
            if (ExtensionManager.isFireTv) {
                if (!adProps.name.equals("serverside")) {
                    return null;
                }
            }
            // Counts every caching attempt per network, whether it fills or not; fetchAd compares
            // these counts with maxAdCounts.
            if (adShownCounts != null) {
                adShownCounts.put(adProps.name, adShownCounts.get(adProps.name) != null ? (int) adShownCounts.get(adProps.name) + 1 : 1);
            }
            Ad ad = wrapp.ad;
            ad.networkName = adProps.name;
            ad.adUnitID = adUnitID;
            ad.timeOut = adProps.timeout;
            Debug.log("Caching " + adProps.name + " ad with spot = " + spot);
            Debug.log("Caching " + adProps.name + " ad with ID = " + adUnitID);
            // For chartboost networks the spot gets a country suffix, so "start" becomes "start__"
            // plus the country; showAdNow appends the same suffix, so caching and showing use one
            // location name.
            if (adProps.name.contains("chartboost")) {
                spot = spot + "__" + ExtensionManager.country;
            }
            logAdRequest(adProps.name, spot, adUnitID);
            try {
                EventLogger.log("RI_AdManager_cacheAd_" + adProps.name + "_spot_" + spot);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ad.cacheAd(spot, adUnitID)) {
                logAdRequestFilled(ad, adProps.name, spot, adUnitID);
                Debug.log("Ad loaded : " + adProps.name + " : " + spot);
                return ad;
            }
            // Only a failure that comes after downloadBy gave up is labelled a timeout, and this
            // happens before the failure event reads the reason.
            if (wrapp.timedOut) {
                markTimeoutFailure(startTime, ad);
            }
            logAdRequestFailed(ad, adProps.name, spot, adUnitID);

            Debug.log("Ad caching failed for:" + adProps.name);
            // Only offline failures are queued, each spot once; the network callback re-requests
            // them when connectivity returns.
            if (retryQueueEnabled && !Utility.isNetworkConnected() && !retryQueue.contains(spot)) {
                retryQueue.add(spot);
            }
        } catch (Throwable e) {
            Debug.log("Ad caching failed with exception for:" + adProps.name);
            Debug.logException("adManager->downloadbyName", e);
        }
        return null;
    }

    /**
     * Tries the networks in order and returns the first Ad. With shouldIgnore true, each attempt
     * uses up one of the entry's cache count, entries whose count is spent are skipped, and a
     * failed attempt marks the entry unfilled. With shouldIgnore false, only entries not marked
     * unfilled are tried, which after a first pass means the ones it skipped, so each network gets
     * at most one attempt per fetch. Flags and counts live on the shared entries and persist
     * between calls.
     */
    public static Ad downloadWaterfall(String spot, AdServerProperties[] adServerProperties, boolean shouldIgnore) {
        if (!shouldIgnore) { // If the use cacheCount is false, we are checking if all networks failed to provide
            boolean inValidWaterfallFound = false;
            for (int i = 0; i < adServerProperties.length; i++) {
                if (!adServerProperties[i].unfilled) {
                    inValidWaterfallFound = true;
                    break;
                }
            }

            if (!inValidWaterfallFound) { // If current waterfall has all networks failed
                // The marks are cleared for the next fetch; for example, if A and B both fail in
                // the first pass, the second pass ends here with null.
                for (int i = 0; i < adServerProperties.length; i++) {
                    adServerProperties[i].unfilled = false;
                }
                return null;
            }
        } else {
            // A first pass forgets which entries failed last time.
            for (int i = 0; i < adServerProperties.length; i++) {
                adServerProperties[i].unfilled = false;
            }
        }

        // if all waterfall is ignored, reset default cache of all waterfall
        boolean isAllWaterfallIgnored = true;
        for (int i = 0; i < adServerProperties.length; i++) {
            if (!adServerProperties[i].ignored) {
                isAllWaterfallIgnored = false;
                break;
            }
        }

        // Once every entry is ignored, the counts return to their defaults so the waterfall
        // becomes usable again; two spent entries with a default of 1 are each restored to 1.
        if (isAllWaterfallIgnored) {
            for (int i = 0; i < adServerProperties.length; i++) {
                adServerProperties[i].cacheCount = adServerProperties[i].defaultCacheCount;
                adServerProperties[i].resetCount();
                adServerProperties[i].ignored = false;
                Debug.log("<<NewAd>> Resetting Default Cache count for " + adServerProperties[i].name);
            }
        }

        for (int i = 0; i < adServerProperties.length; i++) {
            // A count of 0 or below marks the entry ignored, so first passes skip it from now on.
            if (adServerProperties[i].cacheCount <= 0) {
                Debug.log("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
                adServerProperties[i].ignored = true;
            }
            Ad newAd = null;

            Debug.log("<<CachedCount>> Downloading ad for spot = " + spot + " Ad = " +adServerProperties[i].name );
            if (adServerProperties[i].ignored && shouldIgnore) { // Ignore current waterfall as indentified by cacheCount
                newAd = null;
                Debug.log("<<CachedCount>> Ad ignored = " + adServerProperties[i].label + " for spot = " + spot);
            } else {
                if (adServerProperties[i].ignored) {
                    Debug.log("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = " + adServerProperties[i].label);
                }
                if (shouldIgnore) {
                    newAd = downloadBy(spot, adServerProperties[i]);
                } else {
                    if (!adServerProperties[i].unfilled) {
                        newAd = downloadBy(spot, adServerProperties[i]);
                        Debug.log("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored " + adServerProperties[i].name);
                    }
                }
                if (newAd == null && shouldIgnore) {
                    adServerProperties[i].unfilled = true;
                    Debug.log("<<CachedCount>> No fill fo this ad setting isUnfilled as true for " + adServerProperties[i].name);
                }
            }

            Debug.log("<<NewAd>> Current Cache Counter for spot =  " + spot + " and ad  = " + adServerProperties[i].name + " = " +adServerProperties[i].cacheCount);


            // Decrease the cache counter count
            if (adServerProperties[i].cacheCount > 0 && shouldIgnore) {
                adServerProperties[i].cacheCount--;
                adServerProperties[i].persistCount();
                Debug.log("<<NewAd>> Cache Counter After Decreasing for ad " + adServerProperties[i].name + " " + adServerProperties[i].cacheCount);
            }

            if (newAd != null) {
                return newAd;
            }
            // An exiting app stops the walk after the current entry, leaving later networks
            // untried.
            if (ExtensionManager.isExiting) {
                Debug.log("App exited. Cancelling ad download for:" + spot);
                break;
            }
        }
        return null;
    }

    public static Ad createAd(AdServerProperties adProps) {
        return instantiateAd(adProps);
    }

    /**
     * Refuses while ads are off or adState is showing. Interstitial spots also need interstitials
     * enabled and both intervals elapsed. A spot holding only a marker, or nothing, shows nothing
     * and sends no callback.
     */
    public static void showAd(String spot) {
        try {
            if (adsDisabled) return;
            if (adState == AdStates.showing) {
                return;
            }

            long now = System.currentTimeMillis();

            // Checking if the time is sufficient from the last interstitials ad shown
            if (spot.contains("start") || spot.contains("middle") || spot.contains("end")) {
                if (isInterstitialDisabled()) {
                    if (eventListener != null) {
                        notifyListenerAsync();
                        adState = AdStates.notshowing;
                    }
                    return;
                }

                currentAdType = AdType.interstitialAd;
                // The type is set to others before failing, so onAdShowFailed leaves
                // lastAdShownTime alone and a refused show does not push the next allowed time
                // further out.
                if (isWithinFirstAdInterval(now)) {
                    System.out.println("<<RI_EXTENSIONS>>  Returning from showAd: firstAdInterval" + firstAdIntervalSeconds + " current interval" + ((now - ExtensionManager.initTimeMillis) / 1000));
                    currentAdType = AdType.others;
                    onAdShowFailed();
                    return;
                }

                if (isWithinAdInterval(now)) {
                    currentAdType = AdType.others;
                    onAdShowFailed();
                    return;
                }


            } else if (spot.contains("video")) {
                currentAdType = AdType.video;
            } else {
                currentAdType = AdType.others;
            }


            if (adCache.get(spot) instanceof String || adCache.get(spot) == null) {
                // nothing cached for this spot yet
            } else {
                // Native ads are never shown here; the cached one is discarded unless
                // interstitials are disabled, in which case it stays cached.
                if (spot.contains("nativeAd")) {
                    if (!isInterstitialDisabled()) {
                        adCache.remove(spot);
                    }
                    return;
                }
                showAdOnUiThread(spot);
            }
        } catch (Exception e) {
            onAdShowComplete();
            Debug.logException("AdManager->showAd->thread:" + spot, e);
            Utility.logError("AdManager->showAd->thread:" + spot, e);
        }
    }

    public static void checkAdShowTimeout() {
        emptyHook();
    }

    /**
     * Only interstitial and video shows restart the ad interval; adState returns to notshowing
     * only when a listener is set.
     */
    public static void onAdShowComplete() {
        if ((currentAdType == AdType.interstitialAd || currentAdType == AdType.video)) {
            lastAdShownTime = System.currentTimeMillis();
        }
        if (eventListener != null) {
            notifyListenerAsync();
            adState = AdStates.notshowing;
        }
        RIGamePlayRecorder.recordAdDuration();
    }

    public static void emptyHook() {
    }

    /**
     * Sends two callbacks: onAdClosed later on the event executor, and onAdLoaded right away on
     * the caller's thread.
     */
    public static void onAdShowFailed() {
        if ((currentAdType == AdType.interstitialAd || currentAdType == AdType.video)) {
            lastAdShownTime = System.currentTimeMillis();
        }
        if (eventListener != null) {
            notifyListenerAsync();
            eventListener.onAdLoaded(); // the game takes it as not shown
            adState = AdStates.notshowing;
        }
    }

    /**
     * Stores the show time in storage and, unless the popup setting is -999, advances and persists
     * the shown count and passes it to DynamicConfigManager.markPopUpsForNextShow.
     */
    public static void onAdShown(String eventName) {
        if (eventListener != null) {
            eventListener.onAdClicked(eventName); // the game takes it as shown
        }

        try {
            long time = System.currentTimeMillis();
            Storage.putString("LastTimeAdShownTimeInEpoch", "" + time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (RemoteConfigManager.subPopUpAfterAdImp != -999) {
            // Wraps before overflowing: at Integer.MAX_VALUE the count restarts at 0, and this
            // call makes it 1.
            if (adsShownCount == Integer.MAX_VALUE) adsShownCount = 0;
            adsShownCount++;

            try {
                DynamicConfigManager.markPopUpsForNextShow(adsShownCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Persisted after each counted show, so init can restore it.
            Storage.putString("noOfAdsShown", "" + adsShownCount);
        }
        RIGamePlayRecorder.markAdStart();
    }

    public static ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public static ConnectivityManager setConnectivityManager(ConnectivityManager connectivityManager) {
        AdManager.connectivityManager = connectivityManager;
        return connectivityManager;
    }

    public static NetworkRequest getNetworkRequest() {
        return networkRequest;
    }

    public static ConnectivityManager.NetworkCallback getNetworkCallback() {
        return networkCallback;
    }

    /**
     * Listens for networks that offer internet over Wi-Fi or cellular; registration runs on the UI
     * thread and needs ExtensionManager.activity to be a Context.
     */
    public static void registerNetworkCallback() {
        networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                try {
                    System.out.println("INTERNET>> CONNECTED " + retryQueue.size());
                    // Each queued spot that is not already cached or downloading is requested
                    // again; the whole queue is cleared afterwards, including the spots skipped as
                    // already in progress.
                    for (Object o : retryQueue) {
                        if (!(isAdCached((String) o) || isAdDownloading((String) o))) {
                            System.out.println("INTERNET>> Retry " + o.toString());
                            requestAd((String) o);
                        } else {
                            System.out.println("INTERNET>> SKIPPED, Already Downloading " + o.toString());
                        }
                    }
                    retryQueue.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                System.out.println("INTERNET>> DISCONNECTED");
            }
        };

        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setConnectivityManager(((Context) ExtensionManager.activity).getSystemService(ConnectivityManager.class));
                getConnectivityManager().registerNetworkCallback(getNetworkRequest(), getNetworkCallback());
            }
        });
    }

    /**
     * Seconds are truncated, so 59,999 ms after the last ad counts as 59 s and still refuses a 60
     * s interval.
     */
    public static boolean isWithinAdInterval(long now) {
        // Returns true while the interval has NOT yet passed, e.g. 30 s since last ad with a
        // 60 s interval gives true and the show is refused.
        if (((now - lastAdShownTime) / 1000) < getAdIntervalSeconds())
            return true;
        else
            return false;
    }

    /**
     * True while fewer than firstAdIntervalSeconds have passed since init, e.g. 10 s with 15
     * configured.
     */
    public static boolean isWithinFirstAdInterval(long now) {
        if (((now - ExtensionManager.initTimeMillis) / 1000) < firstAdIntervalSeconds)
            return true;
        else
            return false;
    }

    /**
     * Fills in the failure only if the network left both fields at "NA", so a reason the network
     * reported takes precedence. The code is the elapsed time in seconds as a float; for example,
     * 120,500 ms gives 120.5.
     */
    public static void markTimeoutFailure(long sTime, Ad ad) {
        try {
            long eTime = System.currentTimeMillis();
            if (ad.getFailureCode().equals("NA") && ad.getFailureReason().equals("NA")) {
                ad.setFailureCode((float) (eTime - sTime) / 1000);
                ad.setFailureReason("timeout");
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * ad_type is chosen by comparing eventName with rewardedClickedEvent, and responseId is added
     * only when it is known.
     */
    public static void logAdClickEvent(String eventName, final String adName, String spot, String adUnitId, String responseID) {
        DictionaryKeyValue eventProperties = new DictionaryKeyValue();
        eventProperties.put("NetworkName", adName);
        eventProperties.put("spot", spot);
        eventProperties.put("adUnitId", adUnitId);
        try {
            if (eventName.equals(rewardedClickedEvent)) {
                eventProperties.put("ad_type", "rewarded_video");
            } else {
                eventProperties.put("ad_type", "interstitial");
            }
        } catch (Exception e) {
        }
        if (responseID != null) {
            eventProperties.put("responseId", responseID);
        }
        AnalyticsManager.logRiEvent(eventName, eventProperties, false);
    }

    public static void logAdRequest(final String adName, String spot, String adUnitId) {

        DictionaryKeyValue eventProperties = new DictionaryKeyValue();
        eventProperties.put("NetworkName", adName);
        eventProperties.put("spot", spot);
        eventProperties.put("adUnitId", adUnitId);
        // Connectivity is sampled when the request is logged, just before the network call.
        eventProperties.put("isInternetConnected", Utility.isNetworkConnected());
        eventProperties.put("isWiFiConnected", Utility.isWifiConnected());
        AnalyticsManager.logRiEvent("ri_ad_request", eventProperties, false);
    }

    /**
     * Runs after markTimeoutFailure, so timed-out attempts report "timeout" as their reason.
     */
    public static void logAdRequestFailed(Ad ad, final String adName, String spot, String adUnitId) {
        DictionaryKeyValue eventProperties = new DictionaryKeyValue();
        eventProperties.put("NetworkName", adName);
        eventProperties.put("spot", spot);
        eventProperties.put("isInternetConnected", Utility.isNetworkConnected());
        eventProperties.put("isWiFiConnected", Utility.isWifiConnected());
        eventProperties.put("reason_code", ad.getFailureCode());
        eventProperties.put("reason_message", ad.getFailureReason());
        eventProperties.put("adUnitId", adUnitId);
        try {
            eventProperties.put("mediationNetwork", ad.mediationNetwork);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsManager.logRiEvent("ri_ad_request_failed", eventProperties, false);
    }

    public static void logAdRequestFilled(Ad ad, final String adName, String spot, String adUnitId) {
        DictionaryKeyValue eventProperties = new DictionaryKeyValue();
        eventProperties.put("NetworkName", adName);
        eventProperties.put("spot", spot);
        eventProperties.put("isInternetConnected", Utility.isNetworkConnected());
        eventProperties.put("isWiFiConnected", Utility.isWifiConnected());
        eventProperties.put("adUnitId", adUnitId);
        // cacheTimeInSec is read from the Ad after its caching has finished.
        eventProperties.put("cacheTimeInSec", ad.getCacheDurationTimeInSeconds());

        try {
            eventProperties.put("mediationNetwork", ad.mediationNetwork);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsManager.logRiEvent("ri_ad_request_filled", eventProperties, false);
    }

    /**
     * Reports whether adUnitID belongs to the spot's configured networks. Video spots, matched
     * case-insensitively, search videoAdProperties. Other spots walk their waterfall in order: a
     * serverside entry ends the walk with the opposite of checkCachingTime, "NA" IDs are passed
     * over, and a matching ID gives true. Any exception, such as a spot without a waterfall, gives
     * false. For example, with [admob "x", serverside], "x" gives true and "y" gives
     * !checkCachingTime.
     */
    public static boolean isAdUnitCached(String spot, String adUnitID, boolean checkCachingTime) {
        try {
            if (spot.toLowerCase().contains("video")) {
                for (int i = 0; i < videoAdProperties.length; i++) {
                    AdServerProperties properties = videoAdProperties[i];
                    if (properties.adUnitId.equals(adUnitID)) {
                        return true;
                    }
                }
            } else {
                AdServerProperties[] adServerProperties = ((AdServerProperties[]) waterfalls.get(spot));
                for (int i = 0; i < adServerProperties.length; i++) {
                    AdServerProperties properties = adServerProperties[i];
                    if (properties.name.equals("serverside")) {
                        if (checkCachingTime) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                    if (properties.adUnitId.equals("NA")) {
                        continue;
                    }
                    if (properties.adUnitId.equals(adUnitID)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * adCache holds an Ad once cached and a String marker while downloading; this test and
     * isAdDownloading tell the two apart.
     */
    public static boolean isAdCached(String spot) {
        if (adCache.get(spot) == null || !(adCache.get(spot) instanceof Ad)) return false;
        else return true;
    }

    public static boolean isAdDownloading(String spot) {
        if (adCache.get(spot) == null || !(adCache.get(spot) instanceof String)) return false;
        else return true;
    }


    public static void setEventListener(AdManagerEvents listener) {
        eventListener = listener;
    }

    public static AdManagerEvents getEventListener() {
        return eventListener;
    }

    public static void checkAdBlocker(JSONArray hosts, String[] spots, AdBlockerStatusListener callback) {
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int blockCount = 0;
                try {
                    for (int i = 0; i < hosts.length(); i++) {
                        try {
                            InetAddress addr = InetAddress.getByName(hosts.getString(i));
                            if (addr.isAnyLocalAddress() || addr.isLoopbackAddress()) {
                                blockCount += 1;
                            }
                        } catch (Exception e) {
                            blockCount += 1;
                            continue;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean exists = false;
                for (int i = 0; i < spots.length; i++) {
                    exists |= !isAdCached(spots[i]);
                }
                callback.onResult(blockCount == hosts.length() && exists);
            }
        });
    }

    public static void showAdAsync(String spot) {
        showAdOnUiThread(spot);
    }

    public static void logAdManager(String info) {
        logAdManagerMessage(info);
    }

    public static void logAdManagerMessage(String info) {
        Debug.log("<<AdManager>> " + info);
    }

    public static void notifyListener() {
        notifyListenerAsync();
    }

    /**
     * Restarts the ad interval when the current type is video and calls onAdCompleted on the event
     * executor.
     */
    public static void notifyAdCached(Ad ad) {
        if (currentAdType == AdType.video) {
            lastAdShownTime = System.currentTimeMillis();
        }
        eventExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (AdManager.getEventListener() != null) {
                    AdManager.getEventListener().onAdCompleted(); // the game rewards the player here
                }
            }
        });
    }

    /**
     * Calls the listener synchronously on the caller's thread.
     */
    public static void notifyAdSkipped() {
        if (eventListener != null) {
            eventListener.onAdShown(); // the game takes it as the video skipped
        }
    }

    /**
     * The listener is read when the task runs, not when it is queued.
     */
    public static void notifyListenerAsync() {
        eventExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (AdManager.getEventListener() != null) {
                    AdManager.getEventListener().onAdClosed();
                }
            }
        });
    }

    public static void showAdFromUiThread(String spot) {

        showAdNow(spot);
    }

    /**
     * adState is set before any hop to the UI thread, so showAd refuses overlapping shows at once;
     * banner spots never block other shows. On the main thread the ad is shown directly; otherwise
     * it is posted to the activity.
     */
    public static void showAdOnUiThread(String spot) {

        if (spot != null) {
            if (!spot.contains("banner")) {
                adState = AdStates.showing;
            }
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            showAdNow(spot);
        } else {

            ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAdFromUiThread(spot);
                }
            });
        }
    }

    public static AdType setCurrentAdType(AdType adType) {

        currentAdType = adType;
        return currentAdType;
    }

    /**
     * Runs on the UI thread. It takes the ad out of the cache, except for bannerAd spots, which
     * stay cached, logs impression events on showExecutor and hands the ad to its network. A spot
     * holding a marker fails the cast and, like an empty spot, is reported through
     * onAdShowComplete.
     */
    public static void showAdNow(String spot) {
        try {
            Ad ad = (Ad) adCache.get(spot);
            if (ad != null) {

                Debug.log("Show " + ad.getClass().getName() + " Ad" + ": spot = " + spot);
                // The logged network name is the Ad class's simple name, not the waterfall's
                // network name.
                String networkName = adCache.get(spot).getClass().getSimpleName();

                if (!spot.contains("bannerAd")) {
                    adCache.remove(spot);
                }

                Debug.log("SHOWING AD");
                Debug.log("Show Ad" + ad.getClass().getSimpleName());
                try {
                    showExecutor.submit(new Runnable() {
                        public void run() {
                            try {
                                DictionaryKeyValue eventProperties = new DictionaryKeyValue();
                                eventProperties.put("NetworkName", networkName);
                                eventProperties.put("spot", spot);
                                eventProperties.put("mediationNetwork", ad.mediationNetwork);
                                eventProperties.put("adUnitId", ad.adUnitID);
                                eventProperties.put("cacheTimeInSec", ad.getCacheDurationTimeInSeconds());
                                if (ad.responseID != null) {
                                    eventProperties.put("responseId", ad.responseID);
                                }
                                // Every show logs ri_ad_impression; rewarded and interstitial
                                // spots also log their own event first.
                                String spotLower = spot.toLowerCase();
                                if (spotLower.contains("video")) {
                                    eventProperties.put("adType", "rewarded_video");
                                    AnalyticsManager.logRiEvent("ri_rewarded_impression", eventProperties, false);
                                } else if (spotLower.contains("start") || spotLower.contains("middle") || spotLower.contains("end")) {
                                    eventProperties.put("adType", "interstitial");
                                    AnalyticsManager.logRiEvent("ri_interstital_impression", eventProperties, false);
                                }
                                AnalyticsManager.logRiEvent("ri_ad_impression", eventProperties, false);
                            } catch (Exception e) {
                                Debug.log(networkName + "AdShow event failed");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String spotWithCountry = spot;
                // Matches the suffix that cacheAd added for chartboost networks, detected here by
                // the class name.
                if (ad.getClass().getSimpleName().toLowerCase().contains("chartboost")) {
                    spotWithCountry = spot + "__" + ExtensionManager.country;
                    Debug.log("SPOT WITH COUNTRY CODE : " + spotWithCountry);
                }
                ad.showAd(spotWithCountry);

                //check if ad is already shown
                new Thread() {
                    public void run() {
                        try {
                            // Because checkAdShowTimeout runs only the empty hook, isShown is read
                            // as soon as this thread starts; an ad not yet shown is cancelled and
                            // the show ends with type others, which leaves lastAdShownTime
                            // unchanged.
                            checkAdShowTimeout();
                            if (ad != null && !ad.isShown()) {
                                Debug.log(spot + ": AD FAILED TO SHOW (Time out) !!!!!");
                                ad.cancelAd();
                                setCurrentAdType(AdType.others);
                                onAdShowComplete();
                            }
                        } catch(Exception e){
                            Debug.logException("AdManager->ad.isShown:" + spot, e);
                            Utility.logError("AdManager->ad.isShown:" + spot, e);
                        }
                    }
                }.start();


            } else {
                onAdShowComplete();

            }
        } catch (Throwable e) {
            onAdShowComplete();
            Debug.logException("AdManager->showAd:" + spot, e);
            Utility.logError("AdManager->showAd:" + spot, e);
        }
    }

    public static boolean isInterstitialDisabled() {
        return interstitialDisabled;
    }
}
