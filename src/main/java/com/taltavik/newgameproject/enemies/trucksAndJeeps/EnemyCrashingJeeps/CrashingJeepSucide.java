/*
 * Suicide run, id 2, used for type 0 pairs: the two jeeps drive toward each other at crashSpeed
 * and each switches to crash state 3 once its edge meets the other's; touching the player
 * meanwhile applies a hit.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyCrashingJeeps;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

public class CrashingJeepSucide extends CrashingJeepState{
    public CrashingJeepSucide(EnemyCrashingJeep jeep) {
        super(1, jeep);
    }

    @Override
    public void update() {
        // The front jeep (no frontJeep) moves right and the back jeep (no companion) moves left,
        // so the gap shrinks by twice crashSpeed per pair of updates: a gap of 20 with crashSpeed
        // 8 is closed after two.
        if(jeep.frontJeep == null) {
            jeep.position.x += (float) (jeep.crashSpeed);
        }
        else if(jeep.companion == null) {
            jeep.position.x -= (float) (jeep.crashSpeed);
        }


        // Partners flagged for removal are skipped, so one already crashed away does not trigger
        // another crash.
        if(jeep.frontJeep != null && !jeep.frontJeep.shouldRemove()) {
            if(jeep.currentSlot == jeep.backSlot) {
                if(jeep.frontJeep.right >= jeep.left) {
                    jeep.changeJeepState(3);
                }
            }
        }

        if(jeep.companion != null && !jeep.companion.shouldRemove()) {
            if(jeep.currentSlot == jeep.frontSlot) {
                if(jeep.companion.left <= jeep.right) {
                    jeep.changeJeepState(3);
                }
            }
        }

        EnemyUtils.applyGravity(jeep);
        EnemyUtils.updateGroundCollision(jeep);
    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onAnimationEvent(int id, float value, String string) {

    }

    @Override
    public void enter() {
        jeep.animation.play(Constants.POLICEJEEP.DRIVE, false, -1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject obj) {

        if(obj.ID == 100) {
            ViewGameplay.player.applyHitState(null, 1, true, false);
        }
    }
}
