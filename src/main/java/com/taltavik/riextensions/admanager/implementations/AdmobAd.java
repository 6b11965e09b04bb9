/*
 * Loads and shows AdMob interstitials for named placements: "start", "middle", "end" and
 * "interstitial". cacheAd blocks its caller while the SDK initialises and while the load runs on
 * the UI thread, then returns whether the load succeeded. Loaded ads are kept in static slots, one
 * per placement, that all instances share, so showAd can display one later. Each loaded ad gets
 * callbacks that log paid-value and click events, report impressions, restore audio and tell
 * AdManager when the show ends. The instance flags isLoading, isFailedToLoad, isAdShown and
 * isAdCanceled carry state from callbacks on other threads back to the blocking methods.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.github.anrwatchdog.EventLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.math.BigDecimal;

public class AdmobAd extends Ad {
    /**
     * Static, so an ad cached by one instance can be shown by another. A slot holds the last ad
     * loaded for its placement until a later load fails or _init clears it.
     */
    private static InterstitialAd start;
    private static InterstitialAd middle;
    private static InterstitialAd end;
    private static InterstitialAd interstitial;
    /**
     * Set by cacheAd and cleared by onAdLoaded1, onAdFailedToLoad1 or cancelAd; cacheAd waits
     * until it turns false.
     */
    private boolean isLoading = false;
    private boolean isFailedToLoad = false;
    private boolean isAdShown = false;
    /**
     * Once set by cancelAd, returnFromAd no longer calls AdManager.onAdShowComplete for this
     * instance.
     */
    private boolean isAdCanceled = false;
    private String spot = "";

    /**
     * Clears the start, middle and end slots; the interstitial slot keeps whatever it held.
     */
    public static void _init() {
        Debug.log("admob init");
        start = null;
        middle = null;
        end = null;
    }


    public static void log(String text) {
        Debug.log("AdmobAd>> " + text);
    }

    /**
     * Logs the interstitial click event for this spot
     */
    private void onClickAd1() {
        AdManager.logAdClickEvent(AdManager.interstitialClickedEvent, networkName, spot, adUnitID, responseID);
    }

    /**
     * Attaches the value, click and lifecycle callbacks to a freshly loaded ad. The mediation
     * network name is read on the executor, so it may still hold its old value when the first
     * callbacks fire.
     */
    private void setListener(InterstitialAd iad) {
        if (iad == null) return;
        try {
            iad.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {

                    DictionaryKeyValue<String, Object> eventData = new DictionaryKeyValue<>();
                    eventData.put("NetworkName", networkName);
                    eventData.put("spot", spot);
                    eventData.put("mediationNetwork", mediationNetwork);
                    eventData.put("adUnitId", adUnitID);
                    eventData.put("adType", "interstitial");
                    eventData.put("adValueMicros", adValue.getValueMicros());
                    try {
                        eventData.put("precisionType", adValue.getPrecisionType() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    eventData.put("currency", adValue.getCurrencyCode());
                    // Converts micros to currency units and keeps at most five decimals once the
                    // string is 8 characters or longer. For example, 1234567 micros gives
                    // "1.234567", which is cut to "1.23456".
                    String val = BigDecimal.valueOf(adValue.getValueMicros() * Math.pow(10, -6)).toString();
                    val = val.length() >= 8 ? val.substring(0, val.indexOf(".") + 6) : val;
                    Double value = Double.parseDouble(val);
                    eventData.put("value", value);

                    AnalyticsManager.logRiEvent("ri_ad_value", eventData, false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {

                Utility.runOnExecutor(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps only the simple class name after the last dot, so
                        // "a.b.SomeAdapter" is stored as "SomeAdapter".
                        mediationNetwork = iad.getResponseInfo().getMediationAdapterClassName();
                        if (mediationNetwork.contains(".")) {
                            mediationNetwork = mediationNetwork.substring(mediationNetwork.lastIndexOf(".") + 1);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utility.runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    mediationNetwork = iad.getResponseInfo().getMediationAdapterClassName();
                    if (mediationNetwork.contains(".")) {
                        mediationNetwork = mediationNetwork.substring(mediationNetwork.lastIndexOf(".") + 1);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        iad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                onClickAd1();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                log("onAdClosed called" + spot);
                AdManager.unmuteAudio((Context) ExtensionManager.activity);
                onAdClosed1();
            }

            // A failed show is recorded as a load failure, and the close path still runs, so the
            // game resumes just as it does after a dismissal.
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                log("onAdFailedToLoad" + spot);
                onAdFailedToLoad1();
                AdManager.unmuteAudio((Context) ExtensionManager.activity);
                onAdClosed1();
            }


            @Override
            public void onAdImpression() {
                log("onAdShowedFullScreenContent called" + spot);
                onAdShown1();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });
    }

    /**
     * Clearing isLoading here releases the wait loop in cacheAd, and isFailedToLoad makes it
     * return false.
     */
    public void onAdFailedToLoad1() {
        EventLogger.log("RI_AdmobAd_onAdFailedToLoad1_" + spot);
        Debug.log("Admob ad failed to load");
        isLoading = false;
        isFailedToLoad = true;
    }

    public void onAdLoaded1() {
        EventLogger.log("RI_AdmobAd_onAdLoaded1_" + spot);
        Debug.log("Admob ad loaded");
        isLoading = false;
        isFailedToLoad = false;
    }

    public void onAdShown1() {
        isAdShown = true;
        adShown();
    }

    public void onAdClosed1() {
        returnFromAd();
    }

    public void adShown() {
        AdManager.onAdShown(spot);
    }

    public void returnFromAd() {
        if (!isAdCanceled) {
            EventLogger.log("RI_AdmobAd_returnFromAd_" + spot);
            AdManager.onAdShowComplete();
        }
    }


    @Override
    public boolean cacheAd(String spot, String adUnitId) {
        isLoading = true;
        this.spot = spot;
        AdmobInitHelper.init();
        while (!AdmobInitHelper.isInitialized) {
            Utility.sleepMillis(500);
        }
        ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    setCacheAdStartTime();
                    Bundle extras = new Bundle();
                    // The "npa" extra is added only when the user has not consented; otherwise the
                    // extras bundle stays empty.
                    if (!ExtensionManager.userConsented) {
                        extras.putString("npa", "1");
                    }
                    AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    InterstitialAd.load((Context) ExtensionManager.activity, adUnitId, request, new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            setCacheAdEndTime();
                            // Stores the ad in the slot named by the placement passed to cacheAd
                            // and wires its callbacks before the success is reported.
                            switch (spot) {
                                case "start":
                                    start = interstitialAd;
                                    setListener(start);
                                    break;
                                case "middle":
                                    middle = interstitialAd;
                                    setListener(middle);
                                    break;
                                case "end":
                                    end = interstitialAd;
                                    setListener(end);
                                    break;
                                case "interstitial":
                                    interstitial = interstitialAd;
                                    setListener(interstitial);
                                    break;
                            }
                            try {
                                // The response id is read and success is reported on the executor.
                                // If scheduling throws, the slot is cleared and the load is
                                // reported as failed with code -1.
                                Utility.runOnExecutor(new Runnable() {
                                    @Override
                                    public void run() {
                                        responseID = interstitialAd.getResponseInfo().getResponseId();
                                        onAdLoaded1();
                                    }
                                });
                            } catch (Exception e) {
                                switch (spot) {
                                    case "start":
                                        start = null;
                                        break;
                                    case "middle":
                                        middle = null;
                                        break;
                                    case "end":
                                        end = null;
                                        break;
                                    case "interstitial":
                                        interstitial = null;
                                        break;
                                }
                                setFailureCode(-1);
                                setFailureReason(e.getMessage());
                                onAdFailedToLoad1();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // The SDK's error code and message are kept for the failure report,
                            // and the placement's slot is cleared so showAd cannot show an older
                            // ad.
                            setFailureCode(loadAdError.getCode());
                            setFailureReason(loadAdError.getMessage());
                            switch (spot) {
                                case "start":
                                    start = null;
                                    break;
                                case "middle":
                                    middle = null;
                                    break;
                                case "end":
                                    end = null;
                                    break;
                                case "interstitial":
                                    interstitial = null;
                                    break;
                            }
                            Utility.runOnExecutor(new Runnable() {
                                @Override
                                public void run() {
                                    log("onAdFailedToLoad: " + loadAdError.getMessage());
                                    onAdFailedToLoad1();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    onAdFailedToLoad1();
                }
            }
        });
        while (isLoading) {
            Utility.sleepMillis(500);
        }
        if (isFailedToLoad) {
            log("Returning false " + spot);
            return false;
        } else {
            log("Returning True " + spot);
            return true;
        }
    }

    @Override
    public void showAd(String s) {
        EventLogger.log("RI_AdmobAd_showAd_" + spot);
        AdManager.muteAudio((Context) ExtensionManager.activity);
        isAdShown = false;
        // In debug mode the log line runs only for a loaded spot.
        // An unloaded spot is silently skipped, and audio stays muted.
        switch (s) {
            case "start":
                if (Debug.enabled && start != null) {
                    log("interstitial mediation network: " + start.getResponseInfo().getMediationAdapterClassName() + "_spot_" + spot);
                }
                if (start != null) {
                    start.setImmersiveMode(true);
                    start.show((Activity) ExtensionManager.activity);
                }
                break;
            case "middle":
                if (Debug.enabled && middle != null) {
                    log("interstitial mediation network: " + middle.getResponseInfo().getMediationAdapterClassName() + "_spot_" + spot);
                }
                if (middle != null) {
                    middle.setImmersiveMode(true);
                    middle.show((Activity) ExtensionManager.activity);
                }
                break;

            case "end":
                if (Debug.enabled && end != null) {
                    log("interstitial mediation network: " + end.getResponseInfo().getMediationAdapterClassName() + "_spot_" + spot);
                }
                if (end != null) {
                    end.setImmersiveMode(true);
                    end.show((Activity) ExtensionManager.activity);
                }
                break;

            case "interstitial":
                if (Debug.enabled && interstitial != null) {
                    log("interstitial mediation network: " + interstitial.getResponseInfo().getMediationAdapterClassName() + "_spot_" + spot);
                }
                if (interstitial != null) {
                    interstitial.setImmersiveMode(true);
                    interstitial.show((Activity) ExtensionManager.activity);
                }
                break;
        }
    }

    @Override
    public void cancelAd() {
        EventLogger.log("RI_AdmobAd_cancelAd_" + spot);
        isAdCanceled = true;
        isLoading = false;
        isFailedToLoad = true;
    }

    @Override
    public boolean isShown() {
        Utility.sleepMillis(6000);
        return isAdShown;
    }


}
