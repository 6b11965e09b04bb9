/*
 * Tracks kill streaks during gameplay and turns them into rewards and an on-screen combo
 * animation. onEnemyKilled counts qualifying kills, raising a multiplier every third kill and
 * batching kills under a short pending timer. updateCombo must run each frame: it ends the streak
 * when the 3 s combo timer elapses, and it pays out a coin burst and kill text for the batch when
 * the pending timer elapses. It also plays queued animations on a shared skeleton one at a time.
 * initialize must run before updateCombo or onEnemyKilled, because they use the timers and
 * skeleton it creates.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Stack;

public class ComboManager {
    // Combo handling
    public static Timer comboTimer;
    public static int comboCount; // Curent combo multiplier
    public static int killsInCombo;
    public static int maxCombo; //Max achieved combo multiplier

    public static SpineSkeleton comboSkeleton;
    public static boolean skeletonIdle;
    /**
     * Kills gathered since the pending timer last fired; showComboReward receives this value, not
     * comboCount.
     */
    public static int pendingKillCount;
    public static Timer pendingKillTimer;

    /**
     * Animation ids waiting to play on comboSkeleton; one is taken only while the skeleton is
     * idle.
     */
    public static Stack animationQueue;

    //Used as the spawn origin for the combo reward
    public static Enemy lastKilledEnemy;


    public static final int doubleKillId = PlatformService.hashString("doubleKill");
    public static final int tripleKillId = PlatformService.hashString("tripleKill");
    public static final int multiKillId = PlatformService.hashString("multiKill");
    public static final int killingSpreeId = PlatformService.hashString("killingSpree");
    public static final int brutalityId = PlatformService.hashString("brutality");
    public static final int inhumanityId = PlatformService.hashString("inhumanity");
    public static final int savageId = PlatformService.hashString("savage");
    public static final int carnageId = PlatformService.hashString("carnage");
    public static final int mayhemId = PlatformService.hashString("mayhem");
    public static final int godlikeId = PlatformService.hashString("godlike ");


    public static void setSkeletonIdle(boolean b) {
        ComboManager.skeletonIdle = b;
    }

    public static void onInit() {
    }
    /**
     * Nulls comboTimer. An updateCombo after this throws inside its try block, and the catch only
     * logs it.
     */
    public static void clearState() {
        comboTimer = null;
        comboCount = 0;
        killsInCombo = 0;
        maxCombo = 0;
    }

    /**
     * The multiplier and its maximum start at 1, while resetCombo later sets it to 0.
     */
    public static void initialize() {
        comboTimer = new Timer(3f);
        pendingKillTimer = new Timer(0.5f);
        comboCount = 1;
        killsInCombo = 0;
        maxCombo = 1;

        animationQueue = new Stack();
        //To show the combo calls in the middle of the screen
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/achievement", 0.7f);

        comboSkeleton = new SpineSkeleton(new AnimationEventListener() {

            @Override
            public void animationEventOfSkeleton(int eventId, float floatValue, String eventTitle) {

            }

            @Override
            public void animationStateCompleteOfSkeleton(int animationId) {
                ComboManager.setSkeletonIdle(true);
            }
        }, skeletonResources);
        skeletonIdle = true;
    }

    public static void onEnemyKilled(GameObject object) {

        //Kills are only counted on screen 500 and for enemies without a master enemy
        int currentScreenKey = GameManager.currentView.screenId;
        // A kill counts only on screen 500, for an enemy object with no master enemy; the isEnemy
        // check comes first, so enemy is not read for other objects.
        if (currentScreenKey == 500 &&
                object.isEnemy &&
                object.enemy.masterEnemy == null) {
            comboTimer.play();
            killsInCombo++;
            // With comboCount at 1, the 3rd kill makes it 2 and the 6th makes it 3, and it is
            // capped at 7.
            if (killsInCombo % 3 == 0) { // Increment combo multiplier every 3 kills
                comboCount++;
                if (comboCount > 7) {
                    comboCount = 7;
                }
                if (comboCount > maxCombo) {
                    maxCombo = comboCount;
                }
            }
            pendingKillTimer.play(); //processed when this timer elapses
            lastKilledEnemy = object.enemy;
            pendingKillCount++;
        }
    }

    /**
     * Draws the skeleton only while an animation is playing. Any exception while painting is
     * logged and the frame goes on.
     */
    public static void paintCombo(PolygonSpriteBatch gl) {
        try {
            if (!skeletonIdle) {
                SpineSkeleton.draw(gl, comboSkeleton.skeleton);
            }

            if (Debug.topLevelDebug && !skeletonIdle)
                Bitmap.drawString(gl, PlatformService.getCachedString(comboSkeleton.animationIndex), GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        } catch (Exception e) {
            Debug.logInfo("Ignore paint for debug");
        }
    }

    /**
     * Counts of 0 or 1 give nothing. A count of 2 gives double-kill text and 2 coins, 3 gives
     * triple-kill text and 5 coins, and 4 or more gives multi-kill text and 8 coins. For example,
     * 4 kills batched within the pending window spawn 8 coins from lastKilledEnemy.
     */
    public static void showComboReward(int combo) {

        switch (combo) {
            case 0:
            case 1:
                break;
            case 2:
                EnemyKillText.spawn(lastKilledEnemy, EnemyKillText.doubleKillId, 2);
                SoundManager.playSimple(382, false);
                Coin.spawnCoinBurst(lastKilledEnemy, 2);
                break;
            case 3:
                EnemyKillText.spawn(lastKilledEnemy, EnemyKillText.tripleKillId, 5);
                SoundManager.playSimple(382, false);
                Coin.spawnCoinBurst(lastKilledEnemy, 5);
                break;
            default:
                EnemyKillText.spawn(lastKilledEnemy, EnemyKillText.multikillId, 8);
                SoundManager.playSimple(382, false);
                Coin.spawnCoinBurst(lastKilledEnemy, 8);
                break;
        }
    }

    /**
     * maxCombo is kept, so the best streak survives a reset.
     */
    public static void resetCombo() {
        comboTimer.stop();
        killsInCombo = 0;
        comboCount = 0;
    }

    public static void updateCombo() {
        try {
            if (comboTimer.update()) {
                resetCombo();
            }

            // The count is cleared only after the reward is shown, so kills in one window are paid
            // out together.
            if (pendingKillTimer.update()) {
                showComboReward(pendingKillCount);
                pendingKillTimer.stop();
                pendingKillCount = 0;
            }

            if (!skeletonIdle) {
                // The skeleton is re-centred on the screen every frame while it plays.
                comboSkeleton.skeleton.setX(GameManager.screenWidth / 2);
                comboSkeleton.skeleton.setY(GameManager.screenHeight / 2);
                comboSkeleton.update();
            }
            if (animationQueue.size() > 0) {
                // A queued animation starts only when the previous one has completed, so calls
                // never overlap.
                if (skeletonIdle) {
                    comboSkeleton.setAnimationLooped((int) animationQueue.pop(), false);
                    skeletonIdle = false;
                }
            }
        } catch (Exception e) {
            Debug.logInfo("Extra update after deallocation...");
        }
    }
}
