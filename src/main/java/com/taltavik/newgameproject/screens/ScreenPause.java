/*
 * Runs the in-game pause menu as two Spine skeletons, a main pause panel and a settings panel,
 * drawn over the dimmed gameplay map. A press is hit-tested against each skeleton's bounding boxes
 * and only starts a one-shot animation. The action itself happens in
 * animationStateCompleteOfSkeleton when that animation ends: it toggles profile settings, swaps
 * slot art or opens a confirm dialog. A Yes answer arrives in onCommand, which sets a confirm flag
 * and plays pauseExit. The end of pauseExit then routes by those flags, and activate and
 * deactivate bracket each pause.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.platform.AnimationEventListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.Mapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.tools.GameplayRecorderHandler;

import java.io.IOException;

public class ScreenPause extends Screen implements AnimationEventListener {
    /**
     * Each confirm flag is set only in onCommand when its dialog is answered Yes. The flags are
     * read when pauseExit completes to pick the destination, and deactivate resets all three;
     * activate also resets creditsQuitConfirmed.
     */
    public boolean quitConfirmed = false;
    public boolean restartConfirmed = false;
    public boolean creditsQuitConfirmed;
    public SpineSkeleton pauseSkeleton;
    public Bone settingsBone;
    public Bone levelBone;
    public Slot pauseSlot;
    public CollisionSpine pauseCollision;
    public CollisionSpine settingsCollision;
    /**
     * This field is static, so it is shared by all instances. activate fills it from the current
     * level, paintGUI draws it as the level or boss title, and resetLevelName clears it.
     */
    public static String levelName;
    public GameFont font;
    public SpineSkeleton settingsSkeleton;
    public Bone bossNameBone;
    /**
     * Slots are keyed by slot id and attachments by attachment name alone. Registered attachment
     * names must therefore differ across slots, or a later one replaces the earlier.
     */
    public DictionaryKeyValue<String, Slot> slotMap;
    public DictionaryKeyValue<String, Attachment> attachmentMap;
    public Slot levelSlot;
    /**
     * Stops a nested dispose call from running while teardown is under way.
     */
    public boolean disposing = false;

    public ScreenPause(int id,GameView gameView) {
        super(id, gameView, "ScreenPause");

        // Loading in the constructor means the skeletons, collisions and slot maps exist before
        // the first activate, which uses them at once.
        load();
    }
    public static void resetPauseState()
    {
    }
    public static void resetLevelName()
    {
        levelName=null;
    }
    /**
     * Records a slot and, when attachmentName is given, one of its attachments, so
     * setSlotAttachment can later swap art by name. Registering the same slot twice, as load does
     * for the on and off art, stores the slot again and adds the second attachment. A null
     * skeleton registers nothing.
     */
    public final void registerSlot(SpineSkeleton SpineSkeleton, String slotID, String attachmentName)
    {
        if(SpineSkeleton != null) {
            Slot slot = SpineSkeleton.skeleton.findSlot(slotID);
            slotMap.put(slotID, slot);

            if(attachmentName != null) {
                Attachment attachment = SpineSkeleton.skeleton.getAttachment(slotID, attachmentName);
                attachmentMap.put(attachmentName, attachment);
            }
        }
    }
    /**
     * Undoes the pause state from outside the screen. It unlocks the input that activate locked,
     * clears the gameplay sub-screen, restarts controllers and resumes sounds and paused music.
     */
    public static void onExitAnimComplete() {
        Mapper.setInputLocked(false);
        ViewGameplay.switchScreen(null);
        ControllerManager.start();
        Debug.logInfo("--------------------on exit Anim complete");
        SoundManager.resumeAll();
        MusicManager.resumePaused();
    }

    @Override
    public void onMessage(String characters) {}
    @Override
    public void keyReleased(int keyCode) {}
    @Override
    public void dispose() {
        // The flag makes a nested call return at once. It is cleared at the end, so a later
        // dispose runs in full again.
        if(disposing) return;
        disposing = true;
        levelBone = null;
        pauseSlot = null;
        if(pauseCollision != null) {
            pauseCollision.dispose();
        }
        pauseCollision = null;
        if(pauseSkeleton != null) {
            pauseSkeleton.dispose();
        }
        pauseSkeleton = null;
        if(font != null) {
            font.dispose();
        }
        font = null;
        super.dispose();
        disposing = false;
    }
    /**
     * Skeleton events carry nothing this screen acts on; only animation completions matter.
     */
    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {
    }

    /**
     * Both skeletons report here, so animations are told apart only by their id. Idle states are
     * started with -1 and one-shot actions with 1.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if(animationId == Constants.pauseAnimConstants.pauseEnter)
        {
            pauseSkeleton.setAnimation(Constants.pauseAnimConstants.pauseIdle, -1);
        }
        else if(animationId == Constants.pauseAnimConstants.pauseExit)
        {
            // Once the exit animation ends, the flags set in onCommand choose the destination.
            // With neither quit nor restart confirmed, a confirmed credits quit shows view 502;
            // otherwise the gameplay sub-screen is cleared.
            Game.isPaused = false;
            if(!quitConfirmed && !restartConfirmed)
            {
                if(creditsQuitConfirmed){
                    Game.showViewAtCenter(502);
                }
                else{
                    ViewGameplay.switchScreen(null);
                }
            }
            else if(quitConfirmed) {
                // A gun selection is ensured before leaving the level. The view then depends on
                // progress: 505 once the last unlocked level is at least 2, otherwise 531.
                PlayerAbilitiesAndGuns.ensureGunSelected();
                if(LevelInfo.getLastLevelUnlocked() >= 2){
                    Game.showViewAtCenter(505);
                }else{
                    Game.showViewAtCenter(531);
                }
            }
            else if(restartConfirmed){
                // The restart is written to the gameplay record as LevelRestart before the next
                // attempt begins.
                GameplayRecorderHandler.writeRecordDataAsFile(GameplayRecorderHandler.GameplayState.LevelRestart);
                ViewGameplay.nextAttempt();
            }
        }       else if(animationId == Constants.pauseAnimConstants.settingsOpen)
        {
            // The idle loop that follows opening is what pointerPressed checks to decide whether
            // the next settingsBox press closes or opens the panel.
            settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsIdle, -1);
        }
        else if(animationId == Constants.pauseAnimConstants.settingsClose)
        {
            //nothing to do
        }
        else if(animationId == Constants.pauseAnimConstants.soundOn || animationId == Constants.pauseAnimConstants.soundOff)
        {
            // The profile flag changes only here, after the animation; pointerPressed picked
            // soundOn or soundOff from the value before this flip. Sounds are stopped in either
            // direction, and the slot art then follows the new value.
            PlayerProfile.setSfxOn(!PlayerProfile.isSfxOn());
            SoundManager.stopAll();
            setSlotAttachment("SOUND", (PlayerProfile.isSfxOn() ? "SOUND" : "SOUND_off"));
            settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsIdle, -1);
        }
        else if(animationId == Constants.pauseAnimConstants.vibrationOn || animationId == Constants.pauseAnimConstants.vibrationOff)
        {
            //vibration_click
            PlayerProfile.setVibrationEnabled(!PlayerProfile.isVibrationEnabled());
            // The flag was flipped just above, so the attachment shows the new vibration state.
            setSlotAttachment("VIBRATION", (PlayerProfile.vibrationEnabled ? "VIBRATION" : "VIBRATION_off"));
            settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsIdle, -1);
        }
        else if(animationId == Constants.pauseAnimConstants.musicOn || animationId == Constants.pauseAnimConstants.musicOff)
        {
            //music_click
            PlayerProfile.setMusicOn(!PlayerProfile.isMusicOn(), true,new Runnable(){
                // This callback is handed to setMusicOn together with the new value; setMusicOn
                // decides whether and when it runs.
                @Override
                public void run() {
                    MusicManager.halt();
                }
            });
            // This reads the value just set, so the music slot art matches the profile.
            setSlotAttachment("MUSIC", (PlayerProfile.isMusicOn() ? "MUSIC" : "MUSIC_off"));
            settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsIdle, -1);
        }
        else if(animationId == Constants.pauseAnimConstants.quit)
        {
            // Request code 1 is matched in onCommand, as are code 3 for restart and code 4 for
            // credits. On Yes, onCommand plays pauseExit; on No, it returns a panel to idle.
            PlatformService.showDialogWithChecks(1, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"}, null, new boolean[]{true, false});
        }
        else if(animationId == Constants.pauseAnimConstants.restart)
        {
            PlatformService.showDialogWithChecks(3, "Restart?", "All your unsaved progress will be lost. Do you wish to restart?", new String[]{"Yes", "No"}, null, new boolean[]{true, false});
        }
        else if(animationId == Constants.pauseAnimConstants.resume)
        {
            // Resume needs no dialog. Sounds stopped in activate are resumed and the gameplay
            // sub-screen is cleared straight away.
            SoundManager.resumeAll();
            ViewGameplay.switchScreen(null);
        }
        else if (animationId == Constants.pauseAnimConstants.credits){
            // The credits animation ran on the settings skeleton. A No answer in onCommand
            // therefore returns that skeleton, not the pause panel, to idle.
            PlatformService.showDialogWithChecks(4, "Quit?", "All your unsaved progress will be lost. Do you wish to Quit?", new String[]{"Yes","No"}, null, new boolean[]{true,false});
        }
    }

    @Override
    public void onCommand(int requestCode, int resultCode, String[] result) {
        // Each request code matches a dialog opened in animationStateCompleteOfSkeleton. Yes sets
        // exactly one confirm flag before pauseExit, so the end of pauseExit knows where to go.
        if(requestCode == 1){
            if(resultCode == 0) //YES
            {
                quitConfirmed = true;
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.pauseExit, 1);
            }
            else{
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.pauseIdle, -1);
            }
        }else
        if(requestCode == 3){
            if(resultCode == 0) //YES
            {
                restartConfirmed = true;
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.pauseExit, 1);
            }
            else{
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.pauseIdle, -1);
            }
        }else
        if(requestCode == 4){
            if(resultCode == 0) //YES
            {
                creditsQuitConfirmed = true;
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.pauseExit, 1);
            }
            else{
                settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsIdle, -1);
            }
        }
    }

    @Override
    public void deallocate() {Deallocator.deallocate(this, null, false);
    }

    @Override
    public void activate() {
        // Runs on each pause. It marks gameplay as paused, locks mapped input, pauses music and
        // stops sounds, then starts the entry animation with settings closed.
        Game.isPaused = true;
        creditsQuitConfirmed = false;
        Mapper.setInputLocked(true);
        MusicManager.pause();
        SoundManager.stopAll();
        pauseSkeleton.setAnimation(Constants.pauseAnimConstants.pauseEnter, 1);
        settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsClosed, 1);
        // Advances the pause skeleton four steps at once, before the first frame is painted.
        pauseSkeleton.update();
        pauseSkeleton.update();
        pauseSkeleton.update();
        pauseSkeleton.update();
        // Read on every activation so the title matches the level being paused.
        levelName = LevelInfo.getCurrentLevel().getName();
        onEnter();
    }
    public void onEnter() {
    }

    @Override
    public void deactivate() {
        // Reverses activate's pause flag and music pause. It also clears all three confirm flags,
        // so the next pause starts with none set.
        Game.isPaused = false;
        MusicManager.resumePaused();
        quitConfirmed = false;
        restartConfirmed = false;
        creditsQuitConfirmed = false;
    }
    @Override
    public void load() {
        // The dimming bitmap lives in BitmapCacher and is created only when it is still null, so
        // other screens reuse it.
        if(BitmapCacher.transparentScreen == null)
            BitmapCacher.transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");

        slotMap=new DictionaryKeyValue<>();
        attachmentMap=new DictionaryKeyValue<>();


        BitmapCacher.loadPauseScreen();
        // Both skeletons take this screen as their listener, which is why their completions share
        // one handler.
        pauseSkeleton = new SpineSkeleton(this, BitmapCacher.pauseSkeleton);
        pauseCollision = new CollisionSpine(pauseSkeleton.skeleton);

        settingsSkeleton = new SpineSkeleton(this, BitmapCacher.pauseSettings);
        settingsCollision = new CollisionSpine(settingsSkeleton.skeleton);
        // update moves the settings skeleton to this bone's world position each frame, so the
        // settings panel follows the pause panel. levelBone anchors the level title.
        settingsBone = pauseSkeleton.skeleton.findBone("Settings");
        levelBone = pauseSkeleton.skeleton.findBone("level");
        settingsSkeleton.setAnimationLooped(Constants.pauseAnimConstants.settingsClosed, false);

        // Each slot is registered with both its on and off attachment, so setSlotAttachment can
        // switch between them.
        registerSlot(settingsSkeleton, "MUSIC", "MUSIC");
        registerSlot(settingsSkeleton, "MUSIC", "MUSIC_off");

        registerSlot(settingsSkeleton, "SOUND", "SOUND");
        registerSlot(settingsSkeleton, "SOUND", "SOUND_off");

        registerSlot(settingsSkeleton, "VIBRATION", "VIBRATION");
        registerSlot(settingsSkeleton, "VIBRATION", "VIBRATION_off");

        // The starting art comes from the profile, so the panel matches the current settings
        // before any toggle.
        setSlotAttachment("MUSIC", (PlayerProfile.isMusicOn() ? "MUSIC" : "MUSIC_off"));
        setSlotAttachment("SOUND", (PlayerProfile.isSfxOn() ? "SOUND" : "SOUND_off"));
        setSlotAttachment("VIBRATION", (PlayerProfile.vibrationEnabled ? "VIBRATION" : "VIBRATION_off"));

        try {
            // On IOException the stack trace is printed and font stays null.
            font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On boss levels, update clears the LEVEL slot and paintGUI centers the boss title on
        // bossNameBone instead.
        levelSlot = pauseSkeleton.skeleton.findSlot("LEVEL");
        bossNameBone=pauseSkeleton.skeleton.findBone("bossName");

    }
    /**
     * Works with slot ids and attachment names registered in load through registerSlot.
     */
    public final void setSlotAttachment(String slotId, String attachmentId)
    {
        slotMap.get(slotId).setAttachment(attachmentMap.get(attachmentId));
    }

    @Override
    public void update() {
        // Integer division centers the pause skeleton; for example, a width of 1281 gives x 640.
        pauseSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        pauseSkeleton.skeleton.setY(GameManager.screenHeight / 2);

        settingsSkeleton.skeleton.setPosition(settingsBone.getWorldX(), settingsBone.getWorldY());

        pauseCollision.updateBounds();
        pauseSkeleton.update();
        settingsSkeleton.update();
        settingsCollision.updateBounds();
        // On boss levels the LEVEL slot art is removed every frame, leaving room for the boss name
        // drawn in paintGUI.
        if(LevelInfo.getCurrentLevel().bossLevel){
                       levelSlot.setAttachment(null);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        ViewGameplay.getInstance().drawPolygonMap(polygonSpriteBatch);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Dims the whole screen over the map drawn in paint, before both panels are drawn.
        Bitmap.drawBitmapFloat(polygonSpriteBatch, BitmapCacher.transparentScreen, 0,0,0,0,0, GameManager.screenWidth, GameManager.screenHeight);

        SpineSkeleton.draw(polygonSpriteBatch, pauseSkeleton.skeleton);
        SpineSkeleton.draw(polygonSpriteBatch, settingsSkeleton.skeleton);

        // The title is hidden while pauseExit is the current animation.
        if(pauseSkeleton.animationIndex != Constants.pauseAnimConstants.pauseExit)
        {
            if(LevelInfo.getCurrentLevel().bossLevel){
                // The boss title is drawn at 1.4 times the bone scale and centered on
                // bossNameBone. With text width 200, scale 1 and bone x 500, it starts at 500 -
                // 200*1.4/2 = 360; the y offset is half the scaled line height.
                font.drawScaled(polygonSpriteBatch, levelName, bossNameBone.getWorldX() - ((font.measureWidth(levelName) * 1.4f) / 2.0f)*bossNameBone.getScaleX(), bossNameBone.getWorldY() - ((font.getLineHeight() * bossNameBone.getScaleY() * 1.4f) / 2.0f), bossNameBone.getScaleX()*1.4f, 1.4f * bossNameBone.getScaleY());

            }else{
                // Uses the same centering at 1.5 times the bone scale. Text width 100 at scale 1
                // on bone x 400 starts at 400 - 75 = 325.
                font.drawScaled(polygonSpriteBatch, levelName,levelBone.getWorldX() - ((font.measureWidth(levelName) * 1.5f) / 2.0f)*levelBone.getScaleX(), levelBone.getWorldY() - ((font.getLineHeight() * levelBone.getScaleY() * 1.5f) / 2.0f), levelBone.getScaleX()*1.5f, levelBone.getScaleY()*1.5f);

            }

        }
    }

    @Override
    public void pointerPressed(int button, int x, int y) {
        // A null or empty name means no pause box was hit. A hit only starts an animation; its
        // effect comes when that animation completes.
        String collisionName = pauseCollision.getBoundingBoxNameAt(x, y);
        if(collisionName != null && !collisionName.equals(""))
        {
            if(collisionName.equals("resumeBox"))
            {
                Game.playStartSound();
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.resume, 1);
            }
            else if(collisionName.equals("restartBox"))
            {
                Game.playStartSound();
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.restart, 1);
            }
            else if(collisionName.equals("quitBox"))
            {
                Game.playStartSound();
                pauseSkeleton.setAnimation(Constants.pauseAnimConstants.quit, 1);
            }
            else if(collisionName.equals("settingsBox"))
            {
                // The idle index marks the panel as open, so a press then closes it. In any other
                // state, including mid-animation, a press opens it.
                if(settingsSkeleton.animationIndex == Constants.pauseAnimConstants.settingsIdle)
                {

                    Game.playStartSound();
                    settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsClose, 1);
                }
                else {
                    Game.playStartSound();
                    settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsOpen, 1);
                }
            }
        }
        // The settings boxes are tested on the same press whatever the pause test found.
        collisionName = settingsCollision.getBoundingBoxNameAt(x, y);
        if(collisionName != null && !collisionName.equals(""))
        {
            if(collisionName.equals("musicBound"))
            {
                // Audio focus is requested and music is paused or resumed at once. The stored
                // music flag flips only when musicOn or musicOff completes.
                ExtensionManager.requestAudioFocusAsync(null);
                Game.playStartSound();

                if (PlayerProfile.isMusicOn()) {
                    MusicManager.pause();
                    settingsSkeleton.setAnimation(Constants.pauseAnimConstants.musicOff, 1);
                }
                else {
                    MusicManager.resumePaused();
                    settingsSkeleton.setAnimation(Constants.pauseAnimConstants.musicOn, 1);
                }
            }
            else if(collisionName.equals("soundBound"))
            {
                Game.playStartSound();
                // Sounds change immediately. The stored flag and the slot art change when the
                // soundOn or soundOff animation ends.
                if (PlayerProfile.isSfxOn()){
                    SoundManager.stopAll();
                    settingsSkeleton.setAnimation(Constants.pauseAnimConstants.soundOff, 1);
                }
                else {
                    SoundManager.resumeAll();
                    settingsSkeleton.setAnimation(Constants.pauseAnimConstants.soundOn, 1);
                }
            }
            else if(collisionName.equals("vibrationBound"))
            {
                Game.playStartSound();
                // Nothing changes at press time; the vibration flag flips when the chosen
                // animation completes.
                if (PlayerProfile.vibrationEnabled) {
                    settingsSkeleton.setAnimation(Constants.pauseAnimConstants.vibrationOff, 1);
                }
                else {
                    settingsSkeleton.setAnimation(Constants.pauseAnimConstants.vibrationOn, 1);
                }
            }
            else if(collisionName.equals("creditsBound"))
            {
                Game.playStartSound();
                // When credits completes, the quit dialog opens with request code 4.
                settingsSkeleton.setAnimation(Constants.pauseAnimConstants.credits, 1);
            }
        }
    }

    @Override
    public void pointerDragged(int button, int x, int y) {

    }

    @Override
    public void pointerReleased(int button, int x, int y) {

    }

    public void reset() {
        // Does nothing while resume is already the current animation, so repeated calls don't
        // restart it. When resume completes, the pause screen is cleared.
        if(pauseSkeleton.animationIndex != Constants.pauseAnimConstants.resume)
        {
            pauseSkeleton.setAnimation(Constants.pauseAnimConstants.resume, 1);
            settingsSkeleton.setAnimation(Constants.pauseAnimConstants.settingsClosed, -1);
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        if(keyCode == 122)
        {
            int pendingKeyCode = GameManager.pendingKeyCode;
        }
    }
}
