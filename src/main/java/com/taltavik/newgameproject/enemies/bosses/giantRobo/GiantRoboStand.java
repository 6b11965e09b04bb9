/*
 * The idle state that the other states return to. It plays the stand clip, picks the next attack
 * from the boss's attack pool once the boss is activated, and checks health each update to start
 * regeneration. hpThreshold is static, so it is shared by every instance and reset by each
 * constructor.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class GiantRoboStand extends EnemyGiantRoboStates {

    public static float hpThreshold;
    /**
     * HP percent reaches -100 only at HP of minus maxHP or lower, so after two regens this value
     * in effect stops further ones.
     */
    public float lowerThreshold = -100;
    public float upperThreshold;
    public float middleThreshold;

    public static void deallocateStatic() {
    }

    public static void clearHpThreshold() {
        hpThreshold = 0;
    }

    public boolean deallocating11 = false;

    public GiantRoboStand(EnemyBossGiantRobo robo) {
        super(995, robo);

        upperThreshold = robo.hpRegenStartPercent1;
        middleThreshold = robo.hpRegenStartPercent2;
        hpThreshold = upperThreshold;

    }

    private void playStandAnimation() {
        // After the entry clip, a transition clip plays first; its completion then starts the
        // stand clip.
        if (robo.animation.animationId == Constants.GIANT_ROBO.ENTRY) {
            robo.animation.play(Constants.GIANT_ROBO.ENTRY_TO_STAND, false, 1);
        } else
            robo.animation.play(Constants.GIANT_ROBO.STAND, true, robo.standloop);
    }

    @Override
    public void enter() {
        playStandAnimation();
    }

    @Override
    public void update() {
        checkHpThreshold();
    }

    @Override
    public void onAnimationComplete(int trackIndex) {

        if (trackIndex == Constants.GIANT_ROBO.ENTRY_TO_STAND) {
            robo.animation.play(Constants.GIANT_ROBO.STAND, false, robo.standloop);
        } else if (trackIndex == Constants.GIANT_ROBO.STAND) {
            if (robo.activated) {
                // Until the boss is activated, the stand clip keeps replaying and no attack is
                // chosen.
                robo.requestState((Integer) robo.attackPool.acquire());
            } else
                robo.animation.play(Constants.GIANT_ROBO.STAND, false, robo.standloop);
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animName) {

    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void exit() {

    }

    @Override
    public void deallocateState() {
        if (deallocating11) return;
        deallocating11 = true;
        super.deallocateState();
        deallocating11 = false;

    }

    public final void checkHpThreshold() {

        // Example: currentHP 450 of maxHP 1000 gives 45. With hpThreshold 50, the threshold steps
        // to the middle value and state 1000 is requested.
        float currentHPPercent = robo.currentHP * 100 / robo.maxHP;

        if (currentHPPercent <= hpThreshold) {

            if (hpThreshold == upperThreshold)
                hpThreshold = middleThreshold;
            else if (hpThreshold == middleThreshold)
                hpThreshold = lowerThreshold;

            robo.requestState(1000);
        }
    }
}
