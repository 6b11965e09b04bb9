/*
 * Shows a splash screen: a logo fades in over a background until at least 3000 ms have passed and
 * remote config has reported. It then initializes game systems once, plays a Spine enter animation
 * and fades to black. When the fade is done and at least 2000 ms have passed, it switches to the
 * level select view if the second level is completed. Otherwise it starts gameplay on the first
 * level that is not completed. All timing is driven by fixed steps per onRefresh call, not by
 * elapsed delta. The static flags assetsLoaded and remoteConfigReady outlive each instance.
 */
package com.taltavik.newgameproject.GUI;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;

public class ViewSplash extends GameView implements AnimationEventListener, AndroidProgressDialogBox.AndroidProgessListener, RemoteConfigListener {

    public Bitmap logoBitmap;
    public Bitmap backgroundBitmap;
    /**
     * The constructor sets this to 0, and it rises by 3 per refresh, reaching exactly 255 after 85
     * refreshes (255 / 3).
     */
    public int fadeAlpha = 255;
    public int transitionAlpha;
    public long startTime;
    public float pulsePhase = 180;
    public float angle = 0;
    public SpineSkeleton splashSkeleton;
    public boolean skeletonVisible;
    public boolean transitionStarted;
    /**
     * With the >= 160 test it drops by one on the first refresh only, from 160 to 159.
     */
    public int logoY = 160;
    public boolean disposed = false;
    /**
     * Static, so game systems are set up once per process until resetAssetsLoaded sets it back to
     * false.
     */
    public static boolean assetsLoaded = false;
    public static boolean remoteConfigReady = false;
    public GameView nextView;
    public int enterAnim = PlatformService.hashString("enter");
    public int idleAnim = PlatformService.hashString("idle");

    public static void resetAssetsLoaded() {
        assetsLoaded = false;
    }

    public static void setRemoteConfigReady(boolean remoteConfigReady) {
        ViewSplash.remoteConfigReady = remoteConfigReady;
    }

    public static void onCreate() {

    }


