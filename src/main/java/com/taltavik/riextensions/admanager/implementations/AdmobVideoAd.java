/*
 * Loads and shows an AdMob rewarded video for a placement spot, turning the SDK's asynchronous
 * callbacks into the blocking calls that the VideoAd methods use. cacheAd calls attemptToLoadAd,
 * which waits for SDK initialization and posts the load to the UI thread. cacheAd then polls the
 * shared isLoading flag until a load callback clears it, and returns isAdLoaded. After a
 * successful load, setListener attaches revenue and full-screen callbacks, and showAd presents the
 * ad. The reward callback sets isRewarded; on close, onRewardedVideoAdClose reports completion
 * unless cancelAd ran, and reports a skip when no reward was earned.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.github.anrwatchdog.EventLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.math.BigDecimal;

public class AdmobVideoAd extends VideoAd implements LifeCycleEventListener {
    private RewardedAd rewardedVideoAd;
    /**
     * Set by attemptToLoadAd and cleared by either load callback or by cancelAd; cacheAd polls it
     * every 500 ms and returns only once it is false.
     */
    private boolean isLoading = false;
    private boolean isAdLoaded = false;
    private boolean isAdShown = false;
    /**
     * Once cancelAd sets it, nothing here resets it, so from then on every close of this instance
     * skips AdManager.onAdShowComplete.
     */
    private boolean isAdCanceled = false;
    /**
     * Reset on each successful load and set by rewardUser; read on close to decide whether the
     * user is reported as skipped.
     */
    private boolean isRewarded = false;
    /**
     * Placement name from the latest cacheAd call, used in event names and in the revenue
     * parameters.
     */
    public String spot;

    public static void _init() {

        log("admobVideo init");
    }

    /**
     * Admob Specific function
     */


    private void attemptToLoadAd(final String adUnitID) {
        // Set before the init wait so that cacheAd's polling loop, which starts after this method
        // returns, sees a load in progress.
        isLoading = true;

        AdmobInitHelper.init();

        // block until the Admob SDK reports it is ready
        while (!AdmobInitHelper.isInitialized) {
            // There is no time limit, so if initialization never completes, the calling thread
            // (and with it cacheAd) stays in this loop.
            Utility.sleepMillis(500);
        }
        ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    log("Admob initialization status " + AdmobInitHelper.isInitialized);


                    setCacheAdStartTime();
                    Bundle bundle = new Bundle();
                    // Without user consent, the npa extra set to "1" is passed to the AdMob
                    // adapter, which requests non-personalized ads.
                    if (!ExtensionManager.userConsented) {
                        bundle.putString("npa", "1");
                    }

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();

                    RewardedAd.load((Context) ExtensionManager.activity, adUnitID, adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // The error code and message are stored before onAdFailedToLoad1
                            // clears isLoading, so they are in place by the time cacheAd returns
                            // false.
                            setFailureCode(loadAdError.getCode());
                            setFailureReason(loadAdError.getMessage());
                            log("onRewardedVideoAdFailedToLoad " + loadAdError.getMessage());
                            onAdFailedToLoad1();
                            rewardedVideoAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            setCacheAdEndTime();
                            rewardedVideoAd = rewardedAd;
                            log("onRewardedVideoAdLoaded()");
                            try {
                                // onAdLoaded1 inside this task is what ends cacheAd's wait with
                                // isAdLoaded true, after responseID has been read. setListener
                                // runs afterwards, so cacheAd may return before the callbacks are
                                // attached.
                                Utility.runOnExecutor(new Runnable() {
                                    @Override
                                    public void run() {
                                        responseID = rewardedVideoAd.getResponseInfo().getResponseId();
                                        onAdLoaded1();
                                        setListener(rewardedVideoAd);
                                    }
                                });
                            } catch (Exception e) {
                                // If handing off the work throws, the load is reported as failed
                                // with code -1 and the ad is dropped.
                                setFailureCode(-1f);
                                setFailureReason(e.getMessage());
                                onAdFailedToLoad1();
                                rewardedVideoAd = null;
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception while building or starting the request still clears isLoading
                    // through onAdFailedToLoad1, so cacheAd does not keep waiting.
                    e.printStackTrace();
                    onAdFailedToLoad1();
                }
            }
        });
    }

    public static void log(String message) {
        Debug.log("AdmobVideoAd >>> " + message);
    }

    private void onClickAd1() {
        log("admobVideo ad click");
    }

    /**
     * Shared by the dismiss and failed-to-show paths. It stops lifecycle notifications and marks
     * the ad as used. It reports completion unless the ad was canceled, and reports a skip when no
     * reward was earned.
     */
    private void onRewardedVideoAdClose() {
        ExtensionManager.lifeCycleListeners.remove(this);
        isAdLoaded = false;
        if (!isAdCanceled)
            AdManager.onAdShowComplete();
        if (!isRewarded) {
            log("Skipping User");

            skipUser();
        }
    }

    private void setListener(final RewardedAd rewardedVideoAd) {
        try {
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            // Each paid event logs one ri_ad_value analytics event carrying
                            // placement, network, unit and value fields.
                            DictionaryKeyValue paramsDictionary = new DictionaryKeyValue();
                            paramsDictionary.put("NetworkName", networkName);
                            paramsDictionary.put("spot", spot);
                            paramsDictionary.put("mediationNetwork", mediationNetwork);
                            paramsDictionary.put("adUnitId", adUnitID);
                            paramsDictionary.put("adType", "rewarded_video");
                            try {
                                paramsDictionary.put("precisionType", "" + adValue.getPrecisionType());
                            } catch (Exception _ex) {
                                _ex.printStackTrace();
                            }
                            paramsDictionary.put("adValueMicros", adValue.getValueMicros());
                            // convert micros to currency units, keeping at most 5 decimals
                            String _val = BigDecimal.valueOf(adValue.getValueMicros() * Math.pow(10, -6)).toString();
                            // A value string of 8 or more characters is cut to 5 digits after the
                            // point, e.g. "1.2345678" becomes "1.23456"; a shorter one such as
                            // "0.0015" is kept whole.
                            if (_val.length() >= 8)
                                _val = _val.substring(0, _val.indexOf(".") + 6);
                            paramsDictionary.put("value", Double.parseDouble(_val));
                            paramsDictionary.put("currency", adValue.getCurrencyCode());
                            AnalyticsManager.logRiEvent("ri_ad_value", paramsDictionary, false);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The adapter class name is reduced to its last segment, e.g. "a.b.FooAdapter" becomes
            // "FooAdapter"; any exception here leaves mediationNetwork unchanged.
            mediationNetwork = rewardedVideoAd.getResponseInfo().getMediationAdapterClassName();
            if (mediationNetwork.contains("."))
                mediationNetwork = mediationNetwork.substring(mediationNetwork.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdManager.logAdClickEvent(AdManager.rewardedClickedEvent, networkName, spot, adUnitID, responseID);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                log("onRewardedVideoAdClosed()");
                // Restores the audio that was muted at impression, before the shared close
                // handling runs.
                AdManager.unmuteAudio((Context) ExtensionManager.activity);
                onRewardedVideoAdClose();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                log("onRewardedAdFailedToShow()");
                onRewardedVideoAdClose();
            }

            @Override
            public void onAdImpression() {
                // The impression, not onAdShowedFullScreenContent, marks the ad as shown, so
                // isShown reports true only after the SDK records an impression.
                log("onRewardedVideoAdOpened()");
                AdManager.muteAudio((Context) ExtensionManager.activity);
                onAdShown1();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }
        });
    }


    /**
     * VideoAd Specific function
     */


    @Override
    public boolean cacheAd(String spot, String adUnitID) {
        // Blocks the calling thread until the load finishes or is canceled, and returns true only
        // when onAdLoaded1 has set isAdLoaded.
        this.spot = spot;
        log("Request received for spot " + spot);
        // Both flags are cleared first, so a result left over from a previous load can neither end
        // the wait nor be returned.
        isAdLoaded = false;
        isLoading = false;
        attemptToLoadAd(adUnitID);
        while (isLoading) {
            Utility.sleepMillis(500);
        }

        if (isAdLoaded) {
            // Registered only for a loaded ad; both close paths remove it again.
            ExtensionManager.lifeCycleListeners.add(this);
        }

        return isAdLoaded;
    }


    @Override
    public void showAd(String spot) {
        // Cleared so that isShown reflects only this presentation; with no loaded ad, nothing is
        // shown and the flag stays false.
        isAdShown = false;
        if (rewardedVideoAd != null) {
            EventLogger.log("RI_AdmobVideoAd_showAd_" + this.spot);
            log("rewardedVideo mediation network: " + mediationNetwork);
            rewardedVideoAd.setImmersiveMode(true);
            rewardedVideoAd.show((Activity) ExtensionManager.activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Runs when the SDK grants the reward, setting isRewarded before close so that
                    // no skip is reported.
                    rewardUser();
                }
            });
        }

    }

    @Override
    public void cancelAd() {
        EventLogger.log("RI_AdmobVideoAd_cancelAd_" + spot);
        isAdCanceled = true;
        // Clearing isLoading ends a pending cacheAd wait, which then returns false unless the ad
        // had already loaded.
        isLoading = false;
    }

    @Override
    public boolean isShown() {
        // Waits a fixed 8 seconds for the impression callback before reading the flag, so every
        // caller blocks that long.
        Utility.sleepMillis(8000);
        return isAdShown;
    }

    /**
     * Ad Callback functions
     */


    public void onAdFailedToLoad1() {
        EventLogger.log("RI_AdmobVideoAd_onAdFailedToLoad1_" + spot);
        log("admobVideo ad failed to load");
        isLoading = false;
    }

    public void onAdLoaded1() {
        // Reward state is reset for each loaded ad, so a reward from an earlier show does not
        // carry over.
        isRewarded = false;
        EventLogger.log("RI_AdmobVideoAd_onAdLoaded1_" + spot);
        log("admobVideo ad loaded");
        isLoading = false;
        isAdLoaded = true;
    }

    public void onAdShown1() {
        isAdShown = true;
        adShown();
    }

    public void adShown() {
        AdManager.onAdShown(spot);
    }

    public void skipUser() {
        AdManager.notifyAdSkipped();
    }

    public void rewardUser() {
        isRewarded = true;
        AdManager.notifyAdCached(this);
    }

    public void onAdClosed1() {
        returnFromAd();
    }

    /**
     * Performs the same completion steps as onRewardedVideoAdClose, without the reward check.
     */
    public void returnFromAd() {
        ExtensionManager.lifeCycleListeners.remove(this);
        isAdLoaded = false;
        if (!isAdCanceled) {
            EventLogger.log("RI_AdmobVideoAd_returnFromAd_" + spot);
            log("onReturnFromAd");
            AdManager.onAdShowComplete();
        }
    }

    /**
     * LifecycleEventListener functions
     */


    @Override
    public void onStart() {

    }

    /**
     * Like the other lifecycle hooks in this class, this does nothing; the ad reacts only to SDK
     * callbacks.
     */
    @Override
    public void onResume(Object data) {

    }

    @Override
    public void onPause(Object data) {

    }

    @Override
    public void onExit(Object data) {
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
