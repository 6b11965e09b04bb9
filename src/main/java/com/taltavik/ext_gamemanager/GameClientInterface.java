/*
 * The contract a hosting game implements for the extension layer. Through it the host reports
 * configuration, session, screen and bundle details, creates dialogs, textures and buffers, and
 * receives lifecycle, view, store and display notifications. logEvent is the only method with a
 * default body, and that body does nothing; every other method must be implemented.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Map;

public interface GameClientInterface {
    int getBuildNumber();

    /**
     * Returns the dialog object for the caller to manage, whereas showDialogBox displays one and
     * returns nothing.
     */
    ExtDialogBoxInterface createDialogBox(String title, String message, boolean hasCancel, DialogBoxButtonInfo... buttons);

    /**
     * The result is typed Object, so callers must cast it to the class the implementation creates;
     * createBuffer works the same way.
     */
    Object createTexture(int width, int height, int format);

    Object createBuffer(int width, int height, int format);

    void clearCache();

    void close();

    String[] getPrimaryBundleNames();

    DictionaryKeyValue getProtectedBundles();

    GameViewInterface getCurrentGameView();

    int getMenuGameViewId();

    /**
     * The raw map types here and in getRemoteParams and getHeaders leave key and value types
     * unchecked, so callers cast each entry.
     */
    HashMap getExtraRequestParams();

    int getPlatformId();

    Viewport getGuiViewport();

    float getScreenOffset();

    void showLoading();

    void prepareGameViewChange();

    String getSessionId();

    int getHeight();

    Object getContext();

    void initialize();

    boolean isBusy();

    void showDialogBox(String title, String message, boolean hasCancel, DialogBoxButtonInfo... confirmAndCancelButtons);

    void setFullscreen(boolean isFullscreen);

    boolean isConnected();

    void refresh();

    void setConfigValue(String key, String value);

    int getPromoSpotIndex();

    /**
     * Implementations that don't override this drop every event.
     */
    default void logEvent(String eventName) {
    }

    void loadGame();

    String[] getSecondaryBundleNames();

    boolean isOnline();

    void pause();

    String getLanguageCode();

    String[] getRemoteBundleNames();

    void saveGame();

    void resumeGame();

    boolean isReady();

    String getSessionToken();

    void sendMessage(String message);

    String getVersion();

    void onStart();

    void onStop();

    int getUnlockedLevel();

    boolean isPaused();

    void onBundleDownloadFailed();

    void sendEvents();

    String[] getSubscriberBundleNames();

    void onExtensionViewHidden();

    void rateApp();

    Map getRemoteParams();

    void restart();

    String getUserName();

    void setTouchOffset(float x, float y);

    int getWidth();

    /**
     * The stored value of key, or defaultValue when none is stored.
     */
    String getConfigValue(String key, String defaultValue);

    boolean isAudioMuted();

    boolean isMuted();

    boolean isSoundEnabled();

    void setGameView(int gameViewId);

    /**
     * The two flags report split-screen and double-display modes when a view appears;
     * onExtensionViewHidden takes no arguments.
     */
    void onExtensionViewShown(boolean is_splitScreenEnabled,boolean is_doubleDisplayEnabled);

    Map getHeaders();

    void showSettings();

    void startGame();

    int getScreenWidth();

    int getScreenHeight();

    int getDeviceWidth();

    int getDeviceHeight();

    int getDensity();

    /** Alpha, 0-255, of the dark overlay drawn behind extension dialogs. */
    int getOverlayAlpha();

    /** Alpha, 0-255, of the background drawn behind full-screen extension views. */
    int getBackgroundAlpha();

    String getBuildType();

    boolean isReleaseMode();

    /** Tag logged with currency events, naming where in the game they happen. */
    int getEventTag();

    int getCurrentSpotId();

    /** Path of the icon the mock store shows for this game. */
    String getMockStoreIcon();

    /** The game's button at (x, y) on layer, or null; the button scanner walks the screen with it. */
    Object getButtonAt(int layer, int x, int y);

    /**
     * Takes the same layer and coordinates as getButtonAt and also returns an Object for the
     * caller to cast.
     */
    Object getSecondaryButtonAt(int layer, int x, int y);

    Object getLastSelectedButton();

    boolean isScanBlocked();

    boolean isTouchDisabled();

    boolean isDialogBoxShowing();

    boolean shouldHidePromo();

    void notifyClient(String key);

    void sendEvent(String eventName, String eventData);

    void playDefaultClickSound();

    /**
     * Unlike pause, this takes separate flags for whether music and sounds are paused.
     */
    void pauseGame(boolean pauseMusic, boolean pauseSounds);

    void resumeInput();

    void exitGame();

    void recreateActivity();

    /**
     * Takes the same music and sound flags as pauseGame.
     */
    void onViewOpened(boolean pauseMusic, boolean pauseSounds);

    void onViewClosed();

    void onPurchaseSuccess();

    void onViewDeallocated();

    void onTextInputClosed();

    void onMockstoreOpened();

    void onMockstoreClosed();

    void onHdmiConnected();

    void onHdmiDisconnected();

    void onPendingGameViewRegistered();

    void onPremiumUserDetected();

    void showSubscriptionScreen(String productSku);
}
