/*
 * Plays the death animation, makes the boss untargetable, and moves it through EnemyUtils'
 * horizontal and vertical movement until an event at frame index 70 marks the death as finished.
 * After that, each update shifts the boss by the negated speedLimit of the SimpleObject instance.
 * The boss is flagged for removal once its right edge passes the left of PolygonMap.paintRect.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class KomodoDie  extends  KomodoStates{
    public boolean deathFinished;
    public boolean clearing = false;

    public KomodoDie(EnemyBossKomodo boss) {
        super(22, boss);
    }

    @Override
    public void deallocateState() {
        if (clearing) return;
        clearing = true;
        super.deallocateState();
        clearing = false;
    }

    @Override
    public void onAnimationComplete(int frameIndex) {

    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {
        // Only an event reported at frame index 70 counts, and when removeOnExplosion is set the
        // boss is flagged for removal right there.
        if (frameIndex == 70) {
            deathFinished = true;
            if (boss.removeOnExplosion) {
                boss.setRemove(true);
            }
        }
    }

    @Override
    public void update() {
        // Without a SimpleObject instance, the EnemyUtils movement continues even after the death
        // has finished.
        if (deathFinished && SimpleObject.getInstance()!=null) {
            boss.position.x -= SimpleObject.getInstance().speedLimit.x;
            boss.position.y -= SimpleObject.getInstance().speedLimit.y;
        } else {
            EnemyUtils.moveHorizontally(boss);
            EnemyUtils.moveVertically(boss);
        }

        if (boss.right < PolygonMap.paintRect.x) {
            boss.setRemove(true);
        }
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.DIE,false,1);
        // For example, a gravity of 9 gives a vertical speed of 3, and a movementSpeed of 20 gives
        // a horizontal speed of 1.
        boss.velocity.y = boss.gravity/3;
        boss.velocity.x = boss.movementSpeed * 0.05f;
        boss.movingDirection = -1;
        boss.targetable = false;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
