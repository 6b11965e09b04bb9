/*
 * Runs a flying bot's shooting loop under state id 2800. Enter starts landAnim2 and halts
 * horizontal motion when no pathWay is set. Update either aims through the enemy reference or
 * follows the path. Each finished fallAnim either hands off to dieState or starts landAnim2 again,
 * and attack events fire only while fallAnim is current.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyFlyingBot;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateFlyShootBot2 extends EnemyState {

    public boolean exiting = false;

    public EnemyFlyingBot flyingBot;

    public StateFlyShootBot2(Enemy anEnemy) {
        super(2800, anEnemy);
        // The cast throws ClassCastException for any enemy that is not an EnemyFlyingBot.
        flyingBot = (EnemyFlyingBot) anEnemy;
    }

    @Override
    public void deallocateState() {
        // A nested call made during teardown returns at once, so _deallocateClass and the base
        // teardown run only once per outer call.
        if (exiting) return;
        exiting = true;

        if (flyingBot != null) flyingBot._deallocateClass();
        flyingBot = null;

        super.deallocateState();
        exiting = false;
    }

    @Override
    public void enter() {
        // The loop begins with landAnim2, so the first attack event can only come after landAnim2
        // completes and fallAnim starts.
        flyingBot.animation.play(flyingBot.landAnim2, true, 1);
        if(flyingBot.pathWay==null)
            flyingBot.velocity.x = 0;
    }

    @Override
    public void update() {
        if(flyingBot.pathWay==null) {
            // With no path, targetAngle is recomputed every frame from the weapon bone, and facing
            // is updated toward the player.
            enemy.targetAngle = EnemyUtils.getBoneDistance(enemy, enemy.weaponBone);
            enemy.faceTowardPlayer();
        }else
            flyingBot.followPathWay();
    }

    @Override
    public void onCollide(GameObject anotherGameObject) {

    }

    @Override
    public void onAnimationComplete(int animID) {
        if(animID == flyingBot.landAnim2){
            flyingBot.animation.play(flyingBot.fallAnim, true, 1);
        } else if (animID == flyingBot.fallAnim){
            if (!flyingBot.isPlayerInShootRange()) {
                // The hand-off to dieState leaves targetAngle as it was.
                flyingBot.requestState(flyingBot.dieState);
            } else {
                flyingBot.animation.play(flyingBot.landAnim2, true, 1);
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
