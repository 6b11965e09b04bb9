/*
 * Runs the boss's health-regeneration phase: a start clip, a loop during which the boss heals
 * every update and swings a bone between two limits, and an end clip, followed by a request for
 * state 995. Each time the bone reaches its lower limit a formation attack is spawned, and at the
 * upper limit a timer holds it before it swings back. While the loop plays, the head weak spot is
 * targetable and the hand one is not, and health bars owned by this boss show a regen marker.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class GiantRoboHPRegen extends EnemyGiantRoboStates {

    public AdditiveVFX weakSpotVfx;
    public Bone explosionBone;
    public Bone spawnBone;
    public Bone weakSpotBone;
    public Timer regenTimer;
    public float regenPerTick;
    public int regenStep;
    public boolean deallocating8 = false;

    public GiantRoboHPRegen(EnemyBossGiantRobo robo) {

        super(1000, robo);

        explosionBone = robo.animation.skeleton.skeleton.findBone("explosionBone3");
        robo.spineBone = explosionBone;

        regenPerTick = computeRegenPerTick(robo);
        // The timer length sets how long the bone rests at its upper limit before swinging down
        // again.
        regenTimer = new Timer(robo.doorOpenDelayTime);

        spawnBone = robo.animation.skeleton.skeleton.findBone("bone15");
        weakSpotBone = robo.animation.skeleton.skeleton.findBone("weakSpot");
    }

    @Override
    public void enter() {
        robo.animation.play(Constants.GIANT_ROBO.HP_REGEN_START, false, 1);
        // The timer is stopped so a run left over from an earlier regen phase does not carry into
        // this one.
        regenTimer.stop();
    }

    @Override
    public void update() {

        // Healing and the bone swing happen only while the loop clip is current; once the
        // interrupted or end clip starts, both stop.
        if (robo.animation.animationId == Constants.GIANT_ROBO.HP_REGEN_LOOP) {
            regenerateHP();
            updateBoneRotation();
        }
    }

    @Override
    public void onAnimationComplete(int trackIndex) {

        if (trackIndex == Constants.GIANT_ROBO.HP_REGEN_START) {

            // The swing always starts downward, toward the limit that spawns a formation.
            setRegenStepDown();

            weakSpotVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.WEAK_SPOT_1, -1, robo, true, weakSpotBone);

            robo.headWeakSpot.resetTargetable();
            robo.handWeakSpot.disableTargeting();

            robo.animation.play(Constants.GIANT_ROBO.HP_REGEN_LOOP, false, robo.hpRegenAnimLoop);

            if (ViewGameplay.playerHealthBar != null && ViewGameplay.playerHealthBar.owner.UID == robo.UID)
                ViewGameplay.playerHealthBar.showRegen();

            if (ViewGameplay.secondaryHealthBar != null && ViewGameplay.secondaryHealthBar.owner.UID == robo.UID)
                ViewGameplay.secondaryHealthBar.showRegen();

        } else if (trackIndex == Constants.GIANT_ROBO.HP_REGEN_LOOP) {

            if (ViewGameplay.playerHealthBar != null && ViewGameplay.playerHealthBar.owner.UID == robo.UID)
                ViewGameplay.playerHealthBar.hideRegen();

            if (ViewGameplay.secondaryHealthBar != null && ViewGameplay.secondaryHealthBar.owner.UID == robo.UID)
                ViewGameplay.secondaryHealthBar.hideRegen();

            if (weakSpotVfx != null) weakSpotVfx.setRemove(true);

            robo.headWeakSpot.disableTargeting();
            robo.handWeakSpot.resetTargetable();
            // The head weak spot is refilled, so it starts at full health the next time this phase
            // makes it targetable.
            robo.headWeakSpot.currentHP = robo.headWeakSpot.maxHP;

            robo.animation.play(Constants.GIANT_ROBO.HP_REGEN_END, false, 1);

        } else if (trackIndex == Constants.GIANT_ROBO.HP_REGEN_END ||
                trackIndex == Constants.GIANT_ROBO.HP_REGEN_INTERRUPTED) {

            robo.requestState(995);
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

        // This runs on every way out of the state, so targeting is restored and the VFX removed
        // even when the phase ends early.
        robo.headWeakSpot.disableTargeting();
        robo.handWeakSpot.resetTargetable();

        if (weakSpotVfx != null)
            weakSpotVfx.setRemove(true);

        if (ViewGameplay.playerHealthBar != null && ViewGameplay.playerHealthBar.owner.UID == robo.UID)
            ViewGameplay.playerHealthBar.hideRegen();

        else if (ViewGameplay.secondaryHealthBar != null && ViewGameplay.secondaryHealthBar.owner.UID == robo.UID)
            ViewGameplay.secondaryHealthBar.hideRegen();
    }

    @Override
    public void deallocateState() {
        if(deallocating8) return;
        deallocating8 = true;
        explosionBone = null;
        if(regenTimer != null) regenTimer.dispose();
        regenTimer = null;
        spawnBone = null;
        weakSpotBone =null;
        if(weakSpotVfx != null) weakSpotVfx._deallocateClass();
        weakSpotVfx = null;

        super.deallocateState();
        deallocating8 = false;
    }

    // healing per second spread over 60 updates
    public final float computeRegenPerTick(EnemyBossGiantRobo robo) {
        return robo.healingPerSec / 60.0f;
    }

    public final void setRegenStepUp() {
        regenStep = 1;
    }

    public final void setRegenStepDown() {
        regenStep = -1;
    }

    public final void regenerateHP() {
        // Example: healingPerSec 120 gives 2 per update; at currentHP 999 with maxHP 1000, the sum
        // 1001 is cut back to 1000.
        robo.currentHP += regenPerTick;

        if (robo.currentHP > robo.maxHP)
            robo.currentHP = robo.maxHP;
    }

    public final void updateBoneRotation() {

        float rotation = explosionBone.getRotation();
        // The bone steps 3 degrees per update in the direction of regenStep and is then held to
        // -28..60. A limit is reached exactly because the clamp returns the limit itself; for
        // example, -27 minus 3 gives -30, which is clamped to -28.
        rotation += (regenStep * 3);

        rotation = Utility.clamp(-28, 60, rotation);

        if (rotation == -28f) {
            // Reaching -28 spawns one formation and turns the swing upward. The next update moves
            // the bone away from -28, so only one spawn happens per visit.
            spawnFormationAttack();
            setRegenStepUp();
        }

        // At 60 the bone stays put, because the step is still upward and the clamp holds it. The
        // timer runs until its update returns true, and then the swing turns down.
        if (rotation == 60f && !regenTimer.isRunning())
            regenTimer.play();

        if (regenTimer.update())
            setRegenStepDown();

        explosionBone.setRotation(rotation);
    }

    public void spawnFormationAttack() {
        DictionaryKeyValue dkv = new DictionaryKeyValue();
        EntityMapInfo item = new EntityMapInfo();
        item.reset();

        // The formation name and animation are drawn from the boss's pools on each spawn.
        item.attributes.put("formationName", "" + robo.formationNamePool.acquire());
        item.attributes.put("objectAnim", "" + robo.objectAnimPool.acquire());
        item.attributes.put("speedX", "" + robo.formationAttackSpeedX);
        item.attributes.put("isSpawnedByEnemy", "true");
        item.attributes.put("animationSpeed", "" + robo.formationAnimationSpeed);

        Entity formation = new FormationAttack(item);
        // The formation starts at scale 0.01 at the boss's root bone and is drawn just above the
        // boss.
        formation.setScale(0.01f);

        formation.position.x = robo.rootBone.getWorldX();
        formation.position.y = robo.rootBone.getWorldY();
        formation.drawOrder = robo.drawOrder + 1;

        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), formation, null);
    }

    /**
     * Cuts the loop short. It clears the regen marker and VFX, plays an impact effect at bone15,
     * and switches to the interrupted clip, whose completion leads to state 995. Because the loop
     * clip is no longer current, healing stops at once.
     */
    public void interruptRegen() {
        if (weakSpotVfx != null)
            weakSpotVfx.setRemove(true);

        if (ViewGameplay.playerHealthBar != null && ViewGameplay.playerHealthBar.owner.UID == robo.UID)
            ViewGameplay.playerHealthBar.hideRegen();

        if (ViewGameplay.secondaryHealthBar != null && ViewGameplay.secondaryHealthBar.owner.UID == robo.UID)
            ViewGameplay.secondaryHealthBar.hideRegen();

        AdditiveVFX.createAdditiveVFX(AdditiveVFX.IMPACT_32, 1, robo, true, spawnBone);

        robo.animation.play(Constants.GIANT_ROBO.HP_REGEN_INTERRUPTED, false, 1);
        robo.headWeakSpot.disableTargeting();
        robo.handWeakSpot.resetTargetable();
    }
}
