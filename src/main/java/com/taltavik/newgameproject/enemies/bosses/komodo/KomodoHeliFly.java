/*
 * Plays the flying animation, sets the boss's attack phase to 16 on entry, and switches the
 * animation state to 1 once the rest timer reports done. When the animation completes, the next
 * state is taken from spawnStatePool.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class KomodoHeliFly   extends KomodoStates{
    public KomodoHeliFly(EnemyBossKomodo boss) {
        super(16, boss);
    }

    @Override
    public void onAnimationComplete(int frameIndex) {
        // The result of acquire is cast to Integer before it is used as a state id.
        boss.requestState((Integer) boss.spawnStatePool.acquire());
    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {

    }

    @Override
    public void update() {
        if(boss.restTimer.update())
            boss.animation.setState(1);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.HELI_FLY,false,-1);
        boss.setAttackPhase(16);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
