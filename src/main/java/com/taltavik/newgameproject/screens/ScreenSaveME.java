/*
 * Runs the overlay shown before the game-over screen, which has a countdown, a button that plays a
 * rewarded video for an extra life, and a back button. activate sets the price from a static stage
 * counter and builds keyboard selection from the panel skeleton's bounding boxes. Touch and mapped
 * keys reach pointerReleased, which only starts a closing or back animation.
 * animationStateCompleteOfSkeleton then decides the outcome. A finished close animation respawns
 * the player at once, through a rewarded video, or by reopening the panel. A finished timer or
 * back animation sets backPressed, and update acts on that flag on the next frame.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.platform.AnimationEventListener;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.Mapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Both skeletons and the rewarded-video call get this object as their listener, so animation
 * completions and ad results arrive in the same place.
 */
public class ScreenSaveME extends Screen implements AnimationEventListener, AdEventListener {
    /**
     * Rebuilt on every activate from the panel's bounding boxes and null until the first
     * activation; the key handlers and update check for that.
     */
    public ButtonSelector buttonSelector;

    /**
     * These ids are compared with the ids passed to animationStateCompleteOfSkeleton, so each must
     * hash the same name the skeleton data uses; idleAnimAlt hashes the same name as idleAnim.
     */
    public static final int idleAnim = PlatformService.hashString("_idle");
    public static final int openAnim = PlatformService.hashString("_open");
    public static final int closedAnim = PlatformService.hashString("_closed");
    public static final int backPressAnim = PlatformService.hashString("_backPress");
    public static final int fruitsName = PlatformService.hashString("fruits");
    public static final int videoName = PlatformService.hashString("video");
    public static final int saveMeIdleAnim = PlatformService.hashString("saveMeIdle");
    public static final int fruitsAnim = PlatformService.hashString("_fruits");
    public static final int idleAnimAlt = PlatformService.hashString("_idle");
    public static final int idle01Anim = PlatformService.hashString("_idle01");

    /**
     * Price per save in order of use: the n-th offer uses entry n-1 until the last entry, which
     * then repeats.
     */
    public int costTable[] = {6, 6, 7, 7, 8, 8, 10, 10, 12, 12, 14, 14, 15};

    /**
     * Static, so the position in costTable carries over between screen instances until dispose or
     * deallocate sets it back to 0.
     */
    public static int stageIndex = 0;
    /**
     * Price of the current offer, set from costTable on activate and tripled when ads are
     * disabled.
     */
    public static int cost = 8;

    public ColorRGBA tintColor = ColorRGBA.DEFAULT;
    public boolean isActive;
    public Bone timerBone;
    public boolean disposing = false;

    public SkeletonResources saveMeResources = null;
    public SpineSkeleton saveMeSkeleton = null;
    public CollisionSpine collisionSpine;
    public SpineSkeleton timerSkeleton = null;
    public SkeletonResources timerResources = null;

    /**
     * update clears these slots' attachments every frame, hiding the video button on early levels
     * and the free-ad button when ads are disabled.
     */
    public Slot freeAdSlot;
    public Slot videoSlot;

    /**
     * True on levels whose id is below 2; a finished close animation then respawns without any
     * video.
     */
    public boolean skipAd;
    /**
     * Set when the back animation finishes and consumed by the next update, which leaves for the
     * game-over screen.
     */
    public boolean backPressed;

    /**
     * A failed or closed video replays the opening animation, whose completion returns the panel
     * to its idle loop so the player can choose again.
     */
    @Override
    public void onAdFailed() {
        saveMeSkeleton.setAnimation(openAnim, 1);
    }

    @Override
    public void onAdClosed() {
        saveMeSkeleton.setAnimation(openAnim, 1);
    }

