/*
 * Runs one level of play: it owns the overlay screen that is up, and sends each frame's update,
 * paint and input either to that screen or to the running map, camera, collisions and HUD. Screen
 * changes are queued by switchScreen in nextScreen and pendingViewChange, and take effect only
 * when applyPendingScreen runs at the top of onRefresh (or at once in the constructor). Much of
 * the level's state sits in static fields shared with the rest of the game and reached through
 * instance; deallocate, deallocateStatics and clearSubViews dispose and null it. A level ends
 * through onLevelClear or onLevelFailed, which may show an ad before the clear or exit screen.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugEntitySelector;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GlobalObject;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.ScreenBooster;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.PermanenceParticle;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.CustomBulletMarker;
import com.taltavik.newgameproject.EnemyKillText;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.GUI.GameplayAbilityButtons;
import com.taltavik.newgameproject.GUI.RedEffect;
import com.taltavik.newgameproject.GUI.ScreenAirstrike;
import com.taltavik.newgameproject.GUI.ScreenLevelClear;
import com.taltavik.newgameproject.GUI.ScreenSlowMo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TutorialHand;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.screens.ScreenFadeIn;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.newgameproject.screens.ScreenQuickshopSteam;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.tools.GameplayRecorderHandler;

import java.io.IOException;

/**
 * The EntityLifecycleListener callbacks below only write a log line with the entity's UID and
 * change no state.
 */
public class ViewGameplay extends GameView implements EntityLifecycleListener {
    /**
     * Global time scale; the constructor and deallocate both put it back to 1 so a slowed level
     * never carries over.
     */
    public static float timeScale = 1.0f;
    public TutorialPanel tutorialPanel;
    public GUIObject backButton;

    public Timer timer = new Timer(2);
    /**
     * Once an ad has been shown for a failed level, later calls to onLevelFailed on this view
     * return before choosing an ad or the exit screen.
     */
    public boolean adShownOnFail = false;


    /**
     * True only while clearSubViews runs, so a nested call made from a screen's dispose returns at
     * once instead of disposing the same screens twice.
     */
    public boolean disposing = false;

    /**
     * Optional screens; clearSubViews disposes each one that is set and nulls it.
     */
    public static Screen tutorialScreen, rateScreen, storeScreen, upgradeScreen, rewardScreen, bonusScreen, achievementScreen, creditsScreen;
    public GameFont hudFont;

    /**
     * onLevelClear calls saveLevelProgress on this screen without a null check, so it must be
     * built before a level can be cleared; getNextScreenId also reads its ratePromptShown flag.
     */
    public static ScreenLevelClear levelClearScreen;
    public static ScreenNoInternet noInternetScreen;
    public static RedEffect redEffect;
    public static ScreenSlowMo slowMoScreen;
    public static ScreenAirstrike airstrikeScreen;
    /**
     * Dereferenced without checks by the key shortcuts, ability use and loadMapForLevel, so it
     * must be set once the map has loaded; deallocateStatics releases it.
     */
    public static Player player;
    public static PlayerManager playerManager;
    public static HealthBar playerHealthBar;
    public static HealthBar secondaryHealthBar;
    /**
     * Reset to false at the start of each press handled by onPointerDown, before the screen or
     * controller sees the press.
     */
    public static boolean touchHandled;
    public static Entity lastEntity;
    public static Screen gameOverScreen, pauseMenuScreen;
    public static ScreenBooster boosterScreen;
    /**
     * Set by the constructor before anything reads it; static helpers such as changeViewTo and
     * showLoadingScreen reach the live view through it, and deallocate clears it.
     */
    public static ViewGameplay instance;
    /**
     * With nextScreen, forms a one-slot queue: switchScreen fills it and applyPendingScreen
     * empties it on the next refresh.
     */
    public static boolean pendingViewChange;
    public static Screen nextScreen;
    /**
     * debugLabel, debugValue and debugKey are drawn by drawDebugLabel; debugTimer decides when the
     * label is dropped.
     */
    public static String debugLabel;
    public static float debugValue;
    public static String debugKey;
    public static Timer debugTimer = new Timer(1f);
    /**
     * While set, render draws its GUI instead of the HUD, and both ability-touch checks return
     * false, so touches go to the controller.
     */
    public static CameraObject cameraObject = null;
    /**
     * Four buttons built by createAbilityButtons; render, input and refresh read it, and
     * deallocate nulls it.
     */
    public static GameplayAbilityButtons[] abilityButtons;
    /**
     * True only on the tutorial level; cleared once drawAbilityButtons has placed the hand, or
     * when a help text takes over.
     */
    public static boolean showHandTutorial;
    public static TutorialHand tutorialHand;
    public static int frameTick;
    /**
     * Started in the constructor; each time its update reports it fired while no screen is up,
     * onRefresh runs the offline-wallet checks.
     */
    public final Timer offlineTimer = new Timer(2);
    /**
     * Starts at 1 and is raised by nextAttempt; nothing in this class resets it.
     */
    public static int levelAttempt = 1;
    /**
     * Lets onRefresh take one offline level out of the wallet at most once for each view built.
     */
    public boolean offlineRemovalPending;
    /**
     * Wallet count read when the view is built; the no-internet screen is only offered when this
     * was zero or less.
     */
    public int offlineLevelsAtStart;
    /**
     * When its update reports it fired, onRefresh queues the booster screen and stops the timer,
     * so the switch happens once.
     */
    public Timer resetTimer = new Timer(2);
    /**
     * Exists only when a reward was granted at construction; drawn last by render.
     */
    public GUIObject nextButton;
    /**
     * Coins picked up since this view was built; reported as the level's earnings on level clear.
     */
    public static int coinsCollected;
    /**
     * Takes the switch events the map forwards to the view.
     */
    public static GlobalObject globalObject;
    /**
     * The music zones the player is in now and was in before; MusicNode skips replaying music
     * when both have the same id.
     */
    public static Rect currentZone, previousZone;
    /**
     * 1 while no level is being played; Game resets it whenever it leaves the gameplay view.
     */
    public static int gameplayState = 1;
    /**
     * Cleared by deallocate with the other level statics.
     */
    public static Entity currentBoss;
    /**
     * Set during gameplay to have the next level clear skip its clear screen; ScreenLevelClear
     * clears it again.
     */
    public boolean skipLevelClear;

