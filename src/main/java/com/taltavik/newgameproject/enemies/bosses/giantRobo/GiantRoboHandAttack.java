/*
 * Runs the boss's hand-smash attack. After the start clip, three weak spots are spawned on bones
 * drawn from a pool of four, and the loop clip plays while they can be shot. pendingHits counts
 * the spawned weak spots; onHandAttackHit lowers it during the loop, and reaching zero plays the
 * broken clip. Either the end clip or the broken clip leads to state 995, and leaving the state
 * removes any listed weak spots.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class GiantRoboHandAttack extends EnemyGiantRoboStates {
    public ArrayList weakSpots;
    public NumberPool bonePool;
    public int pendingHits;
    public Bone spawnBone;
    public boolean deallocating9 = false;

    public GiantRoboHandAttack(EnemyBossGiantRobo robo) {
        super(999, robo);

        Bone boneA = robo.animation.skeleton.skeleton.findBone("A");
        Bone boneB = robo.animation.skeleton.skeleton.findBone("B");
        Bone boneC = robo.animation.skeleton.skeleton.findBone("C");
        Bone boneD = robo.animation.skeleton.skeleton.findBone("D");
        Bone[] bones = {boneA, boneB, boneC, boneD};
        spawnBone = robo.animation.skeleton.skeleton.findBone("bone3");
        // Bones A to D go into the pool, and spawnHandWeakSpots takes three of them per attack.
        bonePool = new NumberPool(bones);
        weakSpots = new ArrayList();
    }

    @Override
    public void enter() {
        robo.animation.play(Constants.GIANT_ROBO.HAND_ATTACK_START, false, 1);
        // These are reset on entry so counts from an earlier attack do not carry over.
        pendingHits = 0;
        weakSpots.clear();
    }

    @Override
    public void update() {
    }

    @Override
    public void onAnimationComplete(int trackIndex) {

        if (trackIndex == Constants.GIANT_ROBO.HAND_ATTACK_START) {
            spawnHandWeakSpots();
            // The loop plays robo.handSmasherLoop times. If the weak spots are not all destroyed
            // by then, they are removed and the end clip plays.
            robo.animation.play(Constants.GIANT_ROBO.HAND_ATTACK_LOOP, false, robo.handSmasherLoop);
        } else if (trackIndex == Constants.GIANT_ROBO.HAND_ATTACK_LOOP) {
            removeWeakSpots();
            robo.animation.play(Constants.GIANT_ROBO.HAND_ATTACK_END, false, 1);
        } else if (trackIndex == Constants.GIANT_ROBO.HAND_ATTACK_END || trackIndex == Constants.GIANT_ROBO.HAND_ATTACK_BROKEN) {
            robo.requestState(995);
        }
    }

    public void spawnHandWeakSpots() {

        for (int i = 0; i < 3; i++) {

            Bone bone = (Bone) bonePool.acquire();
            spawnWeakSpot(bone);
        }
    }

    public final void spawnWeakSpot(Bone bone) {
        EntityMapInfo mapInfo = new EntityMapInfo();

        Point position = new Point(bone.getWorldX(), bone.getWorldY(), robo.drawOrder + 1);
        float[] originScale = new float[3];
        float[] scale = new float[]{1.0f, 1.0f, 1.0f};
        float[] size = new float[]{255.0f, 255.0f, 255.0f, 255.0f};
        DictionaryKeyValue attr = new DictionaryKeyValue();
        // Placement comes from the bone's world position; the origin scale stays zero, and the
        // scale and size arrays are fixed.
        mapInfo.set("HandWeakSpot", new float[]{position.x, position.y, position.z}, originScale, scale, size, attr);

        Entity weakSpot = new GiantRoboHandWeakSpot(4005, mapInfo, robo, bone);
        // The entity is registered under the name HandWeakSpot.<UID>, and the same name is set on
        // the object itself.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), weakSpot, "HandWeakSpot." + weakSpot.UID);
        weakSpot.name = "HandWeakSpot." + weakSpot.UID;
        weakSpot.drawOrder = robo.drawOrder + 1;
        weakSpots.add(weakSpot);
        // Each spawned weak spot adds one pending hit, so three spawns give pendingHits 3.
        pendingHits++;
    }

    public void onHandAttackHit() {
        // Hits are ignored outside the loop clip. For example, with 3 pending, the third counted
        // hit brings the count to 0 and plays the broken clip.
        if (robo.animation.animationId == Constants.GIANT_ROBO.HAND_ATTACK_LOOP) {
            pendingHits--;
            if (pendingHits == 0) {
                VFX.createVFX(VFX.LAUNCHER_EXPLOSION, spawnBone, true, 1, robo);

                robo.animation.play(Constants.GIANT_ROBO.HAND_ATTACK_BROKEN, false, 1);
            }
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animName) {
        // Every animation event in this state is treated as an impact: the camera shakes, the
        // player takes contact damage only when on the ground, and the ground-shake cinematic
        // starts when the boss has one.
        shakeCamera();
        if(ViewGameplay.player.isOnGround) ViewGameplay.player.applyContactDamage();
        if(robo.groundShakeCinematic != null) robo.groundShakeCinematic.start();
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void exit() {
        // Marks every listed weak spot for removal whenever the state is left, so none outlive the
        // attack.
        removeWeakSpots();
    }

    @Override
    public void deallocateState() {
        // Re-entrant calls return at once while teardown is running; each listed weak spot is
        // deallocated before the list is dropped.
        if(deallocating9) return;
        deallocating9 = true;
        bonePool = null;
        if(weakSpots != null){
            for (int i = 0; i < weakSpots.count(); i++) {
                if(weakSpots.get(i) != null) ((GiantRoboHandWeakSpot)weakSpots.get(i))._deallocateClass();
            }
            weakSpots.clear();
        }
        weakSpots = null;
        spawnBone = null;

        super.deallocateState();
    deallocating9 = false;
    }

    public void shakeCamera() {
        CameraController.onInputEvent(1000, 10f, 50);
    }

    public final void removeWeakSpots() {

        for (int i = 0; i < weakSpots.count(); i++) {
            ((GiantRoboHandWeakSpot) weakSpots.get(i)).setRemove(true);
        }
        weakSpots.clear();
        // The counter is zeroed together with the list so the two stay in step.
        pendingHits = 0;
    }
}
