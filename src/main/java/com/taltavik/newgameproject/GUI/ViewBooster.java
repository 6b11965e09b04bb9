/*
 * Runs a pre-level loadout screen: a Spine screen skeleton supplies the bones that place four
 * ability buttons, a vertically scrolling column of gun buttons, the coin counter and a player
 * preview showing the equipped gun. The constructor builds the screen skeleton before either
 * button set because both look up bones in it. Each frame onRefresh moves the buttons, applies
 * drag scrolling and updates the collision bounds, and paint and render then draw them. Pointer
 * events follow one drag pointer and, on release, treat short touches as taps on the play box,
 * ability buttons or gun buttons. A try result starts a rewarded video whose reward completes the
 * pending button, and the end of the play animation stores the selected gun and leaves the screen.
 */
package com.taltavik.newgameproject.GUI;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.SaveYourProgressPopUp;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;

/**
 * Listens to its own skeletons' animation callbacks (to act when the play animation ends), to ad
 * callbacks (to grant a trial power-up) and to GUI object callbacks (for the save-progress
 * button).
 */
public class ViewBooster extends GameView implements AnimationEventListener, AdEventListener, GUIObjectEventListener {

    /**
     * These hashes are compared with animation ids, as in animationStateCompleteOfSkeleton, to
     * tell when the play animation has finished.
     */
    public static final int playAnimId = PlatformService.hashString("play");
    public static final int idleAnimId = PlatformService.hashString("idle");
    /**
     * Static and shared across instances; refreshGunButton, handleGunTouch and the play-complete
     * handler read its boosterKey without a null check, so they rely on initGunButtons or
     * resetBoosters having set it.
     */
    public static BoosterViewBoosterButtons equippedButton = null;
    public static BoosterViewBoosterButtons lastButton = null;
    public static Bitmap coinBitmap;
    public SpineSkeleton playerSkeleton;
    public SpineSkeleton screenSkeleton;
    public CollisionSpine collision;
    public Bone playerBone;
    public Bone abilitiesBone, coinBone;
    public BoosterViewBoosterButtons[] abilityButtons;
    public BoosterViewBoosterButtons[] gunButtons;
    public GameFont font;
    public Bone gunsBone, leftGunBone, rightGunBone;
    /**
     * Pixel offset per frame applied to the guns bone; applyDrag pulls it toward the finger's
     * movement and updateGunScroll eases it back toward zero at the scrollLerp rate.
     */
    public float dragVelocity = 0;
    public float scrollLerp = 0.1f;
    /**
     * Holds -999 while no pointer is tracked; any other value is the id of the pointer that
     * scrolls the gun list.
     */
    public int activePointerId;
    public int lastTouchY;
    /**
     * Sum of the absolute drag velocities for the tracked touch; once it exceeds 10, releasing
     * that touch counts as a scroll rather than a tap.
     */
    public int dragDistance;
    /**
     * Button whose rewarded video is playing; onAdRewarded completes its purchase.
     */
    public BoosterViewBoosterButtons pendingButton;
    public GUIObject addCoinsButton;
    public SaveYourProgressPopUp signInPopup;
    public GUIObjectAnimated saveProgressButton;

