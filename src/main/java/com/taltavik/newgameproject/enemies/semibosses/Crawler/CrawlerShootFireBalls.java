/*
 * Fireball attack state. Entry pauses the cinematic and plays shootFireBalls; each clip completion
 * then chains to the next: fireBallsLoop with numberOfFireBalls as its count, fireBallsEnd, idle,
 * and finally state 1. Every track 10 animation event spawns one gravity-affected RainingBullet
 * from the crawler's targetBone, landing at a random x left of the crawler. The shared
 * crawler.bulletData object is rewritten for each shot before it is passed to RainingBullet.spawn.
 */
package com.taltavik.newgameproject.enemies.semibosses.Crawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.RainingBullet;
import com.taltavik.platform.PlatformService;

public class CrawlerShootFireBalls extends CrawlerStates {
    public CrawlerShootFireBalls(EnemySemiBossCrawler crawler) {
        super(Constants.CRAWLER.shootFireBalls, crawler);
    }

    @Override
    public void enter() {
        crawler.pauseResumeCinematic.handlePlaybackCommand("pause");


        crawler.animation.play(Constants.CRAWLER.shootFireBalls, true, 1);
    }
    @Override
    public void onCollide(GameObject gameObject) {
    }

    @Override
    public void update() {

    }

    @Override
    public void onAnimationComplete(int animation) {
        // These are separate ifs without returns, but each starts a different clip, so at most one
        // branch matches per call.
        if (animation == Constants.CRAWLER.shootFireBalls) {
            crawler.animation.play(Constants.CRAWLER.fireBallsLoop, false, crawler.numberOfFireBalls);
        }
        if (animation == Constants.CRAWLER.fireBallsLoop) {
            crawler.animation.play(Constants.CRAWLER.fireBallsEnd, false, 1);
        }
        if (animation == Constants.CRAWLER.fireBallsEnd) {
            crawler.animation.play(Constants.CRAWLER.idle, false, 1);
        }
        // After the idle clip the crawler returns to state 1.
        if (animation == Constants.CRAWLER.idle) crawler.changeState(1);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {
        if (trackIndex == 10) {
            // Fireballs land somewhere between the camera's left edge and 200 units left of the
            // crawler, offset further by animation.getWidth().
            float tempEndX = crawler.position.x - crawler.animation.getWidth() - 200;

            float randPosX = PlatformService.randomFloatRange(CameraController.getViewX(), tempEndX);

            // Only velocity.y is used below: the x direction is passed as 0.0f, and the landing
            // point goes in separately through targetX. The range given is three quarters of the
            // paint rect's width.
            Point velocity = Utility.projectileVelocityFromRange(PolygonMap.paintRect.getWidth() * 0.75f, crawler.position.x, CameraController.getViewX(), 0.2f);
            // set overwrites the shared bulletData in place and keeps its current speed, with draw
            // order one above the crawler. The fields that follow are then patched on the same
            // object.
            crawler.bulletData.set(crawler.targetBone.getWorldX(), crawler.targetBone.getWorldY(), 0.0f, velocity.y, 1, 1, 90.0f,crawler.bulletData.speed, false, crawler.drawOrder+1);
            BulletData shot = crawler.bulletData;

            shot.owner = crawler;
            shot.bulletState = AdditiveVFX.FIRE_BALL_1;
            shot.scaleX = shot.scaleY = 1.0f;
            shot.targetX = randPosX;
            shot.useGravity = true;
            shot.impactVFX = AdditiveVFX.MUZZLE_24;

            RainingBullet.spawn(shot);
        }
    }

    @Override
    public void exit() {

    }
}
