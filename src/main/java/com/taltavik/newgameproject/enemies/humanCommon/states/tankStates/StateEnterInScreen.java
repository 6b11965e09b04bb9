package com.taltavik.newgameproject.enemies.humanCommon.states.tankStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

/*
    * This is the state of tank when it moves into the screen
 */

public class StateEnterInScreen extends TankState {
    public StateEnterInScreen(Enemy parent) {
        super(237, parent);
    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onAnimationEvent(int event, float currentFrame, String name) {

    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.walkAnim2, false, -1);
        enemy.faceTowardPlayer();
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // The enemy stops entering once its position passes the view end minus 0.8 of the
        // animation width, in its moving direction.
        if ((enemy.movingDirection == 1 && enemy.position.x > CameraController.getViewEndX() - (enemy .animation.getWidth() * 0.8f))
                || (enemy .movingDirection == -1 && enemy .position.x < CameraController.getViewEndX() - (enemy.animation.getWidth() * 0.8f)))
            enemy.requestState(enemy.spawnState);
        else
            EnemyUtils.moveHorizontally(enemy);

        // Faces the player every frame, so the sprite can turn while the tank is still moving in
        // one direction.
        enemy.faceTowardPlayer();

        if (enemy.rotation == 0)
            enemy.hitStunTime = enemy.collision.getMaxY();
    }
}
