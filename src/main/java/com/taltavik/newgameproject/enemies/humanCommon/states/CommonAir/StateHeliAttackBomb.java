/*
 * Bombing state (id 120) for an EnemyHelicopterDropBomb. Every update checks horizontal distance
 * and requests the chase state 2300 once the player is beyond helicopter.range. It then advances
 * dropTimer and runs a wall-clock burst timer that spawns HelicopterBombBullet objects from the
 * shared bulletData. lastBombTime and cooldownEnd persist across re-entries because enter does not
 * reset them.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyHelicopterDropBomb;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class StateHeliAttackBomb extends EnemyState {
    public StateHeliAttackBomb(Enemy enemy) {
        super(120, enemy);
        helicopter = (EnemyHelicopterDropBomb) enemy;
    }

    public EnemyHelicopterDropBomb helicopter;
    /**
     * Bombs remaining in the current burst. Zero means the helicopter is cooling down.
     */
    public int bombsLeft = 0;
    public long lastBombTime;
    /**
     * Time of the last bomb of the previous burst. It starts at 0, so the first update after
     * construction begins a burst at once.
     */
    public long cooldownEnd;

    @Override
    public void onAnimationComplete(int trackId) {
    }

    @Override
    public void onAnimationEvent(int trackId, float duration, String eventName) {
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject other) {
    }

    @Override
    public void update() {

        float xDiff = Math.abs(ViewGameplay.player.position.x - helicopter.position.x);
        if (xDiff > helicopter.range) {
            // Updating continues after the request in the same frame, so a bomb can still drop on
            // the frame the player leaves range.
            helicopter.requestState(2300);
        }

        helicopter.dropTimer += 2;
        updateBombTimer();
    }


    private void dropBomb() {
        // The bullet state is assigned before set fills in position, direction (facingDirection,
        // 0), scale, zero rotation, damage and a draw order one below the helicopter.
        helicopter.bulletData.bulletState = Constants.BulletState.HELICOPTER_BOMB;
        helicopter.bulletData.set(
                helicopter.position.x,
                helicopter.headBone.getWorldY(),
                helicopter.facingDirection,
                0,
                helicopter.getScaleX(),
                helicopter.getScaleY(),
                0,
                helicopter.damage,
                false,
                helicopter.drawOrder - 1);
        HelicopterBombBullet.spawn(helicopter.bulletData);
    }

    // Drops a burst of three bombs 200 ms apart, then waits a random 1-2 s.
    private void updateBombTimer() {
        long now = PlatformService.getCurrentTimeMillis();

        // The 1000–2000 ms wait is drawn anew on every call, so a burst starts once the elapsed
        // time beats any one draw.
        if (bombsLeft <= 0 && (now - cooldownEnd) >= PlatformService.randomIntRange(1000, 2000)) {
            bombsLeft = 3;
        }

        // With 200 ms spacing, a burst starting at time t drops bombs no earlier than t, t+200 and
        // t+400. cooldownEnd then becomes the time of the third bomb.
        if (bombsLeft > 0 && (now - lastBombTime) >= 200) {
            dropBomb();
            SoundManager.playSoundVolume(11, helicopter.volume, false);
            lastBombTime = now;

            bombsLeft--;
            if (bombsLeft <= 0) {
                cooldownEnd = now;
            }
        }
    }

    public boolean isReleasing4 = false;

    @Override
    public void deallocateState() {
        if (isReleasing4) return;
        isReleasing4 = true;
        // Releases the helicopter first and clears the reference, so a repeated call skips it
        // before the base release runs.
        if (helicopter != null) helicopter._deallocateClass();
        helicopter = null;
        super.deallocateState();
        isReleasing4 = false;
    }
}