    /**
     * Sets the shared statics first (instance, cameraObject, the pending flag), then puts a first
     * screen up, then resets the per-level counters and starts the offline timer.
     */
    public ViewGameplay() {
        super(ViewGameplay.class.getSimpleName());
        // Drops any switch queued by the previous view so it is not applied to this one.
        pendingViewChange = false;

        PlatformService.logMemoryStats();

        // The same number nextAttempt passes to Game.showViewAtCenter to reopen gameplay.
        this.screenId = 500;
        cameraObject = null;
        // Must come before showLoadingScreen, which hands instance to the new ScreenLoading.
        instance = this;

        // With a loaded profile the loading screen is activated directly; otherwise the fade-in
        // screen is queued and applied at once, so currentScreen is set before the first refresh
        // either way.
        if (PlayerProfile.profileLoaded) {
            showLoadingScreen();
        } else {
            switchScreen(fadeInScreen = new ScreenFadeIn(415, this));
            applyPendingScreen();
        }
        GameGDX.instance.notifyPlatform();

        timeScale = 1f;
        loadHudFont();
        frameTick = 0;
        GameplayRecorderHandler.startRecord(true);
        // The NEXT label only exists when a reward has been granted. A tap on it in onPointerDown
        // clears the level before any other input handling runs.
        if (Game.isRewardGranted) {
            nextButton = GUIObject.createLabel(999, "NEXT", (int) (GameManager.screenWidth * .2f), (int) (GameManager.screenHeight * 0.5f), 100, 50);
        }
        // Starts the clock that paces the offline checks in onRefresh.
        offlineTimer.play();
        offlineRemovalPending = true;
        // Snapshot taken once; later changes to the wallet do not change whether the no-internet
        // screen may show during this view.
        offlineLevelsAtStart = OfflineLevelWallet.getOfflineLevelCount();
        // Counts from zero for each new view, so onLevelClear reports only this attempt's coins.
        coinsCollected = 0;
        globalObject = new GlobalObject();
    }

    /**
     * Builds the four booster buttons from one shared skeleton resource, lays them out in a row
     * and shows each one locked or idle.
     */
    public static void createAbilityButtons(SkeletonResources resources) {
        abilityButtons = new GameplayAbilityButtons[4];
        for (int i = 0; i < abilityButtons.length; i++) {
            abilityButtons[i] = new GameplayAbilityButtons(resources);
        }

        // Buttons sit 80 apart on the row at y 690: airStrike at x 80, adrenaline at 160, shield
        // at 240 and slowMo at 320.
        float centerX = 80;
        float bottomY = 690;
        float spacing = 80;

        abilityButtons[0].setAbility("airStrike", centerX, bottomY);
        abilityButtons[1].setAbility("adrenaline", centerX + spacing, bottomY);
        abilityButtons[2].setAbility("shield", centerX + spacing * 2, bottomY);
        abilityButtons[3].setAbility("slowMo", centerX + spacing * 3, bottomY);

        for (int i = 0; i < abilityButtons.length; i++) {
            GameplayAbilityButtons button = abilityButtons[i];
            // Buttons are keyed by internal ability name, while lock state and buy counts are
            // keyed by the display name this map gives.
            String displayName = (String) PowerUps.objectNameByInternalName.get(button.abilityKey);
            if (PlayerAbilitiesAndGuns.isLocked(displayName)) {
                button.playLock();
            } else {
                button.playIdle();
            }
        }
    }

    /**
     * Sends a PlayerDie analytics event with lives, coins, current and last unlocked level and the
     * player's position. Any exception while gathering these, such as a null player, is caught and
     * logged, so the event is lost but play goes on.
     */
    public static void logPlayerDie() {
        try {
            DictionaryKeyValue levelData = new DictionaryKeyValue();
            levelData.put("lives", "" + PlayerProfile.getCurrentLives());
            levelData.put("currency", "" + ScoreManager.getCoins());
            // The level entry is left out when no level is current.
            if (LevelInfo.getCurrentLevel() != null)
                levelData.put("level", "" + LevelInfo.getCurrentLevel().getLevelId());
            levelData.put("unlockedLevel", LevelInfo.getLevelById(LevelInfo.getLastLevelUnlocked()).getLevelId());
            levelData.put("playerPosition", ViewGameplay.player.position);
            AnalyticsManager.logEvent("PlayerDie", levelData, false);
        } catch (Exception e) {
            try {
                Debug.logInfo("Error while logging event");
            } catch (Exception m) {
                Debug.logInfo("Error While Creating Analytics Die Event");
            }
        }
    }

