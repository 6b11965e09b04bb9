/*
 * Patrols a flying bot and shoots when the player is in shoot range. Without a pathway, it moves
 * forward while the player is out of range. In range, it requests spawnState when attackSpeedTimer
 * fires, and otherwise bobs vertically. With a pathway, it follows the path and plays fallAnim to
 * attack; fallAnim's events fire straight, and its completion returns to landAnim2. targetAngle is
 * fixed at 210, or 180 - 210 = -30 when facingDirection is 1.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyFlyingBot;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateFlyBot1Patrol extends EnemyState {
    public EnemyFlyingBot flyingBot;
    public boolean exiting = false;

    public StateFlyBot1Patrol(Enemy enemy){
        super(29,enemy);
        // Cast at construction, so an owner that is not an EnemyFlyingBot makes this throw
        // ClassCastException.
        this.flyingBot = (EnemyFlyingBot) enemy;
    }

    @Override
    public void deallocateState() {
        if(exiting)
            return;
        exiting = true;

        // The flying bot is torn down with the state and the reference is cleared; exiting makes a
        // re-entrant call during this return early.
        if(flyingBot != null) {
            flyingBot._deallocateClass();
        }
        flyingBot = null;

        super.deallocateState();

        exiting = false;
    }

    @Override
    public void onAnimationComplete(int AnimID) {
        if(AnimID == flyingBot.fallAnim) {
            flyingBot.animation.play(flyingBot.landAnim2, false, -1);
        }
    }

    @Override
    public void onCollide(GameObject otherObject) {

    }

    @Override
    public void enter() {
        flyingBot.animation.play(flyingBot.landAnim2, false, -1);
        flyingBot.velocity.x = flyingBot.movementSpeed;
    }

    @Override
    public void onAnimationEvent(int EventID, float timeSinceStart, String params) {
        // Only events that fire while fallAnim plays shoot, and fallAnim is the attack animation
        // on pathways.
        if(flyingBot.animation.animationId == flyingBot.fallAnim) {
            flyingBot.fireStraightAtEvent();
        }
    }

    @Override
    public void update() {
        // fly and spawn bullet
        if(flyingBot.pathWay == null) {
            flyingBot.velocity.x = flyingBot.velocityRef.x;
            if(!flyingBot.isPlayerInShootRange()) {
                EnemyUtils.tryMoveForward(flyingBot);
            } else if(flyingBot.isPlayerInShootRange() && flyingBot.attackSpeedTimer.update()) {
                flyingBot.requestState(flyingBot.spawnState);
            } else {
                if(flyingBot.attackSpeedTimer.getElapsedFrames() >= flyingBot.attackSpeedTimer.getDuration() / 2f) {
                    // Lerping by 0.002 toward y minus or plus initialHeight moves the bot 0.002 ×
                    // initialHeight per update. For example, initialHeight 100 gives 0.2 per
                    // update, with y decreasing once elapsed frames reach half the duration and
                    // increasing before that.
                    flyingBot.position.y = Utility.lerp(flyingBot.position.y, (flyingBot.position.y - flyingBot.initialHeight), 0.002f);
                } else {
                    flyingBot.position.y = Utility.lerp(flyingBot.position.y, (flyingBot.position.y + flyingBot.initialHeight), 0.002f);
                }
            }
        } else {
            flyingBot.followPathWay();
            flyingBot.facingDirection = flyingBot.pathFacingDirection;
            if(flyingBot.isPlayerInShootRange() && flyingBot.attackSpeedTimer.update()) {
                flyingBot.animation.play(flyingBot.fallAnim, false, 1);
            }
        }
        flyingBot.targetAngle = 210;
        if (flyingBot.facingDirection == 1) {
            flyingBot.targetAngle = 180 - flyingBot.targetAngle;
        }
    }

    @Override
    public void exit() {

    }
}
