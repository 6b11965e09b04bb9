package com.taltavik.platform;

import com.badlogic.gdx.utils.Array;

/**
 * These are platform hooks that PlatformService calls through GameGDX.instance.platformUtilities.
 * Each target platform supplies its own implementation.
 */
public  interface PlatformUtilities {
    public abstract void openStorePage();
    public abstract void showLoadingBar(int x, int y);
    /**
     * getTotalRamGb is compared against 1.5 and 2.0 by PlatformService to classify the screen size.
     */
    public abstract float getTotalRamGb();
    public abstract String getDeviceModel();
    public abstract void hideLoadingBar();
    public abstract void restartGame();
    public abstract void clearExtensionPrefs();
    public abstract void onResume();
    public abstract void startPlatformStartup();
    public abstract boolean isTvRemote();
    public abstract int getSoundDuration(String resName);
    public abstract boolean isNetworkConnected();
    public abstract String getAppName();
    public abstract boolean isTvRemoteDevice(String name, int pid);
    public abstract void showTextInputDialog(String data);
    public abstract void hideProgressBar();
    public abstract void requestRedraw();
    public abstract boolean isControllerConnected();
    public abstract boolean hasQwertyKeyboard();
    public abstract boolean listPngFiles(String directory, ArrayList output, boolean format);
    /**
     * logError is called from PlatformService.logException, which catches any throwable it raises.
     */
    public abstract void logError(String title, Throwable ex);
    public abstract String getVersionCode();
    public abstract Array getRunnables();
    public abstract void sendInputToProcess(Object process, String input);
    public abstract Object runExternalProcess(String command);
    public abstract void setRedrawView(Object view);

    /** Level: while true, areas 5 and up stay locked. */
    public abstract boolean isAreaLockActive();
    /** Game.isRewardReady: the platform's own check that the premium status is still valid. */
    public abstract boolean isPremiumActive();
    /** ViewGameplay.onExit: the gameplay view is left (not called while loading). */
    public abstract void onExit();
    /** ScreenLoading: true makes the story mode skip the booster screen. */
    public abstract boolean skipBoosterScreen();


}
