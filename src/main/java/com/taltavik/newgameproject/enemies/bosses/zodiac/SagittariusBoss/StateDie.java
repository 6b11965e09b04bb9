/*
 * Death state (id 5): plays DIE once, with a form-change effect and sound 68 at boss volume, then
 * marks the boss for removal.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.SagittariusBoss;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;

public class StateDie extends SagittariusStates{
    public StateDie(EnemyBossSagittarius enemy) {
        super(5, enemy);
    }

    @Override
    public void onAnimationComplete(int completedAnimId) {
        // Any animation completion removes the boss, not only DIE.
        boss.setRemove(true);
    }

    @Override
    public void onAnimationEvent(int eventId, float frame, String eventName) {
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.DIE,false,1);
        Entity e = AdditiveVFX.createAdditiveVFX(AdditiveVFX.FORM_CHANGING_2,1,boss,true,boss.weaponBone);

        // The effect may not be created, so it is scaled up only when non-null.
        if (e!=null)
            e.setScale(2.0f);
        SoundManager.playSoundVolume(68,boss.volume,false);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void update() {

    }
}
