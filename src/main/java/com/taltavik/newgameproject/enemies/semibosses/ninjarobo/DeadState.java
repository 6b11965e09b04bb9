/*
 * Plays the boss's death. enter() stops motion, plays the die clip once and shakes the camera, and
 * update() keeps gravity and ground contact going. The first animation completion removes the
 * boss.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class DeadState extends NinjaStates
{

    public DeadState(int id, EnemySemiBossNinjaRobo boss) {
        super(id, boss);
    }

    @Override
    public void onAnimationComplete(int animId) {
        // No clip id is checked; because enter() plays only the die clip, its completion ends the
        // boss.
        robo.setRemove(true);
    }

    @Override
    public void onAnimationEvent(int eventId, float trackTime, String eventName) {
    }

    @Override
    public void enter()
    {
        robo.velocity.x = 0.0f;
        robo.velocity.y = 0.0f;
        robo.animation.play(Constants.NINJA_BOSS.DIE, false, 1);
        robo.shakeCameraOnHit();
    }

    @Override
    public void exit() {
    }

    @Override
    public void update()
    {
        EnemyUtils.applyGravity(robo);
        updateGroundPoly();
        robo.animation.advance();
        robo.collision.updateBounds();
    }

    @Override
    public void onCollide(GameObject other) {
    }
}
