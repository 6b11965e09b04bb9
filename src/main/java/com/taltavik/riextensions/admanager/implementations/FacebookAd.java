/*
 * Loads and shows an Audience Network interstitial for a placement spot, blocking in cacheAd until
 * the SDK listener methods, which this class implements itself, report the result. A static map
 * keeps the latest instance per spot, so a new load for a spot destroys the previous instance's
 * interstitial, and _init destroys all of them. cacheAd waits for SDK initialization and starts
 * the load, then polls isLoading; onAdLoaded or onError clears it, and isFailedToLoad decides the
 * result. Display and dismissal mute and unmute audio, and dismissal reports completion unless
 * cancelAd ran.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class FacebookAd extends Ad implements InterstitialAdListener, LifeCycleEventListener {
    private InterstitialAd interstitial;
    private boolean isLoading = false;
    private boolean isFailedToLoad = false;
    private boolean isAdShown = false;
    private boolean isAdCanceled = false;
    private String spot = "";

    /**
     * Maps each spot to the FacebookAd last cached for it; cacheAd reads and writes it, so _init
     * must have run first.
     */
    private static DictionaryKeyValue spotVscachedAds;

    /**
     * Custom FacebookAd functions
     */

    public static void _init() {
        // Each cached interstitial is destroyed before the map is replaced; if iteration throws,
        // the map is still cleared.
        if (spotVscachedAds != null) {
            try {
                for (Object key : spotVscachedAds.keys()) {
                    FacebookAd facebookAd = (FacebookAd) spotVscachedAds.get(key);
                    if (facebookAd != null) facebookAd.destroy();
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

    private static void log(String message) {
        Debug.log("<<FacebookAd>> " + message);
    }

    /**
     * Nulling the field after destroying it makes a second call do nothing.
     */
    private void destroy() {
        try {
            if (interstitial != null) {
                interstitial.destroy();
                interstitial = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAdClosed1() {
        log("facebook ad closed");
        returnFromAd();
    }

    private void onAdFailedToLoad1() {
        log("facebook ad failed to load");
        isLoading = false;
        isFailedToLoad = true;
    }

    private void onAdLoaded1() {
        log("facebook ad loaded");
        isLoading = false;
        isFailedToLoad = false;
    }

    private void onAdShown1() {
        log("facebook ad shown");
        isAdShown = true;
        adShown();
    }

    private void onClickAd1() {
        log("facebook ad click");
    }

    /**
     * Ad Specific functions
     */


    @Override
    public void showAd(String spot) {
        // Needs a successful cacheAd, since the interstitial is created there and onExit sets it
        // back to null.
        isAdShown = false;
        interstitial.show();
    }

    @Override
    public boolean cacheAd(String spot, String adUnitID) {
        this.spot = spot;
        // Set before any wait, so each early failure path can clear it through onAdFailedToLoad1.
        isLoading = true;
        AudienceNetworkInitializeHelper.init();

        int waitMilis = 0;
        // Polls once a second, at most 6 times; if the SDK is still not ready after that, the load
        // fails without creating an interstitial.
        while (!AudienceNetworkInitializeHelper.isInitialized() && waitMilis < 6) {
            Utility.sleepMillis(1000);
            waitMilis++;
            log("Waiting For Init To Finish");
        }

        if (!AudienceNetworkInitializeHelper.isInitialized()) {
            log("Audience Network not initialized yet..");
            onAdFailedToLoad1();
            return false;
        }

        try {
            log("Audience Network Initialized" + AudienceNetworkInitializeHelper.isInitialized());
            try {
                // Only one instance per spot keeps a live interstitial: the one previously cached
                // for this spot is destroyed before this instance takes its place.
                FacebookAd facebookAd = (FacebookAd) spotVscachedAds.get(spot);
                if (facebookAd != null) {
                    facebookAd.destroy();
                    log("Destroyed Ad For Spot " + spot + " Before loading another one..");
                }
            } catch (Exception e) {
                log("Failed to destroy previous ad for this spot " + spot);
                e.printStackTrace();
            }
            spotVscachedAds.put(spot, this);
            interstitial = new InterstitialAd((Activity) ExtensionManager.activity, adUnitID);
            // This instance is the load listener, so its onAdLoaded or onError below is what ends
            // the wait.
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitial.buildLoadAdConfig().withAdListener(this).build();
            AdSettings.addTestDevice("db1f241d387d03b0daf04a2e99cc4727");
            AdSettings.addTestDevice("5c10baa8ca751ed9bb504a2f90855b5f");
            AdSettings.addTestDevice("e7207d89-20a1-4172-a164-6c422c8b44c0");
            AdSettings.addTestDevice("dea102e6-b494-4265-9d40-5c0546bdcbf5");

            setCacheAdStartTime();
            interstitial.loadAd(loadAdConfig);
        } catch (Exception e) {
            // A failure while creating or starting the load clears isLoading, so the loops below
            // end at once and false is returned.
            onAdFailedToLoad1();
        }

        // This loop ends early only when creation failed; the next one waits for onAdLoaded,
        // onError or cancelAd to clear isLoading, polling every 500 ms.
        while (interstitial == null && isLoading) {
            Utility.sleepMillis(500);
        }

        while (isLoading) {
            Utility.sleepMillis(500);
        }

        // isFailedToLoad is set by onError, by early failures and by cancelAd, and cleared by
        // onAdLoaded, so a canceled wait returns false.
        if (isFailedToLoad) {
            return false;
        } else {
            ExtensionManager.lifeCycleListeners.add(this);
            return true;
        }
    }

    @Override
    public void cancelAd() {
        // Marking failure as well makes a pending cacheAd return false; isAdCanceled is never
        // reset here, so later dismissals skip onAdShowComplete.
        isAdCanceled = true;
        isLoading = false;
        isFailedToLoad = true;
    }

    @Override
    public boolean isShown() {
        // Waits a fixed 6 seconds for onInterstitialDisplayed before reading the flag.
        Utility.sleepMillis(6000);
        return isAdShown;
    }


    public void returnFromAd() {
        if (!isAdCanceled) {
            AdManager.onAdShowComplete();
        }
    }


    /**
     * InterstitialAdListener
     */


    @Override
    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
        AdManager.muteAudio((Context) ExtensionManager.activity);
        onAdShown1();
    }

    @Override
    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
        AdManager.unmuteAudio((Context) ExtensionManager.activity);
        onAdClosed1();
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, AdError adError) {
        // Error details are stored before the flags change, so they are in place by the time
        // cacheAd returns false.
        setFailureCode(adError.getErrorCode());
        setFailureReason(adError.getErrorMessage());
        onAdFailedToLoad1();
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        setCacheAdEndTime();
        onAdLoaded1();
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        AdManager.logAdClickEvent(AdManager.interstitialClickedEvent, networkName, spot, adUnitID, responseID);

    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {

    }

    /**
     * Ad Callback functions
     */

    public void adShown() {
        AdManager.onAdShown(spot);
    }

    /**
     * LifecycleEventListener functions
     */


    @Override
    public void onStart() {

    }

    @Override
    public void onResume(Object data) {

    }

    @Override
    public void onPause(Object data) {

    }

    @Override
    public void onExit(Object data) {
        // Releases the interstitial on exit, after which showAd cannot be used on this instance.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {


    }

    public void onKeyDown(int keyCode, KeyEvent event) {

    }

    public void onKeyUp(int keyCode, KeyEvent event) {

    }

    @Override
    public void onBackKey(Object data) {
    }


    @Override
    public void onStop() {

    }

    @Override
    public void onFocusChanged(boolean hasFocus, String reason) {

    }

}
