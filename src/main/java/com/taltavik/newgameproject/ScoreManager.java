/*
 * Holds gameplay statistics and the coin balance as static state shared across the game: kill,
 * shot, hit, streak and retry counters, an elapsed-time Timer and an AccuracyTracker. The timer
 * exists only after resetRun or reset, so those must run before any timer method. onEnemyKilled
 * routes each kill into combo, achievement and category counters. saveCoins and loadCoins persist
 * the coin total through Storage under "coinsCollected".
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

public class ScoreManager {
    public static int points = 0;
    public static int specialKills = 0;
    public static int flaggedKills = 0;
    public static int unflaggedKills = 0;
    public static int hits = 0;
    public static int shots = 0;
    public static int streak = 0;
    public static int retries = 0;
    public static int timeSurvived = 0;
    public static Timer timer;
    public static AccuracyTracker accuracy = new AccuracyTracker();

    public static class AccuracyTracker {
        public int successes;
        public int attempts;

        public void recordSuccess(int level) {
            successes++;
        }

        public void recordAttempt(int level) {
            attempts++;
        }

        public float getSuccessRate() {
            // Rounds to two decimals, e.g. 2/3 gives round(6666.67)=6667, which becomes 66.67.
            // With 0/0 the ratio is NaN and 100 is reported. With attempts at 0 and successes
            // above 0 the ratio is Infinity, which is not caught.
            float rate = 10000f * successes / attempts;
            if (Float.isNaN(rate)) {
                return 100f;
            }
            return Math.round(rate) / 100f;
        }

        public void reset() {
            successes = 0;
            attempts = 0;
        }
    }

    public static void recordShot() {
        shots++;
    }

    public static void recordHit() {
        hits++;
    }

    public static void addPoints(int amount) {
        points += amount;
    }

    public static void resetTime() {
        timeSurvived = 0;
        timer.play();
    }

    public static void addTime(float extraTime) {
        timer.rewind(extraTime);
    }

    public static void stopTimer() {
        // Whole elapsed seconds are copied before stopping, so getTimeSurvived keeps the value
        // until the next resetTime.
        timeSurvived = timer.getElapsedWholeSeconds();
        timer.stop();
    }

    public static int getElapsedTime() {
        return timer.getElapsedWholeSeconds();
    }

    public static int getAccuracy() {
        // Integer percentage truncated toward zero, so 2 hits from 3 shots gives 200 / 3 = 66.
        // With zero shots it returns 0 instead of dividing.
        if (shots == 0) return 0;
        return (100 * hits) / shots;
    }

    public static int getHits() {
        return hits;
    }

    public static int getFlaggedKills() {
        return flaggedKills;
    }

    public static int getUnflaggedKills() {
        return unflaggedKills;
    }

    public static int getStreak() {
        return streak;
    }

    public static void incrementStreak() {
        streak++;
    }

    public static int getShots() {
        return shots;
    }

    public static int getTimeSurvived() {
        return timeSurvived;
    }

    public static int getRetries() {
        return retries;
    }

    public static void incrementRetries() {
        retries++;
    }

    public static int coins = 10;
    public static int coinsSinceSave = 0;

    public static void setCoins(int coins) {
        ScoreManager.coins = coins;
    }

    public static int getCoins() {
        return coins;
    }

    public static void incrementCoins() {
        coinsSinceSave++;
        coins++;
    }

    public static void resetCoinsSinceSave() {
        coinsSinceSave = 0;
    }

    /**
     * Starts a new run by clearing the counters and accuracy, reinitialising the combo, and
     * creating a timer with limit Float.MAX_VALUE. coins and coinsSinceSave are kept.
     */
    public static void resetRun() {
        points = 0;
        specialKills = 0;
        regularKills = 0;
        hostagesRescued = 0;
        ComboManager.initialize();
        timer = new Timer(Float.MAX_VALUE);
        flaggedKills = 0;
        unflaggedKills = 0;
        accuracy.reset();
        hits = 0;
        shots = 0;
        streak = 0;
        retries = 0;
    }

    /**
     * Unlike resetRun, this clears coinsSinceSave and builds a new AccuracyTracker. It leaves
     * special and regular kills, hostages, retries and the combo unchanged.
     */
    public static void reset() {
        coinsSinceSave = 0;
        points = 0;
        flaggedKills = 0;
        unflaggedKills = 0;
        timer = new Timer(Float.MAX_VALUE);
        streak = 0;
        accuracy = new AccuracyTracker();
        hits = 0;
        shots = 0;
    }

    public static void handleLevelEnd() {
        ComboManager.updateCombo();

        // The game-over switch happens only when the mode id is 1009, it is not a boss fight,
        // ViewGameplay.currentScreen is null and the HUD elapsed-time check is active. Every other
        // case just advances the timer.
        if ((LevelInfo.currentMode.bossFight && ViewGameplay.currentScreen == null)
                || LevelInfo.currentMode.modeId != 1009
                || ViewGameplay.currentScreen != null
                || !HUDManager.isTimeElapsedActive()) {
            ScoreManager.timer.update();
        } else
            ViewGameplay.switchScreen(ViewGameplay.gameOverScreen);
    }

    /**
     * entity may be null, but e is read without a check. Category counts change only when e.enemy
     * is set, and the flagged or unflagged count follows hasParachuteChild independently of
     * special versus regular.
     */
    public static void onEnemyKilled(GameObject e, Entity entity) {
        ComboManager.onEnemyKilled(e);
        if (entity != null && entity.isBullet)
            AchievementsStorageClass.onKillAchievement(entity.bullet.gunType, entity);
        if (entity != null && (entity.ID == 100 || entity.isBullet)) {
            if (ViewGameplay.player.isSpecialActive())
                AchievementsStorageClass.onMilestone();
        }
        if (Constants.isAchievementEnemy(e.ID))
            AchievementsStorageClass.onEnemyKilled();
        if (e.enemy != null) {
            if (Constants.isSpecialEnemy(e.ID) || Constants.isSpecialObject(e.ID)) {
                specialKills++;
                if (LevelInfo.currentMode != null && LevelInfo.currentMode.modeId == 1008) {
                    PlayerWallet.addCurrency(2, 0, "");
                }
            } else
                regularKills++;
            if (e.enemy.hasParachuteChild)
                flaggedKills++;
            else
                unflaggedKills++;
        }
    }

    public static int regularKills = 0;
    public static int hostagesRescued = 0;

    /**
     * A hit on the player ends the current streak.
     */
    public static void onPlayerHit() {
        streak = 0;
    }

    public static void hostageRescued() {
        hostagesRescued++;
    }

    public static void saveCoins() {
        Storage.putString("coinsCollected", coins + "");
    }

    public static void loadCoins() {
        // With video ads disabled the total is fixed at 999999 without reading storage. Otherwise
        // the stored string is parsed with a default of "10", and a non-numeric value makes
        // parseInt throw NumberFormatException.
        if (Game.isVideoAdDisabled) {
            coins = 999999;
        } else coins = Integer.parseInt(Storage.getString("coinsCollected", "10"));
        coinsSinceSave = 0;
    }

    public static void drawHud(PolygonSpriteBatch polygonSpriteBatch) {

    }

    public static void pauseTimer() {
        timer.pause();

    }

    public static void resumeTimer() {
        timer.resume();

    }
}
