/*
 * Spawner attack state. After pausing the cinematic it plays shootSpawner, then spawnerLoop with
 * numberOfFlyingBots as its count, spawnerEnd and idle, and then changes to state 1. Each track 10
 * animation event creates a CrawlerSpawnerBot at the targetBone's world position with a random
 * launch velocity. The bot is registered in the map's enemy list and entity lists and linked back
 * to the crawler through masterEnemy.
 */
package com.taltavik.newgameproject.enemies.semibosses.Crawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class CrawlerShootSpawner extends CrawlerStates {

    public CrawlerShootSpawner(EnemySemiBossCrawler crawler) {
        super(4, crawler);
    }

    @Override
    public void enter() {
        crawler.pauseResumeCinematic.handlePlaybackCommand("pause");

        crawler.animation.play(Constants.CRAWLER.shootSpawner, true, 1);
    }
    @Override
    public void onCollide(GameObject gameObject) {
    }

    @Override
    public void update() {

    }

    @Override
    public void onAnimationComplete(int animation) {
        if (animation == Constants.CRAWLER.shootSpawner) {
            crawler.animation.play(Constants.CRAWLER.spawnerLoop, false, crawler.numberOfFlyingBots);
            return;
        }
        if (animation == Constants.CRAWLER.spawnerLoop) {
            crawler.animation.play(Constants.CRAWLER.spawnerEnd, false, 1);
            return;
        }
        if (animation == Constants.CRAWLER.spawnerEnd) {
            // The idle clip plays twice here, unlike the other attack states, before the crawler
            // returns to state 1.
            crawler.animation.play(Constants.CRAWLER.idle, false, 2);
            return;
        }
        if (animation == Constants.CRAWLER.idle) crawler.changeState(1);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {
        if (trackIndex == 10) {
            spawnBot();
        }

    }

    @Override
    public void exit() {

    }
    /**
     * Builds a fresh EntityMapInfo named EnemyCrawlerSpawnerBot, with unit scale, zero rotation,
     * full white colour and an empty attribute map. The bot's constructor then reads its stats
     * through getConfigString.
     */
    private void spawnBot() {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        Point position = new Point(crawler.targetBone.getWorldX(), crawler.targetBone.getWorldY(), crawler.drawOrder + 1);
        float[] sca = new float[]{1, 1, 1};
        float[] ro = new float[]{0, 0, 0};
        float[] col = new float[]{255, 255, 255, 255};
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        entityMapInfo.set("EnemyCrawlerSpawnerBot", new float[]{position.x, position.y, crawler.drawOrder},
                ro, sca, col, attributes);
        CrawlerSpawnerBot bot = new CrawlerSpawnerBot(entityMapInfo, crawler);
        // Both components are negative: y falls in -9 to -7 and x in -5 to -3. The bot moves by
        // this velocity each frame until its chase timer switches it to homing.
        bot.velocity.y = -PlatformService.randomFloatRange(7.0f, 9.0f);
        bot.velocity.x = -PlatformService.randomFloatRange(3.0f, 5.0f);
        PolygonMap.getInstance().enemies.add(bot);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), bot, entityMapInfo.name, attributes);
        // CrawlerDestroyed.killLinkedEnemies matches on this link, through masterEnemy.ID, when
        // the crawler dies with playerDanceOnDie set.
        bot.masterEnemy = crawler;
    }

}
