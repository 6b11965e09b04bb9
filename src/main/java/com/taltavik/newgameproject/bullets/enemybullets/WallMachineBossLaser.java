/*
 * Runs a pooled boss laser that stretches along its X scale, holds, then shrinks away and kills
 * itself. The byte state is the per-update scale direction: 1 grows by scaleStep, 0 holds and -1
 * shrinks. initialize starts the scale at one step with state 1. updateBullet grows it to
 * maxLength or until checkForTerrain finds ground under the beam. Either case switches to holding
 * and starts the lifetime timer. When the timer fires, the beam shrinks until it is below one step
 * and is killed. checkForTerrain also starts and ends an additive impact effect whose completion
 * callback clears vfxActive.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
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

public class WallMachineBossLaser extends Bullet {
    public static ObjectPool pool = null;
    /**
     * Multiplied by scaleStep each update: 1 grows, 0 holds, -1 shrinks.
     */
    public byte state;
    /**
     * True from startVFX until onAdditiveVFXComplete, so ground contact starts at most one effect
     * at a time.
     */
    public boolean vfxActive;
    /**
     * Hold duration at full length. It is created in initialize and disposed in _deallocateClass.
     */
    public Timer lifetimeTimer;
    public float scaleStep;
    public float maxLength;
    public AdditiveVFX vfx;
    public boolean deallocating =false;

    public WallMachineBossLaser() {
        super(614, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        // Collision uses the Spine skeleton's shape, so the hit area follows the stretched
        // skeleton instead of a fixed box.
        collision = new CollisionSpine(animation.skeleton.skeleton);
        isAdditiveAnim= true;

    }

    public static WallMachineBossLaser spawn(BulletData data) {
        WallMachineBossLaser bullet = (WallMachineBossLaser) pool.obtain(WallMachineBossLaser.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("WallMachineBossLaser");
            // An exhausted pool yields null, which is returned as is, so callers must check it.
            return bullet;
        }
        bullet.initialize(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }


    /**
     * Deallocates each pooled instance in every pool list, clears the lists, frees the pools and
     * nulls the field.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] bullets = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList bullet = (ArrayList) bullets[i];
                for (int j = 0; j < bullet.count(); j++) {
                    if (bullet.get(j) != null)
                        ((WallMachineBossLaser) bullet.get(j))._deallocateClass();
                }
                bullet.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }


    private void startVFX(float x, float y) {
        // Ground contact stops growth and starts the hold timer, so a beam that hits terrain
        // before maxLength holds at its current length.
        state = 0;
        lifetimeTimer.play();
        vfxActive = true;
        vfx = AdditiveVFX.createAdditiveVFX(bulletImpactVFX, x, y, -1, this);
    }

    @Override
    public void checkForTerrain() {
        float x = position.x;
        // Samples a point 60 units past the beam's parallax-adjusted bottom edge at its x
        // position, to find terrain under the tip.
        float y = getBottomWithParallax() + 60;

        PolygonMap polygonMap = PolygonMap.getInstance();

        CollisionPoly poly = polygonMap.getPolygonAt(x, y);
        // Polygons flagged ignoreBullets are treated as no ground.
        if (poly != null && !poly.ignoreBullets) {
            if (!vfxActive) {
                // The impact effect is placed at the laser's x on the polygon's min Y edge.
                startVFX(x, poly.getMinY());

            }
        } else if (vfxActive) {
            // Once no ground is under the tip, the running effect is switched to animation state
            // 1; vfxActive stays true until the effect reports completion.
            if (vfx != null) vfx.animation.setState(1);
        }
    }


    @Override
    public void _deallocateClass() {
        if(deallocating){
            return;
        }
        deallocating = true;
        if (lifetimeTimer != null)lifetimeTimer.dispose();
        lifetimeTimer = null;
        if(vfx!=null){
            vfx._deallocateClass();
        }
        vfx = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onCollisionFirstHit(GameObject gameObject) {

    }

    @Override
    public void onObstacleCollision(GameObject gameObject) {

    }

    @Override
    public void onGroundCollision(Collision collision) {

    }


    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int id) {
        vfxActive = false;
    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        // Damages only objects whose ID is 100, and only when the gameplay player is not immune,
        // not invulnerable and can be hurt. It returns false in every case.
        if (gameObject.ID == 100) {
            Player player = ViewGameplay.player;
            if (!player.isImmune && !player.invulnerable && player.canBeHurt()) {
                damageObject(gameObject);
            }
        }
        return false;
    }


    @Override
    public void checkForRemove() {
    }

    @Override
    public void updateObjectBounds() {
        // Bounds come from the collision shape, so they widen and narrow with the beam's scale.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }


    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        owner = data.owner;

        animation.skeleton.skeleton.setToSetupPose();
        animation.play(data.bulletState, false, -1);
        // The skeleton is always flipped on X, so the beam extends in one fixed direction.
        animation.skeleton.skeleton.setFlipX(true);
        bulletImpactVFX = data.impactVFX;
        // scaleStep is the starting width, the per-update change and the kill threshold. Growing
        // from 0.1 to maxLength 3 takes about 29 updates.
        scaleStep = 0.1f;

        setScale(scaleStep, getScaleY());
        animation.advance();
        // HP is set to 999 and the laser is put on a non-destroyable layer; it ends through its
        // scale cycle.
        maxHP = 999;
        maxLength = 3;
        currentHP = 999;
        collision.updateBounds();
        updateObjectBounds();
        collision.setLayerName("enemyBulletNonDestroyable");
        hide = false;
        setRemove(false);
        state = 1;
        doesShockDamage = true;
        postInitialize(data);
        // A new timer is created on each initialize. It is not played here, only when full length
        // or ground contact is reached.
        lifetimeTimer = new Timer(1.5f);

    }

    @Override
    public void updateBullet() {

        // Order of checks: timer expiry starts shrinking, falling below one step kills, and
        // reaching maxLength while growing starts the hold. Example: at scale 3.0 with state 1,
        // state becomes 0 and the timer plays.
        if (lifetimeTimer.update()) {
            state = -1;
            lifetimeTimer.stop();
        } else if (getScaleX() < scaleStep) {
            state = 0;
            killBullet();
        } else if (state == 1 && getScaleX() >= maxLength) {
            state = 0;
            lifetimeTimer.play();
        }

        // Applies the step after the state is chosen. State -1 at scale 0.15 gives 0.05, and the
        // next update kills the laser because 0.05 is below 0.1.
        setScale(getScaleX() + scaleStep * state, getScaleY());
        // Mirrors the object's scale onto the root bone, so the drawn skeleton stretches with the
        // beam.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Point cameraPosition) {

        SpineSkeleton.drawAt(spriteBatch, animation.skeleton.skeleton, cameraPosition);
    }

    @Override
    public void onBulletDie() {
        hide = true;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        drawString(spriteBatch, "" + currentHP, 0, cameraPosition);
    }

    @Override
    public void onDestroy() {
        pool.release(this);

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String stringName) {

    }


}