    /**
     * Only logs the view change; it does not switch anything. A null target is logged as "Game".
     * With async the log call runs on a new thread so the caller is not held up; failures are
     * printed and dropped in both paths.
     */
    public static void changeViewTo(final Screen changeTo, boolean async) {
        if (async) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (changeTo != null) {
                            instance.logViewEvent(instance.viewName, changeTo.screenName);
                        } else {
                            instance.logViewEvent(instance.viewName, "Game");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            try {
                if (changeTo != null) {
                    instance.logViewEvent(instance.viewName, changeTo.screenName);
                } else {
                    instance.logViewEvent(instance.viewName, "Game");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Linear search by internal ability key; returns null when no button matches. abilityButtons
     * must already be built.
     */
    public static GameplayAbilityButtons findAbilityButton(String key) {
        for (int i = 0; i < abilityButtons.length; i++) {
            if (abilityButtons[i].abilityKey.equals(key)) {
                return abilityButtons[i];
            }
        }
        return null;
    }

    public static ViewGameplay getInstance() {
        return instance;
    }

    /**
     * Creates the map instance, loads the current level's map file through the AlphaGuns2 entity
     * creator, notifies the created objects, then points the camera at player. Always returns
     * true.
     */
    public static boolean loadMapForLevel() {
        PolygonMap map = PolygonMap.createInstance();
        // A single-element array: one map file per level.
        String[] files = {LevelInfo.getMapFile(LevelInfo.getCurrentLevel())};
        map.loadMap(101, files, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        map.notifyObjectsCreated();
        // Comes after notifyObjectsCreated, so the camera target is read only once the map's
        // objects exist.
        CameraController.setTarget(player);
        return true;
    }

    /**
     * Loads the bitmap scales first, then bullet pools and the three drone configs from their
     * files.
     */
    public static void loadBulletConfigs() {
        BitmapCacher.loadScaleConfig("Configs/GameObjects/Scales.csv");
        Bullet.loadBulletPools("Configs/GameObjects/Bullets/BulletPool.csv");
        HeavyDrone.loadConfig();
        MachineGunDrone.loadConfig();
        ChaserDrone.loadConfig();
    }

    /**
     * If the font files cannot be read the error is printed and hudFont stays null.
     */
    private void loadHudFont() {
        try {
            hudFont = new GameFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a current level; the hand tutorial is created only on the tutorial level, and any hand
     * from a previous level is dropped first.
     */
    public static void initLevelItems() {
        createAbilityButtons(new SkeletonResources("Images/GUI/GamePlayView/HUD/Boosters", 0.3f));

        tutorialHand = null;
        showHandTutorial = LevelInfo.getCurrentLevel().getLevelId() == Level.TUTORIAL_LEVEL;
        if (showHandTutorial) {
            tutorialHand = new TutorialHand();
        }
    }

    /**
     * Opens the debug entity editor over the running level.
     */
    public static void prepareEntityEditor() {
        DebugEntityEditor.toggleEditor();
    }

    public static void resetLevelState() {
    }

    /**
     * A help text switched on in the level takes over from the hand tutorial, so only one hint
     * shows at a time: the hand is hidden and not placed on an ability button again.
     */
    public static void onHelpTextActivated(ViewGameplay view) {
        if (view == null)
            return;
        showHandTutorial = false;
        if (tutorialHand != null)
            tutorialHand.hide();
    }

    /**
     * Starts a new try at the same level: clears the laser, respawner, temporary guns and sounds,
     * then reopens the gameplay view by its id, which builds a fresh ViewGameplay.
     */
    public static void nextAttempt() {
        levelAttempt++;
        Laser.clearInstance();
        Respawner.reinitialize();
        PlayerInventory.temporaryGuns.clear();
        SoundManager.stopAllSounds();
        Game.showViewAtCenter(500);
    }

    /**
     * Only queues exitScreen; if it is null the queued switch clears the screen and play resumes.
     */
    public static void showExitScreen() {
        switchScreen(exitScreen);
    }

    /**
     * Each field is released the way its type needs (deallocate, dispose, clear) only if set, and
     * then nulled. clearSubViews runs on instance before instance is dropped.
     */
    public static void deallocateStatics() {
        if (player != null) {
            player._deallocateClass();
        }
        player = null;
        if (playerManager != null) {
            playerManager.clearTransfer();
        }
        playerManager = null;
        if (playerHealthBar != null) {
            playerHealthBar.deallocate();
        }
        playerHealthBar = null;
        if (secondaryHealthBar != null) {
            secondaryHealthBar.deallocate();
        }
        secondaryHealthBar = null;
        if (lastEntity != null) {
            lastEntity._deallocateClass();
        }
        lastEntity = null;
        if (gameOverScreen != null) {
            gameOverScreen.dispose();
        }
        gameOverScreen = null;
        if (pauseMenuScreen != null) {
            pauseMenuScreen.dispose();
        }
        pauseMenuScreen = null;
        if (nextScreen != null) {
            nextScreen.dispose();
        }
        nextScreen = null;
        if (instance != null) {
            instance.clearSubViews();
        }
        instance = null;
        EnemyKillText._deallocateStatic();

    }

    public static Screen currentScreen;
    public static Screen pauseScreen;
    public static Screen exitScreen;
    public static Screen endScreen;
    public static Screen fadeInScreen;
    public static Screen optionsScreen;
    public static Screen continueScreen;
    public static Screen retryScreen;

    public static Screen menuScreen;
    public static Screen saveMeScreen;
    public static Screen resetScreen;
    public static Screen warningScreen;
    public static Screen fadeOutScreen;
    public static Screen bossFightScreen;

    /**
     * Activates the loading screen at once, bypassing the pending queue; a switch already queued
     * stays pending and is applied on the next refresh, replacing the loading screen.
     */
    public static synchronized void showLoadingScreen() {
        if (currentScreen != null) {
            currentScreen.deactivate();
        }
        ScreenLoading.loadingScreenActive = true;

        currentScreen = new ScreenLoading(400, instance);
        currentScreen.load();
        currentScreen.activate();
    }

    public static void showPauseScreen() {
        showPauseScreen(false);
    }

    /**
     * async only moves the view-change log onto its own thread; the switch itself still waits for
     * the next refresh.
     */
    public static void showPauseScreen(boolean async) {
        switchScreen(pauseScreen, async);
    }

    public static void showMenuScreen() {
        switchScreen(menuScreen);
    }

    public static void switchScreen(Screen screen) {
        switchScreen(screen, false);
    }

    /**
     * A null screen hides the Selector; a real screen shows it only in special mode and otherwise
     * leaves it as it is. Calls made before the next refresh overwrite nextScreen, so only the
     * last one wins: pause then null in one frame resumes play.
     */
    public static void switchScreen(Screen screen, boolean async) {
        if (screen == null) {
            Selector.visible = false;
        } else if (GameGDX.isSpecialMode()) {
            Selector.visible = true;
        }
        ViewGameplay.changeViewTo(screen, async);
        pendingViewChange = true;
        nextScreen = screen;
    }


    /**
     * The old screen is deactivated before the new one is loaded and activated (as
     * showLoadingScreen enters the loading screen), so two screens are never active together.
     * When nextScreen is null, currentScreen becomes null and gameplay resumes.
     */
    public static void applyPendingScreen() {
        // Queueing the screen that is already current deactivates it and then loads and activates
        // it again.
        if (pendingViewChange) {
            if (currentScreen != null) currentScreen.deactivate();
            if (nextScreen != null) {
                nextScreen.load();
                nextScreen.activate();
            }

            currentScreen = nextScreen;
            nextScreen = null;
            pendingViewChange = false;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, final float dt) {
        if (player != null) {
            DebugScreenDisplay.addDebugValue("drawOrder", player.drawOrder);
        }
        if (currentScreen != null) {
            currentScreen.paint(polygonSpriteBatch);
        } else {
            drawPolygonMap(polygonSpriteBatch);
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }


    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // The HUD layers draw only with no screen up; while a camera object is set its GUI takes
        // the place of the whole HUD, including the ability buttons, but the effect overlays still
        // draw on top.
        if (currentScreen == null) {
            if (cameraObject != null) {
                cameraObject.paintOnGUI(polygonSpriteBatch);
            } else {
                if (Debug.topLevelDebug) {
                    ScoreManager.drawHud(polygonSpriteBatch);
                }

                if (playerHealthBar != null) {
                    playerHealthBar.drawScreenBar(polygonSpriteBatch);
                }

                if (secondaryHealthBar != null) {
                    secondaryHealthBar.drawScreenBar(polygonSpriteBatch);
                }
                // The on-screen controller overlay is not drawn for premium users.
                if (!Game.isPremiumUser) {
                    ControllerManager.draw(polygonSpriteBatch);
                }

                ComboManager.paintCombo(polygonSpriteBatch);
                HUDManager.render(polygonSpriteBatch);
                drawAbilityButtons(polygonSpriteBatch);
            }
            if (slowMoScreen != null) {
                slowMoScreen.paint(polygonSpriteBatch);
            }
            if (airstrikeScreen != null) {
                airstrikeScreen.render(polygonSpriteBatch);
            }
            if (redEffect != null) {
                redEffect.render(polygonSpriteBatch);
            }

            if (boosterScreen != null) {
                boosterScreen.drawBoosters(polygonSpriteBatch);
            }
        } else {
            currentScreen.paintGUI(polygonSpriteBatch);
        }
        // Debug overlays and the NEXT label draw after the HUD or screen GUI, so they stay on top
        // in both cases.
        CameraController.renderDebug(polygonSpriteBatch);
        drawDebugLabel(polygonSpriteBatch);
        if (nextButton != null) {
            nextButton.draw(polygonSpriteBatch);
        }
        if (Debug.killAllEnemies){
            Bitmap.drawString(polygonSpriteBatch,"killAllEnemies",10,GameManager.screenHeight-25);
        }

    }

    @Override
    public void onEnter() {
        // The pause screen opens on entry only while maxLevels is 50; the ad paths in
        // onLevelFailed and onLevelClear set it to 52 or 53, so returning from those ads does not
        // pause.
        if (Game.maxLevels == 50) {
            // Nothing is paused when a screen is already up, the player is hovering, or a camera
            // object drives the scene.
            if (currentScreen == null && (ViewGameplay.player == null || !ViewGameplay.player.isHovering()) && ViewGameplay.cameraObject == null) {
                ViewGameplay.showPauseScreen(true);
            }
        }
    }

    /**
     * A drag goes on to the screen as pointerDragged and to the controller as touchDragged, as the
     * press and the release do under their own names.
     */
    @Override
    public void onPointerDrag(int button, int x, int y) {

        if (currentScreen != null) {
            currentScreen.pointerDragged(button, x, y);
        }
        // Screen 403 passes drags through to the controller as well as to itself; press and
        // release are not passed through for that screen.
        if (currentScreen == null || currentScreen.id == 403) {
            ControllerManager.touchDragged(button, x, y);
        }
    }

    /**
     * Checks run in a fixed order and each can end the press: the NEXT label, the debug entity
     * selector, a touched booster, then the screen or the game input.
     */
    @Override
    public void onPointerDown(int button, int x, int y) {
        if (nextButton != null && nextButton.contains(x, y)) {
            onLevelClear();
            return;
        }
        if (Debug.topLevelDebug && currentScreen == null) {
            boolean selectedEnemy = DebugEntitySelector.getEntitySelector().enabled;
            if (selectedEnemy) return;
        }
        if (boosterScreen != null) {
            // A booster picked up by this touch consumes it, so the controller never sees the
            // press.
            if (boosterScreen.collectTouchedBooster(x, y)) return;
        }
        touchHandled = false;
        if (Debug.topLevelDebug && currentScreen == null) {
            CinematicManager.selectAt(button, x, y);
        }
        if (currentScreen != null) {
            currentScreen.pointerPressed(button, x, y);
        } else {
            boolean abilityTouched = isAbilityTouched(x, y);

            // In this branch currentScreen is null, so the controller gets the press whenever no
            // ability button was hit; touches on a button do not start movement.
            if ((currentScreen == null || currentScreen.id == 403) && !abilityTouched) {
                ControllerManager.touchDown(button, x, y);
            }

            if (tutorialPanel != null) {
                // The tutorial decoration lives in world space, so the screen point is converted
                // before the hit test.
                float xInGame = Utility.screenToWorldX(x);
                float yInGame = Utility.screenToWorldY(y);
                DecorationImage decoration = tutorialPanel.decoration;
                if (decoration != null && decoration.containsPoint(xInGame, yInGame)) {
                    tutorialPanel.checkActivation();
                }
            }
            if (Debug.killAllEnemies) player.onScreenTap(x, y);

        }
    }

    @Override
    public void onPointerUp(int button, int x, int y) {
        // While the debug entity selector is on, releases are swallowed just as presses are.
        if (Debug.topLevelDebug && currentScreen == null) {
            boolean selectedEnemy = DebugEntitySelector.getEntitySelector().enabled;
            if (selectedEnemy) return;
        }
        if (currentScreen != null) {
            currentScreen.pointerReleased(button, x, y);
        } else {
            // Abilities fire on release, not on the press. Releases are what activate them.
            boolean abilityTouched = useAbilityTouched(x, y);
            // A release on a button, whether or not the ability fired, is kept from the
            // controller, and so is any release during debug free scrolling.
            if (!DebugFreeScroller.isScrolling && !abilityTouched) {
                ControllerManager.touchUp(button, x, y);
            }
            HUDManager.pointerReleased(button, x, y);
            if (HUDManager.isPauseTouched(x, y)) {
                // A pause tap is ignored while the player is hovering.
                if (ViewGameplay.player == null || !ViewGameplay.player.isHovering()) {
                    ViewGameplay.showPauseScreen();
                }
            }
        }
    }

    @Override
    public void onExit() {
        try {
            // The platform exit hook is skipped while the game is still loading; any failure is
            // printed.
            if (!GameGDX.instance.loading) {
                GameGDX.instance.platform.onExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the booster timer and debug stats first, then the queued screen switch, then
     * either the screen or the game update, then effects, buttons and the tutorial hand, and last
     * the offline checks.
     */
    @Override
    public void onRefresh() {
        if (resetTimer.update()) {
            switchScreen(ViewGameplay.boosterScreen);
            resetTimer.stop();
        }
        if (Debug.topLevelDebug) {
            if (VFX.pool != null)
                DebugScreenDisplay.addDebugValue("VFXPool", VFX.pool.getPoolSize(VFX.class));
            if (Trail.pool != null && Game.showPlayerIdEnabledConfig.getValue())
                DebugScreenDisplay.addDebugValue("Trail", Trail.pool.getPoolSize(Trail.class));
            if (AdditiveVFX.pool != null)
                DebugScreenDisplay.addDebugValue("AdditiveVFXPool", AdditiveVFX.pool.getPoolSize(AdditiveVFX.class));
        }

        // Applying the switch before updating means a screen queued in the previous frame is the
        // one updated this frame.
        applyPendingScreen();
        if (currentScreen != null) {
            currentScreen.update();
        } else {
            updateGame();
        }

        // These effects keep updating while a screen is up, matching render, which draws them only
        // when none is.
        if (redEffect != null) {
            redEffect.update();
        }
        if (slowMoScreen != null) {
            slowMoScreen.update();
        }
        if (airstrikeScreen != null) {
            airstrikeScreen.update();
        }

        for (int i = 0; abilityButtons != null && i < abilityButtons.length; i++) {
            abilityButtons[i].update();
        }

        if (tutorialHand != null) {
            tutorialHand.applyPosition();
        }
        OfflineLevelWallet.checkAdBlockerPeriodically();
        // Runs only on frames where the offline timer fires and no screen is up.
        if (offlineTimer.update() && currentScreen == null) {
            // The no-internet screen needs all of: wallet enabled, no offline levels when the view
            // was built, ads and interstitials allowed, no network, and a level id at or past
            // showAfterLevel; an exception, such as no current level, is printed.
            if (OfflineLevelWallet.enabled && offlineLevelsAtStart <= 0) {
                if (!Game.areAdsDisabled && !AdManager.isInterstitialDisabled() && !GameGDX.instance.platform.isNetworkConnected()) {
                    try {
                        if (LevelInfo.getCurrentLevel().getLevelId() >= OfflineLevelWallet.showAfterLevel) {
                            ViewGameplay.switchScreen(ViewGameplay.noInternetScreen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Without network one offline level is spent, and the flag keeps that to once for this
            // view.
            if (!com.taltavik.riextensions.utilities.Utility.isNetworkConnected() && offlineRemovalPending) {
                offlineRemovalPending = false;
                OfflineLevelWallet.removeOfflineLevel();
            }
        }
    }

    @Override
    public void onMessage(String message) {
        // The message is taken as a decoration name for the camera to follow; an unknown name
        // shows an error but is still passed to the screen.
        Entity toFollow = (Entity) PolygonMap.decorationsByName.get(message);
        if (toFollow == null) {
            GameError.showError("Entity Not Found: " + message);
        } else {
            CameraController.setTarget(toFollow);
        }
        if (currentScreen != null) {
            currentScreen.onMessage(message);
        }
    }

    @Override
    public void onCommand(int command, int status, String[] extraArgs) {

        // For 2007 and 2008 a status of 1 returns early, so neither the screen nor the quick shop
        // sees that command.
        if (command == 2007) {
            if (status == 1) {
                return;
            }
            ShopManagerV2.getCost(extraArgs[0], 100, 1);
        } else if (command == 2008) {
            if (status == 1) {
                return;
            }
            ShopManagerV2.getCost(extraArgs[0], 100, 0);
        } else if (command == 2012) {
            ShopManagerV2.getCost(extraArgs[0], 100, 2);
        } else if (command == 2013) {
            ShopManagerV2.getCost(extraArgs[0], 100, 2);
        } else if (currentScreen == null && command == 2006) {
            PlatformService.showDialogChoices(Constants.QUIT_DIALOG, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});
        } else if (command == Constants.QUIT_DIALOG && status == 0) {
            Game.showViewAtCenter(517);
            StackOfViewsEntered.clearStack();
        }

        // Every command that did not return early also reaches the screen and the quick shop.
        if (currentScreen != null) {
            currentScreen.onCommand(command, status, extraArgs);
        }
        if (HUDManager.quickShop != null)
            HUDManager.quickShop.handleCashPurchase(command, status);
    }

    /**
     * Hit test only; nothing is used. It reports false while a camera object is set and expects
     * abilityButtons to be built.
     */
    public final boolean isAbilityTouched(int x, int y) {
        if (cameraObject == null) {
            for (int i = 0; i < abilityButtons.length; i++) {
                if (abilityButtons[i].isTouched(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the ability under the release point. It fires only with at least one bought, the
     * button's timer idle and the player outside a cutscene; otherwise a sound plays. Either way
     * the touch counts, so the controller ignores that release.
     */
    public final boolean useAbilityTouched(int x, int y) {
        boolean touched = false;
        if (cameraObject == null) {
            for (int i = 0; i < abilityButtons.length; i++) {
                GameplayAbilityButtons current = abilityButtons[i];
                if (current.isTouched(x, y)) {
                    String abilityKey = current.abilityKey;
                    String displayName = (String) PowerUps.objectNameByInternalName.get(abilityKey);
                    Integer count = (Integer) PlayerAbilitiesAndGuns.buyCounts.get(displayName);
                    if (count != null && count >= 1 && !current.isTimerRunning() && !player.inCutscene) {
                        // The hand tutorial is dropped once the player uses the very ability the
                        // hand points at.
                        if (tutorialHand != null && tutorialHand.name.equals(current.abilityKey)) {
                            tutorialHand = null;
                        }
                        // Only a successful activation resets the player's state, spends one from
                        // the buy count and starts the button's timer.
                        if (PowerUps.activateAbility(abilityKey)) {
                            player.onStateReset();
                            PlayerAbilitiesAndGuns.decrementBuyCount(displayName);
                            applyAbilityEffect(current);
                        }
                    } else {
                        SoundManager.playSimple(152, false);
                    }
                    touched = true;
                }
            }
        }
        return touched;
    }

    /**
     * Draws only in top-level debug with a label set. When debugTimer reports its interval passed,
     * the label is cleared, unless a camera shake is running, in which case it stays for another
     * interval.
     */
    public final void drawDebugLabel(PolygonSpriteBatch polygonSpriteBatch) {
        if (debugLabel != null && Debug.topLevelDebug) {
            Bitmap.drawString(polygonSpriteBatch, "" + debugKey, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.05f);
            Bitmap.drawString(polygonSpriteBatch, debugLabel + ": " + debugValue, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.1f);

            if (debugTimer.advance(1f)) {
                if (!CamShakeSpine.shaking) {
                    debugLabel = null;
                }
            }
        }
    }

    /**
     * from must not be null, since its UID is read for the log.
     */
    @Override
    public void onEvent(int eventID, Entity from, Object[] data) {
        Debug.logInfo("Event " + eventID + " from " + (from.getUID()));
    }

    @Override
    public void onEntityCreated(Entity e) {
        Debug.logInfo("Entity Destroy Event " + (e.getUID()));
    }

    @Override
    public void onEntityDestroyed(Entity e) {
        Debug.logInfo("Entity Create Event " + (e.getUID()));
    }

    /**
     * Tears down the level in order: screen time scale, bitmaps and dispose lists, sub-views,
     * registered statics, camera, sound and music, gun and bullet statics; then class statics are
     * initialised again; then map and object statics are released; and last every static field
     * this class holds is nulled.
     */
    @Override
    public void deallocate() {
        timeScale = 1f;
        Bitmap.disposeAllAtlases();
        ListsToDisposeLists.disposeAll();
        Bitmap.disposePixmapAtlases();
        Bitmap.clearPixmapAtlases();
        clearSubViews();
        DeallocateStatic.deallocateAll();
        CameraController.deallocate();
        SoundManager.releaseAll();
        MusicManager.deallocate();
        PlayerInventory.initGunLists();
        ExplosiveObject.disposeSkeletonCache();
        FormationAttack.disposeSkeletonResourceCache();
        StackOfViewsEntered.clearStack();
        Respawner.reinitialize();
        CollisionManager.deallocate();
        EnemyCustomBullet._deallocateStatic();
        Bullet._deallocateStatic();
        CustomBulletMarker._deallocateStatic();
        PlayerCustomBullet._deallocateStatic();
        PlayerProfile.resetKills();
        GunAndMeleeItems.initGunPools();

        // Runs after the resets above, so the reinitialised class statics start from cleared pools
        // and lists.
        StaticInitializer.initializeClassStatics();
        InformationCenter.resetItemCounters();
        playerHealthBar = secondaryHealthBar = null;

        // Packing is turned off before the map's static resources are released.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        PolygonMap.releaseStaticResources();
        PolygonMap.clearInstance();
        GameObject._deallocateStatic();
        BulletSpawnerPowerUpVariants.deallocate();
        PermanenceParticle.pool = null;
        deallocateStatics();
        // clearSubViews does not cover the no-internet screen, so it is released here.
        if(noInternetScreen!=null){
            noInternetScreen.deallocate();
            noInternetScreen =null;
        }
        player = null;
        abilityButtons = null;
        tutorialHand = null;
        showHandTutorial = false;
        redEffect = null;
        airstrikeScreen = null;
        slowMoScreen = null;
        playerManager = null;
        playerHealthBar = null;
        secondaryHealthBar = null;
        lastEntity = null;
        pauseMenuScreen = null;
        gameOverScreen = null;
        boosterScreen = null;
        instance = null;
        nextScreen = null;
        debugLabel = null;
        debugKey = null;
        cameraObject = null;
        globalObject = null;
        currentZone = previousZone = null;
        currentBoss = null;
    }

    /**
     * Draws every button with its buy count (0 when none is recorded). On the first frame with the
     * tutorial flag set, the hand goes to the first button in row order with a count above zero:
     * with airStrike at 0 and adrenaline at 3 it lands on adrenaline, and the flag is cleared.
     */
    public final void drawAbilityButtons(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = 0; i < abilityButtons.length; i++) {
            String abilityKey = abilityButtons[i].abilityKey;
            String displayName = (String) PowerUps.objectNameByInternalName.get(abilityKey);
            Integer count = (Integer) PlayerAbilitiesAndGuns.buyCounts.get(displayName);
            if (count == null) count = 0;
            abilityButtons[i].render(polygonSpriteBatch, hudFont, count);
            if (showHandTutorial && tutorialHand != null && count > 0) {
                tutorialHand.showPress2();
                tutorialHand.position.setXY(abilityButtons[i].position.x, abilityButtons[i].position.y);
                // The stored key lets useAbilityTouched drop the hand once that same ability is
                // used.
                tutorialHand.name = abilityButtons[i].abilityKey;
                showHandTutorial = false;
            }
        }
        if (tutorialHand != null) {
            tutorialHand.paint(polygonSpriteBatch, Point.ZERO);
        }
    }

    /**
     * Switch events forwarded to the view go to the global object, which handles the camera,
     * warning and action-animation attributes.
     */
    public void onSwitchEvent(Switch_v2 aSwitch, String attribute, String value) {
        if (globalObject != null) {
            globalObject.onSwitchEvent(aSwitch, attribute, value);
        }
    }

    /**
     * True on screens at least twice as wide as they are high, where the player's popups and
     * downward aim use their wide-layout variants.
     */
    public boolean isWideLayout() {
        return Gdx.graphics.getWidth() >= 2 * Gdx.graphics.getHeight();
    }

    /**
     * Called by a ride after ControllerManager.pause has cleared the held input; resuming the
     * controller hands control back with nothing held.
     */
    public void resetControls() {
        ControllerManager.resume();
    }

    /**
     * Holds the level's gameplay clock while a boss drives the scene (the wall crawler's fight on
     * its moving platform): the time survived and the time limit stop counting, and the player,
     * the map and the boss keep updating. resumeGameplay lets the clock run on.
     */
    public void pauseGameplay() {
        ScoreManager.pauseTimer();
    }

    public void resumeGameplay() {
        ScoreManager.resumeTimer();
    }

    /**
     * A level counts as a hover-board level once the player has a board to land on.
     */
    public boolean isHoverBoardLevel() {
        return player != null && player.hoverBoard != null;
    }

    /**
     * The level is over once its clear or game-over screen is up.
     */
    public boolean isFinished() {
        return currentScreen != null && (currentScreen == levelClearScreen || currentScreen == gameOverScreen);
    }

    /**
     * Keeps the map and camera moving behind a screen, without the collision and level-end
     * checks of updateGame.
     */
    public void updateBackground() {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().updateMap();
        }
        CameraController.updateCamera();
    }

    /**
     * Draws nothing while no map instance exists.
     */
    public void drawPolygonMap(PolygonSpriteBatch polygonSpriteBatch) {
        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().paintMap(polygonSpriteBatch);
    }

    /**
     * Writes the fail record, then: below the interstitial cap shows the exit screen; after an ad
     * was already shown for a failure it does nothing; otherwise tries the start ad, then the
     * middle one, and falls back to the exit screen. After an ad is shown no screen is queued
     * here.
     */
    public void onLevelFailed() {
        GameplayRecorderHandler.writeRecordDataAsFile(GameplayRecorderHandler.GameplayState.LevelFail);
        if(LevelInfo.getLastLevelUnlocked()<Game.interstitialLevelCap){
            showExitScreen();
            return;
        }
        if (adShownOnFail)
            return;
        // Showing the start ad also requests the middle and end ads.
        if (!Game.areAdsDisabled && AdManager.isAdCached("start")) {
            adShownOnFail = true;
            Game.maxLevels = 52;
            AdManager.showAd("start");
            AdManager.requestAd("middle");
            AdManager.requestAd("end");
        } else if (!Game.areAdsDisabled && AdManager.isAdCached("middle")) {
            adShownOnFail = true;
            Game.maxLevels = 52;
            AdManager.showAd("middle");
        } else {
            showExitScreen();
            return;
        }
    }

    public void onLevelClear() {
        // The record file is written on a separate thread so the clear does not wait on file
        // output; failures are printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameplayRecorderHandler.writeRecordDataAsFile(GameplayRecorderHandler.GameplayState.LevelClear);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Progress is saved before any ad is chosen, so it is stored even when an ad takes over.
        levelClearScreen.saveLevelProgress();
        // Below the interstitial cap, or when no ad is cached, the clear screen is queued at once;
        // after an ad is shown no screen is queued here.
        if(LevelInfo.getLastLevelUnlocked()<Game.interstitialLevelCap){
            showLevelClearScreen();
            return;
        }else if (!Game.areAdsDisabled  && AdManager.isAdCached("start")) {
            Game.maxLevels = 53;
            AdManager.showAd("start");
            AdManager.requestAd("middle");
            AdManager.requestAd("end");
        } else if (!Game.areAdsDisabled && AdManager.isAdCached("middle")) {
            Game.maxLevels = 53;
            AdManager.showAd("middle");
        } else {
            showLevelClearScreen();
        }
    }

    @Override
    public void clearSubViews() {
        // The flag is set before any dispose and reset only at the end, so re-entry during the
        // teardown returns at once.
        if (disposing) {
            return;
        }

        disposing = true;

        // Each screen is disposed only if set and then nulled, so a second pass does nothing;
        // currentScreen goes first, so nothing stays active while the rest are released.
        if (currentScreen != null)
            currentScreen.dispose();
        currentScreen = null;

        if (pauseScreen != null)
            pauseScreen.dispose();
        pauseScreen = null;

        if (exitScreen != null)
            exitScreen.dispose();
        exitScreen = null;

        if (levelClearScreen != null)
            levelClearScreen.dispose();
        levelClearScreen = null;

        if (menuScreen != null)
            menuScreen.dispose();
        menuScreen = null;

        if (endScreen != null)
            endScreen.dispose();
        endScreen = null;

        if (fadeInScreen != null)
            fadeInScreen.dispose();
        fadeInScreen = null;

        if (optionsScreen != null)
            optionsScreen.dispose();
        optionsScreen = null;

        if (continueScreen != null)
            continueScreen.dispose();
        continueScreen = null;

        if (retryScreen != null)
            retryScreen.dispose();
        retryScreen = null;

        if (saveMeScreen != null)
            saveMeScreen.dispose();
        saveMeScreen = null;

        if (resetScreen != null)
            resetScreen.dispose();
        resetScreen = null;

        if (warningScreen != null)
            warningScreen.dispose();
        warningScreen = null;

        if (fadeOutScreen != null)
            fadeOutScreen.dispose();
        fadeOutScreen = null;

        if (bossFightScreen != null)
            bossFightScreen.dispose();
        bossFightScreen = null;

        if (tutorialScreen != null)
            tutorialScreen.dispose();
        tutorialScreen = null;

        if (ViewGameplay.rateScreen != null)
            ViewGameplay.rateScreen.dispose();
        ViewGameplay.rateScreen = null;

        if (ViewGameplay.storeScreen != null)
            ViewGameplay.storeScreen.dispose();
        ViewGameplay.storeScreen = null;

        if (ViewGameplay.upgradeScreen != null)
            ViewGameplay.upgradeScreen.dispose();
        ViewGameplay.upgradeScreen = null;

        if (ViewGameplay.rewardScreen != null)
            ViewGameplay.rewardScreen.dispose();
        ViewGameplay.rewardScreen = null;

        if (ViewGameplay.bonusScreen != null)
            ViewGameplay.bonusScreen.dispose();
        ViewGameplay.bonusScreen = null;

        if (ViewGameplay.achievementScreen != null)
            ViewGameplay.achievementScreen.dispose();
        ViewGameplay.achievementScreen = null;

        if (backButton != null)
            backButton.disposeAll();
        backButton = null;

        if (tutorialPanel != null) {
            tutorialPanel._deallocateClass();
        }
        tutorialPanel = null;

        if (creditsScreen != null)
            creditsScreen.dispose();
        creditsScreen = null;

        // The instance timer is disposed and nulled here as well.
        if (timer != null)
            timer.dispose();
        timer = null;

        disposing = false;
    }

    /**
     * Requests the middle ad for later only when ads are on and it is neither cached nor
     * downloading, so requests are not doubled.
     */
    public void showLevelClearScreen() {
        if (!Game.areAdsDisabled && !AdManager.isAdDownloading("middle") && !AdManager.isAdCached("middle")) {
            AdManager.requestAd("middle");
        }
        switchScreen(levelClearScreen);
    }

    /**
     * Sends a HomePressed event with the view name and coins; failures are printed and play
     * continues.
     */
    @Override
    public void onHomePressed() {
        try {
            DictionaryKeyValue<String, String> levelData = new DictionaryKeyValue<String, String>();
            levelData.put("place", viewName);
            levelData.put("currency", "" + ScoreManager.getCoins());
            AnalyticsManager.logEvent("HomePressed", levelData, false);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception f) {
                Debug.logInfo("Error while logging event");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only acts during play: it shows a controller-disconnected dialog and queues the
        // pause screen; while a screen is up nothing happens.
        if (null == currentScreen) {
            PlatformService.showSimpleDialog("Controller", "Controller Disconnected");
            showPauseScreen();
        }
    }

    @Override
    public int getNextScreenId() {
        // With no screen up, or with sub-views open, there is no next screen: -1.
        if (currentScreen == null || (subViews != null && subViews.count() > 0)) {
            return -1;
        }

        switch (currentScreen.id) {
            case 404:
                // While the rate prompt is up on the clear screen the selection is ignored and -1
                // is returned.
                if (levelClearScreen.ratePromptShown) return -1;
                return currentScreen.getSelectedIndex();

            // Screen ids 400, 401 and 405 map to fixed targets 3, 4 and 6; any other id gives -1.
            case 400:
                return 3;
            case 401:
                return 4;
            case 405:
                return 6;
        }
        return -1;
    }

    @Override
    public int getPreviousScreenId() {
        // Same mapping as getNextScreenId, except that screen 404 returns its selection even while
        // the rate prompt is up.
        if (currentScreen == null || (subViews != null && subViews.count() > 0)) {
            return -1;
        }

        switch (currentScreen.id) {
            case 404:
                return currentScreen.getSelectedIndex();

            case 400:
                return 3;
            case 401:
                return 4;
            case 405:
                return 6;
        }
        return -1;
    }

    /**
     * One frame of play: laser statics reset, then player transfer, controller tick, map update,
     * camera after the map so it follows the moved target, collisions on the new positions, and
     * last the level-end and wave checks.
     */
    public void updateGame() {
        LaserBeam.resetStatics();

        if (playerManager != null) {
            playerManager.applyTransfer();
        }

        ControllerManager.tickController();

        //Polygon Map
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().updateMap();
        }
        CameraController.updateCamera();
        CollisionManager.checkCollisions();
        ScoreManager.handleLevelEnd();
        HUDManager.endWave();
    }

    @Override
    public void onUpdateEnd() {
        if (currentScreen != null) {
            currentScreen.onUpdateEnd();
        } else {
            // With no screen up, the end of an update session brings up the pause screen.
            showPauseScreen();
        }
    }

    @Override
    public void onKeyEvent(int key, int i1) {

    }

    @Override
    public void onKeyDown(int key) {
        // Key 162 on the quick shop hides it and clears the screen before any other handling.
        if (currentScreen instanceof ScreenQuickshopSteam && key == 162) {
            HUDManager.quickShop.hideShop();
            ViewGameplay.switchScreen(null);
            return;
        }
        if (Debug.topLevelDebug)
            CinematicManager.handleKeyEvent(key);

        // With no screen up, keys 174, 164, 158, 162, 175 and 166 each have a direct action (166
        // none) and return before the controller sees them; other keys fall through to the
        // controller.
        if (currentScreen == null && key == 174) {
            player.useSpecial();
            return;
        } else if (currentScreen == null && key == 164) {
            player.activatePowerUp();
            return;
        } else if (currentScreen == null && key == 158) {
            player.startSlowMotion();
            return;
        } else if (currentScreen == null && key == 162) {
            player.onLevelClear(false);
            return;
        } else if (currentScreen == null && key == 175) {
            showExitScreen();
            return;
        } else if (currentScreen == null && key == 166) {
            return;
        } else if (currentScreen != null) {
            currentScreen.keyPressed(key);
        }

        if (!DebugFreeScroller.isScrolling) {
            ControllerManager.keyDown(key);
        }
    }

    @Override
    public void onKeyUp(int key) {
        // Releases reach the screen, if one is up, and the controller, unless debug free scrolling
        // is on.
        if (currentScreen != null) {
            currentScreen.keyReleased(key);
        }
        if (!DebugFreeScroller.isScrolling) {
            ControllerManager.keyUp(key);
        }
    }

    /**
     * Picks the cooldown shown on the button: slow motion and adrenaline use the player's
     * durations, shield uses 10, and airStrike or any other key leaves 0, so no timer starts. For
     * example shield calls startTimer(10).
     */
    public final void applyAbilityEffect(GameplayAbilityButtons button) {
        float time = 0;
        switch (button.abilityKey) {
            case "slowMo":
                time = Player.slowMotionDuration;
                break;
            case "adrenaline":
                time = Player.powerUpDuration;
                break;
            case "shield":
                time = 10;
                break;
            case "airStrike":
                break;
        }
        if (time == 0) return;
        button.startTimer(time);


    }
}