    public ViewBooster() {
        super("ViewBooster");
        // The saved ability and gun state is loaded first because the button setup below reads
        // lock state and the selected gun.
        ListsToDisposeLists.isEnabled = true;
        this.screenId = 531;
        PlayerAbilitiesAndGuns.loadState();
        initScreenSkeleton();
        initPlayerSkeleton();
        // Runs before initGunButtons, which looks up the selected gun to choose the equipped
        // button.
        PlayerAbilitiesAndGuns.ensureGunSelected();
        SkeletonResources res = new SkeletonResources("Images/GUI/GamePlayView/HUD/Boosters", 0.5f);
        initAbilityButtons(res);
        initGunButtons(res);
        initFont();
        // Starts with no tracked pointer, matching the -999 check in onPointerDown.
        activePointerId = -999;
        coinBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");
        SoundManager.loadGuiSounds();

        if (Debug.topLevelDebug) {
            addCoinsButton = GUIObject.createLabel(100, "Add 1000 Coins", 250, 77, 250, 50);
        }

        // Music switches to track 1 unless the view that is current while this one is built has
        // screen id 516; any exception is only printed, so construction continues.
        try {
            GameView currentView = GameManager.currentView;
            if(currentView == null || currentView.screenId != 516){
                MusicManager.setMusicId(1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // The button position is stored on Game and created only once, so it carries over when the
        // screen is opened again; by default it is x 150 and 95% of screen height, e.g.
        // "150,950.0" on a 1000-pixel-high screen.
        if (Game.isCloudSyncEnabled()) {
            if(Game.cloudSyncBoosterPosition == null)
            {
                Game.cloudSyncBoosterPosition = new ScreenPoint("150," + (GameManager.screenHeight * 0.95f));
            }

            signInPopup = new SaveYourProgressPopUp(424, this, "saveYourProgress", null);
            SkeletonResources saveProgRes = new SkeletonResources("Images/GUI/buttons_skeleton/", 0.8f);
            // The two animation names are each given twice, in the order GUIObjectAnimated.create
            // takes its animation list.
            String[] saveAnims = {"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};
            saveProgressButton = GUIObjectAnimated.create(123243542, saveProgRes, Game.cloudSyncBoosterPosition.getPosX(), Game.cloudSyncBoosterPosition.getPosY(), saveAnims, this);
            SaveYourProgressPopUp.logSaveProgressImpression();
        }

        // Clears the static left over from an earlier instance of this screen.
        lastButton = null;
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * Layers are drawn back to front: screen skeleton, collision debug shapes, player preview,
     * ability buttons, gun buttons, coin count, then the debug coin button when it exists.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float deltaTime) {
        SpineSkeleton.draw(spriteBatch, screenSkeleton.skeleton);
        collision.debugRender(spriteBatch, Point.ZERO);
        SpineSkeleton.draw(spriteBatch, playerSkeleton.skeleton);
        for (int i = 0; i < abilityButtons.length; i++) {
            abilityButtons[i].render(spriteBatch, font);
        }
        for (int i = 0; i < gunButtons.length; i++) {
            gunButtons[i].render(spriteBatch, font);
        }
        // The coin text is anchored at the coin bone's world position from the last onRefresh.
        drawCoins(spriteBatch, coinBone.getWorldX(), coinBone.getWorldY(), ScoreManager.getCoins());
        if (addCoinsButton != null) {
            addCoinsButton.draw(spriteBatch);
        }
    }

    /**
     * A separate GUI pass; the popup is drawn after the save button so it appears on top of it.
     */
    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        try {
            if(Game.showPlayerId && !PlatformService.isDesktop()) {
                String playerId = "Player ID:" + Utility.getInstallationId() + " ";
                // Centres the text at 0.7 scale: with a 1280-pixel-wide screen and a measured
                // width of 400, x is 640 - 200*0.7 = 500.
                font.drawTinted(playerId, spriteBatch, GameManager.screenWidth * 0.5f - (font.measureWidth(playerId)/2)*0.7f, (int) (GameManager.screenHeight*0.97f), 255, 255, 255, 100, 0.7f);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

        if(saveProgressButton != null){
            saveProgressButton.draw(spriteBatch);
        }
        if(signInPopup != null){
            signInPopup.paintGUI(spriteBatch);
        }
    }

    @Override
    public void onEnter() {

    }

    /**
     * Only the tracked pointer scrolls, and only while the sign-in popup is closed.
     */
    @Override
    public void onPointerDrag(int pointerId, int x, int y) {
        if ((signInPopup == null || !signInPopup.active) && activePointerId == pointerId) {
            applyDrag(x, y);
        }
    }


    /**
     * Tracking starts on the press. It begins only when no pointer is being tracked (-999),
     * the popup is closed, and the touch is outside the save-progress button. It records the start
     * Y and resets the travelled distance.
     */
    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        if (signInPopup != null && signInPopup.active) {
            signInPopup.pointerReleased(pointerId, x, y);
            return;
        }
        if (saveProgressButton == null || !saveProgressButton.contains(x, y)) {
            if (activePointerId == -999) {
                activePointerId = pointerId;
                lastTouchY = y;
                dragDistance = 0;
            }
        }
    }

    /**
     * The tracked pointer is released before the popup check, so a touch that began before the
     * popup opened still frees tracking.
     */
    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        if (activePointerId == pointerId) {
            activePointerId = -999;
            // a touch that scrolled the gun list does not count as a tap
            if (dragDistance > 10) return;
        }

        if (signInPopup != null && signInPopup.active) {
            signInPopup.pointerDragged(pointerId, x, y);
            return;
        }

        // Debug-only: adds 1000 coins, plays sound 153 and saves the new total at once.
        if(addCoinsButton != null && addCoinsButton.contains(x,y)){
            int coins = ScoreManager.getCoins();
            coins += 1000;
            ScoreManager.setCoins(coins);
            SoundManager.playSimple(153, false);
            ScoreManager.saveCoins();
        }

        // A tap on the play box stops the music and plays the play animation once; the screen
        // changes only when that animation reports completion.
        if (collision.getBoundingBoxNameAt(x, y).equals("playButtonBox")) {
            MusicManager.halt();
            screenSkeleton.setAnimationLooped(playAnimId, false);
        } else {
            handleAbilityTouch(x, y);
            handleGunTouch(x, y);
        }
        // Zeroing the velocity makes a tap stop any scroll still in motion.
        dragVelocity = 0;
    }

    @Override
    public void onExit() {

    }


    /**
     * The player preview is placed from the player bone's world position as left by the last
     * screen skeleton update, since screenSkeleton.update runs later in this method.
     */
    @Override
    public void onRefresh() {
        for (int i = 0; i < abilityButtons.length; i++) {
            abilityButtons[i].updatePosition();
        }
        playerSkeleton.skeleton.setPosition(playerBone.getWorldX(), playerBone.getWorldY());
        playerSkeleton.update();
        for (int i = 0; i < gunButtons.length; i++) {
            refreshGunButton(gunButtons[i]);
        }
        // Changes the guns bone's local Y before the screen skeleton update below, so gun buttons
        // follow the scroll on the next refresh.
        updateGunScroll();
        if (addCoinsButton != null) {
            addCoinsButton.refresh();
        }
        screenSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        screenSkeleton.update();
        // Bounds are updated after the skeleton so the hit tests in onPointerUp use this frame's
        // box positions.
        collision.updateBounds();

        if (signInPopup != null) {
            signInPopup.update();
        }

        if(saveProgressButton != null){
            saveProgressButton.refresh();

            if(signInPopup != null){
                // The "botton" attachment is set to the name of the popup's active provider, so
                // the button image follows the current sign-in provider.
                String providerStr = signInPopup.getActiveProvider();

                saveProgressButton.skeleton.skeleton.setAttachment("botton", providerStr);
            }
        }

    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onCommand(int command, int gameState, String[] params) {

    }

    /**
     * Every ability button under the touch is handled, since the loop does not stop at the first
     * hit. Locked abilities play sound 152; otherwise the button's own onTouch decides, and only a
     * tryResult stores the button as pending and asks for a rewarded video tagged with the key.
     */
    public final void handleAbilityTouch(int x, int y) {
        for (int i = 0; i < abilityButtons.length; i++) {
            BoosterViewBoosterButtons btn = abilityButtons[i];
            if (btn.isTouched(x, y)) {
                // The lock check maps the button's internal key to an object name through
                // PowerUps.objectNameByInternalName before asking PlayerAbilitiesAndGuns.
                if (PlayerAbilitiesAndGuns.isLocked((String) PowerUps.objectNameByInternalName.get(btn.boosterKey))) {
                    SoundManager.playSimple(152, false);
                } else {
                    if (btn.onTouch(x, y) == BoosterViewBoosterButtons.tryResult) {
                        pendingButton = btn;
                        Game.showRewardedVideo(null, this, "tryPowerUp: " + btn.boosterKey);
                    }
                }
            }
        }
    }

    /**
     * Works like handleAbilityTouch, but also refuses, with sound 152, a tap on the gun that is
     * already equipped.
     */
    public final void handleGunTouch(int x, int y) {
        for (int i = 0; i < gunButtons.length; i++) {
            BoosterViewBoosterButtons btn = gunButtons[i];
            if (btn.isTouched(x, y)) {
                if (PlayerAbilitiesAndGuns.isLocked((String) PowerUps.objectNameByInternalName.get(btn.boosterKey)) || btn.boosterKey.equals(equippedButton.boosterKey)) {
                    SoundManager.playSimple(152, false);
                } else {
                    if (btn.onTouch(x, y) == BoosterViewBoosterButtons.tryResult) {
                        pendingButton = btn;
                        Game.showRewardedVideo(null, this, "tryPowerUp: " + btn.boosterKey);
                    }
                }
            }
        }
    }

    @Override
    public void onKeyEvent(int theChar, int event) {

    }

    @Override
    public void onKeyDown(int theChar) {

    }

    @Override
    public void onKeyUp(int theChar) {

    }

    /**
     * Releasing the cloud-sync bitmap is wrapped because any exception, such as one from a missing
     * bitmap, is only printed; the field is cleared either way. The statics are cleared so the
     * next instance starts from a clean state.
     */
    @Override
    public void deallocate() {
        try {
            BitmapCacher.cloudSync.dispose();
        }catch (Exception e){
            e.printStackTrace();
        }

        BitmapCacher.cloudSync = null;

        if (playerSkeleton != null) {
            playerSkeleton.release();
            playerSkeleton = null;
        }
        if (screenSkeleton != null) {
            screenSkeleton.release();
            screenSkeleton = null;
        }
        if (collision != null) {
            collision.dispose();
            collision = null;
        }
        playerBone = null;
        abilitiesBone = null;
        coinBone = null;
        abilityButtons = null;
        gunButtons = null;
        gunsBone = null;
        leftGunBone = null;
        rightGunBone = null;
        if ((equippedButton) != null) {
            equippedButton = null;
        }
        if ((equippedButton) != null) {
            equippedButton = null;
        }
        if ((lastButton) != null) {
            lastButton = null;
        }
        if (coinBitmap != null) {
            coinBitmap.dispose();
            coinBitmap = null;
        }
        if (addCoinsButton != null) {
            addCoinsButton.disposeAll();
            addCoinsButton = null;
        }
        if (pendingButton != null) {
            pendingButton = null;
        }

    }

    @Override
    public void onAdFailed() {

    }

    /**
     * Press events are not consumed, so other handling still sees them.
     */
    @Override
    public boolean onPressed(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onReleased(GUIObject guiObject) {
        // Releasing the save-progress button opens the popup and consumes the event.
        if(saveProgressButton != null && guiObject.getObjectId() == saveProgressButton.getObjectId()){
            signInPopup.activate();
            return true;
        }
        return false;
    }

    @Override
    public void onAdClosed() {

    }

    /**
     * The pending key is mapped to an object name and back through PowerUps to get the name shown
     * in the dialog. pendingButton stays set after the reward until resetBoosters or deallocate
     * clears it.
     */
    @Override
    public void onAdRewarded() {
        if (pendingButton != null) {
            String powerUpName = (String) PowerUps.objectNameByInternalName.get(pendingButton.boosterKey);
            PlatformService.showDialog(1011, "Ad Reward", "Thank You! " + PowerUps.internalNameByObjectName.get(powerUpName) + " has been equipped!");
            SoundManager.playSimple(153, false);
            pendingButton.finishPurchase(true);
        }
    }

    /**
     * Returns -1 while the sign-in popup is open and 0 otherwise; getPreviousScreenId follows the
     * same rule.
     */
    @Override
    public int getNextScreenId() {
        if (signInPopup != null && signInPopup.active) {
            return -1;
        }
        return 0;
    }

    @Override
    public int getPreviousScreenId() {
        if (signInPopup != null && signInPopup.active) {
            return -1;
        }
        return 0;
    }

    /**
     * The four abilities are fixed keys, each bound to the same-named bone of the screen skeleton
     * and to its count in PowerUps.ammoCounts; then each starts in the lock or idle animation
     * according to saved lock state.
     */
    public final void initAbilityButtons(SkeletonResources res) {
        abilityButtons = new BoosterViewBoosterButtons[4];
        for (int i = 0; i < abilityButtons.length; i++) {
            abilityButtons[i] = new BoosterViewBoosterButtons(res);
        }
        abilityButtons[0].setAbility("airStrike", screenSkeleton.skeleton.findBone("airStrike"), (Integer) PowerUps.ammoCounts.get("airStrike"));
        abilityButtons[1].setAbility("adrenaline", screenSkeleton.skeleton.findBone("adrenaline"), (Integer) PowerUps.ammoCounts.get("adrenaline"));
        abilityButtons[2].setAbility("shield", screenSkeleton.skeleton.findBone("shield"), (Integer) PowerUps.ammoCounts.get("shield"));
        abilityButtons[3].setAbility("slowMo", screenSkeleton.skeleton.findBone("slowMo"), (Integer) PowerUps.ammoCounts.get("slowMo"));
        for (int i = 0; i < abilityButtons.length; i++) {
            if (PlayerAbilitiesAndGuns.isLocked((String) PowerUps.objectNameByInternalName.get(abilityButtons[i].boosterKey))) {
                abilityButtons[i].playLock();
            } else {
                abilityButtons[i].playIdle();
            }
        }
    }


    /**
     * Also finds the named bones the other init methods and onRefresh use: player, abilities, coin
     * and guns.
     */
    public final void initScreenSkeleton() {
        SkeletonResources res = new SkeletonResources("Images/GUI/BoosterScreen/", 0.665f);
        screenSkeleton = new SpineSkeleton(this, res);
        screenSkeleton.setAnimationLooped(idleAnimId, true);
        collision = new CollisionSpine(screenSkeleton.skeleton);
        playerBone = screenSkeleton.skeleton.findBone("player");
        abilitiesBone = screenSkeleton.skeleton.findBone("abilitiesBone");
        coinBone = screenSkeleton.skeleton.findBone("coin");
        gunsBone = screenSkeleton.skeleton.findBone("guns");
    }

    public final void initFont() {
        try {
            font = new GameFont("fonts/hudFont/font");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the screen skeleton first so bone world positions are current for the comparisons
     * below. Every direct child of the "guns" bone becomes a gun button, so at least one such bone
     * must exist for bones.get(0). leftGunBone ends as the child with the lowest world Y and
     * rightGunBone as the one with the highest; updateGunScroll uses them as scroll limits.
     */
    public final void initGunButtons(SkeletonResources res) {

        screenSkeleton.update();
        ArrayList<Bone> bones = new ArrayList<Bone>();
        Array<Bone> gunBones = screenSkeleton.skeleton.getBones();
        for (int i = 0; i < gunBones.size; i++) {
            Bone b = gunBones.get(i);
            if (b.getParent() != null && b.getParent().getData().getName().equals("guns")) {
                bones.add(b);
            }
        }
        leftGunBone = bones.get(0);
        rightGunBone = bones.get(0);
        for (int i = 1; i < bones.count(); i++) {
            Bone b = bones.get(i);
            if (b.getWorldY() < leftGunBone.getWorldY()) {
                leftGunBone = b;
            }
            if (b.getWorldY() > rightGunBone.getWorldY()) {
                rightGunBone = b;
            }
        }

        gunButtons = new BoosterViewBoosterButtons[bones.count()];
        for (int i = 0; i < gunButtons.length; i++) {
            gunButtons[i] = new BoosterViewBoosterButtons(res);
            String gunName =bones.get(i).getData().getName();
                    gunButtons[i].setGun(gunName, bones.get(i), (Integer) PowerUps.ammoCounts.get(gunName));
                    // Guns whose key contains "pistol" never show the lock animation, even if the
                    // saved state marks them locked.
                    if (PlayerAbilitiesAndGuns.isLocked((String) PowerUps.objectNameByInternalName.get(gunButtons[i].boosterKey)) && !gunButtons[i].boosterKey.contains("pistol")) {
                        gunButtons[i].playLock();
                    } else {
                        gunButtons[i].playIdle();
                    }

        }
        // With no saved selection the pistol is equipped; the equipped button then plays its
        // selected animation on top of the idle or lock one.
        String sel = PlayerAbilitiesAndGuns.getSelectedGun();
        if (sel == null) {
            sel = "pistol";
        }
        for (int i = 0; i < gunButtons.length; i++) {
            if (gunButtons[i].boosterKey.equals(sel)) {
                equippedButton = gunButtons[i];
                equippedButton.playSelected();
                break;
            }
        }
    }

    public final void initPlayerSkeleton() {
        SkeletonResources res = new SkeletonResources("Images/GUI/BoosterScreen/Player", 0.3f);
        playerSkeleton = new SpineSkeleton(this, res);
        // Plays the "guiStand" animation, passing -1 as the second argument.
        playerSkeleton.setAnimation(PlatformService.hashString("guiStand"), -1);
    }

    /**
     * Counts up to 9999 are shown in full, e.g. "9999"; from 10000 the text is abbreviated. The
     * text starts 40 pixels left of x and is lowered by half a line height so it centres
     * vertically on the coin bone.
     */
    public void drawCoins(PolygonSpriteBatch spriteBatch, float x, float y, int coins) {
        String text = coins + "";
        if (coins > 9999) {
            text = com.taltavik.gamemanager.Utility.abbreviateFloat(coins + "");
        }
        font.draw(spriteBatch, text, x + -40.0f, y - font.getLineHeight() * 1.0f / 2.0f, 1f);
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventData) {

    }

    /**
     * When play finishes, the equipped gun is saved. If the second level is unlocked, view 500 is
     * shown; otherwise the second level is selected when the first is unlocked, else the first,
     * and a new gameplay view replaces the current view directly.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == playAnimId) {
            PlayerAbilitiesAndGuns.setSelectedGun(equippedButton.boosterKey);
            if(LevelInfo.getSecondLevel().isUnlocked()){
                Game.showViewAtCenter(500);
            }else {
                if(LevelInfo.getFirstLevel().isUnlocked()) {
                    LevelInfo.selectLevelById(LevelInfo.getSecondLevel().getLevelId());
                }else {
                    LevelInfo.selectLevelById(LevelInfo.getFirstLevel().getLevelId());
                }
                GameManager.currentView = new ViewGameplay();
            }
        }

    }

    /**
     * Brings every button back in line with saved state: abilities get lock or idle, and each gun
     * is set to its setup pose with its own gun attachment before the same lock, idle and selected
     * rules as initGunButtons. If no gun matches the saved selection, the first button whose key
     * contains "pistol" is equipped and "pistol" is saved as the selection. Drag tracking and the
     * pending ad button are also reset.
     */
    public void resetBoosters() {
        for (int i = 0; i < abilityButtons.length; i++) {
            BoosterViewBoosterButtons btn = abilityButtons[i];
            if (PlayerAbilitiesAndGuns.isLocked((String) PowerUps.objectNameByInternalName.get(btn.boosterKey))) {
                btn.playLock();
            } else {
                btn.playIdle();
            }
            btn.skeleton.update();
        }
        equippedButton = null;
        lastButton = null;
        String sel = PlayerAbilitiesAndGuns.getSelectedGun();
        if (sel == null) {
            sel = "pistol";
        }

        for (int i = 0; i < gunButtons.length; i++) {
            BoosterViewBoosterButtons btn = gunButtons[i];

            boolean isLocked = PlayerAbilitiesAndGuns.isLocked((String) PowerUps.objectNameByInternalName.get(btn.boosterKey));

            btn.skeleton.skeleton.setToSetupPose();
            btn.skeleton.skeleton.setAttachment("gun", btn.boosterKey);

            if(isLocked && !btn.boosterKey.contains("pistol"))
            {
                btn.playLock();
            }else{
                btn.playIdle();
            }

            if (btn.boosterKey.equals(sel)) {
                equippedButton = btn;
                equippedButton.playSelected();
            }
            btn.skeleton.update();
            btn.skeleton.skeleton.updateWorldTransform();
        }

        if(equippedButton == null){
            for (int i = 0; i < gunButtons.length; i++) {
                if(gunButtons[i].boosterKey.contains("pistol")) {
                    equippedButton = gunButtons[i];
                    equippedButton.playSelected();
                    PlayerAbilitiesAndGuns.setSelectedGun("pistol");
                    break;
                }
            }
        }

        dragVelocity = 0;
        dragDistance = 0;
        activePointerId = -999;
        pendingButton = null;
    }

    /**
     * Scrolling stops at the ends of the list: with a 1000-pixel-high screen, negative velocity is
     * ignored once the highest gun is below 700, and positive velocity once the lowest gun is
     * above 300. Otherwise the guns bone moves down by the velocity, e.g. 5 pixels for a velocity
     * of 5.
     */
    public final void updateGunScroll() {
        if ((dragVelocity < 0 && rightGunBone.getWorldY() < GameManager.screenHeight * 0.7f) || (dragVelocity > 0 && leftGunBone.getWorldY() > GameManager.screenHeight * 0.3f)) {
            return;
        }
        gunsBone.setY(gunsBone.getY() - dragVelocity);
        // Decays the velocity toward zero each frame so a scroll slows after the finger lifts.
        dragVelocity = com.taltavik.gamemanager.Utility.lerp(dragVelocity, 0, scrollLerp);
    }

    /**
     * The player attachment depends only on equippedButton, not on btn: the pistol goes in the
     * right-hand slot, and any other gun goes in the heavy-weapons slot under its key name.
     */
    public final void refreshGunButton(BoosterViewBoosterButtons btn) {
        btn.updatePosition();
        if (equippedButton.boosterKey.equals("pistol")) {
            playerSkeleton.skeleton.setAttachment("handGun.R", "pistol");
            playerSkeleton.skeleton.setAttachment("heavyWeapons", null);
        } else {
            playerSkeleton.skeleton.setAttachment("handGun.R", null);
            playerSkeleton.skeleton.setAttachment("heavyWeapons", equippedButton.boosterKey);
        }
    }

    /**
     * The velocity is eased toward this drag step's vertical movement, and lastTouchY advances so
     * the next step measures from here. When the velocity is above 100 the step is not added to
     * dragDistance.
     */
    public void applyDrag(int x, int y) {
        dragVelocity = com.taltavik.gamemanager.Utility.lerp(dragVelocity, y - lastTouchY, 0.5f);
        lastTouchY = y;
        if (dragVelocity > 100.0f) return;
        dragDistance += Math.abs(dragVelocity);
    }

    /**
     * The back action closes the sign-in popup through its back-key handling when it is open;
     * otherwise view 505 is shown.
     */
    @Override
    public void onUpdateEnd() {
        if (signInPopup != null && signInPopup.active) {
            signInPopup.onBackKey();
            return;
        }
        Game.showViewAtCenter(505);
    }

    /**
     * Sets only the view name; none of the skeletons, buttons or fonts the other methods use are
     * created here.
     */
    public ViewBooster(String name) {
        super(name);
    }
}
