/*
 * Runs the main menu screen, built from three Spine skeletons: the menu, a settings panel and the
 * player. Each refresh moves the settings panel and the player to bones of the menu skeleton. A
 * tap is tested against the settings bounding boxes first and then the menu boxes, and it only
 * starts an animation. Preferences are flipped and other views opened in
 * animationStateCompleteOfSkeleton, once those animations finish. Quitting goes through a dialog
 * shown from onUpdateEnd: the confirming command sets quitRequested, and the next onRefresh tears
 * the game down instead of updating.
 */
package com.taltavik.newgameproject.GUI;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.iap.IAP;

public class ViewMenu extends GameView implements AnimationEventListener {
    /**
     * Animation ids are hashes of the animation names, so they can be compared directly with the
     * id given to animationStateCompleteOfSkeleton.
     */
    public static final int idleAnim = PlatformService.hashString("idle");
    public static final int playAnim = PlatformService.hashString("play");
    public static final int interAnim = PlatformService.hashString("inter");
    public SpineSkeleton menuSkeleton;
    public CollisionSpine menuCollision;
    public SpineSkeleton settingsSkeleton;
    public CollisionSpine settingsCollision;
    public Bone settingBone;
    /**
     * Slots are keyed by slot name and attachments by attachment name, so attachment names must be
     * unique across all registered slots.
     */
    public DictionaryKeyValue slots;
    public DictionaryKeyValue attachments;
    public Bone playerBone;
    public SpineSkeleton playerSkeleton;
    /**
     * Set by onCommand after the quit dialog is confirmed, and read at the start of onRefresh.
     */
    public boolean quitRequested;
    /**
     * Keeps clearSubViews from re-entering while it runs; it is set back to false at the end, so
     * it only blocks nested calls.
     */
    public boolean disposed = false;

    public ViewMenu() {
        super("ViewMenu");
        // ViewSplash uses 516, which the music check below tests for.
        screenId = 508;

        SkeletonResources menuResource = new SkeletonResources("Images/GUI/Menu",0.68f);
        SkeletonResources settingsResource = new SkeletonResources("Images/GUI/PauseScreen/settings",0.5f);
        SkeletonResources playerResource = new SkeletonResources("Images/GameObjects/Player/SkinNew/max",0.3f);

        menuSkeleton=new SpineSkeleton(this,menuResource);
        menuSkeleton.skeleton.setPosition(GameManager.screenWidth / 2,GameManager.screenHeight / 2);
        menuCollision = new CollisionSpine(menuSkeleton.skeleton);
        // The intro plays once (count 1); when it completes the menu switches to idleAnim looping
        // (-1).
        menuSkeleton.setAnimation(interAnim,1);

        settingsSkeleton = new SpineSkeleton(this,settingsResource);
        settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsClosedIdle,-1);
        settingsCollision = new CollisionSpine(settingsSkeleton.skeleton);
        settingBone = menuSkeleton.skeleton.findBone("setting");
        slots = new DictionaryKeyValue();
        attachments = new DictionaryKeyValue();
        // Registering one slot name twice stores the same Slot again but adds both of its
        // attachments, so either icon can be swapped in later.
        registerSlot(settingsSkeleton, "MUSIC", "MUSIC");
        registerSlot(settingsSkeleton, "MUSIC", "MUSIC_off");
        registerSlot(settingsSkeleton, "SOUND", "SOUND");
        registerSlot(settingsSkeleton, "SOUND", "SOUND_off");
        registerSlot(settingsSkeleton, "VIBRATION", "VIBRATION_off");
        registerSlot(settingsSkeleton, "VIBRATION", "VIBRATION");

        this.setSlotAttachment("MUSIC", PlayerProfile.isMusicOn() ? "MUSIC" : "MUSIC_off");
        this.setSlotAttachment("SOUND", PlayerProfile.isSfxOn() ? "SOUND" : "SOUND_off");
        this.setSlotAttachment("VIBRATION", !PlayerProfile.vibrationEnabled ? "VIBRATION" : "VIBRATION_off");

        // Music keeps running when coming straight from the splash screen
        GameView currentView = GameManager.currentView;
        // A null current view also starts music track 1, as does any view other than the splash.
        if (currentView == null || currentView.screenId != 516) {
            MusicManager.setMusicId(1);
        }

