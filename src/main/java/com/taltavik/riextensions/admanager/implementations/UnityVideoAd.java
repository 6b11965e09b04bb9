/*
 * Wraps a Unity Ads rewarded video with a blocking cache flow: wait for the shared UnityInitHelper
 * init, call UnityAds.load, then poll until a load callback clears isLoading. showAd plays the
 * adUnitID stored by cacheAd; on completion a fully watched video goes to rewardUser and a skipped
 * one to skipUser, and then the close handler reports back. Game audio is muted when the show
 * starts and unmuted when it completes. isShown waits a fixed time and reads the static flag set
 * at show start.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import org.json.JSONException;

public class UnityVideoAd extends VideoAd implements LifeCycleEventListener {

    /**
     * Static and shared by all instances; isAdShown is cleared by showAd and set by the show-start
     * callback, while isInitialized is reset by _init and read through isInitialized().
     */
    private static boolean isInitialized, isAdShown;

    public boolean isLoading = false;
    private boolean isFailedToLoad = false;
    private boolean isAdCanceled = false;
    private String adUnitID = null;
    private String spot;

    public static void _init() {
        logDebug("unity video ad init");
        isAdShown = false;
        isInitialized = false;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    private static void logDebug(String s) {
        Debug.log("UnityAdVideo>>> " + s);
    }

    @Override
    public void showAd(String placementName) {
        EventLogger.log("RI_UnityVideoAd_showAd_"+spot);
        isAdShown = false;
        UnityAds.show((Activity) ExtensionManager.activity, adUnitID, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                onAdFailedToLoad1();
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                onAdShown1();
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                AdManager.logAdClickEvent(AdManager.rewardedClickedEvent, networkName, spot, adUnitID, responseID);
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // COMPLETED rewards the user and SKIPPED reports a skip; any other state does
                // neither, and each state then runs the close handler.
                if(state == UnityAds.UnityAdsShowCompletionState.COMPLETED)
                    rewardUser();
                else if(state == UnityAds.UnityAdsShowCompletionState.SKIPPED)
                    skipUser();
                onAdClosed1();
            }
        });
    }

    public void skipUser() {
        AdManager.notifyAdSkipped();
    }

    /**
     * Called only for a show that ends in the COMPLETED state.
     */
    public void rewardUser() {
        AdManager.notifyAdCached(this);
    }

    /**
     * Clearing isLoading ends a running cacheAd wait as a failure, and isAdCanceled keeps
     * returnFromAd from reporting completion.
     */
    @Override
    public void cancelAd() {
        EventLogger.log("RI_UnityVideoAd_cancelAd_"+spot);
        isAdCanceled = true;
        isLoading = false;
        isFailedToLoad = true;
    }

    @Override
    public boolean cacheAd(final String spot, final String adUnitID) {
        this.spot = spot;

        // Fails at once when no Unity game id is configured, before any SDK call.
        if(!UnityInitHelper.hasGameId()) {
            logDebug("unity_key not found");
            setFailureReason("unity_key not found");
            return false;
        }

        try{
            UnityInitHelper.init();
        }catch (Exception ex){
            setFailureReason(ex.getMessage());
            onAdFailedToLoad1();
            return false;
        }

        // Wait for the SDK to initialize, at most the ad timeout (minimum 10 seconds)
        long delay = 0;
        // timeOut minus 3 seconds with a 10 second floor, e.g. timeOut 15 gives 12 s, or 24 polls
        // of 500 ms, and timeOut 5 gives 10 s.
        long timeOutDuration = Math.max(10, timeOut-3);
        while(!UnityInitHelper.isInitialized && delay < timeOutDuration*1000){
            delay += 500;
            Utility.sleepMillis(500);
        }
        // Returns false without calling load, so no load callback runs for this attempt.
        if(!UnityInitHelper.isInitialized){
            setFailureReason("InitTimedOut");
            return false;
        }

        setCacheAdStartTime();
        DictionaryKeyValue<String, Object> spotInfoTable=new DictionaryKeyValue<>();
        spotInfoTable.put("unity video ad spot",spot);
        // Set before load so the polling loop below waits for a callback even if one fires
        // quickly.
        isLoading = true;
        logDebug("Unity video about to cache for " + adUnitID);
        this.adUnitID = adUnitID;

        UnityAds.load(adUnitID, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                setCacheAdEndTime();
                onAdLoaded1();
            }
            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                setFailureReason(message);
                logDebug("onAdFailedToLoad: " + message);
                onAdFailedToLoad1();
            }
        });
        // Only a load callback or cancelAd ends this loop; it has no time limit.
        while(isLoading)
            Utility.sleepMillis(500);

        if (isFailedToLoad) {
            logDebug("Returning false " + spot);
            return false;
        } else {
            logDebug("Returning True " + spot);
            return true;
        }
    }

    @Override
    public boolean isShown() {
        // Waits 6 seconds for onAdShown1 to set the static flag, then reports it.
        Utility.sleepMillis(6 * 1000);
        return isAdShown;
    }

    public void adShown() {
        AdManager.onAdShown(spot);
    }

    public void onAdFailedToLoad1() {
        EventLogger.log("RI_UnityVideoAd_onAdFailedToLoad1_"+spot);
        logDebug("unity video ad failed to load");
        isLoading = false;
        isFailedToLoad = true;
    }

    public void onAdLoaded1() {
        EventLogger.log("RI_UnityVideoAd_onAdLoaded1_"+spot);
        logDebug("unity video ad loaded");
        isLoading = false;
        isFailedToLoad = false;
    }

    public void onAdShown1() {
        logDebug("unity video ad shown");
        isAdShown = true;
        // Mutes game audio for the video; onAdClosed1 restores it when the show completes.
        AdManager.muteAudio((Context) ExtensionManager.activity);
        adShown();
    }

    public void onClickAd1() {
        logDebug("unity video ad click");
    }

    public void onAdClosed1() {
        logDebug("unity video ad closed");
        AdManager.unmuteAudio((Context) ExtensionManager.activity);
        returnFromAd();
    }

    /**
     * Removes this from the lifecycle listeners and, unless cancelAd ran, tells AdManager the show
     * is complete.
     */
    public void returnFromAd() {
        ExtensionManager.lifeCycleListeners.remove(this);
        if(!isAdCanceled){
            EventLogger.log("RI_UnityVideoAd_returnFromAd_"+spot);
            AdManager.onAdShowComplete();
        }
    }

    public void onResume(Object sync) { }
    public void onFocusChanged(boolean hasFocus, String reason) {}
    public void onPause(Object sync) { }
    public void onBackKey(Object sync) { }
    public void onExit(Object sync) { }
    public void onStart() { }
    public void onStop() { }
    public void onActivityResult(int requestCode, int resultCode, Object data) { }
    public void onKeyDown(int keyCode, KeyEvent event) { }
    public void onKeyUp(int keyCode, KeyEvent event) { }
}
