/*
 * Final boss state: it plays the death animation once, pauses the platform cinematic and resumes
 * gameplay, then removes the boss when an animation completes. Events, updates and collisions are
 * ignored.
 */
package com.taltavik.newgameproject.enemies.bosses.wallCrawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AchievementsStorageClass;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;

public class WallCrawlerDestroyed extends WallCrawlerStates{
    public WallCrawlerDestroyed(int stateId, EnemyBossWallCrawler enemy){
        super(stateId,enemy);
    }

    /**
     * Any completed animation removes the boss, not only the death animation.
     */
    @Override
    public void onAnimationComplete(int completedAnimId) {
        enemy.setRemove(true);
    }

    @Override
    public void onAnimationEvent(int eventId, float animEndTime, String attachName) {
        return;
    }

    @Override
    public void enter() {
        enemy.animation.play(Constants.WALL_CRAWLER.dieAnim, false, 1);
        enemy.platformMoveCinematic.handlePlaybackCommand(enemy.pauseEventName);
        enemy.setGameplayPaused(false);
        // Logs the achievement event only when the stored score equals the current streak.
        if (AchievementsStorageClass.getScore() == ScoreManager.getStreak()) {
            Game.logEvent("YOUR_ACHIEVEMENT_ID");
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void update() {
        return;
    }

    @Override
    public void onCollide(GameObject obj) {
    }

}
