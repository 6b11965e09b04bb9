/*
 * Drives a flying bot's shooting loop. The constructor casts the enemy to EnemyFlyingBot, and
 * enter stops horizontal motion unless a pathWay is set. Update then either aims at the player or
 * follows the path, and animation callbacks alternate fallAnim and landAnim2 until the player
 * leaves shoot range. Attack events fire only while fallAnim is the current animation.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyFlyingBot;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateFlyShoot extends EnemyState {

    public boolean exiting = false;

    public EnemyFlyingBot flyingBot;

    public StateFlyShoot(Enemy anEnemy) {
        super(28, anEnemy);
        // The cast throws ClassCastException if the enemy is not an EnemyFlyingBot, so this state
        // can only be built for flying bots.
        flyingBot = (EnemyFlyingBot) anEnemy;
    }

    @Override
    public void deallocateState() {
        // A nested call made while teardown is running returns at once, so the bot and the base
        // state are released only once per outer call.
        if (exiting) return;
        exiting = true;

        if (flyingBot != null) flyingBot._deallocateClass();
        flyingBot = null;

        super.deallocateState();
        exiting = false;
    }

    @Override
    public void enter() {
        flyingBot.animation.play(flyingBot.fallAnim, false, 1);
        // Saves the incoming horizontal speed in velocityRef before it may be zeroed below, so the
        // value survives even when the bot hovers in place.
        flyingBot.velocityRef.x = flyingBot.velocity.x;
        if(flyingBot.pathWay==null)flyingBot.velocity.x = 0;
    }

    @Override
    public void update() {
        if(flyingBot.pathWay==null) {
            // With no path, the aim is recomputed from the weapon bone every frame, and the bot
            // keeps turning toward the player.
            flyingBot.targetAngle = EnemyUtils.getBoneDistance(flyingBot, flyingBot.weaponBone);
            flyingBot.faceTowardPlayer();
        }else
            flyingBot.followPathWay();
    }

    @Override
    public void onCollide(GameObject anotherGameObject) {

    }

    @Override
    public void onAnimationComplete(int animID) {
        if(animID == flyingBot.landAnim2){
            flyingBot.animation.play(flyingBot.fallAnim, false, 1);
        } else if (animID == flyingBot.fallAnim){
            // Leaving shoot range ends the loop, and targetAngle is cleared to 0 here; the
            // in-range path keeps the current aim.
            if (!flyingBot.isPlayerInShootRange()) {
                flyingBot.requestState(flyingBot.dieState);
                flyingBot.targetAngle = 0;
            } else {
                flyingBot.animation.play(flyingBot.landAnim2, false, 1);
            }
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float frameID, String event) {
        if (flyingBot.animation.animationId == flyingBot.fallAnim) {
            flyingBot.onAttackEvent();
        }
    }

    @Override
    public void exit() {

    }
}
