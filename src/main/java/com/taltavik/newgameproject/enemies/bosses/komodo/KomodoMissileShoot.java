/*
 * Fires missiles through a four-clip sequence of start, ready, fire and end, where the fire clip
 * is passed 2 and the others 1. Each clip is started by the previous clip's completion, and after
 * the last one the boss returns to state 3. Every animation event during the sequence launches one
 * missile.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoMissile;

public class KomodoMissileShoot extends KomodoStates {

    public KomodoMissileShoot(EnemyBossKomodo boss) {
        super(5, boss);

    }

    @Override
    public void onAnimationComplete(int animID)
    {
        if(animID == Constants.KOMODO_BOSS.MISSILE_SHOOT_START)
        {
            boss.animation.play(Constants.KOMODO_BOSS.MISSILE_SHOOT_READY,false,1);
        }
        else if(animID == Constants.KOMODO_BOSS.MISSILE_SHOOT_READY)
        {
            boss.animation.play(Constants.KOMODO_BOSS.MISSILE_SHOOT_FIRE,false,2);
        }
        else if(animID == Constants.KOMODO_BOSS.MISSILE_SHOOT_FIRE)
        {
            boss.animation.play(Constants.KOMODO_BOSS.MISSILE_SHOOT_END,false,1);
        }
        else
        {
            // Any clip outside the chain, normally the end clip, hands control back to state 3.
            boss.requestState(3);
        }
    }

    private void fireMissile()
    {
        // Launched from shootBone1 with direction (-1, 0), the boss's scale, and one draw layer
        // behind the boss.
        boss.bulletData.set(boss.shootBone1.getWorldX(), boss.shootBone1.getWorldY(), -1, 0, boss.getScaleX(), boss.getScaleY(), 0, boss.missileAttackDamage, false, boss.drawOrder - 1);
        KomodoMissile.create(boss.bulletData);
    }

    @Override
    public void onAnimationEvent(int animID, float frameTime, String eventName)
    {
        fireMissile();
    }

    @Override
    public void enter(){
        boss.animation.play(Constants.KOMODO_BOSS.MISSILE_SHOOT_START,false,1);
    }

    @Override
    public void update() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
