package com.taltavik.newgameproject.enemies.bosses.zodiac.SagittariusBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;

/**
 * Idle flight (id 1): loops FLY, waits out a timer drawn from idlePool, then switches to an attack
 * from attackStatePool if the player is in range.
 */
public class StateFly extends SagittariusStates {
    public StateFly(EnemyBossSagittarius enemy) {
        super(1, enemy);
    }

    @Override
    public void onAnimationComplete(int completedAnimId) {

    }

    @Override
    public void onAnimationEvent(int eventId, float frame, String eventName) {
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.FLY, false, -1);
        // Each entry takes a fresh duration from idlePool.
        boss.flyTimer = new Timer(boss.idlePool.acquire());
        boss.flyTimer.play();
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void update() {
        // The attack starts only when the timer reports done and the player is in shoot range; aim
        // easing and movement still run every frame, including the frame that switches state.
        if (boss.flyTimer.update()&& boss.isPlayerInShootRange()) {
            int nextAttackStateId = boss.attackStatePool.acquire();
            boss.requestState(nextAttackStateId);
        }
        boss.updateAngleBone();
        boss.moveBody();

    }

}
