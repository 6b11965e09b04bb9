/*
 * A shootable target that rides on one of the boss's bones: each update copies the bone's world
 * position, advances its own skeleton animation and refreshes its collision box. It starts with
 * the boss's handWeakSpotHP. When damage brings that to zero or below, it explodes, notifies the
 * boss through updateHandAttack and marks itself for removal.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeleton;

public class GiantRoboHandWeakSpot extends GameObject {

    public EnemyBossGiantRobo owner;
    public Bone bone;
    public boolean deallocating = false;

    public GiantRoboHandWeakSpot(int type, EntityMapInfo entityMapInfo, EnemyBossGiantRobo owner, Bone bone) {

        super(type, entityMapInfo);

        this.owner = owner;
        this.bone = bone;
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        // The start clip plays once; animationStateComplete then switches to the loop clip,
        // passing -1 as its loop count.
        animation.play(Constants.BulletState.HAND_WEAK_SPOT_START, false,1);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        // Health comes from the boss, so every weak spot of one boss starts with the same HP.
        currentHP = maxHP = owner.handWeakSpotHP;
        targetable = true;
    }

    @Override
    public void update() {

        position.x = bone.getWorldX();
        position.y = bone.getWorldY();

        animation.advance();
        collision.updateBounds();

    }

    @Override
    public void _deallocateClass() {
        // The flag makes a re-entrant call return at once; the same call is passed to the boss
        // reference before that reference is dropped.
        if(deallocating) return;
        deallocating = true;
        if(owner != null) owner._deallocateClass();
        owner = null;
        this.bone = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate(){}

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String animName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        animation.play(Constants.BulletState.HAND_WEAK_SPOT_LOOP,false,-1);
    }

    @Override
    public boolean shouldUpdateObject(Rect realWorldRect) {
        // This always returns true, so the weak spot keeps following its bone whatever the visible
        // rect.
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.drawAt(polygonSpriteBatch,animation.skeleton.skeleton,cameraOffset);
        collision.debugRender(polygonSpriteBatch,cameraOffset);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void takeDamage(Entity entity, float dmg) {

        // Example: with 30 HP, a 20-damage hit leaves 10. A second 20 takes it to -10, which
        // triggers the explosion once; later hits are ignored because HP is no longer above zero.
        if(currentHP > 0){
            currentHP -= dmg;
            if(currentHP <=0){
                VFX.createVFX(VFX.LAUNCHER_EXPLOSION, bone, false, 1,owner);

                owner.updateHandAttack();
                setRemove(true);
            }
        }

    }
}
