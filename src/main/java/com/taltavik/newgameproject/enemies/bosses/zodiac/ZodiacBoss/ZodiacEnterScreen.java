/*
 * First state of the Zodiac boss (id 1). It flies the boss in with the fast-fly loop, then either
 * starts a cinematic and waits, or hands over to state 5. Update checks three things in order: the
 * walk target when a cinematic exists, the walk target when none does, and the distance to
 * entryPoint. On leaving, it resets entryPoint, which the take-position state later flies toward.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ZodiacBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class ZodiacEnterScreen extends ZodiacStates{

    /**
     * Set once the cinematic has started, so later frames near the target do not start it again.
     */
    public boolean reachedTarget;

    public ZodiacEnterScreen(EnemyBossZodiac enemy) {
        super(1, enemy);
    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int animID, float time, String event) {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS.FAST_FLY, false, -1);
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void update() {
        // Being within one movementSpeed of walkTargetX counts as arrived. With a cinematic
        // present, this branch returns every frame and never requests another state itself.
        if (boss.cinematic != null && Math.abs(boss.position.x - boss.walkTargetX) < boss.movementSpeed) {
            if (!reachedTarget) {
                boss.cinematic.start();
                reachedTarget = true;
            }
            return;
        }
        if (boss.cinematic == null && Math.abs(boss.position.x - boss.walkTargetX) < boss.movementSpeed) {
            boss.requestState(5);
            return;
        }
        // Movement continues only while x is more than one step from entryPoint.x; once inside
        // that step, state 5 is requested.
        if (Math.abs(boss.position.x - boss.entryPoint.x) > boss.movementSpeed) {
            EnemyUtils.moveHorizontally(boss);
            EnemyUtils.moveVertically(boss);
        } else {
            boss.requestState(5);
        }
    }

    @Override
    public void exit() {
        // Places entryPoint half the sprite width in from the right edge of the view, at the
        // view's vertical center. For example, view end 1280 and width 200 give x = 1180.
        boss.entryPoint = new Point(CameraController.getViewEndX() - boss.animation.getWidth() / 2, CameraController.getViewCenterY());
    }

    public boolean deallocatingEnterScreen = false;
    @Override
    public void deallocateState() {
        if (deallocatingEnterScreen) {
            return;
        }
        deallocatingEnterScreen = true;
        super.deallocateState();
        deallocatingEnterScreen = false;
    }
}
