/*
 * Connects the extension layer's GameClientInterface to this game's static state in GameManager,
 * Game, PlatformService, Storage, MusicManager and GameGDX.instance, and keeps no state of its own
 * beyond one flag. Many methods return fixed values or do nothing; the others read or write those
 * statics directly. The musicPaused field is shared by the pause and resume paths:
 * onExtensionViewShown and pauseGame set it when they stop playing music, and
 * onExtensionViewHidden and onMockstoreClosed clear it and restart the music.
 * prepareGameViewChange and showSubscriptionScreen post view switches to the game thread; each one
 * frees the old view, clears GameManager.currentView and then calls Game.changeView.
 * onBundleDownloadFailed makes the same kind of switch directly on the calling thread.
 */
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
 * Bridges the extension layer's GameClientInterface onto this game's own statics.
 */
public class ExtensionGameClientInterface implements GameClientInterface {

    /**
     * True only while music is stopped because this class stopped it. The resume paths check this
     * flag, so music the player had already stopped is never restarted by them.
     */
    public boolean musicPaused;

    @Override
    public HashMap getExtraRequestParams() {
        // A new empty map on each call, so a caller that adds entries changes nothing shared.
        return new HashMap();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resumeGame() {
        // Only the platform's game flags are reset; GameGDX.instance.paused and paused music are
        // left for onMockstoreClosed to undo.
        PlatformService.resetGameFlags();
    }

    @Override
    public String[] getRemoteBundleNames() {
        // The one remote bundle is the first primary path, with its slashes written as
        // underscores.
        return new String[]{"maps_episode1_area02_mission01"};
    }

    @Override
    public Object getContext() {
        return null;
    }

    @Override
    public void showDialogBox(String title, String message, boolean cancellable, DialogBoxButtonInfo... info) {
        // The dialog id comes only from the title's hash, so two dialogs with the same title get
        // the same id; createDialogBox makes the same call and returns the dialog.
        PlatformService.showDialogWithButtons(PlatformService.hashString(title), title, message, cancellable, info);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void prepareGameViewChange() {
        // With no current view, the else branch switches away from Game.fallbackView instead.
        if (GameManager.currentView != null) {
            // Both checks must pass: the current view has screenId 500 and its gameplay screen has
            // id 400; in every other case nothing happens.
            if (GameManager.currentView.screenId == 500) {
                Screen loading = ViewGameplay.currentScreen;
                if (loading != null && loading.id == 400) {
                    // The cast relies on the screen with id 400 being a ScreenLoading; any other
                    // class with that id would throw ClassCastException here.
                    final ScreenLoading screenLoading = (ScreenLoading) loading;
                    // The switch is posted to run on the libGDX application thread between frames,
                    // not inside this callback.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The current view is read again when the runnable runs. It is cleared
                            // before deallocate, so GameManager.currentView no longer points at
                            // the view while that view is being freed.
                            GameView old = GameManager.currentView;
                            GameManager.currentView = null;
                            if (old != null) old.deallocate();
                            else System.out.println("WEW");
                            System.gc();

                            // ViewDownloader's progress is set only after changeView(535), so it
                            // starts from the progress ScreenLoading had reached rather than from
                            // zero.
                            Game.changeView(535);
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
                    // Disposal errors are caught and printed, so changeView(535) still runs.
                    try {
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
        // Always reports no connection; isOnline also always returns false.
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public String[] getPrimaryBundleNames() {
        // A new array of 29 paths on each call: area02 missions 01 to 09, then area03 missions 01
        // to 20.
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
    public String getSessionId() {
        return "00000000-0000-0000-0000-000000000000___";
    }

    @Override
    public void startGame() {

    }

    @Override
    public String[] getSecondaryBundleNames() {
        return new String[]{};
    }

    @Override
    public int getPromoSpotIndex() {
        return 0;
    }

    @Override
    public boolean isAudioMuted() {
        // Mute state is the inverse of the player's music setting; isMuted ignores it and always
        // returns false.
        return !PlayerProfile.isMusicOn();
    }

    @Override
    public Map getRemoteParams() {

        {
            // A new map on each call. Every value is a String, so numbers travel as text, and the
            // scales are written with a float f suffix.
            Map purchases = new HashMap();
            purchases.put("headingBoneScale", "1.2f");
            purchases.put("screenSpineScale", "0.9f");
            purchases.put("lastPlayedStringScale", "1.2f");
            purchases.put("verticalLineSpacingInPercent", "0.5f");
            purchases.put("infoBoneScale", "1.2f");
            // int times double times float gives a double; with a design width of 1280 the result
            // is 640.0 times 0.95f widened to double, written as about 607.99999 with no f suffix.
            purchases.put("textBoxWidth", "" + getScreenWidth() * 0.5 * 0.95f);
            return purchases;
        }


    }

    @Override
    public GameViewInterface getCurrentGameView() {
        // Returned as it stands, so this is null between view switches.
        return GameManager.currentView;
    }

    @Override
    public void showSettings() {

    }

    @Override
    public float getScreenOffset() {
        // GameManager.viewportOffsetX is returned as it stands.
        return GameManager.viewportOffsetX;
    }

    @Override
    public int getUnlockedLevel() {
        return 0;
    }

    @Override
    public boolean isSoundEnabled() {
        // Sound is reported from the player's sound-effects setting, separately from the music
        // setting.
        return PlayerProfile.isSfxOn();
    }

    @Override
    public void saveGame() {
        // With no current view nothing is done; otherwise the shared BlankGUIView instance is
        // added to that view.
        GameView currentView = GameManager.currentView;
        if (currentView != null) {
            currentView.addGuiView(BlankGUIView.getInstance());
        }
    }

    @Override
    public void initialize() {
        // Opens the platform store page, the same call loadGame makes.
        GameGDX.instance.platform.openStorePage();
    }

    @Override
    public String getConfigValue(String id, String defaultText) {
        // Reads from the same Storage that setConfigValue writes, so a value stored there is read
        // back under the same id.
        return Storage.getString(id, defaultText);
    }

    @Override
    public int getCurrentSpotId() {
        // The ads check comes first, so Game.hasInternetConnection is not consulted when ads are
        // disabled. Each failed check returns -1, and only a live view yields a real id.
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
        GameGDX.instance.platform.openStorePage();
    }

    @Override
    public String[] getSubscriberBundleNames() {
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
        // Reports Game.useAudioVolumeFile, the flag that setFullscreen(true) clears, so after that
        // call this returns false.
        return Game.useAudioVolumeFile;
    }

    @Override
    public void onExtensionViewHidden() {
        // Only resumes music that onExtensionViewShown paused here; the flag is cleared first so a
        // second call does nothing.
        if(musicPaused){
            musicPaused = false;
            MusicManager.resumePaused();
        }
    }

    /**
     * A purchase made in an extension view goes to the game's analytics.
     */
    @Override
    public void onPurchaseSuccess() {
        Game.logEvent("extension_purchase_success");
    }

    @Override
    public void sendMessage(String message) {
        // The message is used as a Storage key, and that entry is removed.
        Storage.remove(message);
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public int getMenuGameViewId() {
        // The same id that onBundleDownloadFailed switches to.
        return 505;
    }

    @Override
    public void rateApp() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public Viewport getGuiViewport() {
        // Null until GameManager.camera exists.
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
        // Every stored preference is handed over as the header map.
        return Storage.getAllPreferences();
    }

    @Override
    public int getScreenWidth() {
        // Design width, as opposed to getWidth (GameManager.screenWidth) and getDeviceWidth (the
        // Gdx window).
        return GameGDX.instance.getDesignWidth();
    }

    @Override
    public DictionaryKeyValue getProtectedBundles() {
        return new DictionaryKeyValue();
    }

    @Override
    public void setConfigValue(String storageName, String appendedString) {
        Storage.putString(storageName, appendedString);
    }

    @Override
    public void onBundleDownloadFailed() {
        // Unlike prepareGameViewChange, this runs directly on the calling thread. The view is
        // cleared before it is freed, the download progress goes back to 0, and disposal errors
        // are caught so changeView(505) always runs.
        GameView old = GameManager.currentView;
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
    public boolean isBusy() {
        // With no current view, only a showing product counts as busy.
        GameView currentView = GameManager.currentView;
        // isDialogBoxShowing checks the sub-views alone; this check also counts a showing product.
        return DynamicConfigClient.hasShowingProduct() || (currentView != null && currentView.getSubViews().size() > 0);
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
        // Same call as showDialogBox, but the dialog is returned.
        return PlatformService.showDialogWithButtons(PlatformService.hashString(title), title, message, cancellable, info);
    }

    @Override
    public void close() {
        BlankGUIView.getInstance().attachIfNeeded();
    }

    /** Cloud sync restores a save and then restarts: the platform slot that relaunches the game. */
    @Override
    public void restart() {
        GameGDX.instance.platform.restartGame();
    }

    @Override
    public void setFullscreen(boolean enable) {
        if(Game.useAudioVolumeFile && enable){
            Game.useAudioVolumeFile = !enable;
            // createLabel makes a type 3 label, so GUIObject.render draws this overlay through
            // renderDebug.
            GameManager.overlay = GUIObject.createLabel(66, "clear", 550, 100, 100, 100);
            // If Debug.initialize throws, isRewardGranted keeps its old value and the stack trace
            // is printed.
            try {
                Debug.initialize();
                Game.isRewardGranted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExtensionViewShown(boolean portrait, boolean showActionBar) {
        if(portrait){
            // Music is paused only when portrait is true and music is already playing; musicPaused
            // records it for onExtensionViewHidden.
            if(MusicManager.isPlaying()){
                MusicManager.pause();
                musicPaused = true;
            }
        }
    }

    @Override
    public int getScreenHeight() {
        // Design height, paired with getScreenWidth.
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
    public void setTouchOffset(float width, float height) {

    }

    @Override
    public void setGameView(int quality) {
        // The quality argument is passed on unchanged.
        Game.showViewAtCenter(quality);
    }

    @Override
    public int getBuildNumber() {
        // The platform reports the app's version code as text.
        try {
            // Integer.parseInt throws on null, empty or non-numeric text, and any such failure
            // returns -1.
            return Integer.parseInt(GameGDX.instance.getVersionCode());
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int getWidth() {
        return GameManager.screenWidth;
    }

    @Override
    public int getHeight() {
        return GameManager.screenHeight;
    }

    @Override
    public int getDeviceWidth() {
        // Size of the Gdx window, not the design size.
        return Gdx.graphics.getWidth();
    }

    @Override
    public int getDeviceHeight() {
        return Gdx.graphics.getHeight();
    }

    @Override
    public int getDensity() {
        // Gdx reports density as a float factor; Math.round gives 1.5 as 2 and 2.625 as 3.
        return Math.round(Gdx.graphics.getDensity());
    }

    /** Dark but see-through, so the game stays visible behind extension dialogs. */
    @Override
    public int getOverlayAlpha() {
        // On the 0 to 255 scale, 180 is about 71 percent opaque.
        return 180;
    }

    @Override
    public int getBackgroundAlpha() {
        // 255 is fully opaque.
        return 255;
    }

    @Override
    public String getBuildType() {
        // Both build checks read Game.isDevBuild, so getBuildType and isReleaseMode always agree.
        return Game.isDevBuild ? "debug" : "release";
    }

    @Override
    public boolean isReleaseMode() {
        return !Game.isDevBuild;
    }

    /** The id of the view the player is in. */
    @Override
    public int getEventTag() {
        // -1 when there is no current view.
        return GameManager.currentView != null ? GameManager.currentView.screenId : -1;
    }

    @Override
    public String getMockStoreIcon() {
        return "Images/GUI/mockStoreIcon.png";
    }

    /** A clickable game object under the screen point, or null. */
    @Override
    public Object getButtonAt(int layer, int x, int y) {
        // The layer argument is not used. The screen point is turned into world coordinates,
        // mapped to one grid cell, and only that cell's clickables are tested.
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.grid == null) return null;
        float worldX = Utility.screenToWorldX(x);
        float worldY = Utility.screenToWorldY(y);
        int cell = map.grid.getCellIndex(worldX, worldY);
        // A point outside the grid gives an index out of range; it is rejected here, before
        // getCell is called.
        if (cell < 0 || cell >= map.grid.cells.length) return null;
        com.taltavik.platform.DictionaryKeyValue clickables = map.grid.getCell(cell).getClickables();
        if (clickables == null) return null;
        Object[] objects = clickables.values();
        for (int i = 0; i < objects.length; i++) {
            // Null slots are skipped and the first entity containing the point wins, in the order
            // of values(); every clickable must be an Entity, or the cast throws.
            if (objects[i] != null && Utility.entityContainsPoint((Entity) objects[i], worldX, worldY)) return objects[i];
        }
        return null;
    }

    /** A clickable GUI entity (drawn in screen space) under the point, or null. */
    @Override
    public Object getSecondaryButtonAt(int layer, int x, int y) {
        PolygonMap map = PolygonMap.getInstance();
        // Screen x and y are tested without conversion to world coordinates, and an entity must
        // have isClickable set to count.
        if (map == null || map.globalEntities == null) return null;
        for (int i = 0; i < map.globalEntities.count(); i++) {
            Entity e = (Entity) map.globalEntities.get(i);
            if (e != null && e.isClickable && Utility.entityContainsPoint(e, x, y)) return e;
        }
        return null;
    }

    @Override
    public Object getLastSelectedButton() {
        return com.taltavik.newgameproject.menu.ButtonSelector.selectedButton;
    }

    @Override
    public boolean isScanBlocked() {
        // Scanning counts as blocked while GameGDX.instance is loading.
        return GameGDX.instance.loading;
    }

    @Override
    public boolean isTouchDisabled() {
        // resumeInput, onViewDeallocated and onTextInputClosed each clear this lock.
        return GameManager.isInputLocked;
    }

    @Override
    public boolean isDialogBoxShowing() {
        return GameManager.currentView != null && GameManager.currentView.subViews.count() > 0;
    }

    /** Promotions stay away from gameplay. */
    @Override
    public boolean shouldHidePromo() {
        // False when there is no current view.
        return GameManager.currentView != null && GameManager.currentView.screenId == 500;
    }

    @Override
    public void notifyClient(String key) {
        GameGDX.instance.gameManager.onDataReceived(key);
    }

    @Override
    public void sendEvent(String eventName, String eventData) {
        Debug.logInfo("Extension event " + eventName + ": " + eventData);
        // The event is logged with its data, but the view receives only the event name.
        if (GameManager.currentView != null) GameManager.currentView.onMessage(eventName);
    }

    @Override
    public void playDefaultClickSound() {
        com.taltavik.newgameproject.SoundManager.playSimple(GameManager.clickSoundId, false);
    }

    @Override
    public void pauseGame(boolean pauseMusic, boolean pauseSounds) {
        // Music is stopped only if it is playing, so musicPaused marks exactly the music this call
        // stopped.
        if (pauseMusic && MusicManager.isPlaying()) {
            MusicManager.pause();
            musicPaused = true;
        }
        if (pauseSounds) com.taltavik.newgameproject.SoundManager.resumeAll();
        // The game is marked paused whatever the arguments are; onMockstoreClosed clears it.
        GameGDX.instance.paused = true;
    }

    @Override
    public void resumeInput() {
        GameManager.isInputLocked = false;
    }

    @Override
    public void exitGame() {
        // recreateActivity makes the same exit call.
        GameGDX.instance.exitApp();
    }

    @Override
    public void recreateActivity() {
        GameGDX.instance.exitApp();
    }

    @Override
    public void onViewDeallocated() {
        GameManager.isInputLocked = false;
    }

    @Override
    public void onTextInputClosed() {
        resumeInput();
    }

    @Override
    public void onMockstoreOpened() {
        // Opening the mock store stops music but never touches sounds.
        pauseGame(true, false);
    }

    @Override
    public void onMockstoreClosed() {
        // This uses MusicManager.resume, while onExtensionViewHidden uses resumePaused; both clear
        // musicPaused first, so the music is restarted only once.
        GameGDX.instance.paused = false;
        if (musicPaused) {
            musicPaused = false;
            MusicManager.resume();
        }
    }

    @Override
    public void onViewOpened(boolean pauseMusic, boolean pauseSounds) {
        pauseGame(pauseMusic, pauseSounds);
    }

    @Override
    public void onViewClosed() {
        // Views closed this way are undone the same way as the mock store, which balances
        // onViewOpened's call to pauseGame.
        onMockstoreClosed();
    }

    /** A display was plugged in or out: lay the game out again for the new size. */
    @Override
    public void onHdmiConnected() {
        // Connect and disconnect both lay the game out again at the Gdx window's current size.
        GameGDX.instance.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void onHdmiDisconnected() {
        GameGDX.instance.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void onPendingGameViewRegistered() {
        // Only logs which view is current when this is called.
        Debug.logInfo("Pending game view registered for " + (GameManager.currentView != null ? GameManager.currentView.viewName : "no view"));
    }

    /**
     * Remote config marks a premium user: the game goes ad-free. Game.isPremiumUser is the
     * television flag (AndroidLauncher), so it stays as the device set it.
     */
    @Override
    public void onPremiumUserDetected() {
        Game.isPremiumGame = true;
        Game.areAdsDisabled = true;
    }

    @Override
    public void showSubscriptionScreen(String productId) {
        // Asked for from the Android UI thread (a tapped notification): the switch runs on the
        // game thread, as the other view switches do, and the replaced view is deallocated first.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GameView old = GameManager.currentView;
                GameManager.currentView = null;
                if (old != null) old.deallocate();
                // Runs after the old view is freed and cleared, the same order
                // prepareGameViewChange uses.
                Game.changeView(5001);
            }
        });
    }
}
