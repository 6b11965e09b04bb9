/*
 * Holds the game's global state as static fields and ties start-up, view switching, ads, analytics
 * and remote config together. initialize loads local settings, registers a Game object as ad
 * listener, calls initializeCore (which creates Game.instance, later registered for remote-config
 * callbacks) and builds the start view; initializeGameSystems loads saved progress, wallet and
 * purchases and requests the first ads. View changes go through changeViewWithAds, which can park
 * the target in pendingViewId while an interstitial plays and finish it from onAdClosed. Remote
 * config arrives in onRemoteConfigState, which copies the values and then applies texture,
 * cloud-sync, ad-cap, audio and rate-me settings.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.ViewTest;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PostNotificationRuntimePermissionManager;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.GUI.ViewBooster;
import com.taltavik.newgameproject.GUI.ViewLevelSelect;
import com.taltavik.newgameproject.GUI.ViewMenu;
import com.taltavik.newgameproject.GUI.ViewSplash;
import com.taltavik.newgameproject.dynamicConfig.SubscriptionPurchaseManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.LevelSelect.ViewLevelSelectDebug;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewSubscriptions;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewDownloader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.LowEndDeviceConfigManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.Mapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objects matter only as ad and remote-config listeners; the one instance field,
 * isReturningFromAd, lives on the object AdManager calls, which is the one built in initialize,
 * not Game.instance.
 */
public class Game implements AdManagerEvents, RemoteConfigListener {
    public static boolean isEnabled = true;
    public static Boolean isRateGame =false;
    public static Boolean isIwrateGame =false;
    public static Boolean isPremiumGame = false;
    public static Boolean isLifetimeGame = false;
    public static Game instance;
    /**
     * Target view saved by changeViewWithAds; onAdClosed requests a change to whatever it holds
     * when any ad closes.
     */
    public static int pendingViewId = -1;
    public static boolean isPreloaded = false;
    public static boolean isIndiaRegion;
    /**
     * One display price per subscription plan, in slots 0 to 3, filled by IapPriceFetcher;
     * allocated as empty strings in initializeGameSystems before that thread starts.
     */
    public static String[] subscriptionPrices;
    public static int selectedCharacter = -999;
    public static int equippedGunID = 992;

    public static boolean isPaused = false;
    public static boolean forceAllBulletsToHitPlayer=true;

    /**
     * Set by onAdCompleted so the next onAdClosed plays its return sound once and clears it; being
     * an instance field, it only links callbacks made on the same Game object.
     */
    public boolean isReturningFromAd;
    public static boolean isPremiumUser = false;

    public static GameView fallbackView;
    /**
     * Server reply written on the preload worker thread and read on the render thread by
     * preloadAssetBundles; null means no reply yet.
     */
    public static String assetBundleResponse;

    public static int maxLevels = 50;
    public static boolean isDebugMode;
    public static ScreenPoint cloudSyncBtnPosition;
    public static ScreenPoint cloudSyncLvlSelectPosition;
    public static ScreenPoint cloudSyncBoosterPosition;
    public static RemoteConfigBoolean cloudSyncEnabledConfig;
    public static RemoteConfigBoolean rateMeEnabledConfig;
    public static RemoteConfigBoolean offlineModeEnabledConfig;
    public static RemoteConfigBoolean showPlayerIdEnabledConfig;
    /**
     * Per-level boolean that gates isCloudSyncEnabled on non-desktop platforms; it is FALSE until
     * applyRemoteConfig loads the saveProgressBtnLvlRange key.
     */
    public static LevelRangeValue saveProgressBtnLevelRange = new LevelRangeValue<>("boolean", Boolean.FALSE);
    public static boolean isRemoteConfigLoaded;
    public static String cloudSyncSignInButton;
    public static boolean isTextureOptimized;
    public static boolean showPlayerDieAd;
    public static boolean isLevelSelectDebug;
    /**
     * Copy of the remote config taken by the first populateRemoteConfig call; the
     * getRemoteConfigString helpers read only this copy and need it non-null.
     */
    public static DictionaryKeyValue remoteConfigValues;
    public static int lastAdEvent = -1;
    public static boolean areAdsDisabled;
    public static boolean areAdsSuppressed;
    public static boolean isTestBuild;
    public static boolean isDevBuild;
    public static float defaultScale = 0.2f;
    public static float defaultVolume = 1.0f;
    /**
     * Reward id set by showRewardedVideo just before a video is shown; onAdCompleted claims it on
     * the render thread.
     */
    public static String pendingRewardPlacement;
    public static boolean isAdShowing;
    /**
     * When true, volume overrides come only from the remote config key audioVolumeMapping; when
     * false, initialize reads them from audioVolumeMapping.json and also runs Debug.initialize.
     */
    public static boolean useAudioVolumeFile = true;
    public static boolean isRewardGranted = false;
    public static float maxDistance = 10000.0f;
    public static float minDistance = 100.0f;
    public static boolean isVideoAvailable;
    public static boolean isVideoAdDisabled;
    /**
     * Caller's listener for the current rewarded video; cleared after a completed ad and by
     * initializeCore.
     */
    public static AdEventListener adEventListener;
    /**
     * Keys are asset paths normalised to forward slashes with spaces, tabs and newlines removed;
     * values are the volume multipliers returned by getAudioVolume.
     */
    public static JSONObject audioVolumeMapping;
    public static boolean isAdPending;
    public static boolean isAdLoading = false;
    public static String rewardVideoId = null;