        playerBone = menuSkeleton.skeleton.findBone("player");
        playerSkeleton = new SpineSkeleton(this,playerResource);
        playerSkeleton.setAnimation(PlatformService.hashString("menuIdle"),-1);

        IAP.restorePendingPurchases();
    }

    /**
     * Does nothing if skeleton is null; with a null attachmentName only the slot is stored.
     */
    private  void registerSlot( SpineSkeleton skeleton,  String slotName,  String attachmentName) {
        if (skeleton == null) return;
        Slot slot = skeleton.skeleton.findSlot(slotName);
        this.slots.put(slotName, slot);
        if (attachmentName != null) {
            Attachment attachment = skeleton.skeleton.getAttachment(slotName, attachmentName);
            this.attachments.put(attachmentName, attachment);
        }
    }

    /**
     * Precondition: slotName must already have been registered through registerSlot.
     */
    private  void setSlotAttachment( String slotName,  String attachmentName) {
        Slot slot = (Slot) this.slots.get(slotName);
        slot.setAttachment((Attachment) this.attachments.get(attachmentName));
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float dt) {
    }


    @Override
    public void render3D(ModelBatch modelBatch) {
    }


    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // Later draws land on top: settings over menu, and player over both.
        SpineSkeleton.draw(spriteBatch,menuSkeleton.skeleton);
        SpineSkeleton.draw(spriteBatch,settingsSkeleton.skeleton);
        SpineSkeleton.draw(spriteBatch,playerSkeleton.skeleton);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int x, int y, int pointer) {

    }

    @Override
    public void onPointerDown(int x, int y,  int pointer) {
        // Settings boxes are tested first, so the panel takes taps ahead of menu boxes under it.
        String name= settingsCollision.getBoundingBoxNameAt(x, y);
        if (name == null || name.equals("")) {
            name = menuCollision.getBoundingBoxNameAt(x, y);
            if (name == null || name.equals("")) {
                return;
            }
            // Any menu box plays the start sound, but only playButtonBox starts playAnim, whose
            // completion opens view 505.
            Game.playStartSound();
            if (name.equals("playButtonBox")) {
                menuSkeleton.setAnimation(playAnim,1);
            }
            return;
        }

        if (name.equals("musicBound")) {
            // Playback is paused or resumed right away; the stored music preference flips only
            // when the musicOn or musicOff animation completes.
            if (PlayerProfile.isMusicOn()) {
                MusicManager.pause();
                settingsSkeleton.setAnimation(Constants.pauseAnimConstants.musicOff, 1);
            } else {
                MusicManager.resumePaused();
                settingsSkeleton.setAnimation(Constants.pauseAnimConstants.musicOn, 1);
            }
            return;
        }
        if (name.equals("soundBound")) {
            if (PlayerProfile.isSfxOn()) {
                SoundManager.stopAll();
                settingsSkeleton.setAnimation(Constants.pauseAnimConstants.soundOff, 1);
            } else {
                SoundManager.resumeAll();
                settingsSkeleton.setAnimation(Constants.pauseAnimConstants.soundOn, 1);
            }
            return;
        }
        if (name.equals("vibrationBound")) {
            if (PlayerProfile.vibrationEnabled) {
                settingsSkeleton.setAnimation(Constants.pauseAnimConstants.vibrationOff, 1);
            } else {
                settingsSkeleton.setAnimation(Constants.pauseAnimConstants.vibrationOn, 1);
            }
            return;
        }
        if (name.equals("creditsBound")) {
            settingsSkeleton.setAnimation(Constants.pauseAnimConstants.credits, 1);
            return;
        }
        if (name.equals("settingBound")) {
            // Only the open idle state counts as open, so a tap during any other settings
            // animation starts openSettings.
            if (settingsSkeleton.animationIndex == Constants.pauseAnimConstants.settingsOpenIdle) {
                settingsSkeleton.setAnimation(Constants.pauseAnimConstants.closeSettings, 1);
            } else {
                settingsSkeleton.setAnimation(Constants.pauseAnimConstants.openSettings, 1);
            }
            return;
        }

    }


    @Override
    public void onPointerUp(int x, int y, int pointer) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {
        // Returns right after quitGame, so this frame does no skeleton updates.
        if (quitRequested) {
            quitGame();
            return;
        }
        // The menu is updated before its bones are read, so settings and player follow its latest
        // pose.
        menuSkeleton.update();
        menuCollision.updateBounds();
        playerSkeleton.skeleton.setPosition(playerBone.getWorldX(),playerBone.getWorldY());
        settingsSkeleton.skeleton.setPosition(settingBone.getWorldX(),settingBone.getWorldY());
        settingsSkeleton.update();
        settingsCollision.updateBounds();
        playerSkeleton.update();
    }


    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onCommand(int commandCode, int message, String details[]) {
        // 2011 is the dialog id passed to showDialogWithChecks in onUpdateEnd.
        if ((commandCode == 2011) && (message == 0)) {
            MusicManager.disposeMusic();
            this.quitRequested = true;
        }
    }
    /**
     * An exception from disposal is printed and swallowed, so PlatformService.refreshState still
     * runs.
     */
    public final void quitGame() {
        try {
            GameManager.currentView = null;
            ListsToDisposeLists.disposeAll();

        } catch (Exception e) {
            e.printStackTrace();
        }
        PlatformService.refreshState();

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Completion chains: intro to looping idle, play to view 505, and open to open idle. Each
        // toggle animation flips its preference and returns the panel to open idle.
        if(animationId == interAnim){
            menuSkeleton.setAnimation(idleAnim,-1);
        }
        else if(animationId == playAnim){
            Game.showViewAtCenter(505);
        }
        else if (animationId == Constants.pauseAnimConstants.openSettings) {
            settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsOpenIdle, -1);
        } else if (animationId == Constants.pauseAnimConstants.closeSettings) {
            // nothing follows the closing animation
        } else if (animationId == Constants.pauseAnimConstants.soundOn || animationId == Constants.pauseAnimConstants.soundOff) {
            // The preference flips only now, after the animation; stopAll is called whichever way
            // it flips.
            PlayerProfile.setSfxOn(!PlayerProfile.isSfxOn());
            SoundManager.stopAll();
            settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsOpenIdle, -1);
        } else if (animationId == Constants.pauseAnimConstants.vibrationOn|| animationId == Constants.pauseAnimConstants.vibrationOff) {
            PlayerProfile.setVibrationEnabled(!PlayerProfile.isVibrationEnabled());
            settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsOpenIdle, -1);
        } else if (animationId == Constants.pauseAnimConstants.musicOn || animationId == Constants.pauseAnimConstants.musicOff) {
            PlayerProfile.setMusicOn(!PlayerProfile.isMusicOn(), true, new Runnable() {
                @Override
                public void run() {
                    MusicManager.halt();
                }
            });
            settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsOpenIdle, -1);

        }

        // Checked apart from the chain above: finishing the credits animation opens view 502 and
        // leaves the settings animation unchanged.
        if (animationId == Constants.pauseAnimConstants.credits){
            Game.showViewAtCenter(502);
        }
    }
    @Override
    public void deallocate() {
        // Skeletons are released before the static deallocation.
        this.clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void clearSubViews() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        // Each dispose is guarded and the field is then nulled, so a second call passes the flag
        // but disposes nothing again.
        if (this.menuSkeleton != null) {
            this.menuSkeleton.dispose();
        }

        this.menuSkeleton = null;
        if (this.settingsSkeleton != null) {
            this.settingsSkeleton.dispose();
        }
        if (this.playerSkeleton != null) {
            this.playerSkeleton.dispose();
        }
        this.playerSkeleton = null;
        this.settingsSkeleton = null;

        this.menuCollision = null;
        this.settingsCollision = null;
        this.settingBone = null;
        this.slots= null;
        this.attachments = null;
        this.disposed = false;
    }

    @Override
    public void onKeyEvent(int key, int keyEventType) {

    }

    @Override
    public void onKeyDown(int key) {

    }

    @Override
    public void onKeyUp(int key) {

    }

    @Override
    public void onUpdateEnd() {
        // The reply comes back through onCommand with code 2011.
        PlatformService.showDialogWithChecks(2011, "Quit?", "Do you want to quit?", new String[]{"Yes", "No"}, null, new boolean[]{true, false});

    }
}
