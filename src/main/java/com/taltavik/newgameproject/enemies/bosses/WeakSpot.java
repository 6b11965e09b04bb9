/*
 * Makes a bone-attached damage target for an owner entity: each update copies the bone's world
 * position, and its bounds form a 20-by-20 box around that point. Hits arrive through applyDamage,
 * since takeDamage and onCollision do nothing. Each hit reports event 613 to the owner;
 * destruction removes the attached additive VFX, spawns the destroy VFX and reports 609.
 * startFlash and updateFlash tint it scarlet for one flashTimer period.
 */
package com.taltavik.newgameproject.enemies.bosses;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.VFX;

public class WeakSpot extends GameObject {
    public boolean deallocating = false;

    public int additiveVfxType, destroyVfxId;
    public Entity owner;
    public AdditiveVFX additiveVfx;
    public Bone bone;
    public Slot slot;
    public boolean targetableFlag;
    public Timer flashTimer;

    public WeakSpot(float maxHP, Bone bone, int additiveVfxType, int destroyVfx, Collision collision, Entity owner) {
        this(maxHP, bone, additiveVfxType, destroyVfx, collision, owner, -1, null);

    }

    public WeakSpot(float maxHP, Bone bone, int additiveVfxType, int destroyVfx, Collision collision, Entity owner, int type) {
        this(maxHP, bone, additiveVfxType, destroyVfx, collision, owner, type, null);
    }

    /**
     * The shorter constructors pass type -1 and a null slot; -1 for additiveVfxType or destroyVfx
     * means that effect is not created. Scale is copied from the bone once, here.
     */
    public WeakSpot(float maxHP, Bone bone, int additiveVfxType, int destroyVfx, Collision collision, Entity owner, int type, Slot slot) {
        this();
        this.type = type;
        this.currentHP = maxHP;
        this.maxHP = maxHP;
        this.additiveVfxType = additiveVfxType;
        this.bone = bone;
        setScale(bone.getScaleX(), bone.getScaleY());
        this.destroyVfxId = destroyVfx;
        this.collision = collision;
        this.owner = owner;
        this.slot = slot;
        this.flashTimer = new Timer(0.1f);

    }

    public WeakSpot() {
        super(4000);
        resetTargetable();
    }

    public void resetTargetable() {
        targetable = true;
        targetableFlag = true;
    }

    @Override
    public void updateObjectBounds() {
        left = bone.getWorldX() - 10;
        right = bone.getWorldX() + 10;
        top = bone.getWorldY() - 10;
        bottom = bone.getWorldY() + 10;
    }

    @Override
    public void onAwake() {
        if (additiveVfxType != -1) {
            additiveVfx = AdditiveVFX.createAdditiveVFX(additiveVfxType, -1, owner, true, bone);
        }
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void update() {
        position.x = bone.getWorldX();
        position.y = bone.getWorldY();

        updateFlash();
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPoint) {

    }

    @Override
    public void takeDamage(Entity other, float damage) {

    }

    public void applyDamage(float damage) {
        // Damage is scaled by damageTakenMultiplier, so 10 damage at a multiplier of 0.5 removes 5
        // HP. The owner is told of every hit before the HP check, and at 0 or below the spot is
        // flagged for removal.
        currentHP -= damage * damageTakenMultiplier;
        owner.onExternalEvent(613, this);
        if (currentHP <= 0) {
            setRemove(true);
        }
    }

    public void disableTargeting() {
        targetableFlag = false;
        targetable = false;
    }

    /**
     * Reports targetableFlag, which stays in step with targetable as long as both are changed
     * through resetTargetable and disableTargeting.
     */
    public boolean isTargetable() {
        return targetableFlag;
    }

    @Override
    public void onDestroy() {
        disableTargeting();
        if (additiveVfx != null) additiveVfx.setRemove(true);
        // The destroy effect is scaled to match this spot's scale.
        if (destroyVfxId != -1)
            VFX.createVFX(destroyVfxId, bone, false, 1, owner).setScale(getScaleX(), getScaleY());
        owner.onExternalEvent(609, this);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    public void startFlash() {
        if (tintColor != null)
            tintColor.set(Color.SCARLET);

        flashTimer.play();

        if (slot != null)
            slot.getColor().set(tintColor);
    }

    /**
     * When the timer fires, it is stopped and both tintColor and the slot return to white, so each
     * startFlash yields one short flash.
     */
    public void updateFlash() {
        if (flashTimer.update()) {
            flashTimer.stop();
            tintColor.set(1, 1, 1, 1);
            if (slot != null)
                slot.getColor().set(1, 1, 1, 1);
        }
    }

    @Override
    public void _deallocateClass() {
        // The owner is deallocated too; the flag stops re-entry if that cascade calls back here.
        if(deallocating){
            return;
        }
        deallocating = true;
        if (additiveVfx != null) {
            additiveVfx._deallocateClass();
        }
        additiveVfx = null;
        if (owner != null) {
            owner._deallocateClass();
        }
        owner = null;
        bone = null;
        slot = null;
        if (flashTimer != null) {
            flashTimer.dispose();
        }
        flashTimer = null;
        super._deallocateClass();
        deallocating=false;
    }
}
