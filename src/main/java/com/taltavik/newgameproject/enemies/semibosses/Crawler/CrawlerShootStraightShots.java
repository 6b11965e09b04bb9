/*
 * Spread-shot attack state. On entry it pauses the cinematic, fills a table of shotCount integer
 * angles starting at 145 degrees and wraps it in a NumberPool, then plays shootStraight. Clip
 * completions chain through straightShotsLoop with numberOfSpreadingBulletWaves as its count, then
 * straightShotsEnd and idle, and finally state 1. Every track 10 event during the loop fires a
 * full wave of shotCount bullets, one per angle drawn from the pool. Each bullet is written into
 * the shared bulletData and spawned as an EnemyCustomBullet.
 */
package com.taltavik.newgameproject.enemies.semibosses.Crawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;

public class CrawlerShootStraightShots extends CrawlerStates {
    public int startAngle;
    public int endAngle;
    public int shotIndex = 0;
    public int shotCount;
    public NumberPool angles;
    public Integer[] angleTable;

    public CrawlerShootStraightShots(EnemySemiBossCrawler crawler) {
        super(3, crawler);
        // shotCount is fixed at construction from maxNumberOfSpreadingBullets, so the table size
        // does not follow later changes to that field.
        shotCount = crawler.maxNumberOfSpreadingBullets;
        angleTable = new Integer[shotCount];
    }

    @Override
    public void enter() {
        crawler.pauseResumeCinematic.handlePlaybackCommand("pause");

        shotIndex = 0;
        startAngle = 145;
        endAngle = 215;
        crawler.animation.play(Constants.CRAWLER.shootStraight, true, 1);
        // spread the shots evenly between the start and end angle (integer steps)
        for (int I = 0; I < shotCount; I++) {
            // Example: with shotCount 5 the step is (215 - 145) / 5 = 14, giving 145, 159, 173,
            // 187 and 201. The division happens before the multiply, so the last angle stops short
            // of 215, and a shotCount above 70 gives a step of 0.
            angleTable[I] = startAngle + (endAngle - startAngle) / shotCount * I;
        }
        // A new pool is built on every entry. Each wave then calls acquire once per shot.
        angles = new NumberPool<Integer>(angleTable);
    }


    @Override
    public void onCollide(GameObject gameObject) {
    }

    @Override
    public void update() {

    }

    @Override
    public void onAnimationComplete(int animation) {
        if (animation == Constants.CRAWLER.shootStraight) {
            crawler.animation.play(Constants.CRAWLER.straightShotsLoop, false, crawler.numberOfSpreadingBulletWaves);
        }
        if (animation == Constants.CRAWLER.straightShotsLoop) {
            crawler.animation.play(Constants.CRAWLER.straightShotsEnd, false, 1);
        }
        if (animation == Constants.CRAWLER.straightShotsEnd) {
            crawler.animation.play(Constants.CRAWLER.idle, false, 1);
        }
        if (animation == Constants.CRAWLER.idle) crawler.changeState(1);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {
        // Shots fire only on the track 10 event while the straight-shots loop is playing.
        if (trackIndex == 10 && crawler.animation.animationId == Constants.CRAWLER.straightShotsLoop) {
            for (shotIndex = 0; shotIndex < shotCount; shotIndex++) {
                // The pooled Integer is unboxed and widened to float. The direction is (cos, -sin)
                // and the bullet is rotated by angle + 180; for example, angle 180 gives direction
                // (-1, 0) and rotation 360.
                float angle = ((Integer) angles.acquire()).intValue();
                float xd = Utility.cosDeg(angle);
                float yd = -Utility.sinDeg(angle);
                crawler.bulletData.set(crawler.targetBone.getWorldX(), crawler.targetBone.getWorldY(), xd, yd, 1, 1, angle + 180,crawler.bulletData.speed, false, crawler.drawOrder+1);
                BulletData shot = crawler.bulletData;

                shot.owner = crawler;
                shot.bulletState = Constants.BulletState.CRAWLER_BULLET;
                shot.scaleX = 1.0f;
                shot.scaleY = 5.0f;
                shot.useGravity = false;
                shot.impactVFX = AdditiveVFX.CRAWLER_IMPACT_6;

                EnemyCustomBullet.spawn(shot);

            }

        }
    }

    @Override
    public void exit() {

    }
    public boolean releasing3 = false;

    /**
     * releasing3 blocks re-entry. The pool and table are set to null before the base release, so
     * enter must not run on this state afterwards.
     */
    @Override
    public void deallocateState() {
        if (releasing3) {
            return;
        }

        releasing3 = true;

        angles = null;
        angleTable = null;

        super.deallocateState();
        releasing3 = false;
    }
}
