/*
 * Drives a small bug bot's crawl. The constructor casts the owner to EnemySmallBugBot and preloads
 * sound 366, and enter starts walkAnim2. Each update applies gravity, ground collision and the
 * wall turn-around, then moves at movementSpeed while grounded. The looping move sound is started
 * with this state as its callback, which stores the instance id in bot.soundId. The sound is
 * stopped when the bot is airborne, when the pause screen is shown, and on exit.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.SoundCallBack;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemySmallBugBot;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Sound;

public class StateCrawl extends EnemyState implements SoundCallBack {
    public int moveSoundTimer;
    public boolean exiting = false;
    /**
     * Typed view of the owning enemy; the constructor's cast throws ClassCastException if the
     * owner is not an EnemySmallBugBot.
     */
    public EnemySmallBugBot bot;

    public StateCrawl(Enemy enemy){
        super(137, enemy);
        this.bot = (EnemySmallBugBot) enemy;
        SoundManager.loadSound(366, "audio\\enemies\\Land\\smallBot\\smallBot1Move.ogg");
    }

    @Override
    public void deallocateState() {
        if(exiting) {
            return;
        }
        exiting = true;
        // The bot is torn down together with the state and the reference is cleared; exiting makes
        // any re-entrant call during this teardown return early.
        if(bot != null) {
            bot._deallocateClass();
        }
        bot = null;

        super.deallocateState();

        exiting = false;
    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int eventID, float timeSinceStart, String args) {

    }

    @Override
    public void enter() {
        bot.animation.play(bot.walkAnim2, false, -1);
        moveSoundTimer = 0;
    }

    @Override
    public void exit() {
        SoundManager.stopSoundInstance(366, bot.soundId);
    }

    @Override
    public void onCollide(GameObject otherObject) {

    }

    @Override
    public void update() {
        EnemyUtils.applyGravity(bot);
        EnemyUtils.updateGroundCollision(bot);
        EnemyUtils.turnAroundAtWall(bot);
        // Movement and sound run only while grounded and off the pause screen. Otherwise the sound
        // instance is stopped, but velocity.x keeps its last value.
        if(bot.isOnGround && ViewGameplay.currentScreen != ViewGameplay.pauseScreen) {
            bot.velocity.x = bot.movementSpeed;
            // If the tracked instance is not playing, a new looping instance is requested, and its
            // id arrives later through onSound. While it plays, the counter reaches 31 every 31
            // updates, and playMoveSound then re-applies bot.volume.
            if(!SoundManager.isSoundPlaying( 366, bot.soundId)) {
                SoundManager.playSoundWithCallback(366, bot.volume, true, this);
            } else {
                moveSoundTimer++;
                if(moveSoundTimer > 30) {
                    playMoveSound();
                    moveSoundTimer = 0;
                }
            }
        } else {
            SoundManager.stopSoundInstance(366, bot.soundId);
        }
        bot.animation.skeleton.skeleton.setFlipX(bot.facingDirection==-1);
    }

    private void playMoveSound() {
        Sound sound = SoundManager.getSound(366);
        sound.updateInstanceVolume(bot.soundId, bot.volume);
    }

    /**
     * Callback from playSoundWithCallback. Storing the instance id lets isSoundPlaying,
     * stopSoundInstance and updateInstanceVolume address the same playing sound.
     */
    @Override
    public void onSound(int soundID, long soundInstanceID, float timeInSound) {
        bot.soundId = soundInstanceID;
    }
}
