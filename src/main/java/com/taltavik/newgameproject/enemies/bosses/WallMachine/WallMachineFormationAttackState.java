/*
 * Runs one formation attack of the wall machine boss. enter starts a muzzle VFX on the head bone,
 * plays the idle animation and a sound, and update keeps slowing the carrier in the meantime. When
 * that VFX reports completion, spawnFormation builds a FormationAttack at the head bone and the
 * boss is sent back to state 2. The formation is configured only through string attributes of a
 * fresh EntityMapInfo, so every value read from the boss is turned into text first.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.SoundManager;

public class WallMachineFormationAttackState extends EnemyBossWallMachineStates{
    public WallMachineFormationAttackState(EnemyBossWallMachine boss) {
        super(4, boss);
    }

    @Override
    public void onAnimationComplete(int tracKId) {
    }

    @Override
    public void onAnimationEvent(int tracKId, float event, String eventName) {
    }

    @Override
    public void enter() {
        AdditiveVFX.createAdditiveVFX(AdditiveVFX.BOSS_MUZZLE_8, 3,boss,true,boss.headBone);
        boss.animation.play(Constants.WALL_MACHINE_BOSS.IDLE,false,1);
        SoundManager.playSoundVolume(60,boss.volume,false);
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject gameobject) {
    }

    @Override
    public void update() {
        boss.decelerateCarrier();
    }

    @Override
    public void onVfxComplete(AdditiveVFX additiveVFX, int vfxID) {
        // Only the muzzle started in enter ends the attack; completions of any other VFX id are
        // ignored here.
        if(vfxID == AdditiveVFX.BOSS_MUZZLE_8){
            spawnFormation();
            // back to the idle state
            boss.requestState(2);
        }
    }

    public final void spawnFormation(){
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.reset();
        // Each attribute is stored as a string; acquire draws this attack's formation name and
        // object animation from the boss's pools.
        entityMapInfo.attributes.put("formationName", "" + boss.formationNames.acquire());
        entityMapInfo.attributes.put("objectAnim", "" + boss.objectAnimations.acquire());
        entityMapInfo.attributes.put("speedY", "" + boss.animationVelocityY);
        entityMapInfo.attributes.put("isSpawnedByEnemy", "true");
        entityMapInfo.attributes.put("animationSpeed", "" + boss.animationSpeed2);
        FormationAttack formation = new FormationAttack(entityMapInfo);

        // The formation starts at a scale of 0.01 at the head bone's world position, and update
        // runs once before it is registered in the entity and collision lists.
        formation.setScale(0.01f);
        formation.position.x = boss.headBone.getWorldX();
        formation.position.y = boss.headBone.getWorldY();
        formation.update();
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), formation, null);

    }
}