    /**
     * changeViewWithAds considers interstitials only once LevelInfo.getLastLevelUnlocked() reaches
     * this value; replaced from remote config.
     */
    public static int interstitialLevelCap = 5;
    public static int rewardedLevelCap = 0;

    public static boolean showPlayerId = true;
    public static String rateMeLevel = "1-3";
    public static int rateMePrompt = 2;

    public static boolean use16BitFormat = false;
    /**
     * Exact asset names that shouldCompressTexture never reports for 16-bit format.
     */
    public static HashSet textureExcludeList = new HashSet();
    /**
     * Lower-case substrings; a file name containing any of them is not compressed.
     */
    public static ArrayList textureExcludeNameList = new ArrayList();

    /**
     * Low-end devices collide with bounding boxes instead of skeleton shapes; set from the
     * low-end device config in initialize.
     */
    public static boolean useAABBCollision;
    /**
     * Store settings: with IAP disabled, cash prices fall back to their sale value and timed
     * offers never expire; forced dollar pricing skips the regional price table; store overrides
     * apply StoreConstants' overrides; a store payment without a purchase token is ignored only
     * when tokens are required.
     */
    public static boolean iapDisabled;
    public static boolean forceDollarPricing;
    public static boolean storeOverridesEnabled;
    public static boolean requirePurchaseToken;
    public static boolean isWeeklyPurchased;
    public static boolean isMonthlyPurchased;
    public static boolean isQuarterPurchased;
    public static boolean isAnnualPurchased;
    public static RemoteConfigBoolean rewardSettings;
    /**
     * The level on which the booster screen runs in its free bonus mode; -999 means none.
     */
    public static int defaultLevelId = -999;

    /**
     * Minimum device RAM for 16-bit textures; 0 until applyRemoteConfig parses it.
     */
    public static float ramThresholdInGB;
    /**
     * -999 marks the value as not read yet; shouldCompressTexture asks the platform once and keeps
     * the result.
     */
    public static float deviceRamInGB = -999;
    /**
     * Stamped by changeViewWithAds; changeView logs the time elapsed since it.
     */
    public static long viewChangeStartTime;
    public static boolean isRemoteConfigPopulated;


    public static void playStartSound(){SoundManager.playSimple(157,false);}

    /**
     * The first call snapshots the manager's config into remoteConfigValues; every later call only
     * logs the state and sets isRemoteConfigPopulated, leaving the snapshot unchanged.
     */
    public static void populateRemoteConfig(RemoteConfigManager.RemoteConfigState state) {
        if (remoteConfigValues == null) {
            remoteConfigValues = RemoteConfigManager.copyConfig();
        } else {
            System.out.println("[LOAD TIME] populateRemoteConfigValues " + state);

            isRemoteConfigPopulated = true;
        }
    }

