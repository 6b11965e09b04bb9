/*
 * Plays the vehicle-to-dino transform once, facing the player. The boss moves horizontally while
 * it is more than a third of its width to the right of viewX. exit resets both directions to 1,
 * sets attack phase 11 and restarts the rest timer.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class KomodoVehicleToDino extends KomodoStates {
    public KomodoVehicleToDino(EnemyBossKomodo boss) {
        super(10, boss);
    }

    @Override
    public void onAnimationComplete(int animID) {
        // Any clip completing moves to state 11, since enter plays only the transform clip.
        boss.requestState(11);
    }

    @Override
    public void onAnimationEvent(int animID, float frameTime, String eventName) {}

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.VEHICLE_TO_DINO,false,1);
        boss.faceTowardPlayer();
        boss.isAcidBody = false;
    }

    @Override
    public void exit() {
        boss.movingDirection = 1;
        boss.facingDirection= 1;
        boss.setAttackPhase(11);
        boss.isAcidBody = false;
        boss.restTimer.play();
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        if(boss.position.x > CameraController.getViewX() +  boss.animation.getWidth()/3)
        {
            EnemyUtils.moveHorizontally(boss);
        }
    }
}
