/*
 * Runs the level-selection screen. A Spine map skeleton holds one bone per level, and each bone
 * anchors a button skeleton. The player scrolls the map vertically by dragging, and the scroll
 * speed decays each frame. Tapping an unlocked button plays its click animation; when that
 * animation completes, the level is selected and a short timer starts, after which view 531 is
 * shown. Input, update and drawing go to currentScreen when it is set, then to an active
 * save-progress popup, and only then to the map. The constructor loads all resources, and isReady
 * keeps rendering and input in a waiting state until loading ends.
 */
package com.taltavik.newgameproject.GUI;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SaveYourProgressPopUp;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.tools.GameplayRecorderHandler;

import java.io.IOException;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {
    /**
     * Animation ids are hashes of the animation names; animationStateCompleteOfSkeleton compares
     * the finished id against these same constants.
     */
    public static final int IDLE_CURRENT_LEVEL_ANIM = PlatformService.hashString("idle_currentLevel");
    public static final int IDLE_LOCK_ANIM = PlatformService.hashString("idle_lock");
    public static final int CLICKED_ANIM = PlatformService.hashString("clicked");
    public static final int IDLE_COMPLETED_ANIM = PlatformService.hashString("idle_completed");
    
    /**
     * Boss levels have the same four states under their own animation names, chosen by
     * Level.bossLevel.
     */
    public static final int IDLE_CURRENT_BOSS_ANIM = PlatformService.hashString("idle_currentLevel_bossLevel");
    public static final int IDLE_LOCK_BOSS_ANIM = PlatformService.hashString("idle_lock_bossLevel");
    public static final int CLICKED_BOSS_ANIM = PlatformService.hashString("clicked_bossLevel");
    public static final int IDLE_COMPLETED_BOSS_ANIM = PlatformService.hashString("idle_completed_bossLevel");
    public final ViewLevelSelect self;
    public GUIObjectAnimated animatedObject;
    public GUIObject guiObject;
    public Bitmap cachedBitmap1;
    public Bitmap cachedBitmap2;
    public Bitmap cachedBitmap3;
    /**
     * Started when a click animation completes; onRefresh polls it only while isTransitioning is
     * true.
     */
    public Timer transitionTimer;
    /**
     * Scrolling moves this bone. The buttons follow their anchor bones each frame, so moving it
     * moves the whole map.
     */
    public Bone mapBone;
    public SpineSkeleton mapSkeleton;
    /**
     * comingSoonBone and level1Bone are the two ends that limit scrolling in scrollMap.
     */
    public Bone comingSoonBone;
    public Bone level1Bone;
    public LevelButtons[] levelButtons;
    public GameFont font;
    public MessageQueue messageQueue;
    public boolean isLoading = false;
    /**
     * Set from the y difference between drag events and subtracted from the map bone's Y on each
     * refresh.
     */
    public float scrollSpeed = 0;
    /**
     * Lerp factor that pulls scrollSpeed toward zero on each unblocked refresh.
     */
    public float scrollDamping = 0.1f;
    /**
     * -1 means no choice is pending. It holds the tapped level's id until the click animation
     * completes.
     */
    public int selectedLevelIndex = -1;
    public boolean isReady;
    /**
     * lastTouchY is the previous drag y. dragDistance adds up movement since the tracked pointer
     * went down.
     */
    public int lastTouchY;
    public int dragDistance;
    public boolean isActive;
    public boolean isTransitioning;
    public SpineSkeleton overlaySkeleton;
    // -999 means no pointer is being tracked
    public int activePointer = -999;
    public GUIObjectAnimated saveButton;
    public SaveYourProgressPopUp saveProgressPopUp;
    public Point anchorPoint;
    /**
     * While non-null, this screen takes over painting, pointer input and updates, and the map is
     * neither drawn nor scrolled.
     */
    public static Screen currentScreen;
    public static boolean isBusy;

    /**
     * Resets the static state so that a new instance starts with no overriding screen.
     */
    public static void deallocateStatic() {
        currentScreen = null;
        isBusy = false;
    }


    /**
     * Resources load synchronously through initialize, so isReady is true once the constructor
     * returns unless loadResources was already running.
     */
    public ViewLevelSelect() {
        super("ViewLevelSelect");
        screenId = 505;
        LevelInfo.levelsUnavailable = false;
        anchorPoint = new Point(GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f);
        self = this;
        isReady = false;
        AdManager.requestAd("start");
        initialize();
        isBusy = false;
        isActive = true;
        isTransitioning = false;
        transitionTimer = new Timer(0.1f);

        MusicManager.setMusicId(2);
        GameplayRecorderHandler.startRecord(false);
    }

    public static void onCreate(){
        currentScreen = null;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float deltaTime) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {}

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // Until resources are ready, only a waiting message is drawn, and only when the shared
        // font exists.
        if (!isReady) {
            if(BitmapCacher.gameFont != null)
                BitmapCacher.gameFont.drawTinted("Please Wait...", spriteBatch,  GameManager.screenWidth / 2 - BitmapCacher.gameFont.measureWidth("Please Wait..."), GameManager.screenHeight / 2, 255,255,255,255,1.5f);
            return;
        }
        if (currentScreen != null) {
            currentScreen.paint(spriteBatch);
        }else{
            drawLevelSelect(spriteBatch);

        }
    }

    @Override
    public void onEnter() {}

    @Override
    public void onPointerDrag(int id, int x, int y) {
        if (isReady) {
            if (currentScreen != null) {
                currentScreen.pointerDragged(id, x, y);
            } else {
                // Drags are ignored while the popup is open, and so is any pointer other than the
                // one that started tracking.
                if (saveProgressPopUp != null && saveProgressPopUp.active) return;
                if (activePointer == id) {
                    handleDrag(x, y);
                }
            }
        }
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        // Presses inside guiObject, tested in screen coordinates, are swallowed before the isReady
        // check and before any other handling.
        if (guiObject != null && guiObject.contains((int) Utility.worldToScreenX(x),(int) Utility.worldToScreenY(y))) { return; }
        if (isReady) {
            if (currentScreen != null) {
                currentScreen.pointerPressed(id, x, y);
            } else {
                if (saveProgressPopUp != null && saveProgressPopUp.active) {
                    saveProgressPopUp.pointerPressed(id, x, y);
                    return;
                }
                // A press on the save button does not start a drag; the button's release reaches
                // onReleased through the GUI listener.
                if(saveButton != null && saveButton.contains(x,y)){
                    return;
                }

                // Only one pointer is tracked at a time; other presses are ignored until it lifts.
                if (activePointer == -999 ) {
                    activePointer = id;
                    lastTouchY = y;
                    dragDistance = 0;
                }
            }
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        if (isReady) {
            if (currentScreen != null) {
                currentScreen.pointerReleased(id, x, y);
            } else {
                if (saveProgressPopUp != null && saveProgressPopUp.active) {
                    saveProgressPopUp.pointerReleased(id, x, y);
                    return;
                }

                // Only the tracked pointer ends a drag. A release from any other pointer skips the
                // distance check and goes straight to hit-testing.
                if (activePointer == id) {
                    activePointer = -999;
                    // a long drag scrolls the map instead of selecting a level
                    if (dragDistance > 10) {return;}
                }

                // Once a click animation has completed and a transition has started, further taps
                // are ignored.
                if (isTransitioning || levelButtons == null) {return;}

                for (int i = 0; i < levelButtons.length; ++i) {

                    LevelButtons levelButtons = this.levelButtons[i];
                    Level level = levelButtons.level;
                    // Game.isRewardGranted lets a locked level be chosen as if it were unlocked.
                    if ((level.isUnlocked() || Game.isRewardGranted) && levelButtons.isTouched(x, y)) {
                        Game.playStartSound();
                        if(level.bossLevel)
                            levelButtons.skeleton.setAnimation(CLICKED_BOSS_ANIM,1);
                        else
                            levelButtons.skeleton.setAnimation(CLICKED_ANIM, 1);

                        // The level is not applied here;
                        // LevelButtons.animationStateCompleteOfSkeleton applies it when the click
                        // animation ends.
                        selectedLevelIndex = level.getLevelId();
                    } else if (levelButtons.isTouched(x, y)) {
                        Game.playStartSound();
                        PlatformService.showSimpleDialog("Major Militia", "Complete the previous level to Unlock !");
                    }
                }
            }
        }
    }

    @Override
    public void onExit() {}

    @Override
    public void onRefresh() {
        // When the timer fires, it is stopped and view 531 is shown, and the rest of this frame is
        // skipped. isTransitioning stays true, so taps stay blocked.
        if (isTransitioning) {
            if (transitionTimer.update()) {
                transitionTimer.stop();
                Game.showViewAtCenter(531);
                return;
            }
        }

        if(animatedObject != null)
        {
            animatedObject.refresh();
            guiObject.refresh();
        }

        // The order matters here. The map is scrolled and updated first so that its bones have
        // fresh world positions, and then each button copies its anchor bone's position.
        if (currentScreen == null) {
            scrollMap();
            mapSkeleton.update();
            overlaySkeleton.update();
            for (int i = 0; i < levelButtons.length; i++) {
                LevelButtons levelButton = levelButtons[i];
                levelButton.resetPosition();
            }
            messageQueue.updateMessages();
        } else {
            currentScreen.update();
        }
        if(saveProgressPopUp != null)
            saveProgressPopUp.update();
        // Each frame the save button's "botton" slot shows the attachment named by the popup's
        // active provider.
        if(saveButton != null){
            saveButton.refresh();
            if(saveProgressPopUp != null){
                String updateKey = saveProgressPopUp.getActiveProvider();
                saveButton.skeleton.skeleton.setAttachment("botton",updateKey);
            }

        }
    }

    @Override
    public void onMessage(String message) {
        if(saveProgressPopUp != null)
            saveProgressPopUp.onMessage(message);
    }

    @Override
    public void onCommand(int commandId, int returnValue, String[] iapItemsList) {
        // 2011 is the id of the quit dialog opened by onUpdateEnd; a return value of 0 deallocates
        // the view and refreshes platform state.
        if (commandId == 2011 && returnValue == 0) {
            deallocate();
            PlatformService.refreshState();
        }
    }

    /**
     * Only reloads the back-button bitmap through BitmapCacher.
     */
    public final void clearBitmapCache() {
        BitmapCacher.loadBackButton();
    }

    /**
     * The isLoading flag and the synchronized keyword together stop a second call from loading
     * while a load is in progress.
     */
    public synchronized void loadResources() {
        if (isLoading) return;

        isLoading = true;

        SoundManager.loadGuiSounds();

        BitmapCacher.loadBackButton();

        SkeletonResources mapResources = new SkeletonResources("Images/GUI/LevelSelect/", 0.85f);
        SkeletonResources palleteResources = new SkeletonResources("Images/GUI/LevelSelect/LevelPallete/", 1f);
        SkeletonResources overlayResources = new SkeletonResources("Images/GUI/LevelSelect/overlay", 0.68f);



        if (font == null) {
            try {
                font = new GameFont("fonts/white/White");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        messageQueue = new MessageQueue();

        mapSkeleton = new SpineSkeleton(this, mapResources);
        mapSkeleton.setAnimationByNameLooped("idle", true);
        mapBone = mapSkeleton.skeleton.findBone("map");
        // The skeleton is updated before any bone is read so that world positions exist for the
        // lookups below.
        mapSkeleton.update();
        comingSoonBone = mapSkeleton.skeleton.findBone("commingSoon");
        level1Bone = mapSkeleton.skeleton.findBone("level1");
        mapSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        clearBitmapCache();

        // With more than two levels unlocked, the skeleton is moved so that the next level's bone
        // sits at mid-screen height. For example, if the last unlocked level is 4, bone "level5"
        // is used and the new y is screenHeight/2 minus that bone's world Y.
        Bone levelBone = mapSkeleton.skeleton.findBone("level" + (LevelInfo.getLastLevelUnlocked() + 1));
        if (LevelInfo.getLastLevelUnlocked() > 2) {
            float y = GameManager.screenHeight / 2.0f - levelBone.getWorldY();
            mapSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, y);
        }

        // The popup and its button are only created when cloud sync is enabled. The button's
        // position is shared through Game.cloudSyncLvlSelectPosition and defaults to x 150 at 95%
        // of screen height.
        if(Game.isCloudSyncEnabled()){
            if(Game.cloudSyncLvlSelectPosition == null)
                Game.cloudSyncLvlSelectPosition = new ScreenPoint("150," + (GameManager.screenHeight *0.95f));
            saveProgressPopUp = new SaveYourProgressPopUp(424, this, "saveYourProgress", null);
            SkeletonResources buttonResource = new SkeletonResources("Images/GUI/buttons_skeleton/",0.8f);
            String[] animationNames = {"saveYourProgress","saveYourProgress","saveYourProgressPreassed","saveYourProgressPreassed"};
            saveButton = GUIObjectAnimated.create(123243542,buttonResource, Game.cloudSyncLvlSelectPosition.getPosX(), Game.cloudSyncLvlSelectPosition.getPosY(), animationNames, this);
            SaveYourProgressPopUp.logSaveProgressImpression();
        }
        // Buttons are indexed by level id, and id i uses bone "level" + (i + 1), so id 0 maps to
        // "level1".
        levelButtons = new LevelButtons[LevelInfo.levels.size()];
        for (int i = 0; i < levelButtons.length; i++) {
            Level level = LevelInfo.getLevelById(i);
            String boneName = "level" + (level.getLevelId() + 1);
            Bone bone = mapSkeleton.skeleton.findBone(boneName);
            levelButtons[i] = new LevelButtons(palleteResources, level, bone);
        }

        isLoading = false;
        isReady = true;

        overlaySkeleton = new SpineSkeleton(this, overlayResources);
        overlaySkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // The map is updated again so that comingSoonBone's world Y reflects the positioning
        // above.
        mapSkeleton.update();
        mapSkeleton.update();

        float comingSoonBoneY = comingSoonBone.getWorldY();
        // This keeps the coming-soon bone no higher than 20% of screen height, the same limit
        // scrollMap enforces. For example, with a height of 1000 and the bone at 350, comingsoonY
        // is 200 - 350 = -150, so the map bone's Y rises by 150.
        if (comingSoonBoneY > GameManager.screenHeight * 0.2f) {
            float comingsoonY = (GameManager.screenHeight * 0.2f) - comingSoonBone.getWorldY();
            mapBone.setY(mapBone.getY() - comingsoonY);
        }

    }

    public final void initialize() {
        loadResources();
    }


    /**
     * Layers are drawn back to front: the map, the buttons, the overlay, messages, the save
     * button, and last the popup.
     */
    public final void drawLevelSelect(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.draw(spriteBatch,mapSkeleton.skeleton);
        for (int i = 0; i < levelButtons.length; i++) {
            levelButtons[i].draw(spriteBatch);
        }
        SpineSkeleton.draw(spriteBatch,overlaySkeleton.skeleton);
        messageQueue.renderMessages(spriteBatch);
        if(saveButton != null)
            saveButton.draw(spriteBatch);
        if(saveProgressPopUp != null)
            saveProgressPopUp.paintGUI(spriteBatch);
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {}

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {}

    /**
     * Smooths the per-event movement into scrollSpeed and records how far the pointer has moved so
     * far.
     */
    public void handleDrag(int x, int y) {
        float delta = y - lastTouchY;
        scrollSpeed = Utility.lerp(scrollSpeed,delta, 0.5f);
        lastTouchY = y;
        // A smoothed speed above 100 is not added to dragDistance. Large negative speeds are still
        // counted.
        if (scrollSpeed > 100) {return;}
        // Accumulates absolute movement in both directions; onPointerUp compares it with 10 to
        // tell a scroll from a tap.
        dragDistance += Math.abs(scrollSpeed);
    }

    /**
     * Scrolling stops in each direction at a bound: negative speed stops once level1 is below 80%
     * of screen height, and positive speed stops once coming-soon is above 20%. On a blocked frame
     * the speed is not decayed.
     */
    public final void scrollMap() {
        if ((scrollSpeed < 0 && level1Bone.getWorldY() < GameManager.screenHeight * 0.8f) || (scrollSpeed > 0 && comingSoonBone.getWorldY() > GameManager.screenHeight * 0.2f) ) { return; }
        mapBone.setY(mapBone.getY() - scrollSpeed);
        scrollSpeed = Utility.lerp(scrollSpeed, 0, scrollDamping
        );
    }

    /**
     * Frees the popup, the two map skeletons and every button. Each button's own deallocate also
     * clears this view's sub-views.
     */
    @Override
    public void deallocate() {
        if (saveProgressPopUp != null) saveProgressPopUp.deallocate();
        animatedObject = null;
        mapSkeleton.dispose();
        overlaySkeleton.dispose();
        for (LevelButtons o:levelButtons ) {
          o.deallocate();
        }
    }

    @Override
    public boolean onPressed(GUIObject object) { return false; }

    /**
     * Releasing the save button opens the popup. All other objects are left unhandled.
     */
    @Override
    public boolean onReleased(GUIObject object) {
        if (saveButton != null && object.getObjectId() == saveButton.getObjectId()) {
            saveProgressPopUp.activate();
            return true;
        }
        return false;
    }

    @Override
    public void clearSubViews() {
        mapBone = null;
        if(mapSkeleton != null)
            mapSkeleton.dispose();
        mapSkeleton = null;
        comingSoonBone = null;
        level1Bone = null;
        levelButtons = null;
        if(font != null)
            font.dispose();
        font = null;
        messageQueue = null;

        anchorPoint = null;

        animatedObject = null;
        guiObject = null;
        transitionTimer = null;
        if(overlaySkeleton != null)
            overlaySkeleton.dispose();
        overlaySkeleton = null;

        if(cachedBitmap1 != null)
            cachedBitmap1.dispose();
        cachedBitmap1 = null;
        if(cachedBitmap2 != null)
            cachedBitmap2.dispose();
        cachedBitmap2 = null;
        if(cachedBitmap3 != null)
            cachedBitmap3.dispose();
        cachedBitmap3 = null;
    }

    @Override
    public int getNextScreenId() {
        // Returns -1 while the popup is open, otherwise 1; getPreviousScreenId does the same.
        if (saveProgressPopUp != null && saveProgressPopUp.active) return -1;
        return 1;
    }

    @Override
    public int getPreviousScreenId() {
        if (saveProgressPopUp != null && saveProgressPopUp.active) return -1;
        return 1;
    }

    @Override
    public void onKeyEvent(int keyCode, int action) {}

    @Override
    public void onKeyDown(int keyCode) {}

    @Override
    public void onKeyUp(int keyCode) {}

    /**
     * When the popup is open, its back-key handling runs. Otherwise, once loading is done, the
     * quit dialog 2011 opens, and onCommand handles the answer.
     */
    @Override
    public void onUpdateEnd() {
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.onBackKey();
            return;
        }

        if (!isReady) return;

        PlatformService.showDialogChoices(2011, "Quit?", "Do you want to quit?", new String[]{"Yes", "No"});
    }

    /**
     * One tappable level marker. Its skeleton follows a map bone, and its idle animation and star
     * attachments reflect the level's progress.
     */
    public class LevelButtons implements AnimationEventListener {
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public Level level;
        public Bone levelNumberBone;
        public Bone anchorBone;
        public boolean isCurrent;
        public float scale = 0.9f;

        public LevelButtons(SkeletonResources skeletonResources, Level level, Bone bone) {
            skeleton = new SpineSkeleton(this, skeletonResources);
            this.level = level;
            anchorBone = bone;
            // The current level is the one after the last unlocked level, capped at
            // LevelInfo.lastIndex. For example, if the last unlocked level is 4, the current level
            // is 5; if it reaches lastIndex, the current level stays at lastIndex.
            int currentLevelUnlocked = LevelInfo.getLastLevelUnlocked() + 1;
            int tempIndex = (currentLevelUnlocked >= LevelInfo.lastIndex? LevelInfo.lastIndex:currentLevelUnlocked);
            Level currentLevel = LevelInfo.getLevelById(tempIndex);
            isCurrent = this.level.getLevelId() == currentLevel.getLevelId();
            updateState(level);
            this.collision = new CollisionSpine(skeleton.skeleton);
            levelNumberBone = skeleton.skeleton.findBone("levelNumber");
        }

        @Override
        public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {}

        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            // Only the end of a click animation commits the pending selection. That clears
            // selectedLevelIndex and starts the transition timer.
            if (animationId == CLICKED_ANIM || animationId == CLICKED_BOSS_ANIM) {
                LevelInfo.selectLevelById(selectedLevelIndex);
                selectedLevelIndex = -1;
                isTransitioning = true;
                transitionTimer.play();
            }
        }

        /**
         * A hit counts only inside the bounding box named "boundingbox".
         */
        public boolean isTouched(float x, float y) {
            String result = collision.getBoundingBoxNameAt(x, y);
            return result.equals("boundingbox");
        }

        public void draw(PolygonSpriteBatch polygonSpriteBatch) {
            SpineSkeleton.draw(polygonSpriteBatch,skeleton.skeleton);
            String text = level.getDisplayName();
            // The level's display name is centered on the levelNumber bone and rotated by the
            // negated world rotation X.
            font.drawCentered(polygonSpriteBatch, text, levelNumberBone.getWorldX(), levelNumberBone.getWorldY(), scale,-levelNumberBone.getWorldRotationX());
        }

        /**
         * Besides disposing this skeleton, each call also runs the outer clearSubViews and
         * DeallocateStatic.deallocateAll.
         */
        public void deallocate() {
            skeleton.dispose();
            clearSubViews();
            DeallocateStatic.deallocateAll();
        }

        /**
         * A level whose id equals the last unlocked level gets the current-level idle animation. A
         * level that is not unlocked gets the lock animation. Any other level gets the completed
         * animation and three stars.
         */
        public void updateState(Level level) {
            if (LevelInfo.getLastLevelUnlocked() == level.getLevelId()) {
                if(level.bossLevel)
                    skeleton.setAnimationLooped(IDLE_CURRENT_BOSS_ANIM, true);
                else
                    skeleton.setAnimationLooped(IDLE_CURRENT_LEVEL_ANIM, true);
            } else if (!level.isUnlocked()) {
                if(level.bossLevel)
                    skeleton.setAnimationLooped(IDLE_LOCK_BOSS_ANIM,true);
                else
                    skeleton.setAnimationLooped(IDLE_LOCK_ANIM, true);
            } else {
                if(level.bossLevel)
                    skeleton.setAnimationLooped(IDLE_COMPLETED_BOSS_ANIM,true);

                else
                    skeleton.setAnimationLooped(IDLE_COMPLETED_ANIM, true);
                // Each star is looked up by the level id as a string, so level 3 is found as "3".
                // It shows "Star" in its slot when earned and "blankStar" in the blank slot when
                // not.
                if (LevelInfo.hostageAchievedLevels.contains(level.getLevelId() + "")) {
                    skeleton.skeleton.setAttachment("Star1", "Star");
                    skeleton.skeleton.setAttachment("blankStar", null);
                } else {
                    skeleton.skeleton.setAttachment("Star1", null);
                    skeleton.skeleton.setAttachment("blankStar", "blankStar");
                }

                if (LevelInfo.accuracyAchievedLevels.contains(level.getLevelId() + "")) {
                    skeleton.skeleton.setAttachment("Star2", "Star");
                    skeleton.skeleton.setAttachment("blankStar2", null);
                } else {
                    skeleton.skeleton.setAttachment("Star2", null);
                    skeleton.skeleton.setAttachment("blankStar2", "blankStar");
                }

                if (LevelInfo.timeAchievedLevels.contains(level.getLevelId() + "")) {
                    skeleton.skeleton.setAttachment("Star3", "Star");
                    skeleton.skeleton.setAttachment("blankStar3", null);
                } else {
                    skeleton.skeleton.setAttachment("Star3", null);
                    skeleton.skeleton.setAttachment("blankStar3", "blankStar");
                }
            }
        }

        /**
         * Exceptions during repositioning are printed and swallowed, so one failing button does
         * not stop the others updating.
         */
        public void resetPosition() {
            try {
                skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
                skeleton.update();
                collision.updateBounds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
