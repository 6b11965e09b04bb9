/*
 * Runs the booster offer screen drawn over the gameplay map. A Spine skeleton shows one box per
 * offered booster, and a box can be bought with currency, taken for free on the bonus level, or
 * earned through a rewarded ad. Construction calls init, which loads the booster list for the
 * current level and builds the per-slot arrays, skeletons, bones and labels in a fixed order.
 * After activate, update waits for the intro timer, plays the in animation and keeps icons and
 * titles following their bones. pointerPressed parses the touched bounding-box region into
 * selectedBoxType and selectedIndex, pointerReleased acts on them, and ad rewards arrive through
 * the static pendingBoosterIndex, which update applies. Once enough boosters are bought, or back
 * is pressed during idle, the out animation runs and its completion calls
 * ViewGameplay.switchScreen(null).
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.boosterPack.BoosterManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class ScreenBooster extends Screen implements PendingItemListener, AdEventListener, AnimationEventListener
{
    /**
     * Animation ids are PlatformService.hashString values of the animation names. They are
     * compared with skeleton.animationIndex and with the ids passed to the completion callback.
     */
    public static final int ANIM_IN2 = PlatformService.hashString("in2");
    public static final int ANIM_IDLE2 = PlatformService.hashString("idle2");
    public static final int ANIM_OUT2 = PlatformService.hashString("out2");
    public static final int ANIM_IN4 = PlatformService.hashString("in4");
    public static final int ANIM_IDLE4 = PlatformService.hashString("idle4");
    public static final int ANIM_OUT4 = PlatformService.hashString("out4");
    public static final int ANIM_LEGENDARY6 = PlatformService.hashString("_legendary6");
    /**
     * Holds the 0-based slot granted by a rewarded ad until update applies it; -1 means none. It
     * is static so showRewardMessage can set it without the screen instance.
     */
    public static int pendingBoosterIndex = -1;
    /**
     * Holds bones goldFruitBone1 to goldFruitBone4, looked up by init whatever the offered count;
     * paintGUI anchors each slot's price or FREE label on them.
     */
    public static Bone[] fixedGoldFruitBones = new Bone[4];
    /**
     * init stores "true" under this key whenever the screen opens in free mode.
     */
    public final String storageKeyBoosterShown = "BOOSTER_SHOWN";
    public final String panelSlotName = "panel";
    public final String goldenFruitSlotName = "goldenFruit";
    public final String watchAdSlotName = "watchAd";
    public TextBox[] nameLabels;
    public TextBox[] descriptionLabels;
    public Point[] titlePoints;
    /**
     * Each offered slot has one timer, started by touching its icon; updateBoosterPoints moves the
     * slot's title point while it runs.
     */
    public Timer[] fruitTimers;
    public GUIObject skipButton, exitButton;
    /**
     * This rectangle covers all offered icons and is computed by updateBoosterArea when the in
     * animation completes. Its top limits how far a title point moves.
     */
    public Rect boosterArea;
    public Timer introTimer;
    /**
     * Holds the 1-based slot number parsed from the touched region name, or -1 when nothing is
     * selected; consumeBooster uses it to name the attachments it clears.
     */
    public int selectedIndex;
    /**
     * Holds the type part of the region name, such as goldenFruitBox or watchAdBox, or "---" when
     * nothing is selected.
     */
    public String selectedBoxType;

    /**
     * boosterIcons, boosterIds, boosterPositions, boosterScales and boosterTargetScales are
     * indexed by purchase order and filled at BoosterManager.activeCount. iconImages,
     * iconPositions and the other per-slot arrays are indexed by offered slot.
     */
    public Bitmap[] boosterIcons;
    /**
     * Set from the initial isBonusLevel and never cleared, so purchases stay free even after
     * isBonusLevel turns false.
     */
    public boolean isFreeMode;
    public String[] boosterIds;
    public int inAnimId,
            idleAnimId,
            outAnimId;
    public SpineSkeleton skeleton;
    public SpineSkeleton handSkeleton;
    /**
     * True when the current level id equals Game.defaultLevelId. In that mode slots must be taken
     * in order and the hand skeleton points at the next one. It is cleared after two gold fruits
     * are collected.
     */
    public boolean isBonusLevel;
    public String[] boosterNames;
    public Point[] boosterPositions;
    public float[] boosterScales,
            boosterTargetScales;
    public Point[] iconPositions;
    public Bitmap[] iconImages;
    /**
     * For slot i, holds i while its title point is animating after an icon touch; otherwise holds
     * -1.
     */
    public int[] assignedSlots;
    /**
     * An icon touch sets the flag so the icon is drawn at 1.15 times its size; any pointer release
     * outside the exit button clears it.
     */
    public boolean[] touchedFlags;
    public CollisionSpine collisionSpine;
    /**
     * Counts bonus-level purchases. Slot goldFruitsCollected + 1 (1-based) is the only one that
     * responds, and goldFruitBones[goldFruitsCollected] places the hand.
     */
    public int goldFruitsCollected;
    public Bone[] boosterBones;
    public Bone[] titleBones;
    public Bone[] goldFruitBones;
    /**
     * Unscaled icon size; updateBoosterArea multiplies it by BoosterManager.multiplier.
     */
    public float boosterWidth = 189.9f, boosterHeight = 359.09998f;
    public Bitmap panelImage, messageBox;

    public ScreenBooster(int id, GameView gView) {
        super(id, gView, "ScreenBooster");
        // Everything is built here rather than in activate, so the booster list is the one for the
        // level current at construction.
        init();
        panelImage = new Bitmap("BoosterAnimation/panel.png");
    }

    /**
     * The slot is recorded before the message is built, so update still applies the reward if
     * building the message throws. The message sits at the player's map position minus the map
     * paint offset.
     */
    public static void showRewardMessage(int message) {
        pendingBoosterIndex = message;
        try {
            PolygonMap.getInstance().messageQueue.addMessage("Reward received", 1500, new Point(ViewGameplay.player.position.x - PolygonMap.getInstance().paintOffset.x, ViewGameplay.player.position.y - PolygonMap.getInstance().paintOffset.y), new Point(0f, -1f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds bones named booster1, title1, goldFruitBone1 and so on, one of each per offered
     * booster. It needs the skeleton built by initSkeletons.
     */
    private void initBoosterBones() {
        boosterBones = new Bone[boosterNames.length];
        titleBones = new Bone[boosterNames.length];
        goldFruitBones = new Bone[boosterNames.length];
        for (int i = 0; i < boosterNames.length; i++) {
            boosterBones[i] = skeleton.skeleton.findBone("booster" + (i + 1));
            titleBones[i] = skeleton.skeleton.findBone("title" + (i + 1));
            goldFruitBones[i] = skeleton.skeleton.findBone("goldFruitBone" + (i + 1));
        }
    }

    private void initAnimIds() {
        // Exactly two offered boosters select the 2 animation set; any other count selects the 4
        // set.
        if (boosterNames.length != 2) {
            inAnimId = ANIM_IN4;
            idleAnimId = ANIM_IDLE4;
            outAnimId = ANIM_OUT4;
        } else {
            inAnimId = ANIM_IN2;
            idleAnimId = ANIM_IDLE2;
            outAnimId = ANIM_OUT2;
        }
        // Runs from init on every construction, so bonus-level ordering always starts at slot 1.
        goldFruitsCollected = 0;
    }

    /**
     * Every bought booster's target scale returns to 0.6. A hit booster is raised to 0.73 and
     * equipped as the current gun, looked up by its id, and drawBoosters eases the drawn scale
     * toward these targets. Any exception ends the scan, and the flag found so far is returned.
     */
    public boolean collectTouchedBooster(int pX, int pY) {
        boolean isTouched = false;
        try {
            for (int i = 0; i <= BoosterManager.activeCount; i++) {
                if (BoosterManager.isActive(boosterIds[i])) {
                    Point position = boosterPositions[i];
                    Bitmap image = boosterIcons[i];
                    boosterTargetScales[i] = 0.6f;
                    if (Utility.pointInBitmap(image, position, pX, pY, boosterScales[i])) {
                        Game.playStartSound();
                        PlayerInventory.setCurrentGun(GunAndMeleeItems.getGunByName(boosterIds[i]));
                        boosterTargetScales[i] = 0.730f;
                        isTouched = true;
                    }
                }
            }
        } catch (Exception ignored) { }
        return isTouched;
    }

    /**
     * Hit-tests each offered but unbought icon at BoosterManager.multiplier scale. A hit marks
     * slot i in assignedSlots, starts its fruit timer for updateBoosterPoints and sets its touched
     * flag for the enlarged draw. One touch can hit several overlapping icons.
     */
    public final void onBoosterTouched(int pX, int pY) {
        boolean isActive;
        for (int i = 0; i < iconImages.length; i++) {
            isActive = BoosterManager.isActive(boosterNames[i]);
            if (!isActive) {
                Bitmap b = iconImages[i];
                Point p = iconPositions[i];
                if (Utility.pointInBitmap(b, new Point(p.x, p.y), pX, pY, BoosterManager.multiplier)) {
                    assignedSlots[i] = i;
                    fruitTimers[i].play();
                    Game.playStartSound();
                    touchedFlags[i] = true;
                }
            }
        }
    }

    /**
     * Both skip buttons are two-frame animated objects at the bottom centre of the screen (50% of
     * width, 90% of height). This variant lists the pressed image first, and initBoosterUi uses it
     * as exitButton.
     */
    public final GUIObject createPressedSkipButton() {
        Bitmap images[] = new Bitmap[2];
        images[0] = new Bitmap("Images/GUI/LevelClearScreen/skipPressed.png");
        images[1] = new Bitmap("Images/GUI/LevelClearScreen/skip.png");
        return GUIObject.createAnimated(1, (int) (GameManager.screenWidth * 0.5f), (int) (GameManager.screenHeight * 0.9f), images);
    }

    public final GUIObject createIdleSkipButton() {
        Bitmap images[] = new Bitmap[2];
        images[0] = new Bitmap("Images/GUI/LevelClearScreen/skip.png");
        images[1] = new Bitmap("Images/GUI/LevelClearScreen/skipPressed.png");
        return GUIObject.createAnimated(1, (int) (GameManager.screenWidth * 0.5f), (int) (GameManager.screenHeight * 0.9f), images);
    }

    /**
     * Returns the name of the skeleton bounding box under the point; pointerPressed treats an
     * empty name as a touch outside every box.
     */
    public final String getTouchedRegionName(int pX, int pY) {
        return collisionSpine.getBoundingBoxNameAt(pX, pY);
    }


    /**
     * Draws bought boosters in a column at 5% of screen width, starting at 60% of screen height
     * and stepping y by 110 for each active booster, so inactive entries leave no gap. Each frame,
     * position and scale move 10% of the way to their targets. On a 1080-high screen the first
     * three land at y 648, 538 and 428. The number shown is the ammo reserve of the gun named by
     * the booster id.
     */
    public void drawBoosters(PolygonSpriteBatch polygonSpriteBatch) {
        try {
            float height = (int) (GameManager.screenHeight * 0.6f);
            float x = GameManager.screenWidth * 0.05f;
            Point p;
            float spacing = 110;
            for (int i = 0; i <= BoosterManager.activeCount; i++) {
                if (BoosterManager.isActive(boosterIds[i])) {
                    boosterScales[i] = Utility.lerp(boosterScales[i], boosterTargetScales[i], 0.1f);
                    p = boosterPositions[i];
                    p.x = Utility.lerp(p.x, x, 0.1f);
                    p.y = Utility.lerp(p.y, height, 0.1f);
                    Bitmap image = boosterIcons[i];
                    Bitmap.drawBitmapCentered(polygonSpriteBatch, p.x, p.y, boosterScales[i], boosterScales[i], image);
                    BitmapCacher.boosterValueFont.drawAt(" " + GunAndMeleeItems.getGunByName(boosterIds[i]).ammoReserve, polygonSpriteBatch, p.x, p.y + 10);
                    height -= spacing;
                }

            }
        } catch (Exception ignored) { }


    }

    /**
     * Marks every slot unassigned, which stops all title-point animations.
     */
    public final void clearSlots() {
        for (int i = 0; i < assignedSlots.length; i++) {
            assignedSlots[i] = -1;
        }
    }

    /**
     * "---" matches neither region type that pointerReleased checks, so a release after this buys
     * nothing.
     */
    public final void resetSelection() {
        selectedBoxType = "---";
        selectedIndex = -1;
    }

    public final void playInAnimation() {
        skeleton.setAnimation(inAnimId, 1);

        // refreshSkeletonPose places the hand from bone positions before it updates the skeleton.
        // The second call therefore places the hand on the bones the first call just posed for the
        // new animation.
        refreshSkeletonPose();
        refreshSkeletonPose();
    }


    /**
     * Both skeletons report their events and completions to this screen. The collision helper is
     * built from the skeleton posed at the origin.
     */
    public final void initSkeletons() {
        handSkeleton = new SpineSkeleton(this, BitmapCacher.boosterHandAnimation);
        skeleton = new SpineSkeleton(this, BitmapCacher.boosterAnimation);
        skeleton.skeleton.setPosition(0, 0);
        skeleton.update();
        collisionSpine = new CollisionSpine(skeleton.skeleton);
        // initAnimIds needs boosterNames, which init sets before calling this.
        initAnimIds();
        // Free mode switches every slot to the panel_01 panel and removes its watch-ad attachment.
        if (isFreeMode) {
            for (int i = 0; i < boosterNames.length; i++) {
                skeleton.skeleton.setAttachment(watchAdSlotName + (i + 1), null);
                skeleton.skeleton.setAttachment(panelSlotName + (i + 1), "panel_01");
            }
        }
    }

    /**
     * Centres the skeleton and reads icon and title positions from the bones, so initBoosterBones
     * must run first. Each slot gets its icon image, two labels, a Timer(5) and an unassigned
     * mark.
     */
    public final void initBoosterUi() {
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        messageBox = new Bitmap("BoosterAnimation/messageBox.png");
        int height = GameManager.pendingKeyCode;
        int sizex = boosterNames.length;
        for (int i = 0; i < boosterNames.length; i++) {
            String boosterName = boosterNames[i];
            iconImages[i] = new Bitmap("BoosterAnimation/boosterItemImages/" + boosterName);
            iconPositions[i] = new Point(boosterBones[i].getWorldX(), boosterBones[i].getWorldY());
            nameLabels[i] = new TextBox(BitmapCacher.boosterLabelFont, 120, BoosterManager.getDescription(boosterName).toUpperCase(), 1, 4, 0.6f, 0, null, null);
            descriptionLabels[i] = new TextBox(BitmapCacher.boosterFont, messageBox.getWidth(), BoosterManager.getName(boosterName), 1, 4, BoosterManager.multiplier * 1.0f, 5, null, null);
            titlePoints[i] = new Point(titleBones[i].getWorldX(), titleBones[i].getWorldY());

            fruitTimers[i] = new Timer(5);
            assignedSlots[i] = -1;
        }
        // exitButton is the one drawn and hit-tested; skipButton is only ever hidden, by animation
        // event 33.
        skipButton = createIdleSkipButton();
        exitButton = createPressedSkipButton();


    }

    /**
     * Copies offered slot slotIndex into purchase position BoosterManager.activeCount, and every
     * caller then calls consumeBooster, which activates the booster. The position is a new Point,
     * so drawBoosters can ease it away without moving the offered icon. The scale starts at the
     * multiplier and eases toward its 0.6 target.
     */
    public final void assignBooster(final int slotIndex) {

        boosterIds[BoosterManager.activeCount] = boosterNames[slotIndex];
        boosterIcons[BoosterManager.activeCount] = iconImages[slotIndex];
        Point point = iconPositions[slotIndex];
        boosterPositions[BoosterManager.activeCount] = new Point(point.x, point.y);
        boosterScales[BoosterManager.activeCount] = 1.0f * BoosterManager.multiplier;
        assignedSlots[BoosterManager.activeCount] = -1;
    }


    /**
     * Spans from the top-left corner of the first icon to the bottom-right corner of the last,
     * with half-sizes scaled by the multiplier; abs keeps width and height non-negative. Example
     * with multiplier 1 and icons at (100,200) and (700,200): x is 5.05, y is 20.45, width is
     * 789.9 and height is 359.1.
     */
    public final void updateBoosterArea() {
        collisionSpine.updateBounds();
        float x = iconPositions[0].x - boosterWidth / 2 * BoosterManager.multiplier;
        float y = iconPositions[0].y - boosterHeight / 2 * BoosterManager.multiplier;
        float width = Math.abs(iconPositions[boosterNames.length - 1].x + (boosterWidth / 2 * BoosterManager.multiplier) - x);
        float height = Math.abs((iconPositions[boosterNames.length - 1].y + (boosterHeight / 2 * BoosterManager.multiplier) - y));
        boosterArea.set(x, y, width, height);
    }

    /**
     * Empty purchase entries hold "---".
     */
    public final void initBoosterIds() {
        boosterIcons = new Bitmap[(boosterNames.length)];
        boosterIds = new String[boosterNames.length];
        for (int i = 0; i < boosterIds.length; i++) {
            boosterIds[i] = "---";
        }
    }

    /**
     * Re-centres the skeleton on the current screen size at every call. On the bonus level the
     * hand follows goldFruitBones[goldFruitsCollected], the next slot; isBonusLevel turns false
     * when the count reaches 2, so the index stays 0 or 1.
     */
    public final void refreshSkeletonPose() {
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        if (isBonusLevel) {
            handSkeleton.skeleton.setPosition(goldFruitBones[goldFruitsCollected].getWorldX(), goldFruitBones[goldFruitsCollected].getWorldY());
            handSkeleton.update();
        }
        skeleton.update();
        // Bounds are refreshed after the skeleton update so hit tests use this frame's pose.
        collisionSpine.updateBounds();
    }

    /**
     * For an assigned slot, the timer is stopped on the frame its update reports true. While the
     * timer runs, the title point's y drops by 6 per frame until it is no longer above
     * boosterArea's top. Once the timer stops, y rises by 3 per frame back to the title bone's y,
     * and then the slot is released. Unassigned slots keep their title point on the bone.
     */
    public final void updateBoosterPoints() {
        for (int i = 0; i < assignedSlots.length; i++) {
            int slot = assignedSlots[i];
            if (slot != -1) { //Check if booster timer is finished
                Point p = titlePoints[slot];
                if (fruitTimers[slot].update()) {
                    fruitTimers[assignedSlots[i]].stop();
                } else if (fruitTimers[assignedSlots[i]].isRunning()) {
                    if (p.y > boosterArea.getTop()) {
                        p.y -= 6;
                    }
                } else {
                    if (p.y < titleBones[assignedSlots[i]].getWorldY()) {
                        p.y += 3;


                    } else {
                        assignedSlots[i] = -1;
                    }
                }
            } else {
                titlePoints[i].setXY(titleBones[i].getWorldX(), titleBones[i].getWorldY());
            }
        }
    }

    /**
     * Icons follow their bones every frame, so skeleton animations carry them along.
     */
    public final void updateIconPositions() {
        for (int i = 0; i < boosterNames.length; i++) {
            iconPositions[i].setXY(boosterBones[i].getWorldX(), boosterBones[i].getWorldY());
        }
    }

    @Override
    public void onMessage(String m) {

    }

    @Override
    public void deallocate() {

    }

    public void pause() {

    }

    @Override
    public void activate() {
        // BoosterManager.deactivateAll clears the bought state. GUI painting waits for the 0.5
        // intro timer, and the selection starts empty.
        super.activate();
        BoosterManager.deactivateAll();
        introTimer.play();
        resetSelection();
    }

    /**
     * Resets each offered booster's level. The equipped gun then becomes the booster in the first
     * active slot; with none bought ("---") the gun stays as it is.
     */
    @Override
    public void deactivate() {
        super.deactivate();
        if (boosterIds == null) return;
        for (String id : boosterIds) {
            BoosterManager.resetLevel(id);
        }
        try {
            if(BoosterManager.isActive(boosterIds[0])) {
                PlayerInventory.setCurrentGun(GunAndMeleeItems.getGunByName(boosterIds[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ControllerManager.start();
    }

    public void resume() {

    }

    @Override
    public void onAdRewarded() {
        // rewardVideoId holds the 0-based slot set in pointerReleased. It becomes
        // pendingBoosterIndex and is then cleared.
        showRewardMessage(Integer.parseInt(Game.rewardVideoId));
        Game.rewardVideoId = null;
    }

    public void init() {
        BitmapCacher.loadBoosterResources();
        BoosterManager.loadConfig();

        // Bonus mode belongs to the level whose id equals Game.defaultLevelId. It also makes the
        // whole screen free and loads the firstBooster list instead of the level's own list.
        if (LevelInfo.getCurrentLevel().getLevelId() == Game.defaultLevelId)
            isBonusLevel = true;
        else
            isBonusLevel = false;


        isFreeMode = isBonusLevel;
        if (isFreeMode) {
            Storage.putString(storageKeyBoosterShown, "true");
        }
        if (!isBonusLevel) {
            BoosterManager.loadBoosters(LevelInfo.getCurrentLevel().getName());
            boosterNames = BoosterManager.getList(LevelInfo.getCurrentLevel().getName());
        } else {
            BoosterManager.loadBoosters("firstBooster");
            boosterNames = BoosterManager.getList("firstBooster");
        }
        // Every per-slot array has the offered count. Target scales start at 0.6, the resting size
        // of bought boosters.
        boosterPositions = new Point[boosterNames.length];
        boosterScales = new float[boosterNames.length];
        boosterTargetScales = new float[boosterNames.length];
        for (int i = 0; i < boosterTargetScales.length; i++) {
            boosterTargetScales[i] = 0.6f;
        }
        iconPositions = new Point[boosterNames.length];
        iconImages = new Bitmap[boosterNames.length];
        titlePoints = new Point[boosterNames.length];
        nameLabels = new TextBox[boosterNames.length];
        descriptionLabels = new TextBox[boosterNames.length];
        fruitTimers = new Timer[boosterNames.length];
        assignedSlots = new int[boosterNames.length];
        touchedFlags = new boolean[boosterNames.length];
        // The order matters: the bones come from the skeleton built by initSkeletons, and
        // initBoosterUi reads those bones and fills the arrays allocated above.
        initSkeletons();
        initBoosterBones();
        initBoosterUi();
        boosterArea = new Rect(0, 0, 0, 0);
        introTimer = new Timer(0.5f);
        initBoosterIds();
        // Always four bones, whatever the offered count, so the skeleton must contain
        // goldFruitBone1 to goldFruitBone4 for paintGUI's labels.
        for (int i = 1; i <= 4; i++) {

            fixedGoldFruitBones[i - 1] = skeleton.skeleton.findBone("goldFruitBone" + (i));
        }

    }

    @Override
    public void keyPressed(int i) {

    }

    @Override
    public void keyReleased(int i) {

    }

    public void onBackPressed() {
        // Acts only during the looping idle animation, so presses during the in or out animation
        // do nothing. Completion of the out animation then calls switchScreen(null).
        if (skeleton.animationIndex == idleAnimId) {
            skeleton.setAnimation(outAnimId, 1);
            Game.playStartSound();
            clearSlots();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        ViewGameplay.getInstance().drawPolygonMap(polygonSpriteBatch);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Nothing is drawn over the map until the intro timer stops.
        if (introTimer.isRunning()) return;
        Bitmap.drawBitmapFloat(polygonSpriteBatch, BitmapCacher.transparentScreen, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        SpineSkeleton.draw(polygonSpriteBatch, skeleton.skeleton);
        for (int i = 0; i < boosterNames.length; ++i) {
            Point point = iconPositions[i];
            Bitmap image = iconImages[i];
            String boosterName = boosterNames[i];
            // Bought boosters leave the offer; drawBoosters draws them instead.
            if (BoosterManager.isActive(boosterName)) {
                continue;
            }
            String objectLabel = "";
            Bone goldFruitBone = goldFruitBones[i];
            Bone boosterBone = boosterBones[i];
            Bone titleBone = titleBones[i];
            TextBox textBox = nameLabels[i];
            // The label is the booster's count string, which pointerReleased parses as the price;
            // free mode replaces it with FREE.
            objectLabel += BoosterManager.getCount(boosterName);
            if (isFreeMode) objectLabel = "FREE";
            textBox.render(polygonSpriteBatch, titleBone.getWorldX() - 10, titleBone.getWorldY(), boosterBone.getScaleX(), 255, 255, 255, 255);


            if (touchedFlags[i]) {
                Bitmap.drawBitmapCentered(polygonSpriteBatch, point.x, point.y, boosterBone.getScaleX() * 1.15f * BoosterManager.multiplier, boosterBone.getScaleY() * BoosterManager.multiplier * 1.15f, image);
            } else {
                Bitmap.drawBitmapCentered(polygonSpriteBatch, point.x, point.y, boosterBone.getScaleX() * BoosterManager.multiplier, boosterBone.getScaleY() * BoosterManager.multiplier, image);
            }
            BitmapCacher.boosterValueFont.draw(polygonSpriteBatch, objectLabel, fixedGoldFruitBones[i].getWorldX(), fixedGoldFruitBones[i].getWorldY() - BitmapCacher.boosterValueFont.lineHeight / 2 * BoosterManager.multiplier, goldFruitBone.getScaleX() * BoosterManager.multiplier);
            // After the in animation, the hand is drawn once for each unbought slot, and only
            // while bonus ordering is active.
            if (isBonusLevel && skeleton.animationIndex != inAnimId) {
                SpineSkeleton.draw(polygonSpriteBatch, handSkeleton.skeleton);
            }

        }
        exitButton.draw(polygonSpriteBatch);
        drawBoosters(polygonSpriteBatch);
    }

    @Override
    public void pointerDragged(int i, int x, int y) {

    }

    @Override
    public void pointerPressed(int i, int x, int y) {
        if (exitButton.contains(x, y)) {
            onBackPressed();

        } else {
            String touchedRegion = getTouchedRegionName(x, y);
            if (touchedRegion.equals("")) {
                resetSelection();
                onBoosterTouched(x, y);
            } else if (!touchedRegion.equals("")) {

                // region names are a box type followed by the slot number
                int endIndexString = touchedRegion.lastIndexOf("x") + 1;
                // For "goldenFruitBox3", the last x ends "Box", which gives type "goldenFruitBox"
                // and selectedIndex 3. A name without trailing digits makes parseInt throw.
                selectedBoxType = touchedRegion.substring(0, endIndexString);
                selectedIndex = Integer.parseInt(touchedRegion.substring(endIndexString));
                // On the bonus level only the next slot in order responds. The selection stays
                // set, and pointerReleased checks the order again.
                if ((isBonusLevel) && (selectedIndex != (goldFruitsCollected + 1))) return;
                if ("goldenFruitBox".equals(selectedBoxType)) {
                    skeleton.skeleton.setAttachment(goldenFruitSlotName + selectedIndex, goldenFruitSlotName + "_free");

                } else if ("watchAdBox".equals(selectedBoxType) && !isBonusLevel) {
                    skeleton.skeleton.setAttachment(watchAdSlotName + selectedIndex, watchAdSlotName + "_pressed");
                }
            }

        }


    }

    @Override
    public void pointerReleased(int i, int x, int y) {
        // A release on the exit button does nothing, because the press already handled it.
        if (exitButton.contains(x, y)) {

        } else {
            if ("goldenFruitBox".equals(selectedBoxType)) {
                // selectedIndex is 1-based and boosterIndex is 0-based. At most three boosters can
                // be bought.
                int boosterIndex = selectedIndex - 1;
                if ((BoosterManager.activeCount < 3) && (!BoosterManager.isActive(boosterNames[boosterIndex]))) {
                    if (isBonusLevel) {
                        if (selectedIndex != (goldFruitsCollected + 1)) return;
                        goldFruitsCollected = goldFruitsCollected + 1;
                        handSkeleton.setAnimation(Constants.HAND.IN, 1);
                        // After two bonus purchases, ordering and the hand stop, but isFreeMode
                        // keeps later purchases free.
                        if (goldFruitsCollected >= 2) isBonusLevel = false;

                    }

                    // The price is the count string parsed as a float and truncated; "149.9" costs
                    // 149.
                    int price = (int) Float.parseFloat(BoosterManager.getCount(boosterNames[boosterIndex]));
                    if (isFreeMode) {
                        assignBooster(boosterIndex);
                        consumeBooster(boosterNames[boosterIndex]);
                    }
                    else {
                        // Currency index 0 is used. When the player is short, the shop is asked
                        // for the difference, and onPendingItem completes the purchase once the
                        // pack is paid.
                        if (PlayerWallet.canAfford(price, 0)) {
                            PlayerWallet.spendCurrency(price, 0, "booster_" + boosterNames[boosterIndex]);
                            assignBooster(boosterIndex);
                            consumeBooster(boosterNames[boosterIndex]);
                        } else {
                            InformationCenter.setBoosterScreen(boosterNames[boosterIndex], this);
                            ShopManagerV2.requestCurrencyTopUp(0, null, (float) price - PlayerWallet.getBalance(0));
                        }
                    }
                }
            } else if ("watchAdBox".equals(selectedBoxType) && !isBonusLevel) {
                int boosterIndex = selectedIndex - 1;
                if ((BoosterManager.activeCount < 3) && (!BoosterManager.isActive(boosterNames[boosterIndex]))) {
                    // The pressed look is undone, and the slot index is kept in Game.rewardVideoId
                    // for onAdRewarded.
                    skeleton.skeleton.setAttachment(watchAdSlotName + selectedIndex, watchAdSlotName);
                    Game.rewardVideoId = "" + boosterIndex;
                    Game.showRewardedVideo(null, this, "watchAd_screenBooster_" + boosterNames[boosterIndex]);
                }
            }
            // Touch highlights end on any release outside the exit button.
            for (int j = 0; j < touchedFlags.length; j++) {
                if (touchedFlags[j]) {
                    touchedFlags[j] = false;
                }
            }
        }

    }


    @Override
    public void update() {
        // The map keeps updating under the overlay.
        PolygonMap.getInstance().updateMap();
        // A reward waits until a box is selected, because consumeBooster clears attachments by
        // selectedIndex; meanwhile the intro, pose and title updates are skipped.
        if (pendingBoosterIndex != -1) {
            if (selectedIndex != -1) {
                assignBooster(pendingBoosterIndex);
                consumeBooster(boosterNames[pendingBoosterIndex]);
                pendingBoosterIndex = -1;
            }
        } else {
            if (introTimer.update()) {
                introTimer.stop();
                playInAnimation();

            }
            // Once the intro is over, every frame ends the HUD wave and re-poses the skeleton.
            if (!introTimer.isRunning()) {
                HUDManager.endWave();
                refreshSkeletonPose();
            }
            updateIconPositions();
            updateBoosterPoints();
        }
        boosterArea.refresh();
    }

    /**
     * A gold pack bought to cover a booster's shortfall has been paid: the booster is bought with
     * the gold as its box would buy it.
     */
    @Override
    public void onPendingItem(String l) {
        for (int i = 0; i < boosterNames.length; i++) {
            // The price is parsed as in pointerReleased. Only the slot whose name equals l is
            // bought, and only if the wallet now covers it.
            int price = (int) Float.parseFloat(BoosterManager.getCount(l));
            if (boosterNames[i].equals(l) && PlayerWallet.canAfford(price, 0)) {
                PlayerWallet.spendCurrency(price, 0, "booster_" + l);
                assignBooster(i);
                consumeBooster(l);
            }
        }
    }

    public void onDialogResult(int w, int l, String[] data) {

    }

    /** A closed or failed ad grants nothing, so the pending reward is dropped. */
    @Override
    public void onAdClosed() {
        Game.rewardVideoId = null;
    }

    @Override
    public void onAdFailed() {
        Game.rewardVideoId = null;
    }

    /**
     * Removes the box, fruit, ad and panel attachments of slot selectedIndex, then activates the
     * booster. The screen starts closing through onBackPressed once activeCount reaches 3 or
     * equals the offered count; with two offered, the second purchase closes it.
     */
    public final void consumeBooster(String boosterName) {
        skeleton.skeleton.setAttachment(goldenFruitSlotName + selectedIndex, null);
        skeleton.skeleton.setAttachment(selectedBoxType + selectedIndex, null);
        skeleton.skeleton.setAttachment(watchAdSlotName + "Box" + selectedIndex, null);
        skeleton.skeleton.setAttachment(watchAdSlotName + selectedIndex, null);
        skeleton.skeleton.setAttachment(panelSlotName + selectedIndex, null);
        BoosterManager.activate(boosterName);
        Game.playStartSound();
        int count = BoosterManager.activeCount;
        if (count < 3 && count != iconImages.length) return;
        onBackPressed();
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventData) {
        switch (eventId) {

            // Event 33 hides the skip button; every other event id is ignored.
            case 33:
                skipButton.visible = false;
                break;
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {

        // Both skeletons report completions here. When the main in animation completes, the
        // looping idle starts, the hand is cued and boosterArea is computed. When the hand's "in"
        // completes, "press" starts looping, and when "press" completes, IN plays again. Any other
        // completed animation, such as the out animation, calls switchScreen(null).
        if (animId == inAnimId) {
            skeleton.setAnimation(idleAnimId, -1);
            handSkeleton.update();
            handSkeleton.setAnimation(Constants.HAND.IN, 1);
            updateBoosterArea();
        } else if (animId == PlatformService.hashString("in")) {
            handSkeleton.setAnimation(Constants.HAND.PRESS, -1);
        } else if (animId == PlatformService.hashString("press")) {
            handSkeleton.setAnimation(Constants.HAND.IN, 1);
        } else {

            ViewGameplay.switchScreen(null);
        }


    }
}
