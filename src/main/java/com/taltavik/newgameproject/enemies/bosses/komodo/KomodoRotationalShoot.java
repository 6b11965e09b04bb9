/*
 * Sprays energy-ball bullets from a rotating bone. The start, fire and end clips chain through
 * onAnimationComplete and then hand over to state 16. Each animation event fires one bullet along
 * the bone's current rotation.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;

public class KomodoRotationalShoot extends KomodoStates {
    public KomodoRotationalShoot(EnemyBossKomodo boss) {
        super(21, boss);

    }

    @Override
    public void onAnimationComplete(int animID)
    {
        if(animID == Constants.KOMODO_BOSS.ROTATIONAL_SHOOT_START)
        {
            boss.animation.play(Constants.KOMODO_BOSS.ROTATIONAL_SHOOT_FIRE,false,1);
        }
        else if(animID == Constants.KOMODO_BOSS.ROTATIONAL_SHOOT_FIRE)
        {
            boss.animation.play(Constants.KOMODO_BOSS.ROTATIONAL_SHOOT_END,false,1);
        }
        else
        {
            boss.requestState(16);
        }
    }

    @Override
    public void onAnimationEvent(int animID, float frameTime, String eventName)
    {
        fireRotatingBullet();
    }

    private void fireRotatingBullet()
    {
        // These shared bulletData fields are written before set(), so the bullet spawns as an
        // additive energy ball with no impact effect.
        boss.bulletData.bulletState = AdditiveVFX.ENERGY_BALL_19;
        boss.bulletData.isAdditive = true;
        boss.bulletData.impactVFX = 0;

        float x = boss.bulletBone1.getWorldX();
        float y = boss.bulletBone1.getWorldY();
        // Adding 180 reverses the bone's direction. A bone rotation of 0 gives angleDeg 180 and
        // direction (-1, 0); scaled by 0.2 that is a velocity of (-0.2, 0), with a sprite rotation
        // of 0.
        float angleDeg = boss.bulletBone1.getWorldRotationX() + 180;
        float dx = Utility.cosDeg(angleDeg);
        float dy = Utility.sinDeg(angleDeg);

        boss.bulletData.owner = boss;
        boss.bulletData.set(x, y, dx * 0.2f, dy * 0.2f, 1f, 1f, 180 - angleDeg, boss.rotationalBulletDamage, false, boss.drawOrder + 1);

        RifleBullet bullet =RifleBullet.spawn(boss.bulletData);
        // Shrinks the bullet's hit box to 40% on each axis.
        bullet.collision.aabb.setScaleXY(0.4f,0.4f);
    }

    @Override public void enter()
    {
        boss.animation.play(Constants.KOMODO_BOSS.ROTATIONAL_SHOOT_START,false,1);
    }

    @Override public void update() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
