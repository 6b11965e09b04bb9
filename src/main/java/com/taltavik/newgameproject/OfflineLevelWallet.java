/*
 * Keeps a capped count of offline levels in Storage and runs ad-blocker detection, both set up
 * from a JSON config. loadConfigFromStorage takes that config from remote config when it is
 * present and caches it in Storage, or, with fastForward, reads the cached copy. parseConfig sets
 * the limits and domain list, restarts the detection timer and runs checkAdBlocker.
 * addOfflineLevel and removeOfflineLevel change the count and persist it.
 * checkAdBlockerPeriodically repeats detection while no blocker has been found. reset() must run
 * before a config that has the duration key is parsed, because parseConfig uses the adBlockerTimer
 * that reset() creates.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdBlockerStatusListener;
import com.taltavik.riextensions.admanager.AdManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineLevelWallet {

    public static int maxOfflineLevelCount;
    public static int incrementPerOnlineLevel;
    public static boolean enabled;
    public static String removeAdsSku = "";
    public static int showAfterLevel = 2;
    public static JSONArray adBlockerDomains;
    public static int offlineLevelCount;
    public static Timer adBlockerTimer;
    public static boolean adBlockerDetected;

    public static boolean isAdBlockerDetected() {
        return adBlockerDetected;
    }

    public static void setAdBlockerDetected(boolean adBlockerDetected) {
        OfflineLevelWallet.adBlockerDetected = adBlockerDetected;
    }

    public static void checkAdBlocker() {
        // The flag is cleared first and then set from the listener's result. The "middle" and
        // "video1" ads are requested only when no blocker was reported.
        if (!enabled || adBlockerDomains == null) return;
        adBlockerDetected = false;
        AdManager.checkAdBlocker(adBlockerDomains, new String[]{"middle"},
                new AdBlockerStatusListener() {
                    @Override
                    public void onResult(boolean ab) {
                        OfflineLevelWallet.setAdBlockerDetected(ab);
                        if (!isAdBlockerDetected()) {
                            AdManager.requestAd("middle");
                            AdManager.requestAd("video1");
                        }
                    }

                });
    }

    public static int getOfflineLevelCount() {
        return offlineLevelCount;
    }

    public static void addOfflineLevel() {
        if(!enabled) return;
        // Counts from level showAfterLevel onward (>=) and is capped at maxOfflineLevelCount.
        // Example: with an increment of 2, a maximum of 5 and a count of 4, the count becomes 6
        // and is capped to 5, which is stored as "5".
        if (LevelInfo.getCurrentLevel().getLevelId() >= showAfterLevel) {
            offlineLevelCount += incrementPerOnlineLevel;
            if (offlineLevelCount >= maxOfflineLevelCount) {
                offlineLevelCount = maxOfflineLevelCount;
            }
            Storage.putString("numberOfOfflineLevelsInWallet", "" + offlineLevelCount);
            System.out.println("offlineLevels: " + offlineLevelCount);
        }
    }

    public static void reset() {

        adBlockerDetected = false;
        enabled = false;
        adBlockerTimer = new Timer(999999f);//some big number
    }

    public static boolean isAdBlockerDetectedFlag() {
        return adBlockerDetected;
    }

    public static void removeOfflineLevel() {
        if(!enabled) return;
        // This uses > where addOfflineLevel uses >=. With showAfterLevel 2, level 2 adds to the
        // wallet but does not take from it, while level 3 does both. The count never goes below 0.
        if (LevelInfo.getCurrentLevel().getLevelId() > showAfterLevel) {
            offlineLevelCount--;
            if (offlineLevelCount < 0) {
                offlineLevelCount = 0;
            }
            Storage.putString("numberOfOfflineLevelsInWallet", "" + offlineLevelCount);
            System.out.println("offlineLevels: " + offlineLevelCount);
        }
    }

    public static void parseConfig(String data) throws JSONException {

        JSONObject json = new JSONObject(data);
        // "enabled" is read without a has() check, so a config without it throws JSONException.
        // Each optional key that is absent keeps its previous value.
        enabled = Boolean.parseBoolean(json.getString("enabled"));
        if (json.has("maxOfflineLevelCount")) {
            maxOfflineLevelCount = Integer.parseInt(json.getString("maxOfflineLevelCount"));
        }
        if (json.has("OfflineLevelCountIncrementPerOnlinePlayedLevel")) {
            incrementPerOnlineLevel = Integer.parseInt(json.getString("OfflineLevelCountIncrementPerOnlinePlayedLevel"));
        }
        if (json.has("remove_ads_sku")) {
            removeAdsSku = json.getString("remove_ads_sku");
        }
        if (json.has("show_after_level")) {
            showAfterLevel = Integer.parseInt(json.getString("show_after_level"));
        }
        if (json.has("domainsToCheckForAdBlocker")) {
            adBlockerDomains = json.getJSONArray("domainsToCheckForAdBlocker");
        }
        if (json.has("adblockerDetectionDurationInSeconds")) {
            // The value is divided by 1000 before restart, so 5000 gives restart(5.0).
            adBlockerTimer.restart(json.getInt("adblockerDetectionDurationInSeconds") / 1000f);
            adBlockerTimer.play();
        }
        // Runs last so that it sees the enabled flag and domain list just parsed.
        checkAdBlocker();
    }

    public static void loadOfflineLevelCount() {
        String noOfLevels= Storage.getString("numberOfOfflineLevelsInWallet", "0");
        // The default "0" applies only when the key is missing; a stored value that is not an
        // integer throws NumberFormatException.
        offlineLevelCount = Integer.parseInt(noOfLevels);
    }

    public static void loadConfigFromStorage(boolean fastForward) {
        try {
            // When the remote value is null or empty, the cached copy is parsed only if
            // fastForward is set; otherwise nothing changes.
            if (Game.getRemoteConfigStringOrDefault(ExtensionConstants.OFFLINE_LEVEL_WALLET_KEY, null) == null || Game.getRemoteConfigStringOrDefault(ExtensionConstants.OFFLINE_LEVEL_WALLET_KEY, null).equalsIgnoreCase(""))
            {
                if(fastForward)
                {
                    String downloadedConfig = Storage.getString(ExtensionConstants.OFFLINE_LEVEL_WALLET_KEY, "");
                    if (!downloadedConfig.isEmpty())
                    {
                        OfflineLevelWallet.parseConfig(downloadedConfig);
                    }
                }
                return;
            }

            // The config is parsed before it is cached, so one that throws while parsing skips
            // putString and the catch keeps the previous cached copy.
            OfflineLevelWallet.parseConfig(Game.getRemoteConfigStringOrDefault(ExtensionConstants.OFFLINE_LEVEL_WALLET_KEY, null));
            Storage.putString(ExtensionConstants.OFFLINE_LEVEL_WALLET_KEY, Game.getRemoteConfigStringOrDefault(ExtensionConstants.OFFLINE_LEVEL_WALLET_KEY, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkAdBlockerPeriodically(){
        // Short-circuit evaluation means the timer is advanced only while the wallet is enabled,
        // and once a blocker has been detected no further checks run.
        if(enabled && adBlockerTimer.update() && !adBlockerDetected)
            checkAdBlocker();
    }
}