    /**
     * Shows a rewarded video for rewardId and reports the outcome to listner: with no connection
     * it gets onAdClosed plus a dialog, with no cached video it gets onAdFailed, otherwise the
     * reward is claimed later in onAdCompleted. When ads are suppressed, as in test builds,
     * nothing happens at all.
     */
    public static void showRewardedVideo(String rewardId, AdEventListener listner, String action) {
        if (areAdsSuppressed) {
            return;
        }
        adEventListener = listner;

        // hasInternetConnection is false on desktop, so desktop builds always take this branch.
        if (!hasInternetConnection()) {

            if(adEventListener!=null)
            {
                adEventListener.onAdClosed();
            }

            Debug.logInfo("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showSimpleDialog("No Internet Connection.","Please Connect to Internet");
            return;
        }
        // Logged before the cache check, so requests that find no video are counted too.
        trackRewardedAd(action);
        Game.pendingRewardPlacement = rewardId;
        // The two slots alternate: showing one requests the other for the next call; if neither is
        // cached, video1 is requested for later.
        if (AdManager.isAdCached("video1")) {

            Debug.logInfo("//**  Showing video1 for reward = " + rewardId);
            AdManager.showAd("video1");
            AdManager.requestAd("video2");

        } else if (AdManager.isAdCached("video2")) {
            Debug.logInfo("//** Showing video2");
            AdManager.showAd("video2");
            AdManager.requestAd("video1");
        } else {
            Debug.logInfo("NO VIDEO DOWNLOAD");
            AdManager.requestAd("video1");
            PlatformService.showSimpleDialog("No Video","Sorry No Video Available try after sometime.");
            if(adEventListener!=null)
            {
                adEventListener.onAdFailed();
            }
        }
    }
    /**
     * Order matters: the low-end config must load before useAABBCollision is read, initializeCore
     * must create Game.instance before it is registered as remote-config listener, and the start
     * view is built last. The ad listener registered here is a separate Game object from
     * Game.instance.
     */
    public static void initialize() {

        OfflineLevelWallet.loadOfflineLevelCount();
        LowEndDeviceConfigManager.initConfig();
        useAABBCollision = LowEndDeviceConfigManager.lowEndEnabled;
        Game.isRemoteConfigLoaded = false;


        Debug.logInfo("hey1");
        AdManager.setEventListener(new Game());
        Debug.logFilter = 231;
        // With the default useAudioVolumeFile of true this branch is skipped and the mapping
        // starts empty for applyRemoteConfig to fill.
        if (!Game.useAudioVolumeFile) {
            try {
                audioVolumeMapping = new JSONObject(LoadResources.readText("audioVolumeMapping.json"));
                JSONArray names = audioVolumeMapping.names();
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    float value = (float) audioVolumeMapping.getDouble(key);

                    // Remove unwanted characters to prevent mismatching
                    String newKey = key.replace('\\', '/');
                    newKey = newKey.replaceAll("[\\n\\t ]",""); // remove unwanted characters
                    // The normalised key is added beside the original, which stays; names() is a
                    // snapshot, so adding keys during the loop does not extend it. Example: a key
                    // "sfx\Big Boom.ogg" also gains "sfx/BigBoom.ogg".
                    audioVolumeMapping.put(newKey, value);
                }
            } catch (Exception e) {
                System.out.println("audioVolumeMapping.json is missing or there is an error in it...");
                e.printStackTrace();
            }

        }else{
            audioVolumeMapping = new JSONObject();
        }

        // Suppressed ads make showRewardedVideo return at once and later make
        // initializeGameSystems disable all ads.
        if (Game.isTestBuild) {
            GameFont.separator = "~";
            Game.areAdsSuppressed = true;
        }


        ListsToDisposeLists.isEnabled = false;
        if (GameGDX.isSpecialMode()) {
            Selector.visible = true;
        }
        Selector.init();
        if (!Game.useAudioVolumeFile) {
            Debug.initialize();
        }

        Game.initializeCore();
        // Each of these flags starts with false until remote values are read.
        Game.cloudSyncEnabledConfig = new RemoteConfigBoolean(false);
        Game.rateMeEnabledConfig = new RemoteConfigBoolean(false);
        Game.offlineModeEnabledConfig = new RemoteConfigBoolean(false);
        Game.showPlayerIdEnabledConfig = new RemoteConfigBoolean(false);
        Game.rewardSettings = new RemoteConfigBoolean(false);
        RemoteConfigManager.setListener(Game.instance);
        // The start view comes from GameStart and becomes current without going through
        // changeView.
        GameManager.currentView = GameStart.createView();

    }

    /**
     * Sends a one-off game event, such as an achievement reached, to analytics.
     */
    public static void logEvent(String event) {
        AnalyticsManager.logEvent(event, new DictionaryKeyValue<String, String>(), false);
    }

    /**
     * Returns use16BitFormat only when the device has at least ramThresholdInGB of RAM, the name
     * is not in textureExcludeList, does not end in .tex and its file name matches no excluded
     * substring; otherwise false. Example: "ui/Menu/PlayBtn.png" with excluded name "playbtn"
     * gives file name "playbtn.png", which matches, so false.
     */
    public static boolean shouldCompressTexture(String name){

        if(deviceRamInGB==-999) {
            deviceRamInGB = GameGDX.instance.platform.getTotalRamGb();
        }

        if (deviceRamInGB >= ramThresholdInGB && !textureExcludeList.contains(name)&& !name.endsWith(".tex")){

            if(textureExcludeNameList.count()>0) {
                // A failure in the name check is ignored and falls through to use16BitFormat.
                try {
                    int pos = name.lastIndexOf("/");
                    String fileName = name.substring(pos + 1).toLowerCase();
                    if (isExcludedName(fileName)) {
                        return false;
                    }
                } catch (Exception e) {
                }
            }
            return use16BitFormat;
        }
        return false;
    }

    /**
     * Only vibrates, passing levelNumber straight to PlatformService.vibrate, and only when the
     * player has vibration on.
     */
    public static void reportLevelProgress(int levelNumber) {
        if (PlayerProfile.vibrationEnabled) {
            PlatformService.vibrate(levelNumber);
        }
    }

