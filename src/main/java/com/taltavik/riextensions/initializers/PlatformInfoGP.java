/*
 * Play implementation of platform info and lifecycle hooks. It wires the energy and mock store
 * features into resume, stop, background, low memory, layout, drawing and touch handling. Its only
 * state of its own is the cached advertising id. getAdvertisingId fills that cache off the main
 * thread, and onConsentShown flags it for a fresh lookup on the next such call. Build-type and
 * installed-app queries fall back to "NA" or the package name.
 */
package com.taltavik.riextensions.initializers;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.BuildConfig;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.energy.EnergyManager;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.pushmessage.mockStore.MockStoreManager;
import com.taltavik.riextensions.pushmessage.mockStore.ViewMockStoreView;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;

public class PlatformInfoGP extends PlatformInfoProvider {
    /**
     * Null until a lookup succeeds with consent given and ad tracking not limited.
     */
    public String advertisingId = null;
    /**
     * When true, the next off-main-thread getAdvertisingId call discards the cached id and queries
     * again.
     */
    public boolean adIdRefreshPending = false;

    @Override
    public void onResume() {
        super.onResume();
        MockStoreManager.updateSpotIcon();
        if (EnergyManager.isEnabled()) EnergyManager.update();
    }

    @Override
    public void onStop() {
        // With a purchase pending, the view is built from the bundled default JSON with its flag
        // set to true. Otherwise it is built from the current store config with false.
        if (MockStoreManager.purchasePending) {
            JsonValue json = new JsonReader().parse(AssetsBundleManager.resolveBundleFile("extensionRequiredAssets/mockStoreDefault/mockstoreDefault.json"));
            ExtensionGDX.currentView = new ViewMockStoreView(json, true);
        } else {
            ExtensionGDX.currentView = new ViewMockStoreView(MockStoreManager.config, false);
        }
    }

    @Override
    public String getInstalledApps() {
        return Utility.getInstalledApps();
    }

    @Override
    public String getBuildType() {
        // Returns "NA" when the ids dictionary has no non-null "buildType" entry. A value that is
        // not a String would fail the cast.
        if (ExtensionManager.idsDictionary.get("buildType") != null)
            return (String) ExtensionManager.idsDictionary.get("buildType");
        else
            return "NA";
    }

    @Override
    public String getAdvertisingId() {
        // The main thread never does the blocking lookup. It only reads the cache and gets "NA"
        // until another thread has filled it.
        if (Utility.isMainThread()) {
            if (advertisingId != null) {
                return advertisingId;
            }
            return "NA";
        }
        // Fast path without the lock, used when no refresh is pending and an id is already cached.
        if (!adIdRefreshPending) {
            if (advertisingId != null) {
                return advertisingId;
            }
        }
        // The lock lets only one thread clear a pending refresh and query the client. Threads
        // waiting here then find the id already cached.
        synchronized (this) {
            if (adIdRefreshPending) {
                adIdRefreshPending = false;
                advertisingId = null;
            }
            if (advertisingId == null) {
                if (ExtensionManager.userConsented) {
                    try {
                        AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo((Context) ExtensionManager.activity);
                        // Limited tracking, missing consent and exceptions all return "NA" without
                        // caching anything, so a later call queries again.
                        if (idInfo.isLimitAdTrackingEnabled()) {
                            return "NA";
                        }
                        advertisingId = idInfo.getId();

                        return advertisingId;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "NA";
                    }
                } else {
                    return "NA";
                }
            } else {
                return advertisingId;
            }
        }
    }

    @Override
    public String getStoredInstalledApps() {
        // If server feedback holds installedApps, that value is stored and returned, or the
        // package name is stored if getString throws. Without it, the stored value is returned,
        // defaulting to the package name.
        String installedApps = Utility.getPackageName();
        if (ExtensionManager.serverFeedback != null && ExtensionManager.serverFeedback.has("installedApps")) {
            try {
                installedApps = ExtensionManager.serverFeedback.getString("installedApps");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Utility.putExtensionString("installedApps", installedApps);
            return installedApps;
        }
        return Utility.getExtensionString("installedApps", installedApps);
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onBackground() {
        MockStoreManager.clearBackgroundTasks();
        // Pending background tasks are cleared before a new store config fetch starts.
        MockStoreManager.fetchStoreConfig(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        EnergyManager.reset();
        MockStoreManager.resetStaticState();
    }

    @Override
    public boolean isAdsDisabled() {
        return BuildConfig.ADS_DISABLED;
    }

    @Override
    public void onConsentShown() {
        super.onConsentShown();
        // mark for advertising id refresh
        adIdRefreshPending = true;
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        MockStoreManager.loadSpotData();
        EnergyManager.loadConfig();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        super.renderOverlay(batch);
        MockStoreManager.drawSpotIcon(batch);
        if (EnergyManager.isEnabled()) EnergyManager.draw(batch);
    }

    /**
     * Energy is checked first, so when both features would take a touch, the mock store never sees
     * it.
     */
    @Override
    public boolean onTouchEvent(int eventType, float x, float y) {
        // check if Energy Manager consumes the touch event
        if (EnergyManager.onTouch(x, y)) return true;

        // check if MockStoreManager consumes the touch event
        if (MockStoreManager.onSpotTouched(eventType, x, y)) return true;

        return false;
    }
}
