/*
 * State 6 of the Zodiac boss, active while a separate form object is in play. It parks the boss at
 * the center of PolygonMap.objectRemoveRect and each frame moves the form's HP changes onto the
 * boss. When the form is removed, it moves the boss to where the form was. It then either raises
 * external event 12 for the form with ID 4500 or requests state 4.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ZodiacBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;

public class ZodiacIdle extends ZodiacStates{

    /**
     * Form HP as seen on the previous frame; the difference from the current value is subtracted
     * from the boss.
     */
    public float lastHP;

    public ZodiacIdle(EnemyBossZodiac enemy) {
        super(6, enemy);
    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int animID, float time, String event) {

    }

    @Override
    public void enter() {
        // Skipped once the boss is due for removal, so position and lastHP are then left as they
        // were.
        if (!boss.shouldRemove()) {
            boss.position.x = PolygonMap.objectRemoveRect.getCenterX();
            boss.position.y = PolygonMap.objectRemoveRect.getCenterY();
            lastHP = boss.currentForm.currentHP;
        }
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void update() {

        // Damage taken by the active form is carried over to the boss's own HP.
        if (boss.currentForm.currentHP != lastHP) {
            // Form HP is clamped to 0 first, so overkill is not carried over: with lastHP 100 and
            // form HP -20, the form is set to 0 and the boss loses exactly 100.
            boss.currentForm.currentHP = boss.currentForm.currentHP < 0 ? 0 : boss.currentForm.currentHP;
            boss.currentHP -= Math.abs(boss.currentForm.currentHP - lastHP);
            lastHP = boss.currentForm.currentHP;
        }

        if (boss.currentForm.shouldRemove()) {
            boss.position.x = boss.currentForm.position.x;
            boss.position.y = boss.currentForm.position.y;

            // The form with ID 4500 ends the sequence through external event 12 instead of
            // entering state 4.
            if (boss.currentForm.ID == 4500) {
                boss.onExternalEvent(12, null);
                return;
            }

            boss.requestState(4);
        }

    }

    @Override
    public void exit() {

    }

    public boolean deallocatingIdle = false;
    @Override
    public void deallocateState() {
        if (deallocatingIdle) {
            return;
        }
        deallocatingIdle = true;
        super.deallocateState();
        deallocatingIdle = false;
    }

}
