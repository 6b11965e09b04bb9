/*
 * Runs the end-of-level screen: load() scores the finished level into up to three stars, stores
 * which goals were met, picks animation variants and sets the starting state, and update() and
 * paintGUI() then step through the States machine. Skeleton completion callbacks chain the phases:
 * the mission-clear animation leads either to the unlock-card fade or to the level-clear entry,
 * and the end of that entry starts the star animations one queued index at a time. Taps on the
 * next or restart boxes only start a pressed animation; the screen changes when that animation
 * completes. A rate prompt and an optional cloud-save popup, while shown, take input and drawing
 * ahead of the main screen.
 */
package com.taltavik.newgameproject.GUI;

import com.taltavik.platform.AnimationEventListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PostNotificationRuntimePermissionManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.SaveYourProgressPopUp;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.UnlockCard;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.IOException;

public class ScreenLevelClear extends Screen implements AnimationEventListener, GUIObjectEventListener{

    /**
     * These four ids are not final because load() hashes them again with an unlock or boss suffix.
     * Every comparison in this class reads the value from the latest load().
     */
    public static int enterId = PlatformService.hashString("enter");
	public static int nextPressedId = PlatformService.hashString("nextPressed");
	public static int replayPressedId = PlatformService.hashString("ReplayPressed");
	public static int idleId = PlatformService.hashString("idle");
	public static final int starId = PlatformService.hashString("star");
	/**
	 * Indexed like starBones: 0 is the hostage (or boss no-retry) goal, 1 accuracy, 2 time. An
	 * entry turns true only when its star animation starts, not when the goal is met.
	 */
	public boolean[] starsEarned;
	public static final int missionClearId = PlatformService.hashString("MissionClear1");
	public static final int bulletLettersId = PlatformService.hashString("_bulletLettars1");
	public String levelId;
	public boolean statsVisible;

	public SpineSkeleton levelClearSkeleton;
	public CollisionSpine collision;
	public SpineSkeleton missionClearSkeleton;

	public Bone hostageBone;
	public Bone aimBone;
	public Bone timeBone;
	public Bone card1Bone;
	public Bone card2Bone;
	public Bone card3Bone;
	public Bone[] starBones;

	public SpineSkeleton starsSkeleton;

	public GameFont font;
	public boolean accuracyAchieved;
	public boolean hostageAchieved;
	public boolean timeAchieved;
	public String accuracyText;
	public String timeText;
	public String hostageText;
	public enum States
	{
		missionClear,levelClear,fadeOut,unlockCardFadeIn
	}
	public States state;
	public boolean disposed;
	public Point center;
	public GUIObject[] ratingStars;
	public GUIObject rateSubmitButton;
	public GUIObject rateCancelButton;
	public int userRating;
	/**
	 * Holds boxed star indexes in the order load() adds them (accuracy, hostage, time). Entries
	 * are consumed from the front, one per finished star animation.
	 */
	public ArrayList starQueue;
	public Bone levelNameBone;
	public boolean transitionPending;
	public ArrayList unlockCards;
	public Slot levelSlot;
	/**
	 * While true, pointerReleased takes every tap for the prompt, getInputMode returns -1 and
	 * paintGUI draws the panel on top of the current state.
	 */
	public boolean ratePromptShown =false;
	public float fadeAlpha = 0f;
	/**
	 * rateArea and rateLevel are parsed from Game.rateMeLevel in load(). They stay at their
	 * earlier values, 0 on first use, if parsing fails.
	 */
	public int rateArea;
	public int rateLevel;
	public Timer fadeTimer;
	public float fadeTime;
	/**
	 * The unlock-card fade draws a white overlay at fadeInAlpha and a black overlay at
	 * fadeOutAlpha. Both values move toward their targets in update().
	 */
	public int fadeInAlpha;
	public int fadeInTarget;
	public int fadeOutAlpha;
	public int fadeOutTarget;
	public SaveYourProgressPopUp saveProgressPopUp;
	public GUIObjectAnimated saveProgressButton;

