/*
 * Loads and shows one Audience Network rewarded video for a named spot, blocking the calling
 * thread until the load succeeds or fails. `_init` must run before any `cacheAd`: `cacheAd` puts
 * into the static spot map outside its try block, and `_init` is what creates that map. `cacheAd`
 * waits for SDK initialisation, destroys any ad already held for the same spot, and starts a load.
 * It then polls flags that the SDK listener or `cancelAd` change. After a successful load the
 * instance joins `ExtensionManager.lifeCycleListeners` and stays there until the video closes.
 * Impression, reward and close events are forwarded to `AdManager`.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.view.KeyEvent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class FacebookVideoAd extends VideoAd implements LifeCycleEventListener {
    /**
     * Once set by `cancelAd`, this stays true for the instance, so `returnFromAd` no longer
     * reports completion.
     */
    private boolean isAdCanceled = false;
    private boolean isAdShown;
    private boolean isFailedToLoad;
    /**
     * `cacheAd` polls this every 500 ms. The listener callbacks or `cancelAd` clear it, which ends
     * the wait.
     */
    private boolean isLoading;

    private RewardedVideoAd rewardedVideoAd;
    private String spot;

    /**
     * Maps each spot to the last instance that started loading for it, so a new load can destroy
     * the previous ad. It is null until `_init` runs.
     */
    private static DictionaryKeyValue spotVscachedAds;

    private static void log(String message) {
        Debug.log("<<FacebookVideoAd>> " + message);
    }

    /**
     * Destroys every ad still held and starts an empty map. If destroying throws, the map is
     * cleared anyway and replaced all the same.
     */
    public static void _init() {
        if (spotVscachedAds != null) {
            try {
                for (Object key : spotVscachedAds.keys()) {
                    FacebookVideoAd ad = (FacebookVideoAd) spotVscachedAds.get(key);
                    if (ad != null) {
                        ad.destroy();
                    }
                }
                spotVscachedAds.clear();
            } catch (Exception e) {
                spotVscachedAds.clear();
                log("ERROR while destroying list");
            }
        }
        spotVscachedAds = new DictionaryKeyValue();
        log("facebook init");
    }

    private void destroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    /**
     * Called from the impression callback. It marks the ad as shown before telling `AdManager`
     * which spot was displayed.
     */
    public void adShown() {
        isAdShown = true;
        AdManager.onAdShown(spot);
    }


    /**
     * Undoes the listener registration made by a successful `cacheAd`, then reports completion
     * through `returnFromAd`.
     */
    private void onAdClosed() {
        isAdShown = false;
        ExtensionManager.lifeCycleListeners.remove(this);
        returnFromAd();
    }


    private void onAdFailedToLoad() {
        isLoading = false;
        isFailedToLoad = true;
    }

    private void onAdLoaded1() {
        isLoading = false;
        isFailedToLoad = false;
    }

    public void returnFromAd() {
        if (!isAdCanceled)
            AdManager.onAdShowComplete();
    }

    public void rewardUser() {
        AdManager.notifyAdCached(this);
    }

    public void skipUser() {
        AdManager.notifyAdSkipped();
    }

    @Override
    public boolean isShown() {
        // Blocks for six seconds before reading the flag, so the result reflects any impression
        // callback that arrived in that time.
        Utility.sleepMillis(6000);
        return isAdShown;
    }

    /**
     * Clearing `isLoading` and setting `isFailedToLoad` ends the polling loop in `cacheAd`, which
     * then returns false.
     */
    @Override
    public void cancelAd() {
        this.isAdCanceled = true;
        this.isLoading = false;
        this.isFailedToLoad = true;
    }

    @Override
    public boolean cacheAd(String spot, String id) {
        this.spot = spot;
        isLoading = true;
        AudienceNetworkInitializeHelper.init();
        // Waits at most six one-second rounds. For example, if the SDK finishes after 2.5 s, the
        // loop stops after the third sleep.
        for (int attempt = 0; !AudienceNetworkInitializeHelper.isInitialized() && attempt < 6; attempt++) {
            Utility.sleepMillis(1000);
            log("Waiting For Init To Finish");
        }
        if (!AudienceNetworkInitializeHelper.isInitialized()) {
            log("Audience Network not initialized yet..");
            onAdFailedToLoad();
            return false;
        }
        log("Audience Network Initialized" + AudienceNetworkInitializeHelper.isInitialized());

        try {
            // Destroys the previous ad for this spot before this instance replaces it in the map.
            // Any error is logged and the load goes on.
            FacebookVideoAd oldAd = (FacebookVideoAd) spotVscachedAds.get(spot);
            if (oldAd != null) {
                oldAd.destroy();
                log("Destroyed Ad For Spot " + spot + " Before loading another one..");
            }
        } catch (Exception e) {
            log("Failed to destroy previous ad for this spot " + spot);
            e.printStackTrace();
        }
        spotVscachedAds.put(spot, this);
        rewardedVideoAd = new RewardedVideoAd((Context) ExtensionManager.activity, id);
        // Every callback only flips flags or forwards to `AdManager`. `onError` and `onAdLoaded`
        // are the two that release the wait loop below.
        RewardedVideoAdListener RewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                log("Error occured = " + ad.getPlacementId() + " and i = " + error.getErrorMessage() + " , " + error.getErrorCode());
                setFailureCode(error.getErrorCode());
                setFailureReason(error.getErrorMessage());
                onAdFailedToLoad();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                log("ad loaded");
                setCacheAdEndTime();
                onAdLoaded1();
            }

            @Override
            public void onAdClicked(Ad ad) {
                log("onAdClicked");
                AdManager.logAdClickEvent(AdManager.rewardedClickedEvent, networkName, spot, id,responseID);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                log("adShown" + ad);
                // Game audio is muted when an impression is logged and unmuted in
                // `onRewardedVideoClosed`.
                AdManager.muteAudio((Context) ExtensionManager.activity);
                adShown();
            }

            @Override
            public void onRewardedVideoCompleted() {
                log("reward user");
                rewardUser();
            }

            @Override
            public void onRewardedVideoClosed() {
                log("Ad Closed ");
                AdManager.unmuteAudio((Context) ExtensionManager.activity);
                onAdClosed();
            }
        };
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_1");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_2");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_3");

        RewardedVideoAd.RewardedVideoLoadAdConfig rewardedVideoLoadAdConfig = rewardedVideoAd.buildLoadAdConfig().withAdListener(RewardedVideoAdListener).build();
        // The start time is taken just before `loadAd` so that `setCacheAdEndTime` in `onAdLoaded`
        // measures the load alone.
        setCacheAdStartTime();
        rewardedVideoAd.loadAd(rewardedVideoLoadAdConfig);
        while (isLoading) {
            Utility.sleepMillis(500);
        }
        if (isFailedToLoad) {
            return false;
        }

        // Registering only after a successful load means `onExit` can reach this ad's `destroy`
        // while it is cached or showing.
        ExtensionManager.lifeCycleListeners.add(this);
        return true;
    }


    @Override
    public void showAd(String spotLabel) {
        // The shown flag is reset before every show. Nothing happens if the ad is missing or not
        // loaded.
        isAdShown = false;
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onBackKey(Object o) {
    }

    @Override
    public void onResume(Object o) {
    }

    @Override
    public void onPause(Object o) {
    }

    /**
     * Releases the SDK ad when the app exits. Errors are printed and ignored.
     */
    @Override
    public void onExit(Object o) {
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChanged(boolean b, String record) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int i, int j, Object obj) {
    }

    public void onKeyDown(int i, KeyEvent keyevent) {
    }

    public void onKeyUp(int i, KeyEvent keyevent) {
    }
}