    /**
     * Loads both skeletons, centres the panel, puts the timer at a tenth of screen height and
     * looks up the two button slots once; collision boxes come from the panel skeleton only, so
     * the timer has nothing to hit.
     */
    public ScreenSaveME(int MenuState, GameView m_view) {
        super(MenuState, m_view, "ScreenSaveME");
        saveMeResources = new SkeletonResources("Images/GUI/SaveMe", 1.0f);
        timerResources = new SkeletonResources("Images/GUI/saveMeTimer", 1.0f);
        saveMeSkeleton = new SpineSkeleton(this, saveMeResources);
        timerSkeleton = new SpineSkeleton(this, timerResources);
        collisionSpine = new CollisionSpine(saveMeSkeleton.skeleton);
        saveMeSkeleton.setAnimation(saveMeIdleAnim, 1);
        saveMeSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        timerSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight * 0.1f);
        cost = costTable[0];
        timerSkeleton.setAnimationByName("timer", 1);
        videoSlot = saveMeSkeleton.skeleton.findSlot("video");
        freeAdSlot = saveMeSkeleton.skeleton.findSlot("freeAd");
    }

    public static void deallocateStatic() {
    }

    /**
     * The result comes back through onAdRewarded, onAdFailed or onAdClosed on this screen.
     */
    public final void showSaveMeAd() {
        Game.showRewardedVideo("saveMeAd", ScreenSaveME.this, "SaveMe");
    }

    /**
     * Hands input back to gameplay, flags the player as respawning, grants one life and moves the
     * player to the respawner's computed point.
     */
    public final void respawnPlayer() {
        Mapper.guiMode = false;
        ViewGameplay.player.isRespawning = true;
        PlayerProfile.addLives(1);

        ViewGameplay.player.respawnAtSpawnPoint(Respawner.computeSpawnPoint());


        // Steps the player's animation once after the move, before switchScreen(null) removes this
        // overlay.
        ViewGameplay.player.animation.update();
        ViewGameplay.switchScreen(null);
    }

    /**
     * Logs one impression per activation with the current level id as a string; any exception,
     * such as a missing current level, is caught and printed so activation carries on.
     */
    public final void trackImpression() {
        try {

            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("level", LevelInfo.getCurrentLevel().getLevelId() + "");
            AnalyticsManager.logEvent("saveMe_impression", dictionary, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The disposing flag ignores a nested call while parts are released; each part is disposed
     * only if present and then nulled, so a later call frees nothing but still reaches
     * super.dispose.
     */
    @Override
    public void dispose() {
        // Resetting the static stage makes the next offer start at the first price.
        stageIndex = 0;
        if (disposing) return;
        disposing = true;
        stageIndex = 0;
        if (saveMeResources != null) saveMeResources.dispose();
        saveMeResources = null;
        if (timerResources != null) timerResources.dispose();
        timerResources = null;
        if (collisionSpine != null) collisionSpine.dispose();
        collisionSpine = null;
        if (saveMeSkeleton != null) saveMeSkeleton.dispose();
        saveMeSkeleton = null;
        if (timerSkeleton != null) timerSkeleton.dispose();
        timerSkeleton = null;
        timerBone = null;
        if (tintColor != null) tintColor.dispose();
        tintColor = null;
        super.dispose();
        disposing = false;
    }

    /**
     * Also restarts pricing at the first costTable entry before handing this object to
     * Deallocator.
     */
    @Override
    public void deallocate() {
        stageIndex = 0;
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void activate() {
        trackImpression();

        if (LevelInfo.maxScoreValues != null && LevelInfo.getCurrentLevel() != null) {
            // The level's time limit is written back to GameMode only when level data is loaded.
            GameMode.timeLimit = (int) LevelInfo.getCurrentLevel().timeLimit;
        }

        // Input stays in gui mode until respawnPlayer turns it off.
        Mapper.guiMode = true;
        // With a loaded profile the price comes from the current stage; without one the offer is
        // free and the stage restarts.
        if (PlayerProfile.profileLoaded) {
            cost = costTable[stageIndex];
        } else {
            cost = 0;
            stageIndex = 0;
        }
        // Advance for the next offer and clamp at the last index: with 13 entries, activations one
        // to thirteen cost 6, 6, 7, 7, 8, 8, 10, 10, 12, 12, 14, 14, 15, and every later one stays
        // at 15 because stageIndex stays at 12.
        if (++stageIndex >= costTable.length) stageIndex = costTable.length - 1;
        timerBone = saveMeSkeleton.skeleton.findBone("bone3");


        SoundManager.resumeAll();

        isActive = true;

        // Restarts the countdown; its completion plays the back animation, so a panel nobody
        // touches ends on the game-over screen.
        timerSkeleton.setAnimationByName("timer", 1);

        if (isActive) {
            saveMeSkeleton.setAnimation(idleAnim, -1);
        } else {
            saveMeSkeleton.setAnimation(idleAnimAlt, -1);
        }

        // The panel is posed and its boxes refreshed before the button selector reads them.
        saveMeSkeleton.update();
        saveMeSkeleton.update();

        collisionSpine.updateBounds();
        collisionSpine.updateBounds();
        // A fresh tint is made on each activation because dispose disposes and nulls the previous
        // one.
        tintColor = new ColorRGBA(ColorRGBA.DEFAULT);
        if (Game.areAdsDisabled) {
            // For example, the third offer costs 7 * 3 = 21 without ads.
            cost = cost * 3;
        }
        // Every bounding box of the panel becomes a selectable button for key navigation.
        buttonSelector = new ButtonSelector();
        buttonSelector.addSpineBoxes(collisionSpine);
        // Without ads the free-ad button is removed, the back button gets state 50 and selection
        // starts on the cost button.
        if (Game.areAdsDisabled) {
            buttonSelector.removeByName("freeAd");
            SelectableButton back = buttonSelector.findByName("back");
            if (back != null) back.setState(50);
            buttonSelector.selectByName("cost");
        }
        // Levels with id 0 and 1 get a free respawn: the video slot is hidden and closing skips
        // the ad.
        if(LevelInfo.getCurrentLevel().getLevelId()<2){
            skipAd = true;
        }else{
            skipAd = false;
        }
    }

    /**
     * A rewarded video is the only ad result that grants the respawn.
     */
    @Override
    public void onAdRewarded() {
        respawnPlayer();
    }

    public void pause() {

    }

    @Override
    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            // Key 150 with a selected button becomes a release at that button's position, so key
            // input reaches the same bounding-box test as touch.
            if (keyCode == 150 && buttonSelector.getSelected() != null) {
                pointerReleased(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
            }
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);
            // Mirrors keyReleased for presses; pointerPressed does nothing, so only releases act.
            if (keyCode == 150 && buttonSelector.getSelected() != null) {
                pointerPressed(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
            }
        }
    }

    public void onBackPressed() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // The level map is drawn under the overlay so the level stays visible behind it.
        PolygonMap.getInstance().paintMap(polygonSpriteBatch);

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Covers the whole screen with a black fill before the panel and timer are drawn on top.
        Bitmap.fillRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 210);
        SpineSkeleton.draw(polygonSpriteBatch, saveMeSkeleton.skeleton);
        SpineSkeleton.draw(polygonSpriteBatch, timerSkeleton.skeleton);
        collisionSpine.debugRender(polygonSpriteBatch, Point.ZERO);
        collisionSpine.debugRender(polygonSpriteBatch, Point.ZERO);
    }

    @Override
    public void pointerDragged(int i, int i2, int i3) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // Only the free-ad and back boxes react, and each only starts an animation; the real
        // action runs when that animation completes.
        String button = collisionSpine.getBoundingBoxNameAt(x, y);
        if (button.equals("freeAd")) {
            saveMeSkeleton.setAnimation(closedAnim, 1);
        } else if (button.equals("back")) saveMeSkeleton.setAnimation(backPressAnim, 1);
    }

    @Override
    public void pointerPressed(int i, int i2, int i3) {

    }

    @Override
    public void update() {
        // Checked before any skeleton update, so the frame that leaves for the game-over screen
        // does nothing else; the flag is cleared for the next use of this screen.
        if (backPressed) {
            ViewGameplay.switchScreen(ViewGameplay.gameOverScreen);
            backPressed = false;
            return;
        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        timerSkeleton.update();
        saveMeSkeleton.update();

        // Boxes follow the animated panel each frame, so touches hit where the buttons are drawn.
        collisionSpine.updateBounds();

        // Cleared after the skeleton update every frame, so any attachment the animation sets is
        // removed again before drawing.
        if (skipAd)
            videoSlot.setAttachment(null);

        if (Game.areAdsDisabled)
            freeAdSlot.setAttachment(null);
    }

    @Override
    public void onMessage(String s) {

    }

    /**
     * Skeleton events carry nothing this screen acts on; only animation completions matter.
     */
    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int aniId) {
        // When the countdown runs out, the panel plays the same animation as pressing back.
        if (aniId == PlatformService.hashString("timer"))
            saveMeSkeleton.setAnimation(backPressAnim, 1);

        if (aniId == openAnim) {
            saveMeSkeleton.setAnimation(idleAnim, -1);
        } else if (aniId == closedAnim) {
            // Early levels respawn at once without a video.
            if (skipAd) {
                respawnPlayer();
                return;
            }
            // A video is shown only off desktop and with ads enabled; otherwise another video is
            // requested, a dialog says none is available and the panel reopens for another choice.
            if (Gdx.app.getType() != Application.ApplicationType.Desktop && !Game.areAdsDisabled) {
                showSaveMeAd();
            } else {
                AdManager.requestAd("video1");
                PlatformService.showSimpleDialog("Sorry", "No AD available at this time, Please try again..");
                saveMeSkeleton.setAnimation(openAnim, 1);
            }
            return;
        } else if (aniId == backPressAnim) {
            // Deferred to update, which switches screens on the next frame.
            backPressed = true;
        }
    }

    @Override
    public void onCommand(int enunElementID, int eventID, String[] eventMessage) {

    }
}
