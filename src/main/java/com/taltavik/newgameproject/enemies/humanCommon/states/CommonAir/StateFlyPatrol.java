/*
 * Patrol state (id 34) for an EnemyPlaneSmasher. It casts the enemy on construction, so any other
 * enemy type throws ClassCastException. Each update slides the plane toward the player while the
 * player is out of shoot range and the way ahead is open. It also hands off to the turn state (33)
 * when the plane is not facing the player, and to spawnState when restTimer fires. Finally it bobs
 * the plane vertically around homeY.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir;

import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.planes.EnemyPlaneSmasher;
import com.taltavik.newgameproject.views.ViewGameplay;

public class StateFlyPatrol extends EnemyState {
    public StateFlyPatrol(Enemy enemy) {
        super(34, enemy);
        plane = (EnemyPlaneSmasher) enemy;
    }

    public EnemyPlaneSmasher plane;

    @Override
    public void onAnimationComplete(int trackId) {

    }

    @Override
    public void onAnimationEvent(int trackId, float duration, String eventName) {

    }

    @Override
    public void enter() {
        plane.animation.play(plane.landAnim2, false, -1);

        // Checked on entry so that a plane entering patrol while facing away turns at once instead
        // of waiting a frame.
        if (!plane.isFacingPlayer()) {
            plane.requestState(33);
        }
    }

    @Override
    public void exit() {

    }
    private void driftTowardPlayer() {
        float targetX = ViewGameplay.player.position.x;
        float currentX = plane.position.x;
        // This is a lerp factor, not a distance: 2% of the remaining gap per update. With the
        // plane at 100 and the player at 600, the plane moves to 110.
        float padding = 0.02f;
        plane.position.x = Utility.lerp(currentX, targetX, padding);
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {

        if (!plane.isPlayerInShootRange()) {
            EnemyUtils.checkForwardMovement(plane);

            // checkForwardMovement sets canMoveForward, so drifting only happens after that check
            // has run this frame.
            if (plane.canMoveForward) {
                driftTowardPlayer();
            }
        }

        if (!plane.isFacingPlayer()) {
            plane.requestState(33);
        }

        if (plane.restTimer.update()) {
            plane.requestState(plane.spawnState);
        }

        // Bob up and down around the home height.
        plane.hoverOffset += 2.0f;
        // MathUtils.sin takes radians, so hoverOffset advances 2 radians per update and y stays
        // between homeY - 30 and homeY + 30.
        float bobAmount = 30f;
        plane.position.y = plane.homeY + MathUtils.sin(plane.hoverOffset) * bobAmount;
    }

    public boolean isReleasing3 = false;

    @Override
    public void deallocateState() {
        if (isReleasing3) return;
        isReleasing3 = true;
        // The plane is released here, then the reference is cleared so a repeated call skips it.
        // super then handles the EnemyState enemy field.
        if (plane != null) plane._deallocateClass();
        plane = null;
        super.deallocateState();
        isReleasing3 = false;
    }

}
