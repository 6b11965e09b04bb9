/*
 * Aims a helicopter's gun. On entry it starts the idle animation, sets the gun's target angle and
 * turn speed, and starts a one-second timer. Each update compares the normalized base angle with
 * the target; while they are within 5 degrees it advances the timer and requests state 121 when
 * the timer fires. This state never changes baseAngle itself; it only waits for it to reach
 * targetAngle3.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyHelicopterMachineGun;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateHeliTargetMachine extends EnemyState {
    public EnemyHelicopterMachineGun machineGun;
    public Timer aimTimer;

    public StateHeliTargetMachine(Enemy obj) {
        super(124, obj);
        this.machineGun = (EnemyHelicopterMachineGun) obj;
        // One timer is created per state object and played again on each entry.
        this.aimTimer = new Timer(1.0f);
    }


    /** Checks if current angle is close to target */
    private boolean isAngleClose(float a, float b) {
        // Takes the shorter way round the circle: 358 and 2 differ by 356, which folds to 4 and
        // falls under the 5-degree threshold.
        float diff = Math.abs(a - b);
        if (diff > 180) {
            diff = 360 - diff;
        }

        float threshold = 5.0f;

        return diff < threshold;
    }

    /** Computes target angle and starts aiming */
    private void aimAtTarget() {

        float rawAngle = EnemyUtils.getBoneDistance(enemy, machineGun.gunBaseBone);
        // Subtracts 180 from the bone value to get the gun's target angle.
        float correctedAngle = rawAngle - 180.0f;

        machineGun.targetAngle3 = correctedAngle;
        machineGun.rotationSpeed = 0.05f;


    }

    public boolean _isReleased = false;
    @Override
    public void deallocateState() {
        if (_isReleased) return;
        _isReleased = true;

        if (aimTimer != null){
            aimTimer.dispose();
        }

        aimTimer = null;
        if (machineGun != null) {
            machineGun._deallocateClass();
        }
        machineGun = null;
        super.deallocateState();
        _isReleased = false;
    }

    @Override
    public void onAnimationComplete(int id) {
    }

    @Override
    public void onAnimationEvent(int triggerId, float time, String source) {
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.idleAnim,false,-1);
        aimAtTarget();
        aimTimer.play();
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {
    }

    @Override
    public void update() {

        float currentAngle = Utility.normalizeAngle(machineGun.baseAngle);
        float targetAngle = Utility.normalizeAngle(machineGun.targetAngle3);

        if (isAngleClose(currentAngle, targetAngle)) {
            // The timer only advances while the gun is on target, so the hold time counts only
            // aligned frames.
            if (aimTimer.update()) {
                enemy.requestState(121);
            }
        }
    }
}
