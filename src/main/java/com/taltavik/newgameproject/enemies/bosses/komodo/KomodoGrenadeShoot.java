/*
 * Chains the grenade attack's START, FIRE and END one-shot animations through onAnimationComplete
 * and requests state 11 after END. Each animation event launches a GrenadeBullet from the grenade
 * bone toward the player's position at that moment, filling the boss's shared bulletData before it
 * spawns.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.views.ViewGameplay;

public class KomodoGrenadeShoot   extends KomodoStates{
    public KomodoGrenadeShoot(EnemyBossKomodo boss) {
        super(12, boss);
    }

    @Override
    public void onAnimationComplete(int frameIndex) {
        if(frameIndex==Constants.KOMODO_BOSS.GRENADE_SHOOT_START){
            boss.animation.play(Constants.KOMODO_BOSS.GRENADE_SHOOT_FIRE,false,1);
            return;
        }
        if(frameIndex==Constants.KOMODO_BOSS.GRENADE_SHOOT_FIRE){
            boss.animation.play(Constants.KOMODO_BOSS.GRENADE_SHOOT_END,false,1);
            return;
        }
        if(frameIndex==Constants.KOMODO_BOSS.GRENADE_SHOOT_END){
            boss.requestState(11);
        }
    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {
        fireGrenade();
    }

    private void fireGrenade() {
        // The target is the player's position sampled when the event fires, and this state does
        // not update it afterwards.
        boss.bulletData.targetX = ViewGameplay.player.position.x;
        boss.bulletData.targetY = ViewGameplay.player.position.y;

        // These fields are assigned directly on the shared bulletData ahead of the set call, and
        // other attacks reuse the same object.
        boss.bulletData.delayTime = 0.3f;
        boss.bulletData.speed = 12.0f;
        boss.bulletData.angleMode = GrenadeBullet.angleModeArc;
        boss.bulletData.bulletType = 0;
        boss.bulletData.impactVFX = VFX.GRENADE_2;

        // The grenade is launched from the grenade bone's world position, with damage from
        // grenadeDamage and a draw order one above the boss.
        boss.bulletData.set(boss.grenadeBone.getWorldX(), boss.grenadeBone.getWorldY(), 0, 0, 1, 1, 0.0f, boss.grenadeDamage, false, boss.drawOrder + 1);
        GrenadeBullet.spawn(boss.bulletData);
    }

    @Override
    public void update() {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.GRENADE_SHOOT_START,false,1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