    /**
     * Sends a rewarded_ad event with the placement and, when a level is active, its id.
     */
    public static void trackRewardedAd(String placement) {
        DictionaryKeyValue<String, String> params = new DictionaryKeyValue<>();
        params.put("place", placement);
        if (LevelInfo.getCurrentLevel() != null) {
            params.put("level", "" + LevelInfo.getCurrentLevel().getLevelId());
        }
        AnalyticsManager.logEvent("rewarded_ad", params, false);
    }

    /**
     * Records the move from the current screen on the back stack and hands the target to the
     * current view as its pending screen; it switches nothing itself and needs a current view.
     */
    public static void showViewAtCenter(int nextViewId) {
        PlatformService.showLoadingBar(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        StackOfViewsEntered.pushView(GameManager.currentView.screenId, nextViewId);
        GameManager.currentView.setPendingScreen(nextViewId);
    }

    /**
     * Builds the view for nextViewID and makes it current. Any id other than 500 resets
     * gameplayState to 1; 500 and 502 hide the selector. An id not in the switch leaves the
     * current view as it was but still clears the opening view and hides the loading bar.
     */
    public static void changeView(int nextViewID) {
        AssetsBundleManager.pendingGameViewId = nextViewID;
        if (nextViewID != 500) {
            ViewGameplay.gameplayState = 1;
        }
        if (nextViewID == 500 || nextViewID == 502) {
            Selector.visible = false;
        } else if (GameGDX.isSpecialMode()) {
            Selector.visible = true;
        }
        try {
            GameManager.currentScreenId = nextViewID;
            switch (nextViewID) {
                case 500:
                    GameManager.currentView = new ViewGameplay();
                    break;
                case 502:
                case 510:
                case 512:
                case 513:
                    GameManager.currentView = new ViewCredits();
                    break;
                case 504:
                    GameManager.currentView = new ViewHelp();
                    break;
                case 505:
                    // isLevelSelectDebug picks the debug level-select screen instead.
                    if (isLevelSelectDebug) {
                        GameManager.currentView = new ViewLevelSelectDebug();
                    } else {
                        GameManager.currentView = new ViewLevelSelect();
                    }
                    break;
                case 506:
                    // The story view is shared through getInstance rather than built fresh like
                    // the others.
                    GameManager.currentView = ViewStory.getInstance();
                    break;
                case 508:
                    GameManager.currentView = new ViewMenu();
                    break;
                case 516:
                    GameManager.currentView = new ViewSplash();
                    break;
                case 530:
                    GameManager.currentView = new HtmlSupportView();
                    break;
                case 531:
                    GameManager.currentView = new ViewBooster();
                    break;
                case 535:
                    GameManager.currentView = new ViewDownloader();
                    break;
                case 5001:
                    GameManager.currentView = new ViewSubscriptions();
                    break;
                case 100000:
                    GameManager.currentView = new ViewTest();
                    break;
                default:
                    break;
            }
            // A successful switch clears the stored opening view; 516 does not hide the platform's
            // loading bar.
            Storage.remove("openingView");
            if (nextViewID != 516) {
                GameGDX.instance.platform.hideLoadingBar();
            }
        } catch (OutOfMemoryError e) {
            PlatformService.logMemoryStats();
        }
        // Elapsed time is measured from the last changeViewWithAds call, so a direct changeView
        // call logs against an older stamp.
        com.taltavik.riextensions.utilities.Debug.log("VIEWWWWWW CHANGE TIME: " + (PlatformService.getCurrentTimeMillis() - viewChangeStartTime));
    }

    // Once the interstitial level cap is reached, an interstitial may be shown before switching views
    public static void changeViewWithAds(int nextViewID) {
        // The outgoing view is disposed and GameManager.currentView left null before any ad
        // decision, so while an interstitial plays there is no current view; the new view is built
        // only by changeView here or, after an ad, from onAdClosed via pendingViewId.
        GameView currentView = GameManager.currentView;
        GameManager.currentView = null;
        viewChangeStartTime = System.currentTimeMillis();
        ListsToDisposeLists.disposeAll();
        currentView.deallocate();
        pendingViewId = nextViewID;
        // Example: with cap 5 and last unlocked level 3 the switch is immediate; at level 5 or
        // above, leaving gameplay for 505 or 500, or the booster for 500, may first show an
        // interstitial.
        if (LevelInfo.getLastLevelUnlocked() < interstitialLevelCap) {
            changeView(nextViewID);
        } else {
            if (currentView instanceof ViewGameplay && nextViewID == 505) {
                // start is preferred and showing it requests middle; showing middle requests
                // middle again. With ads disabled or neither cached, the switch is immediate and
                // isAdPending stays as it was.
                if (!areAdsDisabled && AdManager.isAdCached("start")) {
                    isAdPending = true;
                    AdManager.showAd("start");
                    AdManager.requestAd("middle");
                } else if (!areAdsDisabled && AdManager.isAdCached("middle")) {
                    isAdPending = true;
                    AdManager.showAd("middle");
                    AdManager.requestAd("middle");

                } else {
                    changeView(nextViewID);
                }
            } else if (currentView instanceof ViewGameplay && nextViewID == 500) {
                if (!areAdsDisabled && AdManager.isAdCached("start")) {
                    isAdPending = true;
                    AdManager.showAd("start");
                    AdManager.requestAd("middle");
                } else if (!areAdsDisabled && AdManager.isAdCached("middle")) {
                    isAdPending = true;
                    AdManager.showAd("middle");
                    AdManager.requestAd("middle");

                } else {
                    changeView(nextViewID);
                }
            } else if (currentView instanceof ViewBooster && nextViewID == 500) {
                if (!areAdsDisabled && AdManager.isAdCached("start")) {
                    isAdPending = true;
                    AdManager.showAd("start");
                    AdManager.requestAd("middle");
                } else if (!areAdsDisabled && AdManager.isAdCached("middle")) {
                    isAdPending = true;
                    AdManager.showAd("middle");
                    AdManager.requestAd("middle");

                } else {
                    changeView(nextViewID);
                }
            } else {
                changeView(nextViewID);
            }
        }
    }

    /**
     * Desktop always reports true; elsewhere both the manager flag and the current level's range
     * value must be true.
     */
    public static boolean isCloudSyncEnabled() {
        if (PlatformService.isDesktop()) {
            return true;
        }
        return (CloudSyncManager.cloudSyncEnabled && (boolean) saveProgressBtnLevelRange.getValueForCurrentLevel());
    }


    /**
     * Plain substring test against every entry; callers pass a lower-cased file name and entries
     * are lower-cased on load, so matching ignores case.
     */
    public static boolean isExcludedName(String fileName){
        for(int i=0;i<Game.textureExcludeNameList.count();i++){
            if (fileName.contains((CharSequence) Game.textureExcludeNameList.get(i)))
                return true;
        }
        return false;
    }

    /**
     * Missing keys read as "", which callers treat as not set.
     */
    public static String getRemoteConfigString(String id) {
        String val = (String) remoteConfigValues.get(id);
        return val != null ? val : "";
    }

    /**
     * Same lookup, but the caller picks the fallback, which may be null.
     */
    public static String getRemoteConfigStringOrDefault(String id,String defaultVal) {
        String val = (String) remoteConfigValues.get(id);
        return val != null ? val : defaultVal;
    }

    /**
     * Asks the server which package each preloaded bundle should have and drops local entries that
     * no longer match. The stored value is '|'-separated records whose first ','-field is the
     * bundle name: "forest,p1|desert,p2" gives the request list "forest.zip|desert.zip". Nothing
     * is sent unless the record and the extracted-bundles folder both exist.
     */
    public static void preloadAssetBundles() {
        assetBundleResponse = null;
        String preloadedAssetBundles = Storage.getString("preloaded_assets_bundles", null);

        //We only make the server call if the asset_bundles_extracted folder is present
        if (preloadedAssetBundles == null || !Gdx.files.local("assets_bundles_extracted").exists()) {
            return;
        }

        String list = "";
        String[] assetList = Utility.splitByDelimiter(preloadedAssetBundles, "|", false);
        if (assetList.length > 0) {
            for (int asetCounter = 0; asetCounter < assetList.length; asetCounter++) {
                String[] assetName = Utility.splitByDelimiter(assetList[asetCounter], ",", false);
                if (asetCounter != assetList.length - 1) {
                    list += assetName[0] + ".zip|";
                } else {
                    list += assetName[0] + ".zip";
                }
            }
        }

        String finalList = list;
        // The network call runs on a worker thread; the comparison is posted back to the render
        // thread, where AssetsBundleManager.preloadedBundles is changed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String param;
                if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                    param = com.taltavik.riextensions.utilities.Utility.buildQueryString(com.taltavik.riextensions.utilities.Utility.getBaseParams());
                } else {
                    param = "&packageName=" + "com.example.game" + "&appVersion=" + 42;
                }
                param = param + "&bundleName=" + finalList;
                param = param + "&initialize=true";
                param = param + "&NewLevels=true";

                assetBundleResponse = PlatformService.postToServer("https://game-server.example/RemoteAssets/getAssetBundle.php", param);


                // Bundle names are rebuilt from storage here, with the same folder check, for
                // matching against the reply.
                String preloadedAssetBundles = Storage.getString("preloaded_assets_bundles", null);

                if (preloadedAssetBundles == null || !Gdx.files.local("assets_bundles_extracted").exists()) {
                    return;
                }

                String[] assetList = Utility.splitByDelimiter(preloadedAssetBundles, "|", false);
                String[] preloadedBundleNames = new String[assetList.length];
                if (assetList.length > 0) {
                    for (int asetCounter = 0; asetCounter < assetList.length; asetCounter++) {
                        String[] assetName = Utility.splitByDelimiter(assetList[asetCounter], ",", false);
                        preloadedBundleNames[asetCounter] = assetName[0];
                    }
                }


                Gdx.app.postRunnable(new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (assetBundleResponse == null) {
                            return;
                        }
                        // An error text, an empty reply or "null" leaves every bundle entry as it
                        // is.
                        if (assetBundleResponse.equalsIgnoreCase("Bundle Name not defined") || assetBundleResponse.equalsIgnoreCase("") || assetBundleResponse.equalsIgnoreCase("null")) {

                            return;
                        }
                        // The reply is matched to bundles by position: the i-th comma field
                        // belongs to the i-th stored bundle, a missing field counts as "", and a
                        // bundle whose recorded package differs is removed. Example: reply "p1"
                        // for bundles forest and desert keeps forest if it maps to p1 and removes
                        // desert unless it maps to "".
                        String[] bundlePackageideNames = Utility.splitByDelimiter(assetBundleResponse, ",", false);
                        for (int i = 0; i < preloadedBundleNames.length; i++) {
                            if (AssetsBundleManager.preloadedBundles.containsKey(preloadedBundleNames[i])) {

                                String bundlePackageName = "";
                                if (i < bundlePackageideNames.length) {
                                    bundlePackageName = bundlePackageideNames[i];
                                }

                                String existingPackageName = (String) AssetsBundleManager.preloadedBundles.get(preloadedBundleNames[i]);
                                if (!existingPackageName.equals(bundlePackageName)) {
                                    AssetsBundleManager.preloadedBundles.remove(preloadedBundleNames[i]);
                                }
                            }
                        }

                    }
                }));
            }
        }).start();
    }

    /**
     * Normalises the path exactly as keys were normalised on load and returns its volume, or 1.0
     * when there is no entry or the value is not a number.
     */
    public static float getAudioVolume(String path) {
        try {
            // Remove unwanted characters to prevent mismatching
            String key = path.replace('\\', '/');
            key = key.replaceAll("[\\n\\t ]", "");
            if (audioVolumeMapping != null && audioVolumeMapping.has(key)) {
                return (float) audioVolumeMapping.getDouble(key);
            }
        } catch (Exception e) {
        }
        return 1.0f;
    }

    /**
     * Sends a counted game event, such as a step toward an achievement, to analytics.
     */
    public static void trackEvent(String event, int value) {
        DictionaryKeyValue<String, String> params = new DictionaryKeyValue<>();
        params.put("value", "" + value);
        AnalyticsManager.logEvent(event, params, false);
    }

    public static void openPrivacyPolicy() {
        PlatformService.openURL("https://www.studio.example/privacy");
    }

    /**
     * Sets up state needed before the first view: Game.instance, locked input, the item queue and
     * cached GUI assets. The region flag is set on a separate thread, so it reads false until that
     * finishes.
     */
    public static void initializeCore(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                isIndiaRegion = ExtensionManager.country.equals("IN");
            }
        }).start();

        isPreloaded = false;
        Game.instance = new Game();


        Mapper.setInputLocked(true);
        ItemBuilder.initQueue();
        GuiViewAssetCacher.load();
        Game.isAdShowing = false;
        Game.adEventListener = null;
    }

    /**
     * Loads saved data and store state, then decides whether ads run: purchased ad removal,
     * suppression, a test build or either premium flag disables them, and only then are the first
     * ads requested.
     */
    public static void initializeGameSystems(){

        preloadAssetBundles();
        PlatformService.getTodayKey();
        AchievementsStorageClass.load();
        IAPManager.initProductMaps();
        InformationCenter.initialize();
        // Must exist before the price thread starts, since that thread writes into these four
        // slots.
        subscriptionPrices = new String[]{"", "", "", ""};
        new Thread(new IapPriceFetcher()).start();
        PlayerProfile.loadProfile();
        GunSlotAndEquip.resetGunSlots();
        StoreConstants.initAttributeLabels();
        PowerUps.initMaps();
        PlayerWallet.loadBalances();
        PlayerInventory.resetInventory();
        StackOfViewsEntered.createStack();
        ScoreManager.loadCoins();
        GunSlotAndEquip.loadGunSlots();
        CollisionManager.initLayers();
        LevelInfo.loadProgress(1);
        PlayerAbilitiesAndGuns.loadState();
        ItemBuilder.loadQueue();
        Game.areAdsDisabled = IAPManager.isAdsRemoved();
        if (areAdsSuppressed || isTestBuild || isPremiumUser || isPremiumGame) {
            Game.areAdsDisabled = true;
        }
        if (Game.areAdsDisabled) {
            AdManager.disableInterstitialAds();
        } else {
            AdManager.enableInterstitialAds();
        }
        Debug.logWithLevel("disable Ads" + areAdsDisabled, (short) 1);
        if (!Game.areAdsDisabled) {

            // Interstitial and native ads are requested only once the profile has loaded; video1
            // is skipped on low-RAM devices.
            if (PlayerProfile.profileLoaded) {
                AdManager.requestAd("start");
                AdManager.requestAd("nativeAd1");
            }
            if (!PlatformService.isLowRamDevice()) {
                AdManager.requestAd("video1");
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Renewal runs on its own thread, so this method returns without waiting for it.
                SubscriptionPurchaseManager.renewSubscriptions();

            }
        }).start();

    }

    /**
     * Desktop always reports no connection.
     */
    public static boolean hasInternetConnection() {
        if (PlatformService.isDesktop()) {
            return false;
        }
        return com.taltavik.riextensions.utilities.Utility.isNetworkConnected();
    }


    /**
     * True only when the user is flagged premium and the platform confirms an active premium
     * state.
     */
    public static boolean isRewardReady() {
        return Game.isPremiumUser && GameGDX.instance.platform.isPremiumActive();

    }

    /**
     * Checks three video slots, though showRewardedVideo only shows video1 and video2.
     */
    public static boolean isAnyVideoReady() {
        return AdManager.isAdCached("video1") ||
                AdManager.isAdCached("video2") ||
                AdManager.isAdCached("video3");
    }

    /**
     * Exact negation of isAnyVideoReady.
     */
    public static boolean isNoVideoReady() {
        return !AdManager.isAdCached("video1") &&
                !AdManager.isAdCached("video2") &&
                !AdManager.isAdCached("video3");
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClosed() {
        if (isReturningFromAd) {
            SoundManager.playSimple(153, false);
            isReturningFromAd = false;
        }
        Debug.logWithLevel("onReturnFromAdEvent ", (short) 1);
        isAdShowing = false;
        ChangeViewOnThread.requestViewChange(Game.pendingViewId);
    }
    @Override
    public void onAdFailed(String code) {

        Debug.logInfo("onAdDownloadEvent(" + code + ")");
        GameView view = GameManager.currentView;
        if (view != null) {
            view.onTextInput(code);
        }
    }

    @Override
    public void onAdShown() {
        Debug.logInfo("//** User Skipped Video");
        lastAdEvent = -1;

    }
    @Override
    public void onAdClicked(String code) {
        isAdShowing = true;
        Debug.logWithLevel("onadshown", (short) 1);

    }

    @Override
    public void onRemoteConfigState(RemoteConfigManager.RemoteConfigState state) {

        populateRemoteConfig(state);
        // parseBoolean yields false for a missing or non-"true" value, so showPlayerDieAd defaults
        // off while forceAllBulletsToHitPlayer defaults on.
        Game.showPlayerDieAd = Boolean.parseBoolean(RemoteConfigManager.getValue("showPlayerDieAd"));
        forceAllBulletsToHitPlayer = Boolean.parseBoolean(RemoteConfigManager.getValueOrDefault("forceAllBulletsToHitPlayer", "true"));
        // Malformed JSON is logged and leaves the previous LevelInfo object in place.
        String hpInLevelsJsonStr = Game.getRemoteConfigString("hp_in_levels");
        if (hpInLevelsJsonStr != null && !hpInLevelsJsonStr.equals("")) {
            try {
                LevelInfo.ratingsJson = new JSONObject(hpInLevelsJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String livesInLevelsJsonStr = Game.getRemoteConfigString("lives_in_levels");
        if (livesInLevelsJsonStr != null && !livesInLevelsJsonStr.equals("")) {
            try {
                LevelInfo.timesJson = new JSONObject(livesInLevelsJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Levels built before the values arrived (or refetched) take them now.
        if (LevelInfo.levels != null) {
            LevelInfo.loadSavedRatings(LevelInfo.ratingsJson);
            LevelInfo.loadSavedTimes(LevelInfo.timesJson);
        }

        // On a refetch the texture, cloud-sync, ad-cap, audio and rate-me settings keep the values
        // from the earlier applyRemoteConfig.
        if (state == RemoteConfigManager.RemoteConfigState.refetched) {
            return;
        }

        this.applyRemoteConfig(state);
    }

    @Override
    public void onAdCompleted() {

        if (adEventListener != null) {
            try {
                adEventListener.onAdRewarded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        isReturningFromAd = true;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                try {
                    if (Game.pendingRewardPlacement != null) {

                        PlayerProfile.claimReward(Game.pendingRewardPlacement);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        adEventListener = null;

    }

    @Override
    public void onAdRewarded(String rewardType) {
        GameView view = GameManager.currentView;
        if (view != null) {
            view.onTextSubmit(rewardType);
        }

        Debug.logInfo("onAdDownloadFailed(" + rewardType + ")");
        lastAdEvent = -1;

    }

    /**
     * Applies each setting in its own try block, so one bad or missing key leaves the others
     * working, and marks the config loaded at the end even if every block failed. All values come
     * through remoteConfigValues.
     */
    public void applyRemoteConfig(RemoteConfigManager.RemoteConfigState state) {
        try {
            // use16BitFormat, ramThresholdInGB and excludeList are required; a missing one aborts
            // the rest of this block, keeping settings already set. Exclusion entries are added to
            // the existing sets, never cleared.
            JSONObject textureOptimization = new JSONObject(Game.getRemoteConfigString("textureOptimizationConfig"));
            use16BitFormat = Boolean.parseBoolean(textureOptimization.getString("use16BitFormat"));
            ramThresholdInGB = Float.parseFloat(textureOptimization.getString("ramThresholdInGB"));
            JSONArray excludedList = textureOptimization.getJSONArray("excludeList");
            for(int i=0; i<excludedList.length(); i++) textureExcludeList.add(excludedList.getString(i));
            if (textureOptimization.has("excludeNameList")) {
                JSONArray excludedNameList = textureOptimization.getJSONArray("excludeNameList");
                for (int i = 0; i < excludedNameList.length(); i++) {
                    String excludedName = excludedNameList.getString(i);
                    textureExcludeNameList.add(excludedName.toLowerCase());
                }
            }
            try {
                if(textureOptimization.has("excludeListCompressed")){
                    // A compressed list is decompressed into a comma list of exact names; a
                    // failure here is ignored without affecting the settings above.
                    Base64EncoderAndroid encoder= new Base64EncoderAndroid();
                    String compressedList = textureOptimization.getString("excludeListCompressed");
                    String[] compressedExcludedList = encoder.decompress(compressedList).split(",");
                    textureExcludeList.addAll(Arrays.asList(compressedExcludedList));
                }
            } catch (Exception e) {}
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Game.cloudSyncSignInButton = Game.getRemoteConfigString("cloudSyncSignInButton");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String position = Game.getRemoteConfigString("cloudSyncBtnPosition");
            // Each position is parsed only when set; an empty value keeps the previous
            // ScreenPoint.
            if (position != null && !position.equals("")) {
                cloudSyncBtnPosition = new ScreenPoint(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String position = getRemoteConfigString("cloudSyncBtnPositionLvlSelect");
            if (position != null && !position.equals("")) {
                cloudSyncLvlSelectPosition = new ScreenPoint(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String position = getRemoteConfigString("cloudSyncBtnPositionBooster");
            if (position != null && !position.equals("")) {
                cloudSyncBoosterPosition = new ScreenPoint(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Until this succeeds the range stays FALSE, so isCloudSyncEnabled is false off
            // desktop.
            saveProgressBtnLevelRange.loadFromRemoteConfig("saveProgressBtnLvlRange");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            OfflineLevelWallet.loadConfigFromStorage(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing key passes null to the parser rather than "".
            String config = getRemoteConfigStringOrDefault("postNotificationPermissionCondition",null);
            PostNotificationRuntimePermissionManager.parseConfig(config);
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            LowEndDeviceConfigManager.loadConfigFromGame();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {

            // An empty value means show the ID; any parse problem also falls back to true.
            if (getRemoteConfigString("showPlayerID").equals("")) {
                showPlayerId = true;
            } else {
                showPlayerId = Boolean.parseBoolean(getRemoteConfigString("showPlayerID"));
            }


        } catch (Exception e) {
            showPlayerId = true;
        }

        try {
            // These share one try block: a bad interstitial cap skips the rewarded cap and the
            // audio overrides as well.
            interstitialLevelCap = Integer.parseInt(getRemoteConfigString("interstitalLevelCap"));
            rewardedLevelCap = Integer.parseInt(getRemoteConfigString("rewardedLevelCap"));


            // Keys are normalised like the file-based mapping; when useAudioVolumeFile is true
            // initialize left audioVolumeMapping empty, so this is its only source.
            if (Game.useAudioVolumeFile) {
                JSONObject audioValueJSON = null;
                audioValueJSON = new JSONObject(getRemoteConfigString("audioVolumeMapping"));
                JSONArray names = audioValueJSON.names();
                System.out.println("AudioJSON " + audioValueJSON);
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    float value = (float) audioValueJSON.getDouble(key);
                    // Remove unwanted characters to prevent mismatching
                    String newKey = key.replace('\\', '/');
                    newKey = newKey.replaceAll("[\\n\\t ]", ""); // remove unwanted characters
                    audioVolumeMapping.put(newKey, value);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // rateMePrompt is read only when rateMeLevel is set; if it fails to parse, the new
            // level string is kept with the old prompt count.
            if (!getRemoteConfigString("rateMeLevel").equals("")) {
                rateMeLevel = getRemoteConfigString("rateMeLevel");

                rateMePrompt = Integer.parseInt(getRemoteConfigString("rateMePrompt"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Remote config has been applied
        isRemoteConfigLoaded = true;
    }


}
