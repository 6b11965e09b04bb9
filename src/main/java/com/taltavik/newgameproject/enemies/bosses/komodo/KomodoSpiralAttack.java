/*
 * Launches a spiral formation of energy balls at the boss's grenade bone. The start, fire and end
 * clips chain through onAnimationComplete, with a muzzle flash added as firing begins, and the end
 * clip hands over to state 11. Each animation event builds one formation from the boss's own map
 * info and registers it with the shared polygon map.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FormationAttack;

public class KomodoSpiralAttack extends KomodoStates {
    public KomodoSpiralAttack(EnemyBossKomodo boss) {
        super(14, boss);

    }

    @Override
    public void onAnimationComplete(int animID)
    {
        if(animID == Constants.KOMODO_BOSS.SPIRAL_ATTACK_START)
        {
            boss.animation.play(Constants.KOMODO_BOSS.SPIRAL_ATTACK_FIRE,false,1);
            AdditiveVFX.createAdditiveVFX(AdditiveVFX.MUZZLE_26, 5, boss, true, boss.grenadeBone);
        }
        else if(animID == Constants.KOMODO_BOSS.SPIRAL_ATTACK_FIRE)
        {
            boss.animation.play(Constants.KOMODO_BOSS.SPIRAL_ATTACK_END,false,1);
        }
        else if(animID == Constants.KOMODO_BOSS.SPIRAL_ATTACK_END)
        {
            // Only the end clip moves on; if any other unlisted clip completes, the state stays as
            // it is.
            boss.requestState(11);
        }
    }

    private void spawnSpiralFormation()
    {
        // The attributes below are written onto a new EntityMapInfo built from the boss's: a
        // removeTime of 5, half animation speed, and a flag marking it as spawned by an enemy.
        EntityMapInfo mapinfo = new EntityMapInfo(boss.entityMapInfo);
        mapinfo.attributes.put("formationName", "spiralAttack");
        mapinfo.attributes.put("objectAnim", "energyBall26");
        mapinfo.attributes.put("isSpawnedByEnemy", "true");
        mapinfo.attributes.put("removeTime", "5");
        mapinfo.attributes.put("animationSpeed", "0.5");

        // Removing these keys means the formation does not carry the boss's parentWave or
        // showHPBar settings.
        mapinfo.attributes.remove("parentWave");
        mapinfo.attributes.remove("showHPBar");

        FormationAttack spiralAttack =  new FormationAttack(mapinfo);
        spiralAttack.position.x = boss.grenadeBone.getWorldX();
        spiralAttack.position.y = boss.grenadeBone.getWorldY();

        // The position is set before registration, so the formation enters the entity and
        // collision lists already at the grenade bone.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), spiralAttack, null);
    }

    @Override
    public void onAnimationEvent(int animID, float frameTime, String eventName)
    {
        spawnSpiralFormation();
    }

    @Override
    public void enter(){
        boss.animation.play(Constants.KOMODO_BOSS.SPIRAL_ATTACK_START,false,1);
    }
    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {


    }
}
