/*
 * Runs the dancing bot's standing shoot phase as a three-part animation chain. enter picks the
 * mode from health and starts part 1. onAnimationComplete moves from part 1 to a repeated part 2,
 * then to part 3, and then changes to state 1. onAnimationEvent fires whenever the animation emits
 * event id 10: above half health it spawns one energy ball with offsets taken from small pools,
 * and otherwise it spawns a smoke effect and two sliding bullets going opposite ways. update keeps
 * the smoke on the bot's primary bone while gravity and ground snapping hold the bot in place.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class DancingBotStandShoot extends DancingBotStates {

    /**
     * Only enter assigns this, setting it to true when health is at or below half; it selects both
     * the part 2 loop count in onAnimationComplete and the bullet type in onAnimationEvent.
     */
    public boolean isLowHealth = false;

    /**
     * Both offset pools are rebuilt on every enter and are read only by the full-health shot.
     */
    public NumberPool xOffsetPool;
    public NumberPool yOffsetPool;
    public int shotCount;
    /**
     * Holds the smoke effect from the latest low-health shot so that update can move it along with
     * the bone.
     */
    public VFX smokeEffect;

    public DancingBotStandShoot(EnemySemiBossDancingBot bot) {
        super(6, bot);
    }

    @Override
    public void deallocateState() {
        // This guard is separate from the base class's isDeallocating, so a nested call returns
        // here while the base guard still lets super.deallocateState run.
        if (isDeallocating6) return;
        isDeallocating6 = true;

        xOffsetPool = null;
        yOffsetPool = null;

        if (smokeEffect != null) {
            smokeEffect._deallocateClass();
        }
        smokeEffect = null;

        super.deallocateState();
        isDeallocating6 = false;
    }
    public boolean isDeallocating6 = false;

    @Override
    public void enter() {
        //Init offset values
        Integer[] xOffsetOptions = {-3, -2, -1, 1, 2, 3};
        // The x options leave out 0, so every full-health shot has a horizontal component.
        Integer[] yOffsetOptions = {-6, -5};

        xOffsetPool = new NumberPool<>(xOffsetOptions);
        yOffsetPool = new NumberPool<>(yOffsetOptions);

        bot.animation.play(EnemySemiBossDancingBot.shootPart1AnimId, false, 1);

        // The negated greater-than makes equality count as low health: with maxHP 100 the
        // threshold is 50.0, so currentHP 50 sets isLowHealth.
        if (!(bot.currentHP > bot.maxHP / 2.0f)) {
            isLowHealth = true;
            shotCount = 0;
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void update() {
        if (smokeEffect != null) {
            smokeEffect.position.x = bot.primaryBone.getWorldX();
            smokeEffect.position.y = bot.primaryBone.getWorldY();
        }


        EnemyUtils.applyGravity(bot);
        bot.snapEnemyToGround(bot);

        bot.animation.update();
        // Bounds are refreshed after the animation update so that collision matches this frame's
        // pose.
        bot.collision.updateBounds();

    }

    @Override
    public void onAnimationComplete(int anim) {
        // At full health the shoot animation loops maxStandingBullets times and fires one energy ball per
        // event. At low health it loops half as often and fires side-sliding bullets instead.
        if (!isLowHealth) {
            //Multiple shot logic
            if (anim == EnemySemiBossDancingBot.shootPart1AnimId) {
                bot.animation.play(EnemySemiBossDancingBot.shootPart2AnimId, false, bot.maxStandingBullets);
            }

            if (anim == EnemySemiBossDancingBot.shootPart2AnimId) {
                bot.animation.play(EnemySemiBossDancingBot.shootPart3AnimId, false, 1);

            }

            if (anim == EnemySemiBossDancingBot.shootPart3AnimId) {
                bot.changeState(1);
            }
        } else {
            //Low health logic
            if (anim == EnemySemiBossDancingBot.shootPart1AnimId) bot.animation.play(EnemySemiBossDancingBot.shootPart2AnimId, false, (bot.maxStandingBullets / 2));
            if (anim == EnemySemiBossDancingBot.shootPart2AnimId) bot.animation.play(EnemySemiBossDancingBot.shootPart3AnimId, false, 1);
            if (anim == EnemySemiBossDancingBot.shootPart3AnimId) bot.changeState(1);
        }
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void onAnimationEvent(int id, float currentFrame, String event) {
        // Only event id 10 shoots; the event name and frame are not used.
        if (id == 10) {
            if (!isLowHealth) {
                //shoot normal bullet
                int xOffset = (int) xOffsetPool.acquire();
                // The pools were built from Integer arrays, so the cast gives x in -3..3 without 0
                // and y of -6 or -5.
                int yOffset = (int) yOffsetPool.acquire();
                // bulletData is a single object on the bot that every shot reuses, so each field
                // this shot needs is written before spawn.
                bot.bulletData.set(bot.primaryBone.getWorldX(), bot.primaryBone.getWorldY(), xOffset, yOffset, 0.6f, 0.6f, 0, bot.bulletData.damage, false, bot.drawOrder + 1);
                bot.bulletData.owner = bot;
                bot.bulletData.bulletState = AdditiveVFX.ENERGY_BALL_14;
                bot.bulletData.scale = 1.0f;
                bot.bulletData.speed = 2.0f;
                bot.bulletData.playImpactVFX = true;
                bot.bulletData.impactVFX = AdditiveVFX.DANCINGBOT_IMPACT_22;
                bot.bulletData.destroyOnImpact = true;
                EnemyCustomBullet.spawn(bot.bulletData);

                return;
            }
            smokeEffect = VFX.createVFX(VFX.SMOKEY, bot.primaryBone.getWorldX(), bot.primaryBone.getWorldY(), false, 1, -90f, 1.0f, bot);
            bot.bulletData.bulletState = Constants.BulletState.SLIDE;
            // The direction is facingDirection with a vertical component of 0, and the bullet
            // takes the bot's current scale.
            bot.bulletData.set(bot.primaryBone.getWorldX(), bot.primaryBone.getWorldY(), bot.facingDirection, 0, bot.getScaleX(), bot.getScaleY(), 0, bot.bulletData.damage, false, bot.drawOrder + 1);

            // shoot slideKill bullet
            bot.bulletData.slideSpeed = 2.0f;
            bot.bulletData.slideKill = true;
            bot.bulletData.maxBounces = 1;
            SideCollidingBullet.spawn(bot.bulletData);

            // spawn same bullet in opposite direction
            bot.bulletData.set(bot.primaryBone.getWorldX(), bot.primaryBone.getWorldY(), (-1) * bot.facingDirection, 0, bot.getScaleX(), bot.getScaleY(), 0, bot.bulletData.damage, false, bot.drawOrder + 1);
            SideCollidingBullet.spawn(bot.bulletData);
        }
    }
}
