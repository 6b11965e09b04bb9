/*
 * Runs the ram attack. The boss first heads right at twice movementSpeed; past the view's right
 * edge it turns to direction -1 and stops, and the chain in onAnimationComplete (FLY, then
 * RAM_START, then looping RAM) sets velocity.x to ramSpeed for the charge. Near the left edge it
 * slows and plays RAM_END, whose completion hands over to AriesTakePosition.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.AriesBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class AriesRam extends AriesStates {
    public AriesRam(EnemyBossAries enemy) {
        super(ARIES_RAM, enemy);
    }

    @Override
    public void enter() {
        boss.movingDirection = 1;
        boss.velocity.x = boss.movementSpeed * 2;
    }

    @Override
    public void update() {
        if (boss.position.x > CameraController.getViewEndX()) {
            boss.animation.setState(1);
            boss.movingDirection = -1;
            // velocity.x stays 0 from here until RAM_START completes, so the boss waits near the
            // right edge.
            boss.position.x -= boss.movementSpeed;

            boss.velocity.x = 0;
        }

        EnemyUtils.moveHorizontally(boss);

        // Near the left edge the current speed is eased toward zero and RAM_END is played; this check
        // repeats every frame while the condition holds.
        if (boss.position.x <= CameraController.getViewX() + boss.animation.getWidth()) {
            boss.velocity.x =  Utility.lerpToZero(boss.velocity.x, 0.87f);
            boss.animation.play(Constants.ZODIAC_BOSS_ARIES.RAM_END, false, 1);
        }
    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == Constants.ZODIAC_BOSS_ARIES.FLY) {
            boss.animation.play(Constants.ZODIAC_BOSS_ARIES.RAM_START, false, 1);
            return;
        }

        if (animID == Constants.ZODIAC_BOSS_ARIES.RAM_START) {
            boss.animation.play(Constants.ZODIAC_BOSS_ARIES.RAM,  false, -1);
            // ramSpeed is static, set by loadStats from the config.
            boss.velocity.x = EnemyBossAries.ramSpeed;
            return;
        }

        if (animID == Constants.ZODIAC_BOSS_ARIES.RAM_END) {
            // Leaves movingDirection at -1, which AriesTakePosition negates.
            boss.requestState(ARIES_TAKE_POSITION);
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float time, String event) {

    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject collider) {
    }
}
