package com.taltavik.riextensions.interfaces.platformproviders;

import android.content.Context;
import android.provider.Settings;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.BuildConfig;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.energy.EnergyPurchaseScreen;
import com.taltavik.riextensions.energy.FlyingOrbManager;
import com.taltavik.riextensions.energy.QuickDiamondPack;
import com.taltavik.riextensions.interfaces.TaskCompletionCallback;
import com.taltavik.riextensions.interfaces.TextInputListener;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Supplies platform-specific information and lifecycle hooks to the extension manager.
 */
public abstract class PlatformInfoProvider {


    public void onStart(){
    }

    public void onStop(){
    }
    public void onDestroy(){
    }
    public  void onLowMemory(){

    }
    /**
     * Ids 19, 21 and 20 replace ExtensionGDX.currentView with the matching screen; any other id
     * leaves the current view unchanged.
     */
    public  void openExtensionScreen(int id, DictionaryKeyValue data){
        if(id==19){
            ExtensionGDX.currentView = new QuickDiamondPack(data);

        }
        if(id==21){
            ExtensionGDX.currentView = new FlyingOrbManager(data);
        }
        if(id==20){
            ExtensionGDX.currentView = new EnergyPurchaseScreen("EnergyPurchaseScreen",id,data);
        }
    }
    /**
     * Returns null by default; callers must handle a missing asset.
     */
    public byte[] readAssetBytes(String path) {
        return null;
    }
    /**
     * Returns false by default so the touch is not consumed by the platform.
     */
    public boolean onTouchEvent(int pointer, float x, float y) {
        return false;
    }
    /**
     * Gets the installed apps
     */
    public abstract String getInstalledApps();

    public void onResume(){};

    public void onPause(){};

    /**
     * Returns false when text input is not supported, in which case the listener is never called.
     */
    public boolean requestTextInput(String title,String defaultText, int maxLength, final TextInputListener listener){
        return  false;
    }

    public void onConsentShown() {}

    public boolean isFeatureSupported(String featureName) {
        return false;
    }
    public void onLayoutReady(){};

    public void onAttachContext(Context context){};
    /**
     * Gets the build type
     */
    public abstract String getBuildType();

    /**
     * Gets the advertising id, or "NA" where there is none
     */
    public abstract String getAdvertisingId();


    /**
     * Gets the stored ";"-separated list of installed package names
     */
    public abstract String getStoredInstalledApps();


    public abstract void onExit();

    public abstract boolean isAdsDisabled();


    // Player Identification Methods


    /**
     * Gets a unique device identifier
     */
    public String getDeviceId() {
        try {
            // Needs ExtensionManager.activity to be a Context; any failure here falls through to
            // "NA".
            String androidId = Settings.Secure.getString(((Context) ExtensionManager.activity).getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && androidId.length() > 0) {
                return androidId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned both when ANDROID_ID is null or empty and when the lookup throws.
        return "NA";
    }

    public String getUserId() {
        return null;
    };

    /**
     * Minus one means the platform does not track this time.
     */
    public long getElapsedTime(){
        return -1;
    }
    public long getTotalTime(){
        return -1;
    }


    public void onBackground(){

    }
    public void onForeground(){

    }

    public boolean isEnabledFlag(String flag){
        return false;
    }



    public void renderOverlay(PolygonSpriteBatch batch){};

    /**
     * Returns false when no review flow is offered, so the callback is not used.
     */
    public boolean requestReview(TaskCompletionCallback callback) {return false;};

    public void onRenderStart() {}
    public void onRenderEnd() {}

    /** A child-directed (minimal data) build: no personal identifiers are sent. */
    public boolean isMinimalized() {
        return BuildConfig.CHILD_DIRECTED;
    }

    /** Platforms that open links themselves (web) return true; others let the caller open it. */
    public boolean handleOpenUrl(String url) {
        return false;
    }

    /** Platform facts as a JSON string, or null where the platform has none to add. */
    public String getPlatformInfoJson() {
        return null;
    }

    /** Bytes at url, for platforms that download through the host (web); null elsewhere. */
    public byte[] downloadBytes(String url) {
        return null;
    }

    public boolean shouldDisableCloudSync() {
        return false;
    }

    /** True where the platform forbids third-party analytics SDKs. */
    public boolean isAnalyticsRestricted() {
        return false;
    }

    public void onAnalyticsInitialized() {}

    public void onPendingRequestFlushed() {}

    /** Bytes of the heap in use. */
    public long getHeapUsedBytes() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }

    /** Bytes the app keeps in files and prefs, as last measured by ExtensionManager.analyseStorage; -1 before that. */
    public long getStoredBytes() {
        long stored = ExtensionManager.filesSize + ExtensionManager.sharedPrefsSize;
        return stored > 0 ? stored : -1;
    }

    /** A platform that schedules notifications itself vetoes the extension's batch by returning true. */
    public boolean blocksNotifications(String notificationsJson) {
        return false;
    }
}
