/*
 * Death state with id 0: on enter it plays the die animation, turns off the acid body and aims the
 * velocity at the camera center captured in onAwake. Each update then moves by that velocity until
 * the boss is within one movementSpeed of the center.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;

public class GeminiDie extends GeminiStates {
    protected GeminiDie(EnemyBossGemini boss) {
        super(0, boss);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void enter()
    {
        boss.animation.play(Constants.ZODIAC_BOSS.DIE,false,-1);
        boss.isAcidBody = false;
        float angle = (float) Utility.negatedAngleBetween(boss.position, boss.cameraCenter);
        boss.velocity.x = Utility.cosDeg(angle)*boss.movementSpeed;
        // The sine is negated to match the angle from negatedAngleBetween; steps are per update,
        // not scaled by deltaTime.
        boss.velocity.y = -(Utility.sinDeg(angle))*boss.movementSpeed;
    }

    @Override
    public void exit()
    {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        float distance=Utility.pointDistance(boss.position,boss.cameraCenter);
        if(distance>=boss.movementSpeed){
            boss.position.x += boss.velocity.x;
            boss.position.y += boss.velocity.y;
        }
    }
}