	public ScreenLevelClear(int screenId, GameView owner) {
		super(screenId, owner, "LevelClearScreen");
		this.state = States.missionClear;
		this.disposed = false;
		final int count = 3;
		// One flag per goal star, matching the three star bones found below.
		starsEarned = new boolean[count];

		BitmapCacher.loadLevelClearImages();
		// The bitmap is kept in a static cache, so it is loaded only by the first screen that
		// finds it missing.
		if(BitmapCacher.transparentScreen == null)
		  BitmapCacher.transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
		SkeletonResources sk = new SkeletonResources("Images/GUI/LevelClearScreen/levelClearAnim", 0.4f);
		this.levelClearSkeleton = new SpineSkeleton( this, sk);
		levelClearSkeleton.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
		// Hit-tests use the level-clear skeleton's bounding boxes, so pointerReleased depends on
		// updateBounds() running in update().
		collision = new CollisionSpine(levelClearSkeleton.skeleton);

        sk = new SkeletonResources("Images/GUI/LevelClearScreen/missionClear", 1);
        this.missionClearSkeleton = new SpineSkeleton(this, sk);

        this.hostageBone = levelClearSkeleton.skeleton.findBone("hostage");
        this.aimBone = levelClearSkeleton.skeleton.findBone("aim");
        this.timeBone = levelClearSkeleton.skeleton.findBone("time");
        this.card1Bone = levelClearSkeleton.skeleton.findBone("card1");
        this.card2Bone = levelClearSkeleton.skeleton.findBone("card2");
        this.card3Bone = levelClearSkeleton.skeleton.findBone("card3");

		this.starBones = new Bone[count];
		this.starBones[0] = levelClearSkeleton.skeleton.findBone("star1");
		this.starBones[1] = levelClearSkeleton.skeleton.findBone("star2");
		this.starBones[2] = levelClearSkeleton.skeleton.findBone("star3");

		this.starsSkeleton = new SpineSkeleton( this, BitmapCacher.additiveVfx);

		this.center = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

		//rating prompt GUI
		ratingStars = new GUIObject[5];
		Point ratingStarPosition = new Point(GameManager.screenWidth / 2 - 325, GameManager.screenHeight * 0.7f);
		for (int i = 0; i < ratingStars.length; i++)
		{
			// Stars are laid out left to right from screenWidth/2 - 325 with a 15 px gap. For a
			// 100 px wide star, star 0 is centred at screenWidth/2 - 275 and star 4 at
			// screenWidth/2 + 185.
			float x = ratingStarPosition.x + (BitmapCacher.greyStarBitmap.getWidth() / 2.0f) + (BitmapCacher.greyStarBitmap.getWidth() + 15) * i;
			float y = ratingStarPosition.y;
			// Object ids 1 to 5 match the rating each star sets in pointerReleased.
			ratingStars[i] = GUIObject.createFromBitmap(i + 1, x, y, BitmapCacher.greyStarBitmap);
		}
		rateSubmitButton = GUIObject.createFromBitmap(4999, GameManager.screenWidth / 2, GameManager.screenHeight * 0.85f, BitmapCacher.submitButton);
		rateCancelButton = GUIObject.createFromBitmap(5000, GameManager.screenWidth * 0.8f, GameManager.screenHeight * 0.18f, GuiViewAssetCacher.closeImage);

		starQueue = new ArrayList();

		this.levelNameBone = levelClearSkeleton.skeleton.findBone("levelName");

		this.unlockCards = new ArrayList();

		this.levelSlot = levelClearSkeleton.skeleton.findSlot("LEVEL");
		// The popup and its button exist only when cloud sync is enabled. Every later use checks
		// them for null.
		if(Game.isCloudSyncEnabled()){
			saveProgressPopUp = new SaveYourProgressPopUp(424, owner, "saveYourProgress", this);
			if(Game.cloudSyncBtnPosition == null){
				Game.cloudSyncBtnPosition = new ScreenPoint("150,30");
			}
			SkeletonResources ske = new SkeletonResources("Images/GUI/buttons_skeleton/", 0.8f);

			// Four frame names: two for the normal look and two for the pressed look.
			final String[] animNames = new String[]{
                    "saveYourProgress",
					"saveYourProgress",
					"saveYourProgressPreassed",
					"saveYourProgressPreassed"
			};

			saveProgressButton = GUIObjectAnimated.create(1,ske, Game.cloudSyncBtnPosition.getPosX(),Game.cloudSyncBtnPosition.getPosY(),animNames,this);
		}
	}

	public static void warmUp(){

	}

	public final void startUnlockCardFade() {

		//if we have unlock cards, animate them
		if (unlockCards.count() > 0)
		{
			// The skeleton is repositioned and updated first, so the card bones give current world
			// positions before the cards are placed.
			levelClearSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
			levelClearSkeleton.update();
			// The white overlay rises from 0 to 255, and the black overlay stays at 0 until the
			// timer raises its target in update().
			fadeInAlpha = 0;
			fadeInTarget = 255;
			fadeOutAlpha = 0;
			fadeOutTarget = 0;
			state = States.unlockCardFadeIn;
			fadeTimer = new Timer(0.5f);
			// With one card it stays at the card2 bone. With two, both start at card2 and spread
			// to card1 and card3. With three or more, no position is set, so each card keeps its
			// existing posX and posY.
			if (unlockCards.count() == 1)
			{
				LevelClearUnlockCard card = (LevelClearUnlockCard)unlockCards.get(0);
				card.posX = card2Bone.getWorldX();
				card.posY = card2Bone.getWorldY();
				card.targetX = card.posX;
				card.targetY = card.posY;
			}
			else if(unlockCards.count() == 2)
			{
				LevelClearUnlockCard card = (LevelClearUnlockCard)unlockCards.get(0);
				card.posX = card2Bone.getWorldX();
				card.posY = card2Bone.getWorldY();
				card.targetX = card1Bone.getWorldX();
				card.targetY = card1Bone.getWorldY();
				card = (LevelClearUnlockCard)unlockCards.get(1);
				card.posX = card2Bone.getWorldX();
				card.posY = card2Bone.getWorldY();
				card.targetX = card3Bone.getWorldX();
				card.targetY = card3Bone.getWorldY();
			}
		}
	}

