/*
 * Runs the bot's flying attack as state 7, sweeping it along an arc around a point above the view.
 * Each wave moves the angle from 210 to 330 degrees in steps of 0.6, then wraps back to 210. In
 * the first phase, each wrap fires a new hammer ring. Ninety updates into a wave, the first phase
 * sends the hammers at their target, while the second phase spawns smoke and two chaser bullets.
 * After maxFlyWaves waves, the bot drops at the view centre until ground lies just below. It then
 * plays flyPart3, whose completion returns it to state 1. retractHammers and fireHammerRing share
 * bot.bullets.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.PlatformService;

public class DancingBotFlyingShoot extends DancingBotStates {

    public DancingBotFlyingShoot(EnemySemiBossDancingBot bot) {
        super(7, bot);
    }

    public Point startPoint;
    public AdditiveVFX jetVfx;
    public VFX smokeVfx;
    /**
     * Angles are in degrees; the arc runs from baseRotation to endAngle.
     */
    public float baseRotation = 0, endAngle = 0, radius = 0, initialScale = 1, angle = 0;
    /**
     * shotTimer counts updates since the current wave began; shotIndex counts finished waves.
     */
    public int shotTimer, shotIndex = 0, pendingCount, minInterval = 170, maxInterval = 390;
    public int sampleCount = 10;
    /**
     * Sized once from sampleCount, so changing sampleCount later does not resize the array.
     */
    public Integer[] intervals = new Integer[sampleCount];
    public NumberPool shotPool;


    public boolean disposing = false;

    @Override
    public void deallocateState() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (startPoint != null) startPoint.dispose();
        startPoint = null;

        if (jetVfx != null) jetVfx._deallocateClass();
        jetVfx = null;

        if (smokeVfx != null) smokeVfx._deallocateClass();
        smokeVfx = null;

        intervals = null;
        shotPool = null;

        super.deallocateState();
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == EnemySemiBossDancingBot.flyPart3AnimId) {
            bot.changeState(1);
        }
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void onAnimationEvent(int animId, float trackTime, String name) {

    }

    @Override
    public void enter() {
        jetVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.JET_11, bot.jetBone.getWorldX(), bot.jetBone.getWorldY(), -1, bot);
        pendingCount = 0;
        shotTimer = 0;
        shotIndex = 0;

        // Arc centre sits at the view's horizontal centre, two view heights above getViewY();
        // the radius reaches the view's left edge.
        this.startPoint = new Point(CameraController.getViewCenterX(), CameraController.getViewY() - 2 * CameraController.getViewHeight());
        // Example: with viewX 0, viewY 0, a width of 1000 and a height of 500, the centre is (500,
        // -1000) and the radius is about 1118.
        this.radius = Utility.distance(startPoint.x, startPoint.y, CameraController.getViewX(), CameraController.getViewY());
        // The arc covers 120 degrees, so one wave takes about 200 updates. In the example above,
        // the bot starts near (-468, -441), off the view's top-left. At 270 degrees it dips to
        // (500, 118) at the view centre.
        this.baseRotation = 210;
        this.endAngle = 330;
        this.angle = 210;

        bot.animation.play(EnemySemiBossDancingBot.flyPart2AnimId, false, 1);
        SoundManager.playSimple(63, true);
        for (int i = 0; i < sampleCount; i++) {
            // Integer arithmetic multiplies before dividing, giving 170, 192, 214 and so on up to
            // 368, in steps of 22.
            intervals[i] = minInterval + (maxInterval - minInterval) * i / sampleCount;
        }

        shotPool = new NumberPool(intervals);
    }

    @Override
    public void exit() {
        if (jetVfx != null) {
            jetVfx.setRemove(true);
            SoundManager.stopSound(63);
        }
    }

    @Override
    public void update() {
        // Clears any flip left by an earlier state, such as the entrance, on every update.
        bot.animation.skeleton.skeleton.setFlipX(false);
        if (bot.animation.animationId != EnemySemiBossDancingBot.flyPart3AnimId) {
            if (jetVfx != null) {
                jetVfx.position.x = bot.jetBone.getWorldX();
                jetVfx.position.y = bot.jetBone.getWorldY();
                jetVfx.rotation = bot.rotation;
            }
        }
        if (smokeVfx != null) {
            smokeVfx.position.x = bot.positionBone.getWorldX();
            smokeVfx.position.y = bot.positionBone.getWorldY();
        }
        // shotTimer starts at 0 and increments before the check below, so the volley comes on the
        // 90th update of the wave.
        shotTimer++;
        pendingCount = 0;
        if (shotIndex < bot.maxFlyWaves) {
            // circle along an arc around the start point
            bot.position.x = startPoint.x + radius * Utility.cosDeg(angle);
            // y is subtracted because screen y grows downward; angles near 270 put the bot lowest.
            bot.position.y = startPoint.y - radius * Utility.sinDeg(angle);

            angle += 0.6;

            // Reaching endAngle completes a wave. A new ring is fired only in the first phase, and
            // only while waves remain, because this branch runs only while shotIndex is below
            // maxFlyWaves.
            if (angle >= endAngle) {
                shotIndex++;
                shotTimer = 0;
                angle = baseRotation;
                if (!bot.secondPhase) {
                    bot.fireHammerRing();
                }
            }

            if (shotTimer == 90) {
                if (!bot.secondPhase) {
                    retractHammers();
                } else {

                    smokeVfx = VFX.createVFX(VFX.SMOKEY, bot.positionBone.getWorldX(), bot.positionBone.getWorldY(), false, 1, 0f, 1f,
                            bot.movingDirection == -1, bot);

                    float x = bot.positionBone.getWorldX();
                    float y = bot.positionBone.getWorldY();
                    float angles = bot.positionBone.getWorldRotationX();
                    // Points the bullet's drawn angle opposite the bone's rotation, flipping by
                    // 180 in the direction set by movingDirection.
                    float outerAngle = bot.movingDirection == 1 ? angles + 180 : angles - 180;

                    float velX = Utility.cosDeg(angles);
                    float velY = -Utility.sinDeg(angles);

                    // The first chaser bullet leaves along the bone's direction, mirrored by
                    // movingDirection, at speed 4.
                    bot.bulletData.set(x, y, velX * bot.movingDirection, velY, bot.getScaleX(), bot.getScaleY(), outerAngle, bot.damage, false, bot.drawOrder + 1);
                    bot.bulletData.owner = bot;
                    bot.bulletData.rotationOffset = PlatformService.randomFloatRange(0.5f, 1f);
                    bot.bulletData.speed = 4f;
                    bot.bulletData.homing = false;
                    bot.bulletData.bulletState = Constants.BulletState.CHASER;
                    bot.bulletData.bounces = 0;

                    ChaserBullet.spawn(bot.bulletData);
                    SoundManager.playSoundVolume(54, 1.0f, false);

                    // The second bullet reuses the same bulletData with x speed doubled and y
                    // speed quadrupled. It has speed 0, a lifetime of 10 and a maximum distance of
                    // 300.
                    bot.bulletData.set(x, y, velX * 2f, velY * 4f, bot.getScaleX(), bot.getScaleY(), outerAngle, bot.damage, false, bot.drawOrder + 1);
                    bot.bulletData.rotationOffset = 0;
                    bot.bulletData.speed = 0;
                    bot.bulletData.lifeTime = 10f;
                    bot.bulletData.maxDistance = 300;
                    bot.bulletData.bounces = 0;

                    ChaserBullet.spawn(bot.bulletData);

                    SoundManager.playSoundVolume(54, 1.0f, false);

                }
            }
            bot.rotation = angle;
        } else {
            // After the final wave, each update marks every hammer for removal and moves the bot 6
            // units down at the view centre.
            retractHammers();
            bot.position.x = CameraController.getViewCenterX();
            bot.velocity.y = 6;
            bot.rotation = 0;
            bot.position.y += 6;
            // Landing is detected by a map polygon 10 units below the bot. The jet and its sound
            // end there and flyPart3 plays; its completion leaves the state.
            if (PolygonMap.getInstance().getPolygonAt(bot.position.x, bot.position.y + 10) != null) {
                if (jetVfx != null) jetVfx.setRemove(true);
                bot.animation.play(EnemySemiBossDancingBot.flyPart3AnimId, false, 1);
                SoundManager.stopSound(63);
            }
            bot.snapEnemyToGround(bot);
            EnemyUtils.applyGravity(bot);
        }
        bot.animation.advance();
        bot.collision.updateBounds();
    }

    /**
     * While waves remain, this aims each hammer at its target with a sound, then clears the list
     * so the next ring starts empty. After the last wave, it only marks the hammers for removal.
     * The cast requires every entry in bot.bullets to be a HammerBullet.
     */
    public final void retractHammers() {
        if (shotIndex >= bot.maxFlyWaves) {
            for (int i = 0; i < bot.bullets.size(); i++) {
                HammerBullet hammerBullet = (HammerBullet) bot.bullets.get(i);
                hammerBullet.setRemove(true);
            }
        } else {
            for (int i = 0; i < bot.bullets.size(); i++) {
                SoundManager.playSimple(54, false);

                HammerBullet hammerBullet = (HammerBullet) bot.bullets.get(i);
                hammerBullet.aimAtTarget();
            }
            bot.bullets.clear();
        }
    }

}
