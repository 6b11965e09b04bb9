/*
 * Keeps a truck trailing the player at a set horizontal distance. Each update applies gravity and
 * ground collision, then eases the truck's x toward a point playerChaseDistance to one side of the
 * player, with the side chosen by facing. It then clamps x inside the camera view. The isExiting
 * flag makes a nested call to deallocateState return at once instead of deallocating twice.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.views.ViewGameplay;

public class TruckStateChase extends EnemyState {

    public TruckStateChase(Enemy enemy) {
        super(23, enemy);
    }

    public boolean isExiting = false;


    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int frameID, float normalizedTime, String event) {

    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.walkAnim2, false, -1);
    }

    @Override
    public void deallocateState() {
        // Guard against re-entrant deallocation
        if (isExiting) return;
        isExiting = true;
        super.deallocateState();
        isExiting = false;
    }


    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    private void moveTowardPlayer(){
        if (enemy.facingDirection == -1) {
            // The truck keeps playerChaseDistance as its horizontal gap from the player. A lerp
            // factor of 0.015 closes about 1.5% of the gap each frame.
            enemy.position.x = Utility.lerp(enemy.position.x, ViewGameplay.player.position.x + enemy.playerChaseDistance, .015f);
        } else {
            enemy.position.x = Utility.lerp(enemy.position.x, ViewGameplay.player.position.x - enemy.playerChaseDistance, .015f);
        }
        // Keep the truck inside the camera view
        if (enemy.position.x + enemy.animation.getWidth() / 2  >= CameraController.getViewEndX()) {
            // The right clamp leaves a 4 unit margin and the left one leaves 2. The left clamp
            // runs last, so it wins when the view is narrower than the truck.
            enemy.position.x = CameraController.getViewEndX() - enemy.animation.getWidth() / 2 - 4;
        }
        if(enemy.position.x -enemy.animation.getWidth() / 2<= CameraController.getViewX()){
            enemy.position.x = CameraController.getViewX() + enemy.animation.getWidth() / 2 + 2;
        }
    }

    @Override
    public void update() {
        // Vertical movement is resolved before the horizontal easing on each frame.
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        moveTowardPlayer();

    }
}