	/**
	 * Builds the analytics payload from ScoreManager, PlayerProfile and LevelInfo. Any exception,
	 * such as a missing level, only logs a message, so the caller always continues.
	 */
	public void logLevelClearEvent() {
		try {
			DictionaryKeyValue dictionary = new DictionaryKeyValue();
			dictionary.put("lives", "" + PlayerProfile.getCurrentLives());
			dictionary.put("currency", "" + ScoreManager.getCoins());
			dictionary.put("hostages", "" + ScoreManager.getHits());
			dictionary.put("hurtCount", "" + ScoreManager.getRetries());
			dictionary.put("levelTime", "" + Time.formatMinSecSpaced(ScoreManager.getElapsedTime()));
			dictionary.put("accuracy", "" + ScoreManager.accuracy.getSuccessRate());
			if(LevelInfo.getCurrentLevel() != null)
			    dictionary.put("level", "" + LevelInfo.getCurrentLevel().getName());
			// When called from saveLevelProgress this runs after unlockNextLevel, so it reports
			// the level just unlocked.
			dictionary.put("unlockedLevel", LevelInfo.getLevelById(LevelInfo.getLastLevelUnlocked()).getName());
			dictionary.put("attempt", ViewGameplay.levelAttempt);

			AnalyticsManager.logEvent("Level_Clear", dictionary, false);
		} catch (Exception e) {
			Debug.logInfo("Error while logging event");
		}
	}

	public void saveLevelProgress() {
		if(Utility.isNetworkConnected()){
			OfflineLevelWallet.addOfflineLevel();
		}

		// The order matters: coins are saved and the level is marked complete before the next one
		// is unlocked, and loadUnlockedItems runs after the unlock so it sees the new state.
		PlayerAbilitiesAndGuns.clearPermanentItems();
		PlayerAbilitiesAndGuns.ensureGunSelected();

        ScoreManager.saveCoins();
		PlayerWallet.sendCurrencySourceEvent("LevelClear", ViewGameplay.coinsCollected, "Regular");
        LevelInfo.getCurrentLevel().setCompleted(true);
		// On the last level (lastIndex) nothing further is unlocked.
		if(LevelInfo.getCurrentLevel().getLevelId() < LevelInfo.lastIndex){
			LevelInfo.unlockNextLevel();
		}
		PlayerAbilitiesAndGuns.loadUnlockedItems();

		logLevelClearEvent();
	}
	@Override
	public void dispose() {
		// Returns early if dispose() has already run, so the skeletons and font are not disposed
		// twice.
		if(this.disposed)
			return;
		this.disposed = true;
		if(this.font != null)
			this.font.dispose();
		this.font = null;

		if(this.starsSkeleton != null)
			this.starsSkeleton.dispose();
		this.starsSkeleton = null;

		if(this.missionClearSkeleton != null)
			this.missionClearSkeleton.dispose();
		this.missionClearSkeleton = null;

		if(this.levelClearSkeleton != null)
			this.levelClearSkeleton.dispose();
		this.levelClearSkeleton = null;
		collision = null;

		hostageBone = null;
		aimBone = null;
		timeBone = null;
		starBones = null;

		if(starQueue!=null)
			this.starQueue.clear();

		this.unlockCards = null;
		this.starQueue = null;
		this.starsEarned = null;
		this.state = null;
		this.center = null;
		this.ratingStars = null;
		this.rateSubmitButton = null;

		disposed = false;
		card1Bone = null;
		card3Bone = null;
		card2Bone = null;
	}

	@Override
	public void animationEventOfSkeleton(int eventId, float floatValue, String events) {
        super.animationEventOfSkeleton(eventId, floatValue, events);
		// The star slots are given their "star" attachment only on event 22, and only
		// for indexes whose flag starsEarned already holds. So a star whose play-through has not
		// started by then keeps its default look.
		if (eventId == 22) {
            if(starsEarned[1]){
                levelClearSkeleton.skeleton.setAttachment("star2", "star");
            }
            if(starsEarned[0]){
                levelClearSkeleton.skeleton.setAttachment("star1", "star");
            }
            if(starsEarned[2]){
                levelClearSkeleton.skeleton.setAttachment("star3", "star");
            }
		}
	}

