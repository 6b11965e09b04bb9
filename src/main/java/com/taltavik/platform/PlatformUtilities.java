package com.taltavik.platform;

import com.badlogic.gdx.utils.Array;

/**
 * These are platform hooks that PlatformService calls through GameGDX.instance.platformUtilities.
 * Each target platform supplies its own implementation.
 */
public  interface PlatformUtilities {
    public abstract void initialize();
    public abstract void setWindowSize(int x, int y);
    /**
     * getDensity is compared against 1.5 and 2.0 by PlatformService to classify the screen size.
     */
    public abstract float getDensity();
    public abstract String getDeviceModel();
    public abstract void clearCache();
    public abstract void onStartup();
    public abstract void onShutdown();
    public abstract void onResume();
    public abstract void flushLogs();
    public abstract boolean isFullScreen();
    public abstract int getResourceId(String resName);
    public abstract boolean isNetworkConnected();
    public abstract String getAppName();
    public abstract boolean hasPermission(String name, int pid);
    public abstract void copyToClipboard(String data);
    public abstract void showAds();
    public abstract void requestRedraw();
    public abstract boolean isSoundEnabled();
    public abstract boolean isConnected();
    public abstract boolean submitScores(String board, ArrayList scores, boolean format);
    /**
     * logError is called from PlatformService.logException, which catches any throwable it raises.
     */
    public abstract void logError(String title, Throwable ex);
    public abstract String getLocale();
    public abstract Array getPurchases();
    public abstract void storeObject(Object devpayload, String key);
    public abstract Object loadObject(String key);
    public abstract void releaseObject(Object devpayload);

    /** Level: while true, areas 5 and up stay locked. */
    public abstract boolean isAreaLockActive();
    /** Game.isRewardReady: the platform's own check that the premium status is still valid. */
    public abstract boolean isPremiumActive();
    /** ViewGameplay.onExit: the gameplay view is left (not called while loading). */
    public abstract void onExit();
    /** ScreenLoading: true makes the story mode skip the booster screen. */
    public abstract boolean skipBoosterScreen();


}
