/*
 * The state (id 125) entered when the player takes over this enemy as a ride. On entry it marks
 * the enemy ignorable, attaches a PLAYER_IN effect to the spawn bone and plays the crouch
 * animation. It also tilts the enemy, sets a horizontal push and lighter physics, and detaches it
 * from its parent wave. Later updates let it fall and land unless the level is an air level. When
 * an animation completes, the walk animation starts.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateFlyPlayerRide extends EnemyState {

    public StateFlyPlayerRide(Enemy enemy) {
        super(125, enemy);
    }

    @Override
    public void onAnimationComplete(int trackId) {
        enemy.animation.play(enemy.walkAnim, false, -1);
    }

    @Override
    public void onAnimationEvent(int trackId, float duration, String eventName) {

    }

    @Override
    public void enter() {
        enemy.canPlayerIgnore = true;
        enemy.spawnEffect = VFX.createVFX(VFX.PLAYER_IN, enemy.spawnBone.getWorldX(), enemy.spawnBone.getWorldY(), true, -1, 0f, 2.0f, false, 1, 1, 1, 1, enemy.spawnBone, enemy,false, false);
        enemy.animation.play(enemy.crouchAnim, false, 1);

        enemy.rotation = 15f;
        // The push is the opposite of the facing direction. With knockbackVelocity.x of 4, facing
        // 1 gives -4 and any other facing gives 4.
        enemy.velocity.x = enemy.knockbackVelocity.x;
        if (enemy.facingDirection == 1) {
            enemy.velocity.x = -enemy.knockbackVelocity.x;
        }

        // Event 607 is sent at most once, because clearing parentWave makes later entries skip it.
        if (enemy.parentWave != null) {
            enemy.onExternalEvent(607, enemy);
            enemy.parentWave = null;
        }

        // These override the gravity and fall cap set from config, so the ride falls with gravity
        // 0.5 and at most 6 per update.
        enemy.gravity = 0.5f;
        enemy.maxVelocityY = 6f;
    }

    @Override
    public void exit() {

    }


    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {

        // Physics and rotation reset are paused while LevelInfo.isAirLevel() is true, so the 15°
        // tilt stays.
        if (!LevelInfo.isAirLevel()) {
            enemy.rotation = 0f;
            applyPhysics();
        }

    }

    private void applyPhysics() {
        // Once on the ground, physics stops entirely, so the enemy stays where it landed.
        if (!enemy.isOnGround) {
            EnemyUtils.moveHorizontally(enemy);
            EnemyUtils.applyGravity(enemy);
            EnemyUtils.updateGroundSnap(enemy);

            if (enemy.isOnGround) {
                // Zeroing the vertical speed on the landing frame keeps leftover fall speed from
                // carrying into later movement.
                enemy.velocity.y = 0;
            }
        }
    }
}