	@Override
	public void animationStateCompleteOfSkeleton(int animId) {
		if (animId == missionClearId)
		{
			if(unlockCards.count() > 0)
			{
				this.state = States.unlockCardFadeIn;
				return;
			}
			// Shows the rate prompt only while the game is active and the current level is at or
			// past the level given by rateArea and rateLevel. For example, with rateMeLevel "2-5",
			// any level whose id is at least getLevelIndex(2, 5) triggers it.
			this.ratePromptShown = PlatformService.isGameActive() &&  LevelInfo.getCurrentLevel().getLevelId() >= LevelInfo.getLevelIndex(rateArea, rateLevel)?true:false;
    		this.state = States.levelClear;
	        levelClearSkeleton.setAnimation(enterId, 1);
		}
		else if (animId == enterId) {
			// Once the entry animation ends, the idle loop starts. getInputMode only returns 5
			// while this idle animation plays.
			levelClearSkeleton.setAnimation(idleId, -1);
			// start playing the first earned star
			if(starQueue.count() > 0){
				// A star's flag is set just before its animation plays, so paintGUI and event 22
				// see only the stars reached so far. For example, with accuracy and time met the
				// queue is [1, 2]: star2 plays here and star3 follows when it ends.
				int index = (Integer)starQueue.get(0);
				starsEarned[index] = true;
				starsSkeleton.skeleton.setPosition(starBones[index].getWorldX(), starBones[index].getWorldY());
				starsSkeleton.setAnimation(starId, 1);
				starQueue.removeAt(0);
			}
		} else if(animId == starId){
			// chain the next earned star after the previous one finishes
			if(starQueue.count() > 0){
				int index = (Integer)starQueue.get(0);
				starsEarned[index] = true;
				starsSkeleton.skeleton.setPosition(starBones[index].getWorldX(), starBones[index].getWorldY());
				starsSkeleton.setAnimation(starId, 1);
				starQueue.removeAt(0);
			}
		} else if (animId == nextPressedId) {
			// Navigation waits for the pressed animation to finish. The next level is selected
			// only when one exists; otherwise view 502 is shown.
			if(LevelInfo.getCurrentLevel().getLevelId() < LevelInfo.lastIndex){
				Game.showViewAtCenter(531);
				LevelInfo.selectLevelById(LevelInfo.getNextLevel().getLevelId());
			}
			else {
                Game.showViewAtCenter(502);
			}
		} else if (animId == replayPressedId) {
			ViewGameplay.nextAttempt();

		}
	}
	@Override
	public void deallocate()
	{
		// Only the popup needs releasing here; the skeletons are released by dispose().
		if(saveProgressPopUp!=null)
			saveProgressPopUp.deallocate();
	}

