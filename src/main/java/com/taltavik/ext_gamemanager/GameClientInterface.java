package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the game's view of the host platform. Each method is implemented per platform, so
 * behavior on unsupported features depends on the implementation.
 */
public interface GameClientInterface {
    int getBuildNumber();

    /**
     * The varargs buttons let a dialog be built with any number of actions, including none.
     */
    ExtDialogBoxInterface createDialogBox(String title, String message, boolean hasCancel, DialogBoxButtonInfo... buttons);

    Object createTexture(int width, int height, int format);

    Object createBuffer(int width, int height, int format);

    void clearCache();

    void close();

    String getAchievements()[];

    DictionaryKeyValue getStorage();

    GameViewInterface getGameView();

    int getHighScore();

    HashMap getProperties();

    int getPlatformId();

    Viewport getViewport();

    float getVolume();

    void showLoading();

    void hideLoading();

    String getDeviceId();

    int getOrientation();

    Object getNativeView();

    void initialize();

    boolean hasPermission();

    /**
     * Unlike createDialogBox, this shows the dialog directly and returns no handle.
     */
    void showDialogBox(String title, String message, boolean hasCancel, DialogBoxButtonInfo... confirmAndCancelButtons);

    void setFullscreen(boolean isFullscreen);

    boolean isConnected();

    void refresh();

    void putStorage(String key, String value);

    int getCoins();

    /**
     * This default does nothing, so platforms without analytics can skip it.
     */
    default void logEvent(String eventName) {
    }

    void loadGame();

    String[] getLanguages();

    boolean isOnline();

    void pause();

    String getLanguageCode();

    String[] getProductIds();

    void saveGame();

    void resume();

    boolean isReady();

    String getSessionToken();

    void sendMessage(String message);

    String getVersion();

    void onStart();

    void onStop();

    int getLevel();

    boolean isPaused();

    void showSplash();

    void sendEvents();

    String[] getLeaderboards();

    void openStore();

    void rateApp();

    Map getPurchases();

    void restart();

    String getUserName();

    void setScreenSize(float width, float height);

    int getRetryCount();

    /**
     * The second argument is passed along with the id and is presumably returned when no
     * translation exists, though this interface does not require that.
     */
    String getLocalizedText(String id, String value);

    boolean isLoggedIn();

    boolean isMuted();

    boolean isSoundEnabled();

    void setQuality(int quality);

    /**
     * Both layout flags are passed together, so callers must supply the current value of the one
     * they are not changing.
     */
    void setLayout(boolean is_splitScreenEnabled,boolean is_doubleDisplayEnabled);

    Map getHeaders();

    void showSettings();

    void startGame();
}
