/*
 * Keeps the boss driving on the ground between attacks. Every frame applies gravity and ground
 * snapping. When the rest timer started in enter reports done and a pool exists, the next state is
 * drawn from the boss's spawn pool.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class KomodoVehicleRun extends KomodoStates {

    public KomodoVehicleRun(EnemyBossKomodo boss) {
        super(3, boss);
    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int animID, float frameTime, String eventName)
    {

    }

    @Override
    public void enter(){
        boss.animation.play(Constants.KOMODO_BOSS.VEHICLE_RUN,false,-1);
        boss.restTimer.play();
    }

    @Override
    public void update() {
        if( boss.restTimer.update() && boss.spawnStatePool != null)  {
            boss.requestState((Integer) boss.spawnStatePool.acquire());
        } else if (boss.isBelowTwoThirdsHP()) {
            boss.requestState(9);
        }

        float gapBetweenGroundAndBoss = boss.collision.getMaxY() - boss.position.y;

        EnemyUtils.applyGravity(boss);
        EnemyUtils.snapToGround(boss, gapBetweenGroundAndBoss*2);

    }

    @Override
    public void exit() {}

    @Override
    public void onCollide(GameObject other) {

    }
}
