/*
 * Patrols a helicopter in the middle band of the camera view. Once a two-second timer has run out
 * and the helicopter is inside that band, it hands off to aiming (124) if it faces the player, or
 * to the flip turn (33) otherwise. The band is recomputed from the camera each update, so it moves
 * with the view. Outside the band the helicopter is steered back inward and moved; inside it, this
 * state does not move it.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyHelicopterMachineGun;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateHeliIdle extends EnemyState {
    public EnemyHelicopterMachineGun machineGun;
    public Timer timer;
    public boolean timeUp;
    public float rightBound;
    public float leftBound;
    public boolean started;
    public boolean _isReleased = false;

    public StateHeliIdle(Enemy obj) {
        super(123, obj);
        // The enemy must be an EnemyHelicopterMachineGun; any other Enemy makes this cast throw
        // ClassCastException.
        this.machineGun = (EnemyHelicopterMachineGun) obj;
    }

    /** Keeps the helicopter within its patrol zone */
    public void turnAtBounds() {
        // Changes direction only when past an edge; between the edges the current direction is
        // kept before moving.
        if (enemy.position.x < leftBound) {
            enemy.movingDirection = 1;
        }
        else if (enemy.position.x > rightBound) {
            enemy.movingDirection = -1;
        }

        EnemyUtils.moveHorizontally(enemy);
    }

    /** Checks if helicopter is between bounds */
    private boolean isInPatrolRange() {
        float xPosition = enemy.position.x;
        return xPosition > leftBound && xPosition < rightBound;
    }

    @Override
    public void deallocateState() {
        // The flag turns any nested call made while teardown runs into a no-op, and it is cleared
        // at the end so a later call runs in full.
        if (_isReleased) return;
        _isReleased = true;

        if (timer != null){
            timer.dispose();
        }

        timer = null;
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
        // A new two-second timer is built on every entry, so the wait starts over each time the
        // state is entered.
        timer = new Timer(2.0f);

        enemy.animation.play(enemy.idleAnim, false, -1);
        timer.play();

        timeUp = false;
        machineGun.initFacingAngle();

        started = true;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {
    }

    @Override
    public void update() {
        // The band spans 30% to 70% of the view width: viewX 1000 and width 800 give leftBound
        // 1240 and rightBound 1560.
        rightBound = CameraController.getViewX() + CameraController.getViewWidth() * 0.7f;
        leftBound = CameraController.getViewX() + CameraController.getViewWidth() * 0.3f;


        // timeUp latches, so the timer is no longer polled once it has fired.
        if (!timeUp && timer.update()) {
            timeUp = true;
        }

        boolean inRange = isInPatrolRange();

        if (!inRange) {
            turnAtBounds();
        }

        if (inRange && timeUp) {
            if (enemy.isFacingPlayer()) {
                enemy.requestState(124);
            } else {
                enemy.requestState(33);
            }
        }
    }
}