    public ViewSplash() {
        super("ViewSplash");
        // The listener is registered first, so the config callback can set remoteConfigReady.
        RemoteConfigManager.setListener(this);
        PlatformService.resetGameFlags();
        screenId = 516;

        logoBitmap = new Bitmap("Images/GUI/splashScreen/splashscreen.png");

        loadAssets();
        skeletonVisible = false;
        // The base time for the 3000 ms gate before the enter animation and the 2000 ms gate
        // before leaving.
        startTime = PlatformService.getCurrentTimeMillis();
        fadeAlpha = 0;
        SoundManager.loadGuiSounds();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float dt) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBitmapFloat(spriteBatch,backgroundBitmap,
                (GameManager.screenWidth / 2 - backgroundBitmap.getWidth() / 2),
                (GameManager.screenHeight / 2 - backgroundBitmap.getHeight() / 2),
                (backgroundBitmap.getWidth() / 2),
                (backgroundBitmap.getHeight() / 2),
                0,
                1,
                1
        );
        if(skeletonVisible) {
            SpineSkeleton.draw(spriteBatch,splashSkeleton.skeleton);
        }
        if (skeletonVisible || transitionStarted) {
            // The black overlay starts 20% of the screen size beyond the top-left edge and spans
            // 140%, covering from -0.2 to 1.2 of each dimension.
            Bitmap.fillRect(spriteBatch,-0.2f * GameManager.screenWidth, -0.2f * GameManager.screenHeight, 1.4f * GameManager.screenWidth, 1.4f * GameManager.screenHeight, 0, 0, 0, transitionAlpha);
        }
        // The logo is drawn only until the skeleton appears.
        if (!skeletonVisible) {
            Bitmap.drawBitmapInt(spriteBatch,logoBitmap,GameManager.screenWidth / 2 - logoBitmap.getWidth() / 2,GameManager.screenHeight / 2 - logoBitmap.getHeight() / 2, 255, 255, 255, fadeAlpha);
        }
    }

    @Override
    public void onEnter() {}

    @Override
    public void onPointerDrag(int x, int y, int pointer) {

    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {
        if(splashSkeleton.animationIndex == idleAnim && !transitionStarted){
            Game.playStartSound();
        }

    }

    /**
     * A release during idle starts the exit fade; the press only plays a sound.
     */
    @Override
    public void onPointerUp(int x, int y, int pointer) {
        if(splashSkeleton.animationIndex == idleAnim){
            transitionStarted = true;
        }

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {
        if (logoY >= 160) {
            logoY--;
        }

        if (transitionStarted) {
            // Rises by 3 per refresh and first exceeds 255 at 258, after 86 steps. It keeps rising
            // past 255 until both gates pass, and only then is clamped to 255.
            transitionAlpha += 3;
            if (transitionAlpha > 255) {
                if (PlatformService.getCurrentTimeMillis() - startTime > 2000 && remoteConfigReady) {
                    transitionAlpha = 255;
                    // nextView is only set, to a ViewLevelSelect, when the second level was
                    // completed at the time the enter animation started.
                    if (LevelInfo.getSecondLevel().isCompleted()) {
                        GameManager.currentView = nextView;
                    } else {
                        ListsToDisposeLists.isEnabled = true;
                        if (LevelInfo.getFirstLevel().isCompleted()) {
                            LevelInfo.selectLevelById(LevelInfo.getSecondLevel().getLevelId());
                        } else {
                            LevelInfo.selectLevelById(LevelInfo.getFirstLevel().getLevelId());
                        }

                        GameManager.currentView = new ViewGameplay();
                    }

                    // The return matters: clearSubViews nulls splashSkeleton, and the positioning
                    // code below would otherwise dereference it.
                    deallocate();

                    return;
                }
            }
        }
        if (fadeAlpha < 255) {
            fadeAlpha += 3;
        }

        pulsePhase += 0.4f;
        angle += 0.5f;
        // Both the 3000 ms elapsed time and the remote config callback are required.
        if (PlatformService.getCurrentTimeMillis() - startTime > 3000 && remoteConfigReady) {
            if(!assetsLoaded) {
                Game.initializeGameSystems();
                AssetsBundleManager.startDelayedPreloading();
                assetsLoaded = true;
            }

            // skeletonVisible and transitionStarted are set in the same step, so the enter
            // animation and nextView setup run only once; the skeleton is drawn under the exit fade.
            if (!skeletonVisible && !transitionStarted ) {
                ListsToDisposeLists.isEnabled = true;
                SoundManager.loadGuiSounds();

                if (LevelInfo.getSecondLevel().isCompleted()) {
                    AssetsBundleManager.pendingGameViewId = 505;
                    nextView = new ViewLevelSelect();
                }

                splashSkeleton.setAnimation(enterAnim,1);
                skeletonVisible = true;
                transitionStarted = true;
            }
        }
        // Recentred every refresh, so it follows any change to the screen size.
        splashSkeleton.skeleton.setX( (GameManager.screenWidth * 0.5f));
        splashSkeleton.skeleton.setY((GameManager.screenHeight * 0.5f));

        splashSkeleton.update();
    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onCommand(int commandCode, int message, String details[]) {
    }

    public final void loadAssets() {
        backgroundBitmap = new Bitmap("Images/GUI/splashScreen/bg");

        SkeletonResources splashResources = new SkeletonResources("Images/GUI/splashScreen",0.5f);

        splashSkeleton = new SpineSkeleton(this,splashResources);
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {
        // Event 12 of the splash animation starts the music
        if (eventId == 12 && LevelInfo.getSecondLevel().isCompleted()) {
            MusicManager.setMusicId(1);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // The enter animation plays once and then switches to idle looping.
        if(animationId == enterAnim){
            splashSkeleton.setAnimation(idleAnim,-1);
        }
    }

    @Override
    public void deallocate() {
        this.clearSubViews();
        ViewSplash.onCreate();
    }

    @Override
    public void onRemoteConfigState(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        Game.instance.onRemoteConfigState(remoteConfigState);
        // Any reported state, not only success, marks config as ready and opens the gates in
        // onRefresh.
        remoteConfigReady = true;
    }

    @Override
    public void clearSubViews() {
        // The same guard as in the menu: nulled fields make a repeated call dispose nothing.
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        if (this.logoBitmap != null) {
            this.logoBitmap.dispose();
        }
        this.logoBitmap = null;
        if (this.backgroundBitmap != null) {
            this.backgroundBitmap.dispose();
        }
        this.backgroundBitmap = null;
        if (this.splashSkeleton != null) {
            this.splashSkeleton.dispose();
        }
        this.splashSkeleton = null;
        this.disposed = false;
    }

    @Override
    public void onKeyEvent(int key, int keyEventType) {}

    @Override
    public void onKeyDown(int key) {}

    @Override
    public void onKeyUp(int key) {}

    @Override
    public void onUpdateEnd() {}
}
