/*
 * Wraps a Unity Ads interstitial behind the blocking Ad interface. cacheAd starts the shared SDK
 * through UnityInitHelper, polls until it is initialized, then calls UnityAds.load and polls again
 * until a load callback clears isLoading. showAd passes the adUnitID stored by cacheAd to
 * UnityAds.show, whose callbacks report shown, clicked and closed events to AdManager. isShown
 * waits a fixed time and reads the static flag set when the show starts.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.view.KeyEvent;

import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityAd extends Ad implements LifeCycleEventListener{

    /**
     * Static, so one flag is shared by all instances; showAd clears it and the show-start callback
     * sets it.
     */
    private static boolean isAdShown;

    private boolean isLoading = false;
    private boolean isFailedToLoad = false;
    private String adUnitID = null;

    /**
     * Resets the shown flag and the shared Unity init state held by UnityInitHelper.
     */
    public static void _init() {
        logDebug("unity ad init");
        isAdShown = false;
        UnityInitHelper._initStatics();
    }

    @Override
    public void showAd(final String placementName){
        isAdShown = false;
        EventLogger.log("RI_UnityAd_showAd_"+spot);
        UnityAds.show((Activity)ExtensionManager.activity, this.adUnitID, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                // A show failure goes to the load-failure handler, which only sets the loading
                // flags; no close event or show-complete report follows.
                onAdFailedToLoad1();
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                onAdShown1();
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                onAdClicked1();
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                onAdClosed1();
            }
        });
    }

    private boolean isAdCanceled = false;
    public String spot;
    @Override
    public synchronized void cancelAd() {
        EventLogger.log("RI_UnityAd_cancelAd_"+spot);
        isAdCanceled = true;
        isLoading = false;
        isFailedToLoad = true;
    }

    @Override
    public boolean cacheAd(final String spot, final String adUnitID){
        this.spot = spot;
        // Fails at once when no Unity game id is configured, before any SDK call.
        if(!UnityInitHelper.hasGameId()) {
            logDebug("unity_key not found");
            setFailureReason("unity_key not found");
            return false;
        }

        isLoading = true;
        logDebug("Unity about to cache " + spot);
        try{
            UnityInitHelper.init();
        }catch (Exception ex){
            setFailureReason(ex.getMessage());
            onAdFailedToLoad1();
            return false;
        }

        // Wait for the SDK to initialize, at most the ad timeout (minimum 10 seconds)
        long delay = 0;
        // Waits timeOut minus 3 seconds, never under 10; e.g. timeOut 20 gives 17 s, which is 34
        // polls of 500 ms, and timeOut 8 gives 10 s.
        long timeOutDuration = Math.max(10, timeOut-3);
        while(!UnityInitHelper.isInitialized && delay < timeOutDuration*1000){
            delay += 500;
            Utility.sleepMillis(500);
        }
        if(!UnityInitHelper.isInitialized){
            setFailureReason("InitTimedOut");
            isLoading = false;
            isFailedToLoad = true;
            return false;
        }

        setCacheAdStartTime();
        // Stored before load so the click callback and a later showAd use this unit.
        this.adUnitID = adUnitID;
        UnityAds.load(adUnitID, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                setCacheAdEndTime();
                onAdLoaded1();
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                setFailureCode(error.ordinal());
                setFailureReason(message);
                logDebug("onAdFailedToLoad: " + message);
                onAdFailedToLoad1();
            }
        });
        // Blocks until a load callback or cancelAd clears isLoading; this wait has no time limit.
        while(isLoading)
            Utility.sleepMillis(500);

        if(isFailedToLoad){
            logDebug("Returning false " + spot);
            return false;
        }

        logDebug("Returning True " + spot);
        return true;
    }

    @Override
    public boolean isShown(){
        // Gives the show-start callback 6 seconds to set isAdShown before reporting it.
        Utility.sleepMillis(6 * 1000);
        return isAdShown;
    }

    public void adShown() {
        AdManager.onAdShown(spot);
    }

    private void onAdLoaded1() {
        EventLogger.log("RI_UnityAd_onAdLoaded1_"+spot);
        logDebug("unity ad loaded");
        isLoading = false;
        isFailedToLoad = false;
    }

    private void onAdFailedToLoad1() {
        EventLogger.log("RI_UnityAd_onAdFailedToLoad1_"+spot);
        isLoading = false;
        isFailedToLoad = true;
    }

    private void onAdShown1(){
        logDebug("unity ad shown");
        isAdShown = true;
        adShown();
    }

    private void onAdClicked1() {
        AdManager.logAdClickEvent(AdManager.interstitialClickedEvent, networkName, spot, adUnitID, responseID);
    }

    private void onAdClosed1() {
        logDebug("unity ad closed");
        returnFromAd();
    }

    private void onClickAd1(){
        logDebug("unity ad click");
    }

    @Override
    public void onResume(Object sync) {

    }

    @Override
    public void onPause(Object sync) {

    }

    @Override
    public void onBackKey(Object sync) {
    }

    @Override
    public void onExit(Object sync) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    public void onKeyDown(int keyCode, KeyEvent event) {

    }

    public void onKeyUp(int keyCode, KeyEvent event) {

    }

    /**
     * Unregisters this listener and reports completion to AdManager unless cancelAd ran.
     */
    public void returnFromAd(){
        if(ExtensionManager.lifeCycleListeners != null)
            ExtensionManager.lifeCycleListeners.remove(this);
        if(!isAdCanceled){
            EventLogger.log("RI_UnityAd_returnFromAd_"+spot);
            AdManager.onAdShowComplete();
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus, String reason) {

    }

    public static void logDebug(String s){
        Debug.log("UnityAdInterstitial>>> " + s);
    }
}
