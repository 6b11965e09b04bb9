/*
 * Final state of the crawler boss. On entry it pauses the cinematic, stops all motion, plays the
 * destroyed clip once and shakes the camera. When playerDanceOnDie is set, it also deals 999
 * damage to every enemy in the map whose masterEnemy has the crawler's ID. When the clip
 * completes, the crawler is flagged for removal.
 */
package com.taltavik.newgameproject.enemies.semibosses.Crawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.Enemy;

public class CrawlerDestroyed extends CrawlerStates {


    public CrawlerDestroyed(EnemySemiBossCrawler crawler) {
        super(5, crawler);
    }

    @Override
    public void enter() {
        crawler.pauseResumeCinematic.handlePlaybackCommand("pause");

        crawler.velocity.x = 0;
        crawler.velocity.y = 0;
        crawler.animation.play(Constants.CRAWLER.destroyed, false, 1);
        crawler.shakeCameraOnHit();
        killLinkedEnemies();
    }

    /**
     * Linked enemies are matched by masterEnemy.ID rather than by reference. The enemy list is
     * read from the map singleton by index on each pass.
     */
    private void killLinkedEnemies() {
        if (crawler.playerDanceOnDie) {
            for (int i = 0; i < PolygonMap.getInstance().enemies.size(); i++) {

                Enemy enemy = (Enemy) PolygonMap.getInstance().enemies.get(i);

                if (enemy.masterEnemy != null && enemy.masterEnemy.ID == crawler.ID) {
                    enemy.takeDamage(null, 999);
                }
            }
        }
    }


    @Override
    public void onCollide(GameObject gameObject) {
    }

    @Override
    public void update() {

    }

    @Override
    public void onAnimationComplete(int animation) {
        // Every clip completion here removes the crawler, since the destroyed clip is the only one
        // this state starts.
        crawler.setRemove(true);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void exit() {

    }
}
