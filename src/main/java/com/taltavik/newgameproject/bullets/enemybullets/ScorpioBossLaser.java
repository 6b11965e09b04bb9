/*
 * Pooled boss laser that widens from a thin line to a maximum width, narrows back and kills
 * itself, while it watches the terrain under its lower edge to start and stop an impact effect.
 * spawn obtains it, initializes it from BulletData and registers it with the map. updateBullet
 * drives the width through state and growthStep, and updateObjectBounds recomputes the bounds from
 * the collision shape because the width changes each update. checkForTerrain creates an
 * AdditiveVFX on contact, and vfxActive blocks a second effect until onAdditiveVFXComplete clears
 * it. Unlike the other bullets here, it has no config file.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ScorpioBossLaser extends Bullet {

    public static ObjectPool pool;


    public boolean isDeallocating = false;


    /**
     * Multiplier on growthStep: 1 widens, -1 narrows, and 0 freezes the width after the kill.
     */
    public byte state;

    public float maxScale;
    public float growthStep;

    /**
     * Effect created on terrain contact; it is replaced by the next contact or freed on
     * deallocation.
     */
    public AdditiveVFX impactVFX;
    /**
     * True from createImpactVFX until onAdditiveVFXComplete, so touching ground every update does
     * not spawn a new effect each time.
     */
    public boolean vfxActive;

    public ScorpioBossLaser() {
        super(614, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
        if(animation.skeleton!=null){
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpine( animation.skeleton.skeleton);
        isAdditiveAnim = true;
    }

    public static ScorpioBossLaser spawn(BulletData data) {
        ScorpioBossLaser bullet = (ScorpioBossLaser) pool.obtain(ScorpioBossLaser.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("ScorpioBossLaser");
            return null;
        } else {
            bullet.initialize(data);
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
            return bullet;
        }
    }




    /**
     * There is no config to release; only the pooled lasers and their pools are freed, and pool is
     * left null.
     */
    public static void _deallocateStatic() {
        if(pool != null){
            Object[] pools = pool.pools.values();
            ScorpioBossLaser e;
            for(int i=0;i<pool.pools.size();i++){
                ArrayList list = ((ArrayList)pools[i]);
                for(int j=0;j<list.count();j++){
                    e = (ScorpioBossLaser) list.get(j);
                    if(e == null)
                        continue;
                    e._deallocateClass();
                }
                list.clear();
            }

            pool.deallocatePools();
        }
        pool = null;

    }


    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        // The impact effect is deallocated with the laser and its reference is cleared, so a
        // reused laser holds no effect from an earlier use.
        if(impactVFX!=null){
            impactVFX._deallocateClass();
        }
        impactVFX=null;
        super._deallocateClass();
        isDeallocating = false;
    }

    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    public void animationStateComplete(int trackIndex) {

    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        owner = data.owner;
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(data.bulletState, false, -1);
        // Flipped horizontally on every spawn, whatever the data holds.
        animation.skeleton.skeleton.setFlipX(true);
        bulletImpactVFX = data.impactVFX;
        vfxActive = false;
        growthStep = 0.1f;
        // Width starts at one growthStep (0.1), which is not below growthStep, so the first update
        // widens the laser instead of killing it.
        setScale(0.1f, getScaleY());
        animation.advance();
        // Hit points are fixed at 999 rather than read from data or config.
        maxHP = 999;
        currentHP = maxHP;
        maxScale = 3;
        // Collision bounds are refreshed first because updateObjectBounds here reads the collision
        // extents.
        collision.updateBounds();
        updateObjectBounds();

        collision.setLayerName("enemyBulletNonDestroyable");
        hide = false;
        setRemove(false);
        state = 1;

        doesShockDamage = true;

        postInitialize(data);
    }

    @Override
    public void checkForTerrain() {
        float tx = position.x;
        // Samples a single point: the laser's x and its bottom edge adjusted for parallax.
        float ty = getBottomWithParallax();
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(tx, ty);
        if (poly != null && !poly.ignoreBullets) {

            if(!vfxActive){
                // The effect is placed at the polygon's minimum y, not at the sampled point.
                createImpactVFX(tx,poly.getMinY());
            }
        } else {
            // Losing ground contact while an effect is running sets that effect's animation to
            // state 1, as onBulletDie also does.
            if(vfxActive){
                if(impactVFX!=null){
                    impactVFX.animation.setState(1);
                }
            }

        }
    }

    public final void createImpactVFX(float x, float y) {
        vfxActive = true;
        impactVFX = AdditiveVFX.createAdditiveVFX(bulletImpactVFX, x, y, -1,this);
    }
    @Override
    public void onAdditiveVFXComplete(AdditiveVFX p, int state) {
        vfxActive = false;
    }
    @Override
    public void onBulletDie() {
        hide = true;
        if(vfxActive && impactVFX!=null){
            impactVFX.animation.setState(1);
        }
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        if (gameObject.ID == 100) {
            Player player = ViewGameplay.player;
            if(!player.isImmune && !player.invulnerable && player.canBeHurt()){
                this.damageObject(gameObject);
            }
        }
        return false;
    }

    @Override
    public void onObstacleCollision(GameObject obstacle) {

    }

    @Override
    public void onGroundCollision(Collision collision) {

    }

    @Override
    public void onCollisionFirstHit(GameObject obj) {
    }

    public void onCollisionBullet(GameObject obj) {

    }

    public void onDestroy() {
        pool.release(this);
    }

    /**
     * Empty override, so the laser ends only through killBullet in updateBullet.
     */
    public void checkForRemove() {
    }

    public void paintBullet(PolygonSpriteBatch batch, Point cameraOffset) {

        SpineSkeleton.drawAt(batch, animation.skeleton.skeleton, cameraOffset);
    }
    @Override
    public void paintDebug(PolygonSpriteBatch batch, Point cameraOffset) {
        drawString(batch,""+currentHP,0,cameraOffset);;
    }
    public void updateBullet() {

        // widen up to maxScale, then narrow back and die once thinner than one step
        if (getScaleX() >= maxScale) {
            state = -1;
        } else if (getScaleX() < growthStep) {
            state = 0;
            killBullet();
        }
        // From 0.1 the width rises by 0.1 per update until it reaches 3, then falls by 0.1 per
        // update. state stays -1 on the way down because neither branch fires between the limits.
        // Only the X scale changes.
        setScale(getScaleX() + (growthStep * state), getScaleY());
        // The root bone is scaled to match so the drawn skeleton shows the new width.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void updateObjectBounds() {
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();

    }
}
