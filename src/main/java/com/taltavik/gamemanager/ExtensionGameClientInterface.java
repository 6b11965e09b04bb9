package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtDialogBoxInterface;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.gamemanager.customGuiOBjects.BlankGUIView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewDownloader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges the extension layer's GameClientInterface onto this game's own statics; many members
 * return values whose names do not match the interface method, so callers must go by what each
 * body returns.
 */
public class ExtensionGameClientInterface implements GameClientInterface {

    public boolean musicPaused;

    @Override
    public HashMap getProperties() {
        return new HashMap();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        PlatformService.resetGameFlags();
    }

    @Override
    public String[] getLanguages() {
        return new String[]{"maps_episode1_area02_mission01"};
    }

    @Override
    public Object getNativeView() {
        return null;
    }

    @Override
    public void showDialogBox(String title, String message, boolean cancellable, DialogBoxButtonInfo... info) {
        PlatformService.showDialogWithButtons(PlatformService.hashString(title), title, message, cancellable, info);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // With no current view the fallback view is torn down instead; both branches defer work to
        // the render thread through postRunnable.
        if (GameManager.currentView != null) {
            if (GameManager.currentView.screenId == 500) {
                Screen loading = ViewGameplay.currentScreen;
                // Only acts when view 500 is showing a screen with id 400; any other view or
                // screen leaves loading untouched.
                if (loading != null && loading.id == 400) {
                    final ScreenLoading screenLoading = (ScreenLoading) loading;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The current view is cleared before deallocate so nothing reaches a
                            // half-released view while it is torn down.
                            GameView old = GameManager.currentView;
                            GameManager.currentView = null;
                            if (old != null) old.deallocate();
                            else System.out.println("WEW");
                            System.gc();

                            Game.changeView(535);
                            // Progress is carried over from the loading screen after the switch to
                            // view 535, so the downloader view continues from the same value.
                            ViewDownloader.setProgress(ScreenLoading.loadProgress);
                        }
                    });

                }
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameView old = Game.fallbackView;
                    if (old != null) {
                        old.deallocate();
                    }
                    try {
                        // Disposal failures are only printed, so the switch to view 535 still
                        // runs.
                        ListsToDisposeLists.disposeAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Game.changeView(535);
                }
            });
        }
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public String[] getAchievements() {
        return new String[]{"maps/episode1/area02/mission01", "maps/episode1/area02/mission02",
                "maps/episode1/area02/mission03", "maps/episode1/area02/mission04", "maps/episode1/area02/mission05",
                "maps/episode1/area02/mission06", "maps/episode1/area02/mission07", "maps/episode1/area02/mission08",
                "maps/episode1/area02/mission09", "maps/episode1/area03/mission01", "maps/episode1/area03/mission02",
                "maps/episode1/area03/mission03", "maps/episode1/area03/mission04", "maps/episode1/area03/mission05",
                "maps/episode1/area03/mission06", "maps/episode1/area03/mission07", "maps/episode1/area03/mission08",
                "maps/episode1/area03/mission09", "maps/episode1/area03/mission10", "maps/episode1/area03/mission11",
                "maps/episode1/area03/mission12", "maps/episode1/area03/mission13", "maps/episode1/area03/mission14",
                "maps/episode1/area03/mission15", "maps/episode1/area03/mission16", "maps/episode1/area03/mission17",
                "maps/episode1/area03/mission18", "maps/episode1/area03/mission19", "maps/episode1/area03/mission20"};
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public void clearCache() {

    }

    @Override
    public String getDeviceId() {
        return "00000000-0000-0000-0000-000000000000___";
    }

    @Override
    public void startGame() {

    }

    @Override
    public String[] getLeaderboards() {
        return new String[]{};
    }

    @Override
    public int getDefaultIndex() {
        return 0;
    }

    @Override
    public boolean isLoggedIn() {
        // Returns true only when music is off.
        return !PlayerProfile.isMusicOn();
    }

    @Override
    public Map getPurchases() {

        {
            Map purchases = new HashMap();
            purchases.put("headingBoneScale", "1.2f");
            purchases.put("screenSpineScale", "0.9f");
            purchases.put("lastPlayedStringScale", "1.2f");
            purchases.put("verticalLineSpacingInPercent", "0.5f");
            purchases.put("infoBoneScale", "1.2f");
            // Half the screen width less 5 percent; for example a width of 1280 gives "608.0".
            purchases.put("textBoxWidth", "" + ExtensionGDX.getScreenWidth() * 0.5 * 0.95f);
            return purchases;
        }


    }

    @Override
    public GameViewInterface getGameView() {
        return GameManager.currentView;
    }

    @Override
    public void showSettings() {

    }

    @Override
    public float getVolume() {
        return GameManager.viewportOffsetX;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public boolean isSoundEnabled() {
        return PlayerProfile.isSfxOn();
    }

    @Override
    public void saveGame() {
        GameView currentView = GameManager.currentView;
        if (currentView != null) {
            // The shared BlankGUIView instance is added, not a new one, on every call.
            currentView.addGuiView(BlankGUIView.getInstance());
        }
    }

    @Override
    public void initialize() {
        GameGDX.instance.platform.release();
    }

    @Override
    public String getLocalizedText(String id, String defaultText) {
        return Storage.getString(id, defaultText);
    }

    @Override
    public int getCoins() {
        // Each failing check returns -1, so callers must treat -1 as "no value" rather than a
        // screen id.
        if(Game.areAdsDisabled)
            return -1;
        if(!Game.hasInternetConnection())
            return -1;
        GameView gameView = GameManager.currentView;
        if(gameView == null)
            return -1;
        return gameView.getPreviousScreenId();
    }

    @Override
    public void loadGame() {
        GameGDX.instance.platform.release();
    }

    @Override
    public String[] getProductIds() {
        return new String[0];
    }

    @Override
    public String getSessionToken() {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void sendEvents() {

    }

    @Override
    public boolean isPaused() {
        return Game.useAudioVolumeFile;
    }

    @Override
    public void openStore() {
        // Only stops music that setLayout paused here; the flag is cleared first so a second call
        // does nothing.
        if(musicPaused){
            musicPaused = false;
            MusicManager.stop();
        }
    }

    @Override
    public void sendMessage(String message) {
        Storage.remove(message);
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public int getHighScore() {
        return 505;
    }

    @Override
    public void rateApp() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public Viewport getViewport() {
        return GameManager.camera != null ? GameManager.camera.uiViewport : null;
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public String getLanguageCode() {
        return null;
    }

    @Override
    public Map getHeaders() {
        return Storage.getAllPreferences();
    }

    @Override
    public int getRetryCount() {
        return GameGDX.instance.getDesignWidth();
    }

    @Override
    public DictionaryKeyValue getStorage() {
        return new DictionaryKeyValue();
    }

    @Override
    public void putStorage(String storageName, String appendedString) {
        Storage.putString(storageName, appendedString);
    }

    @Override
    public void showSplash() {
        GameView old = GameManager.currentView;
        // Same order as hideLoading: detach, deallocate, reset progress, dispose the lists, then
        // change to view 505.
        GameManager.currentView = null;
        if (old != null) old.deallocate();
        ViewDownloader.setProgress(0);
        try {
            ListsToDisposeLists.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Game.changeView(505);


    }

    @Override
    public boolean hasPermission() {
        // Throws a NullPointerException when no product is showing and currentView is null.
        return DynamicConfigClient.hasShowingProduct() || GameManager.currentView.getSubViews().size() > 0;
    }

    @Override
    public Object createTexture(int width, int size, int color){
        return null;
    }

    @Override
    public Object createBuffer(int type, int hitBox, int size) {
        return null;
    }

    @Override
    public ExtDialogBoxInterface createDialogBox(String title, String message, boolean cancellable, DialogBoxButtonInfo... info) {
        return PlatformService.showDialogWithButtons(PlatformService.hashString(title), title, message, cancellable, info);
    }

    @Override
    public void close() {
        BlankGUIView.getInstance().attachIfNeeded();
    }

    @Override
    public void restart() {

    }

    @Override
    public void setFullscreen(boolean enable) {
        // Runs at most once: useAudioVolumeFile is cleared right away, so later calls skip this
        // block.
        if(Game.useAudioVolumeFile && enable){
            Game.useAudioVolumeFile = !enable;
            GameManager.overlay = GUIObject.createLabel(66, "clear", 550, 100, 100, 100);
            try {
                Debug.initialize();
                // isRewardGranted is set only if Debug.initialize does not throw.
                Game.isRewardGranted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setLayout(boolean portrait, boolean showActionBar) {
        if(portrait){
            // Music is paused only when portrait is true and music is already playing; musicPaused
            // records it for openStore.
            if(MusicManager.isPlaying()){
                MusicManager.pause();
                musicPaused = true;
            }
        }
    }

    @Override
    public int getOrientation() {
        return GameGDX.instance.getDesignHeight();
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public int getPlatformId() {
        return 0;
    }

    @Override
    public void setScreenSize(float width, float height) {

    }

    @Override
    public void setQuality(int quality) {
        Game.showViewAtCenter(quality);
    }


}