	@Override
	public void load() {
		// Impression logging and bundle eviction each sit in a try block, so a failure there does
		// not stop the rest of the screen setup.
		try {
			SaveYourProgressPopUp.logSaveProgressImpression();
			AssetsBundleManager.evictBundles();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try
		{
			// Expects the form "area-level". For "2-5", rateArea becomes 2 and rateLevel 5. A
			// missing dash or a non-number leaves the earlier values in place.
			String[] split = Game.rateMeLevel.split("-");
			rateArea = Integer.parseInt(split[0]);
			rateLevel = Integer.parseInt(split[1]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		levelId = LevelInfo.getCurrentLevel().getName();
		// If the next level is a boss level, or gameplay asked to skip, the fadeOut state fades to
		// black in update() and then moves on. startUnlockCardFade runs later and replaces this
		// state when unlock cards exist.
		if (LevelInfo.getNextLevel() != null && (LevelInfo.getNextLevel().bossLevel || ViewGameplay.instance.skipLevelClear))
		{
			ViewGameplay.instance.skipLevelClear = false;
			this.transitionPending = true;
			this.state = States.fadeOut;
		}
		statsVisible = true;
		// Unlock cards must be added with addUnlockCard before load() for this variant choice and
		// for the card fade.
		if(unlockCards.count() > 0) {
            SoundManager.playSimple(159, false);
			// These ids are static, so each load() sets them, and levels with neither variant
			// go back to the plain names.
			// onAnimationComplete and getInputMode compare against whatever names were last
			// chosen.
			enterId = PlatformService.hashString("enter_unlock");
			nextPressedId = PlatformService.hashString("nextPressed_unlock");
			replayPressedId = PlatformService.hashString("ReplayPressed_unlock");
			idleId = PlatformService.hashString("idle_unlock");
		}
		else if(LevelInfo.getCurrentLevel().bossLevel) {
			enterId = PlatformService.hashString("enter_bossLevel");
			nextPressedId = PlatformService.hashString("nextPressed_bossLevel");
			replayPressedId = PlatformService.hashString("ReplayPressed_bossLevel");
			idleId = PlatformService.hashString("idle_bossLevel");
		}
		else {
			enterId = PlatformService.hashString("enter");
			nextPressedId = PlatformService.hashString("nextPressed");
			replayPressedId = PlatformService.hashString("ReplayPressed");
			idleId = PlatformService.hashString("idle");
		}
		startUnlockCardFade();
		// The queue is cleared before it is refilled, because the same screen object is loaded
		// again on each clear.
		starQueue.clear();
        // Accuracy must reach the level's required rate, and time survived must be at or under its
        // limit. Equal values count as met.
        accuracyAchieved = (ScoreManager.accuracy.getSuccessRate() >= LevelInfo.getCurrentLevel().getAccuracy());
		hostageAchieved = (ScoreManager.hostagesRescued >= LevelInfo.getCurrentLevel().getHostagesToRescue());
        timeAchieved = (ScoreManager.getTimeSurvived() <= LevelInfo.getCurrentLevel().getTimeLimit());
        
		if(LevelInfo.getCurrentLevel().bossLevel) {
			// On boss levels the hostage goal becomes "no retries", and its label shows the retry
			// count instead of rescued/required.
			hostageAchieved = ScoreManager.getRetries() == 0;
		}

		this.accuracyText = ((int) ScoreManager.accuracy.getSuccessRate()) + "%";
		// Spaces from the formatted time are removed so the label is compact.
		this.timeText = Time.formatMinSecSpaced(ScoreManager.getTimeSurvived()).replace(" ", "");
		this.hostageText = ScoreManager.hostagesRescued + "/" + LevelInfo.getCurrentLevel().getHostagesToRescue();

		if(LevelInfo.getCurrentLevel().bossLevel) {
		    hostageText = "" + ScoreManager.getRetries();
        }
		
		// The order of these adds sets the order the stars play in: accuracy (index 1), then
		// hostage (0), then time (2).
		if(accuracyAchieved){
			starQueue.add(1);
		}
		if(hostageAchieved){
			starQueue.add(0);
		}
		if(timeAchieved){
			starQueue.add(2);
		}
		int levelIndex = LevelInfo.getCurrentLevel().getLevelId();
		if(this.accuracyAchieved) {
            // The index is appended with a leading comma to the stored list. Starting from "",
            // level 7 gives ",7", and clearing it again gives ",7,7".
            Storage.putString("accuracy_achieved_levels", Storage.getString("accuracy_achieved_levels", "") + "," + levelIndex);
            if(LevelInfo.accuracyAchievedLevels != null) {
            	LevelInfo.accuracyAchievedLevels.add("" + levelIndex);
			}
        }

        if(this.timeAchieved) {
            Storage.putString("time_achieved_levels", Storage.getString("time_achieved_levels", "") + "," + levelIndex);
            if(LevelInfo.timeAchievedLevels != null) {
            	LevelInfo.timeAchievedLevels.add("" + levelIndex);
			}
        }

        if(this.hostageAchieved) {
            Storage.putString("hostage_achieved_levels", Storage.getString("hostage_achieved_levels", "") + "," + levelIndex);
            if(LevelInfo.hostageAchievedLevels != null) {
            	LevelInfo.hostageAchievedLevels.add("" + levelIndex);
			}
        }

		try {
			// If the font fails to load, font stays null. paintGUI uses it without a check in the
			// levelClear state.
			font = new GameFont("fonts/white/White");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The mission-clear animation starts every load. Its completion callback decides the next
		// state unless load() has already chosen fadeOut or unlockCardFadeIn.
		this.missionClearSkeleton.setAnimation(missionClearId, 1);
		try {
			PostNotificationRuntimePermissionManager.maybeShowDialog(LevelInfo.getCurrentLevel().getLevelId());
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void activate() {
	}

	@Override
	public boolean onPressed(GUIObject obj) {
		return false;
	}

	@Override
	public boolean onReleased(GUIObject obj) {
		// Only the save-progress button is handled. Every other released object returns false so
		// other handlers can take it.
		if(saveProgressButton!=null && obj.getObjectId() == saveProgressButton.getObjectId()){
			saveProgressPopUp.activate();
			return true;
		}
		return false;
	}

    public int getInputMode() {
		// Returns -1 while the rate prompt or the popup is showing, and also during any animation
		// other than idle.
		if (ratePromptShown)
		{
			return -1;
		}
        if(saveProgressPopUp!=null && saveProgressPopUp.active){
			return -1;
		}
        if(levelClearSkeleton.animationIndex == idleId){
            return 5;
        }
		return -1;
    }

	@Override
	public void deactivate() {

	}

	@Override
	public void keyPressed(int keyEvent) {
	}

	@Override
	public void keyReleased(int keyEvent) {
	
	}

	public void onBackPressed() {
		// The back key does nothing unless the popup is active. Exceptions from the popup are
		// printed and swallowed.
		if(saveProgressPopUp!=null && saveProgressPopUp.active){
			try {
				saveProgressPopUp.onBackKey();
			}catch (Exception e){
				e.printStackTrace();
			}
			return;
		}

	}

	@Override
	public void paint(PolygonSpriteBatch polyBatch) {
		PolygonMap.getInstance().paintMap(polyBatch);
	}

	@Override
	public void paintGUI(PolygonSpriteBatch polyBatch) {
		if(state == States.unlockCardFadeIn)
		{
			// Draw order: the white overlay, then the cards, then the black overlay. As
			// fadeOutAlpha rises, the cards fade to black too.
			Bitmap.drawColoredPixel(polyBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 255, 255, 255, fadeInAlpha);
			for (int i = 0; i < unlockCards.count(); i++)
			{
				LevelClearUnlockCard card = (LevelClearUnlockCard) unlockCards.get(i);
				Bitmap b = card.cardBitmap;
				Bitmap.drawBitmap(polyBatch, b, card.posX - b.getWidth() / 2, card.posY - b.getHeight() / 2);
			}
			Bitmap.drawColoredPixel(polyBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, fadeOutAlpha);
		}
		else if(state == States.levelClear)
		{
			// The dimming bitmap is stretched over the whole screen under the skeleton.
			Bitmap.drawBitmapFloat(polyBatch, BitmapCacher.transparentScreen, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
			SpineSkeleton.draw(polyBatch, this.levelClearSkeleton.skeleton);
			for (int i = 0; i < unlockCards.count(); i++)
			{
				LevelClearUnlockCard card = (LevelClearUnlockCard) unlockCards.get(i);
				Bitmap b = card.cardBitmap;
				Bitmap.drawBitmap(polyBatch, b, card.posX - b.getWidth() / 2, card.posY - b.getHeight() / 2);

			}
			if(statsVisible)
			{
			    SpineSkeleton.draw(polyBatch, this.starsSkeleton.skeleton);
			    // Each label is centred on its bone at 0.7 scale. The measured width and line
			    // height are halved and scaled by 0.7, so a 100 px wide string starts 35 px left
			    // of the bone.
			    font.draw(polyBatch, hostageText, hostageBone.getWorldX() - (font.measureWidth(hostageText)/2f) * 0.7f, hostageBone.getWorldY() - (font.getLineHeight()/2f) * 0.7f, 0.7f);
			    font.draw(polyBatch, accuracyText, aimBone.getWorldX() - (font.measureWidth(accuracyText)/2f) * 0.7f, aimBone.getWorldY() - (font.getLineHeight()/2f) * 0.7f, 0.7f);
			    font.draw(polyBatch, timeText, timeBone.getWorldX() - (font.measureWidth(timeText)/2f) * 0.7f, timeBone.getWorldY() - (font.getLineHeight()/2f) * 0.7f, 0.7f);
			}

			// Boss levels shift the name further left (0.75 of its width instead of half) and use
			// a smaller vertical offset. Both are scaled to 1.5 times the bone's scale.
			if (!LevelInfo.getCurrentLevel().bossLevel)
				font.drawScaled(polyBatch, levelId, levelNameBone.getWorldX() - font.measureWidth(levelId) / 2.0f, levelNameBone.getWorldY() - font.getLineHeight() + 10.0f, levelNameBone.getScaleX() * 1.5f, levelNameBone.getScaleY() * 1.5f);
			else
				font.drawScaled(polyBatch, levelId, levelNameBone.getWorldX() - font.measureWidth(levelId) * 0.75f, levelNameBone.getWorldY() - font.getLineHeight() + 5.0f, levelNameBone.getScaleX() * 1.5f, levelNameBone.getScaleY() * 1.5f);


			if(saveProgressButton!=null)
				saveProgressButton.draw(polyBatch);
			if(saveProgressPopUp!=null && saveProgressPopUp.active){
				saveProgressPopUp.paintGUI(polyBatch);
				// An active popup returns here, so the rate prompt is not drawn over it.
				return;
			}
		}
		else if(state == States.missionClear)
		{
			Bitmap.drawBitmapFloat(polyBatch, BitmapCacher.transparentScreen, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
			SpineSkeleton.draw(polyBatch, missionClearSkeleton.skeleton);
		}
		else
		{
			// Covers fadeOut: a black overlay whose alpha update() raises by 4 each frame.
			Bitmap.drawColoredPixel(polyBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, (int)fadeAlpha);
		}

		if (ratePromptShown)
		{
			Bitmap.drawColoredPixel(polyBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);
			Bitmap b = BitmapCacher.ratePanel;
			Bitmap.drawBitmap(polyBatch, b, center.x - b.getWidth() / 2.0f, center.y - BitmapCacher.ratePanel.getHeight() / 2.0f);
			// Stars below userRating get the gold bitmap and the rest grey. Any value outside 0 to
			// 5 leaves the frames as they were.
			if (userRating == 5)
			{
				ratingStars[0].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[1].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[2].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[3].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[4].frames[0] = BitmapCacher.goldStarBitmap;
			}
			else if (userRating == 4)
			{
				ratingStars[0].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[1].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[2].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[3].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[4].frames[0] = BitmapCacher.greyStarBitmap;
			}
			else if (userRating == 3)
			{
				ratingStars[0].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[1].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[2].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[3].frames[0] = BitmapCacher.greyStarBitmap;
				ratingStars[4].frames[0] = BitmapCacher.greyStarBitmap;
			}
			else if (userRating == 2)
			{
				ratingStars[0].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[1].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[2].frames[0] = BitmapCacher.greyStarBitmap;
				ratingStars[3].frames[0] = BitmapCacher.greyStarBitmap;
				ratingStars[4].frames[0] = BitmapCacher.greyStarBitmap;
			}
			else if (userRating == 1)
			{
				ratingStars[0].frames[0] = BitmapCacher.goldStarBitmap;
				ratingStars[1].frames[0] = BitmapCacher.greyStarBitmap;
				ratingStars[2].frames[0] = BitmapCacher.greyStarBitmap;
				ratingStars[3].frames[0] = BitmapCacher.greyStarBitmap;
				ratingStars[4].frames[0] = BitmapCacher.greyStarBitmap;
			}
			else if (userRating == 0)
			{
				ratingStars[0].frames[0] = BitmapCacher.greyStarBitmap;
				ratingStars[1].frames[0] = BitmapCacher.greyStarBitmap;
				ratingStars[2].frames[0] = BitmapCacher.greyStarBitmap;
				ratingStars[3].frames[0] = BitmapCacher.greyStarBitmap;
				ratingStars[4].frames[0] = BitmapCacher.greyStarBitmap;
			}

			for (int i = 0; i < 5; i++) {
				this.ratingStars[i].draw(polyBatch);
			}
			rateSubmitButton.draw(polyBatch);
			rateCancelButton.draw(polyBatch);
		}
	}

	@Override
	public void pointerPressed(int pointer, int x, int y) {

	}

	@Override
	public void pointerReleased(int pointer, int x, int y) {
		boolean starsHit = false;
		if (this.ratePromptShown)
		{
			// The loop does not stop at the first hit. If stars overlap, the last one hit sets the
			// rating, which is always 1 to 5.
			for (int i = 0; i < 5; i++)
			{
				if (ratingStars[i].contains(x, y))
				{
					userRating = i + 1;
					starsHit = true;
				}
			}

			// Submit and cancel are checked only when no star was hit, so one tap never both rates
			// and submits.
			if (!starsHit)
			{
				if (rateSubmitButton.contains(x, y))
				{
					try {
						DictionaryKeyValue dictionary = new DictionaryKeyValue();
						dictionary.put("UserRating",""+userRating);
						dictionary.put("promptCount",Storage.getString("rateAppPrompt","1"));
						dictionary.put("currency", "" + ScoreManager.getCoins());
						AnalyticsManager.logEvent("RateApp", dictionary, false);
					} catch (Exception e) {
						Debug.logInfo("Error while logging event");
					}
					Storage.putString("rateApp","rated");
					ratePromptShown = false;
					// A rating of 0 (submit without picking a star) only logs and closes. Ratings
					// 1 to 4 also log a bad rating and show a thank-you dialog, and 5 opens the
					// store page.
					if (userRating <= 4 && userRating != 0)
					{
						logBadRating();
						PlatformService.showSimpleDialog("Major Militia", "Thank you for rating");
					}

					if (userRating == 5)
					{
						//Open rating screen
						GameGDX.instance.platform.openStorePage();
					}
				}
				else if (rateCancelButton.contains(x, y))
				{
					// Cancel closes the prompt without writing "rated" to storage.
					ratePromptShown = false;
					return;
				}
			}
			// While the prompt is shown, every tap ends here, so the skeleton buttons below cannot
			// be pressed.
			return;
		}
		if(this.state == States.levelClear){
			if(saveProgressPopUp!=null && saveProgressPopUp.active){
				saveProgressPopUp.pointerReleased(pointer,x,y);
				return;
			}
			if(saveProgressButton!=null)
				saveProgressButton.contains(x,y);
		}
		// This hit-test runs in any state not stopped above, using bounds last refreshed by
		// update().
		final String button = this.collision.getBoundingBoxNameAt(x, y);
		if (button == null || button.equals(""))
			return;
		if (button.equals("nextBox")) {
			this.levelClearSkeleton.setAnimation(nextPressedId, 1);
			// Going forward resets the attempt counter. Replay leaves it for
			// ViewGameplay.nextAttempt to advance when the animation completes.
			ViewGameplay.levelAttempt = 1;
		} else if (button.equals("restartBox")) {
			this.levelClearSkeleton.setAnimation(replayPressedId, 1);
		}
	}


	@Override
	public void pointerDragged(int pointer, int x, int y) {
		if(saveProgressPopUp!=null && saveProgressPopUp.active){
			saveProgressPopUp.pointerDragged(pointer,x,y);
		}
	}

	@Override
	public void update() {
		// An active popup freezes the rest of the screen, including the background and skeletons.
		if(saveProgressPopUp!=null && saveProgressPopUp.active) {
			saveProgressPopUp.update();
			return;
		}
		if(saveProgressButton!=null) {
			saveProgressButton.refresh();
			if(saveProgressPopUp!=null) {
				String name = saveProgressPopUp.getActiveProvider();
				// Each frame the button's "botton" slot gets the attachment named by the popup's
				// active provider.
				saveProgressButton.skeleton.skeleton.setAttachment("botton",name);
			}

		}
		ViewGameplay.getInstance().updateBackground();
		if(this.state == States.unlockCardFadeIn)
		{
			// The blend factor grows 0.001 per frame from fadeTime + 0.05. It is 0.05 on the first
			// frame and 0.1 fifty frames later. The int casts truncate the alphas.
			float delta = fadeTime + 0.05f;
			fadeTime += 0.001f;
			fadeInAlpha = (int)com.taltavik.gamemanager.Utility.lerp(fadeInAlpha, fadeInTarget, delta);
			fadeOutAlpha = (int)com.taltavik.gamemanager.Utility.lerp(fadeOutAlpha, fadeOutTarget, delta);
			// The 0.5 timer starts once the white overlay is nearly opaque, and only before the
			// black fade has begun.
			if (fadeInAlpha > 250 && ! fadeTimer.isRunning() && fadeOutAlpha == 0)
			{
				fadeTimer.play();
			}
			if (fadeTimer.update())
			{
				// When the timer fires, the black overlay's target goes to 255 and the blend
				// factor restarts near 0.06.
				fadeTime = 0.01f;
				fadeTimer.stop();
				fadeOutTarget = 255;
			}
			// Once the black overlay passes 245, the level-clear entry starts and the rate-prompt
			// test from the missionClear path is repeated.
			if (fadeOutAlpha > 245)
			{
				SoundManager.playSimple(160, false);
				this.ratePromptShown = PlatformService.isGameActive() && LevelInfo.getCurrentLevel().getLevelId() >= LevelInfo.getLevelIndex(rateArea, rateLevel)?true:false;
				System.out.println("LevelInfo.getLevelID(rateMeArea, rateMeLevel) " + rateArea + "   " + rateLevel);
				state = States.levelClear;
				levelClearSkeleton.setAnimation(enterId, 1);
			}
			for (int i = 0; i < unlockCards.count(); i++)
			{
				LevelClearUnlockCard card = (LevelClearUnlockCard) unlockCards.get(i);
				card.posX = com.taltavik.gamemanager.Utility.lerp(card.posX, card.targetX, delta);
				card.posY = com.taltavik.gamemanager.Utility.lerp(card.posY, card.targetY, delta);
			}
			// The skeletons and collision bounds keep updating during the fade, so the card bones
			// and hit boxes stay current.
			levelClearSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

			starsSkeleton.skeleton.getRootBone().setScale(1.0f);
			starsSkeleton.update();
			levelClearSkeleton.update();
			collision.updateBounds();
		}
		else if(this.state == States.levelClear){
			levelClearSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
			starsSkeleton.skeleton.getRootBone().setScale(1.0f);
			starsSkeleton.update();
			levelClearSkeleton.update();
			collision.updateBounds();
		}
		else if(this.state == States.missionClear){
			missionClearSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
			missionClearSkeleton.update();

		}
		else{
			// The fadeOut path. Starting from 0, alpha reaches 256 on the 64th frame and is
			// clamped to 255. The view is then shown on every later frame while this state lasts.
			fadeAlpha += 4.0f;
			if(this.fadeAlpha >= 255f)
			{
				fadeAlpha = 255f;
				if(LevelInfo.getCurrentLevel().getLevelId() < LevelInfo.lastIndex){
					LevelInfo.selectLevelById(LevelInfo.getNextLevel().getLevelId());
					Game.showViewAtCenter(531);
				}
				else
					Game.showViewAtCenter(502);
			}
		}
	}

	@Override
	public void onMessage(String text) {
		if(saveProgressPopUp!=null && saveProgressPopUp.active ){
			saveProgressPopUp.onMessage(text);
		}
	}

	@Override
	public void onCommand(int requestCode, int resultCode, String[] resultValues) {
		// Command results are passed on even when the popup is not active.
		if(saveProgressPopUp!=null ){
			saveProgressPopUp.onCommand(requestCode,resultCode,resultValues);
		}
	}

	public final void logBadRating() {
		try{
			DictionaryKeyValue dictionary = new DictionaryKeyValue();
			dictionary.put("UserRating",""+userRating);
			dictionary.put("currency",""+ScoreManager.getCoins());
			dictionary.put("promptCount",Storage.getString("rateAppPrompt","1"));
			AnalyticsManager.logEvent("BadRating", dictionary,false);
		}catch (Exception e){
			Debug.logInfo("Error while logging event");
		}
	}

	public void addUnlockCard(UnlockCard card) {
		// Only the card's name and image are kept. Positions are set later by startUnlockCardFade.
		LevelClearUnlockCard lvlCard = new LevelClearUnlockCard();
		lvlCard.cardId = card.powerUpName;
		lvlCard.cardBitmap = card.image;
		unlockCards.add(lvlCard);
	}

	/**
	 * Inner (non-static) class holding one card's bitmap, current drawn centre and the target that
	 * update() moves it toward during the fade.
	 */
	public class LevelClearUnlockCard
	{
		public float posX;
		public float posY;
		public float targetX;
		public float targetY;
		public String cardId;
		public Bitmap cardBitmap;
	}

}
