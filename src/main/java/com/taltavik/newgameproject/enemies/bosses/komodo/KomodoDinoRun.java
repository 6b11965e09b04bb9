/*
 * Keeps the boss running until the rest timer fires, then requests a state taken from
 * spawnStatePool; below one third of its health it requests state 15 instead. Gravity and ground
 * snapping run on every update, including one that has just requested a new state.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class KomodoDinoRun   extends KomodoStates {
    public KomodoDinoRun(EnemyBossKomodo boss) {
        super(11, boss);
    }

    @Override
    public void onAnimationComplete(int frameIndex) {

    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {

    }

    @Override
    public void update() {
        if(boss.restTimer.update()){
            boss.requestState((Integer) boss.spawnStatePool.acquire());
        }else if(boss.isBelowOneThirdHP()){
            boss.requestState(15);
        }
        //snapping with dynamic velocity
        float yg = boss.collision.getMaxY() - boss.position.y;
        EnemyUtils.applyGravity(boss);
        // The snap amount is twice the gap between the collision's max y and the position, so a
        // gap of 12 gives 24.
        EnemyUtils.snapToGround(boss, yg * 2);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.DINO_RUN,false,-1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
