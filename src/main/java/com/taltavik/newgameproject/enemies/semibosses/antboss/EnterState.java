/*
 * Walk-in state the boss starts in. It walks toward the camera view's centre at a fixed 5 units
 * per update, and hands over to the stand state once it is at least 200 units inside both view
 * edges.
 */
package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class EnterState extends AntBossStates {
    public EnterState(int stateId, EnemySemiBossAnt ant) {
        super(stateId, ant);
    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onAnimationEvent(int animID, float trackTime, String name) {

    }

    @Override
    public void enter() {
        ant.animation.play(Constants.ANT_BOSS.ENTER_WALK,false,-1);
        // Left of the view centre means walking right, which also mirrors the skeleton; walking
        // left keeps the skeleton's current flip.
        if (ant.position.x> CameraController.getViewCenterX()){
            ant.velocity.x=-5;
        }else{
            ant.velocity.x=5;
            ant.animation .skeleton.skeleton.setFlipX(true);
            }
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
    @Override
    public void update() {
        EnemyUtils.applyGravity(ant);
        EnemyUtils.updateGroundCollision(ant);
        ant.position.x+=ant.velocity.x;
        // With view x 1000 and view end 2000, the switch happens once x lies between 1200 and
        // 1800.
        if(ant.position.x>=CameraController.getViewX()+200){
            if(ant.position.x<=CameraController.getViewEndX()-200){
                // stand state once well inside the view
                ant.requestState(2);
            }

        }
    }

}
