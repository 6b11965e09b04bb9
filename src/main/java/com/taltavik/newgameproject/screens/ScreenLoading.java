/*
 * Loads a gameplay level behind a progress bar, background, level name, objective and tip.
 * activate picks the objective text from the current mode, and load creates the bar bitmaps and
 * sets the bar geometry. The first update only sets preloaded, so paintGUI can start drawing
 * before the next update. That next update runs the whole level load in one blocking call and
 * raises the static loadProgress at milestones through setProgress. It ends by leaving the screen
 * with switchScreen(null). paintGUI eases a displayed value toward loadProgress, and a failure
 * sets loadFailed, which stops both update and painting. deactivate releases every resource this
 * screen created.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.menu.ButtonSelector;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.ScreenBooster;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GUI.RedEffect;
import com.taltavik.newgameproject.GUI.ScreenAirstrike;
import com.taltavik.newgameproject.GUI.ScreenGameOver;
import com.taltavik.newgameproject.GUI.ScreenLevelClear;
import com.taltavik.newgameproject.GUI.ScreenSlowMo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.Mapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ScreenLoading extends Screen {
	public ButtonSelector buttonSelector;
	/**
	 * Progress in bar pixels, from 0 to maxProgress rather than a percentage; it is static, so
	 * reset and load both zero it.
	 */
	public static float loadProgress ;
	public static long loadStartTime;
	/**
	 * Eased copy of loadProgress that the fill bar actually shows, moved toward it by smoothSpeed
	 * on each paintGUI.
	 */
	public float displayedProgress = 0f;
	public Point barPosition;
	public Point barCenter;
	public static boolean loadingScreenActive = false;
	public boolean preloaded;
	public boolean loaded;
	public boolean loadStarted;
	public boolean loadFailed;
	public Bitmap background;
	public Bitmap loadingFrameFill;
	public Bitmap barFrame;
	public Bitmap barBackground;
	/**
	 * Easing factor for displayedProgress: the small 0.01 gives a slow catch-up, and the load
	 * raises it to 1 near the end so the bar reaches the final value directly.
	 */
	public float smoothSpeed = 0.01f;
	/**
	 * Bar length in pixels for 100 percent: 65 percent of the bar background width, so a 400 pixel
	 * background gives 260.
	 */
	public int maxProgress ;
	public float stepScale;
	public static void reset(){
		loadProgress = 0;
		loadStartTime = 0;
		loadingScreenActive = false;
	}
	public float fillRatio;
	public GameFont tipFont;
	public TipMessage tipMessage ,secondTipMessage;
	public boolean isInitialized;
	public int stage;
	public boolean disposing = false;
	public float tipYOffset = -50;
	public boolean tipsHidden;
	public String objective;


	public ScreenLoading(int id, GameView v) {
		super(id, v, "ScreenLoading");
	}
	/**
	 * Sends the Level_Start analytics event with lives, coins, level, highest unlocked level and
	 * attempt. For mode 1001 the level name is used, and otherwise the trimmed mode name. Any
	 * exception is caught and logged, so analytics cannot interrupt loading.
	 */
	public final void logLevelStart() {
		try {
			DictionaryKeyValue params = new DictionaryKeyValue();
			params.put("lives",PlayerProfile.getCurrentLives() + "");
			params.put("currency",ScoreManager.getCoins() + "");
			GameMode gameMode = LevelInfo.currentMode;
			if(gameMode != null && gameMode.modeId == 1001)
				params.put("level", LevelInfo.getCurrentLevel().getName() + "");
			else
			{
				params.put("level",gameMode.name.trim());
			}
			params.put("unlockedLevel", LevelInfo.getLevelById(LevelInfo.getLastLevelUnlocked()).getName());
			params.put("attempt", ViewGameplay.levelAttempt);


			AnalyticsManager.logEvent("Level_Start", params, false);
		} catch (Exception e) {
			Debug.logInfo("Error while logging event");
		}
	}

	/**
	 * Fills the static screen slots on ViewGameplay that gameplay later switches to, with a new
	 * instance each load; update runs this with packing set to NONE.
	 */
	public final void createScreens() {
		ViewGameplay.pauseScreen = new ScreenPause(401, gameView);
		ViewGameplay.levelClearScreen = new ScreenLevelClear(404, gameView);
		ViewGameplay.saveMeScreen = new ScreenSaveME(418, gameView);
		ViewGameplay.gameOverScreen = new ScreenGameOver(405, gameView);
		ViewGameplay.resetScreen = new ScreenReset(406, gameView);
		ViewGameplay.tutorialScreen = new ScreenTutorial(412, gameView);
		ViewGameplay.warningScreen = new ScreenWarning(421, gameView);
		ViewGameplay.redEffect = new RedEffect(102);
		ViewGameplay.slowMoScreen = new ScreenSlowMo();
		ViewGameplay.airstrikeScreen = new ScreenAirstrike();
		ViewGameplay.noInternetScreen = new ScreenNoInternet(423, gameView);
		// The boss intro hold and the closing fade, both switched to by bosses.
		ViewGameplay.bossFightScreen = new ScreenBossFight(419, gameView);
		ViewGameplay.fadeOutScreen = new ScreenFadeOut(416, gameView);
	}
	
	// Progress only moves forward; lower values are ignored.
	public void setProgress(int progress) {
		// Compares the current percentage with the request. With maxProgress 260 and loadProgress
		// 130 (50 percent), setProgress(35) returns at once, while setProgress(50) or higher goes
		// ahead.
		if (ScreenLoading.loadProgress * 100f / this.maxProgress > progress) {
			return;
		}
		// Converts percent to pixels: setProgress(80) with maxProgress 260 stores 208.
		ScreenLoading.loadProgress = progress / 100.0f * this.maxProgress;
	}
	
	@Override
	public void dispose() {
		// Re-entry guard for nested dispose calls; it is cleared at the end so the screen can be
		// disposed again after a later load.
		if (disposing) {
			return;
		}

		disposing = true;


		if (barPosition != null) {
			this.barPosition.dispose();
		}
		barPosition = null;

		if (barCenter !=null){
			barCenter.dispose();
		}
		barCenter =null;

		if (background != null) {
			background.dispose();
		}
		background = null;

		if (loadingFrameFill != null) {
			loadingFrameFill.dispose();
		}
		loadingFrameFill = null;

		if (barFrame != null) {
			barFrame.dispose();
		}
		barFrame = null;

		if (barBackground != null) {
			barBackground.dispose();
		}
		barBackground = null;


		if (tipFont !=null){
			tipFont.dispose();
		}
		tipFont = null;

		if (tipMessage != null)
			tipMessage.releaseResources();

		tipMessage = null;

		if (secondTipMessage != null)
			secondTipMessage.releaseResources();

		secondTipMessage = null;

		if (buttonSelector != null) {
			buttonSelector.dispose();
		}
		buttonSelector = null;

		disposing = false;
	}

	@Override
	public void deallocate() {
		if (background != null) {
			background.dispose();
		}
		background = null;
		Deallocator.deallocate(this,null,false);
	}

	@Override
	public void activate() {
		// A video ad is requested as soon as loading begins, unless ads are disabled.
		if(!Game.areAdsDisabled)
		{
			AdManager.requestAd("video1");
		}
		// stage restarts at 1, and update increments it after each loading block.
		stage = 1;
		loadingScreenActive = true;
		GameMode gameMode = LevelInfo.currentMode;
		int modeID = gameMode.modeId;
        if (modeID == 1004 )
		{
			objective = "Objective : Survive as long as you can.";
		}
		else if (modeID == 1009 )
		{
			objective = "Objective : Survive as long as you can.";
		}
		else if (modeID == 1002 )
		{
			objective = "Objective : Defend the bombsite from the bombers.";
		}
        else if (modeID == 1008 )
        {
            objective = "Objective : Kill as many bosses as you can.";
        }
		else
			{
			// Boss-fight modes not matched above keep whatever objective was set before.
			if (gameMode.bossFight) {

			} else {
				objective = null;
			}
		}
	}

	@Override
	public void deactivate() {
		dispose();
		loadingScreenActive = false;

	}

	@Override
	public void load() {

		// Loading-screen bitmaps are created with packing NONE, before update switches packing for
		// gameplay assets.
		Bitmap.setPacking(Bitmap.Packing.NONE);
		try {

				this.isInitialized = false;
				// Premium users get a different background image.
				if (Game.isPremiumUser) {
					this.background = new Bitmap("Images/GUI/Help/androidTvHelp.png");
				} else {
					this.background = new Bitmap("Images/GUI/LoadingScreen/background.png");
				}

				this.loadingFrameFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
				this.barBackground = new Bitmap("Images/GUI/LoadingScreen/barbg.png");
				this.barFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
				this.tipFont = new GameFont("fonts/tipsFont/font");


		} catch (Exception e) {

			e.printStackTrace();
		}

		this.barCenter = new Point(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.8f);
		// Left edge of the bar: the horizontal centre minus half the background width, at 80
		// percent of the screen height.
		this.barPosition = new Point(barCenter.x - this.barBackground.getWidth() / 2, GameManager.screenHeight * 0.8f);
		loadProgress = 0;
		this.maxProgress = (int)(barBackground.getWidth() * 0.65);

		stepScale = (float)maxProgress*0.0005f;
		// Tip placed a quarter of the way across and at 86 percent of the height, lifted by
		// tipYOffset.
		this.tipMessage = TipMessage.create(this.tipFont, (int)(GameManager.screenWidth * 0.25f), (int)(GameManager.screenHeight * 0.86f + tipYOffset));
		this.tipMessage.title = "Tip : ";
		this.tipsHidden = false;

	}
	
	@Override
	public void keyPressed(int keyCode) {
		
	}
	
	@Override
	public void keyReleased(int keyCode) {
		
	}
	
	public void onResume() {
		
	}


	@Override
	public void paint(PolygonSpriteBatch spriteBatch) {
		// Clamps loadProgress at maxProgress, so fillRatio is built from at most the full bar
		// length.
		loadProgress = loadProgress > this.maxProgress ? this.maxProgress : loadProgress;
	}
	
	@Override
	public void paintGUI(PolygonSpriteBatch spriteBatch) {
		// Nothing is drawn before the first update pass or after a failed load.
		if (loadFailed || !preloaded) {
			return;
		}
		try {
			displayedProgress = (Utility.lerp(displayedProgress,loadProgress,smoothSpeed));
			// Displayed progress as a fraction of the fill bitmap width, passed to drawBitmapFloat
			// for the fill bar.
			fillRatio = displayedProgress / this.loadingFrameFill.getWidth();

			// Background, bar and fill all draw at 0.68 scale around their centres; the fill
			// starts 15 pixels in from the bar's left edge.
			final float scale = 0.68f;
			Bitmap.drawBitmapUniform(spriteBatch, background, GameManager.screenWidth / 2 - (background.getWidth() / 2) * scale,
					(GameManager.screenHeight / 2 - (background.getHeight() / 2) * scale), scale);

			Bitmap.drawBitmapUniform(spriteBatch, barBackground, barCenter.x - (barBackground.getWidth() / 2) * scale,
					(barCenter.y - (barBackground.getHeight() / 2) * scale)+ tipYOffset, scale);

			Bitmap.drawBitmapFloat(spriteBatch,loadingFrameFill,
					15+(barCenter.x - (barBackground.getWidth() / 2) * scale),
					((barCenter.y - (loadingFrameFill.getHeight() / 2) * scale))+ tipYOffset,
						0,0,0,fillRatio,scale);

			this.tipFont.draw(spriteBatch, "Loading : " + LevelInfo.getCurrentLevel().getName(), GameManager.screenWidth / 2 - this.tipFont.measureWidth("Loading : " + LevelInfo.getCurrentLevel().getName()) / 2, GameManager.screenHeight * 0.7f + (tipYOffset), 1.2f);
			if (objective != null) {
				this.tipFont.draw(spriteBatch, objective, barCenter.x - barBackground.getWidth() / 2, (barCenter.y - barBackground.getHeight() / 2 - (this.tipFont.getLineHeight() * 2 * 0.2f))+ (tipYOffset), 0.2f);
			}

			if (tipMessage != null)
				tipMessage.paint(spriteBatch);

		} catch (final Exception e2) {
			e2.printStackTrace();
			return;
		}
}
	
	@Override
	public void pointerPressed(int pointer, int x, int y) {
		
	}
	
	@Override
	public void pointerReleased(int pointer, int x, int y) {
		
	}
	
	@Override
	public void pointerDragged(int pointer, int x, int y) {
		
	}
	
	@Override
	public void update() {
		// loadStarted is set before any work, so the load body runs at most once per screen
		// instance, success or failure.
		if(!loadStarted && !loadFailed) {
			if (!preloaded) {
				PlatformService.onGameEvent();

				preloaded = true;
			} else {
				try {
					loadStarted = true;
					loadStartTime = PlatformService.getCurrentTimeMillis();


					// The HUD atlas is loaded only if it is not already registered under its
					// .atlas key. If every atlas is empty afterwards, all of them are reloaded.
					if(Bitmap.atlases == null || !Bitmap.atlases.containsKey("Images/GUI/GamePlayView/HUD/package.atlas"))
					{
						Bitmap.loadAtlas("Images/GUI/GamePlayView/HUD/package");
					}

					if(Bitmap.atlasesEmpty()){
						Bitmap.reloadAtlases();
					}

					if(LevelInfo.getCurrentLevel() != null && LevelInfo.getCurrentLevel().getLevelId() == Level.TUTORIAL_LEVEL){
						HUDHelpPrompts.start();
					}
					// Packing is switched before each group of assets, so each group is created
					// under the packing mode set just before it.
					Bitmap.setPacking(Bitmap.Packing.HUD);


					setProgress(0);
					this.stage++;
					Debug.logInfo("Init Controller");
					ControllerManager.reloadController(true);

					Bitmap.setPacking(Bitmap.Packing.DEFAULT);
					Debug.logInfo("Loading loadConfigFiles");
					ViewGameplay.loadBulletConfigs();
					setProgress(10);


					this.stage++;
					Debug.logInfo("Loading loadGeneralBitmaps");
					BitmapCacher.loadCommonResources();

					Debug.logInfo("Loading loadViewGamePlayScreens");


					Bitmap.setPacking(Bitmap.Packing.NONE);
					createScreens();

					setProgress(20);

					this.stage++;
					Bitmap.setPacking(Bitmap.Packing.DEFAULT);
					Debug.logInfo("Loading initObjectPools");
					Bullet.initPlayerCustomBulletPool();

					Debug.logInfo("Loading initVFXPool");
					VFX.initVFXPool();
					setProgress(25);
					this.stage++;

					Debug.logInfo("Loading initAdditiveVFXPool");
					AdditiveVFX.initAdditiveVFXPool();
					FireVFX.initFireVFXPool();


					Debug.logInfo("loading Sounds");
					SoundManager.loadPlayerSounds();
					SoundManager.loadPlayerGunSounds();

					this.stage++;
					setProgress(30);
					SoundManager.loadGuiSounds();
					SoundManager.loadExplosionSounds();

					setProgress(35);
					this.stage++;

					SoundManager.loadPowerUpSounds();
					Debug.logInfo("Loading initializePolygonMap");

					PlayerInventory.resetForLevel();
					PlayerProfile.loadAirstrikeStats();
					setProgress(50);

					this.stage++;
					Bitmap.setPacking(Bitmap.Packing.HUD);

					HUDManager.initialize();


					// Gameplay data is preloaded from the current level's map folder, and this is
					// the step that moves progress from 50 to 80.
					Bitmap.preloadGameData(LevelInfo.getMapFolder(LevelInfo.getCurrentLevel()) + "/gameData", Bitmap.Packing.DEFAULT);

					smoothSpeed = 0.01f;

					setProgress(80);

					this.stage++;
					Bitmap.setPacking(Bitmap.Packing.DEFAULT);
					// The flag is raised only while spawner bitmaps load and lowered right after.
					Bitmap.loadingSpawnerBitmaps = true;
					BulletSpawnerPowerUpVariants.loadSpawners();
					Bitmap.loadingSpawnerBitmaps = false;
					ViewGameplay.loadMapForLevel();
					setProgress(95);

					this.stage++;
					// From here the bar should follow loadProgress straight to the end instead of
					// easing.
					smoothSpeed = 1f;
					PlayerInventory.reloadGuns();
					ViewGameplay.player.afterLevelLoad();
					setProgress(100);

					smoothSpeed = 1f;
					CameraController.reset();

					// The player from loadMapForLevel becomes the controller listener, then
					// per-level managers, items, score and respawns are reset.
					ControllerManager.setListener(ViewGameplay.player);
					ViewGameplay.playerManager = new PlayerManager();
					ViewGameplay.initLevelItems();
					ScoreManager.resetRun();
					ScoreManager.resetCoinsSinceSave();
					Respawner.reinitialize();
					Bitmap.setPacking(Bitmap.Packing.NONE);
					Mapper.setInputLocked(false);
					// Lives come from the level's maxRetries only when retry values have been
					// loaded.
					if (LevelInfo.maxRetriesValues != null) {
						if (LevelInfo.getCurrentLevel() != null) {
							PlayerProfile.setLives(LevelInfo.getCurrentLevel().maxRetries);
						}
					}
					loaded = true;
					if (GameGDX.desktopMode) {
						ControllerManager.createKeyboardController();
					}

					// Only mode 1001 records the level id under levelToContinue.
					if (LevelInfo.currentMode != null && LevelInfo.currentMode.modeId == 1001) {
						Storage.putString("levelToContinue", LevelInfo.getCurrentLevel().getLevelId() + "");
					}

					PlatformService.resetGameFlags();
					Bitmap.setPacking(Bitmap.Packing.NONE);

					try {
						logLevelStart();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if(1001 == LevelInfo.currentMode.modeId){

							// A booster screen is created and the reset timer started only from
							// Game.rewardedLevelCap on, for non-premium users on platforms that do
							// not skip it; failures here do not fail the load.
							if (LevelInfo.getCurrentLevel().getLevelId() >= Game.rewardedLevelCap && !Game.isPremiumUser && !GameGDX.instance.platform.skipBoosterScreen()) {
								ViewGameplay.boosterScreen = new ScreenBooster(422, gameView);
								ViewGameplay.getInstance().resetTimer.play();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Leaves the loading screen. Clearing preloaded stops paintGUI from drawing
					// again.
					ViewGameplay.switchScreen(null);

					preloaded = false;
				} catch (Exception e) {
					PlatformService.resetGameFlags();
					if (Game.isDevBuild) {
						e.printStackTrace();
					}
					// loadFailed stops both update and paintGUI, so a failed load is not retried
					// on this instance.
					loadFailed = true;
				} catch (OutOfMemoryError err) {
					PlatformService.resetGameFlags();
					loadFailed = true;
					// On running out of memory, the view is changed as well as the load being
					// marked failed.
					Game.changeView(500);
				}
			}
		}
	}


	
	@Override
	public void onMessage(String message) {
		
	}
	

	@Override
	public void onCommand(int eventID, int value1, String[] value2) {
		
	}
}
