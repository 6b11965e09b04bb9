/*
 * Aiming and firing state (id 121) for an EnemyHelicopterMachineGun. On entry it plays fallAnim
 * and moves the gun's target angle 20 degrees according to facing, with a slow turn rate. When
 * fallAnim completes it resets the facing angle, speeds up the turn and plays idle. Spine events
 * on track 10 fire through onAttackEvent. Update hands off to state 123 once baseAngle comes
 * within 5 degrees of targetAngle3.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyHelicopterMachineGun;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateHeliAttackMachine extends EnemyState {

    public StateHeliAttackMachine(Enemy enemy) {
        super(121, enemy);
        gun = (EnemyHelicopterMachineGun) enemy;
    }

    public EnemyHelicopterMachineGun gun;

    @Override
    public void onAnimationComplete(int trackId) {
        // Completion is matched against the fallAnim id, so other tracks finishing are ignored.
        if (trackId == enemy.fallAnim) {
            gun.initFacingAngle();
            gun.rotationSpeed = 0.05f;
            enemy.animation.play(enemy.idleAnim, false, -1);
        }
    }

    @Override
    public void onAnimationEvent(int trackId, float duration, String eventName) {

        if(trackId == 10) {
            enemy.onAttackEvent();
        }
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.fallAnim, true, 1);
        float angle = enemy.facingDirection == 1 ? 20 : -20;

        // This adds to the existing target rather than setting it, so each re-entry moves the
        // target another 20 degrees.
        gun.targetAngle3 += angle;
        gun.rotationSpeed = 0.01f;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // Both angles are normalized first, so the target is compared in the same range whatever
        // its accumulated value.
        if (isAngleClose(Utility.normalizeAngle(gun.baseAngle), Utility.normalizeAngle(gun.targetAngle3))) {
            enemy.requestState(123);
        }
    }

    // True when the shortest angular distance is under 5 degrees.
    private boolean isAngleClose(float angle1, float angle2) {
        float difference = Math.abs(angle1 - angle2);
        // Differences over 180 are folded to the short way round. For example, 358 and 2 give 356,
        // folded to 4, which is under 5 and so close. 355 and 3 fold to 8 and are not close.
        if (difference > 180) {
            difference = 360 - difference;
        }
        return difference < 5;
    }

    public boolean isReleasing5 = false;

    @Override
    public void deallocateState() {
        if (isReleasing5) return;
        isReleasing5 = true;
        if (gun != null) gun._deallocateClass();
        gun = null;
        super.deallocateState();
        isReleasing5 = false;
    }
}
