/*
 * A pooled player bullet that arcs under gravity and bounces along level polygons. spawn takes an
 * instance from the static pool, initialize resets its stats and animations from the static config
 * and the BulletData, and the instance is then registered in the PolygonMap entity lists. Each
 * update moves vertically, then horizontally, probing PolygonMap for polygons that do not ignore
 * bullets. On landing the land animation plays; its track 1 event freezes the bullet in
 * savedVelocity and its track 2 event restores it and launches it upward, after which the bounce
 * animation replays.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class BouncyBullet extends Bullet {
    public static ConfigrationAttributes config = null;
    public static ObjectPool pool = null;


    /**
     * Counts only side-wall reversals; it is reset on each spawn, and the sixth reversal kills the
     * bullet because the test is greater than 5.
     */
    public int bounceCount = 0;
    public boolean deallocating = false;
    /**
     * Holds the velocity while a landing animation has the bullet stopped; owned by this object
     * and disposed in _deallocateClass.
     */
    public Point savedVelocity;

    /**
     * Animation states picked per spawn from isCritical, so critical shots bounce and land with
     * their own animations.
     */
    public int bounceAnimation;
    public int landAnimation;


    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
        if (pool != null) {
            Object[] pools = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList<BouncyBullet> arrayList = (ArrayList<BouncyBullet>) pools[i];
                for (int j = 0; j < arrayList.count(); j++) {
                    if (arrayList.get(j) != null)
                        arrayList.get(j)._deallocateClass();
                }
                arrayList.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }


    public static void _initStatic() {
        config = null;
        pool = null;
    }

    public BouncyBullet() {
        super(114, 1);
        loadConfig();
        setCommomConfigValues(config);
        this.animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        if (animation.skeleton != null)
            this.impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        this.collision = new CollisionAABB(this, 0,0);
        collision.setLayerName("playerBullet");
        this.gunType = 15;
        savedVelocity = new Point();
    }

    private void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Bouncy.csv");
        }
    }


    /**
     * Stats are reapplied from config on every spawn because pooled instances keep values from
     * their last use. velocity.x arrives as a direction factor and is scaled by speed, e.g. -1
     * with speed 8 gives -8. For a GUI player, after postInitialize, that -8 becomes -5.6 and
     * gravity is tripled.
     */
    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        animation.skeleton.skeleton.setToSetupPose();
        bounceAnimation =  (isCritical ? Constants.BulletState.BOUNCY_BOUNCE_CRITICAL : Constants.BulletState.BOUNCY_BOUNCE);
        landAnimation = isCritical ? Constants.BulletState.BOUNCY_LAND_CRITICAL :  Constants.BulletState.BOUNCY_LAND;
        bulletImpactVFX = (isCritical ? data.criticalImpactVFX : data.impactVFX);
        animation.play(bounceAnimation, false, -1);

            maxHP = currentHP = config.hp;
            movementSpeed = config.speed;
            gravity = config.gravity;
            maxVelocityY = config.maxDownwardVelocity;

        setRemove(false);
        bounceCount = 0;
        velocity.x *= movementSpeed;
        // Cleared so a reused bullet can damage objects that its previous life already hit.
        damagedObject.clear();
        updateObjectBounds();
        collision.updateBounds();
        collision.setLayerName("playerBullet");
        postInitialize(data);
        if (ViewGameplay.player.isGUIEntity){
            velocity.x = velocity.x  * 0.7f;
            gravity *= 3;
        }
    }

    public void onBulletDie() {}

    /**
     * Vertical movement runs first, so the horizontal probe uses the y position already updated
     * for this frame.
     */
    public void updateBullet() {
        moveVertically();
        moveHorizontally();
    }


    /**
     * Probes the leading edge one step ahead: x + width/2 * side + velocity.x, e.g. x 100, width
     * 20, velocity.x -5 gives 85. When the probe hits, the bullet reverses without moving this
     * frame; a zero velocity.x probes to the left.
     */
    public final void moveHorizontally() {
        PolygonMap collisionWorld = PolygonMap.getInstance();

        int side = velocity.x > 0 ? 1 : -1;

        CollisionPoly constraining = collisionWorld.getPolygonAt(position.x + collision.getWidth() / 2 * side + velocity.x, position.y);

        if (constraining != null && !constraining.ignoreBullets) {
                velocity.x = -velocity.x;
                bounceCount++;

                if (bounceCount > 5) {
                    killBullet();
                }

        } else {
            position.x += velocity.x;
        }
    }

    public final void moveVertically() {
        PolygonMap collisionWorld = PolygonMap.getInstance();
        // y grows downward, so negative velocity.y means rising and the probe starts from the top
        // edge instead of the bottom.
        boolean goingUp = velocity.y < 0;
        float targetY = velocity.y + (goingUp ? top : bottom);

        CollisionPoly constraining = collisionWorld.getPolygonAt(position.x, targetY);

        if (constraining != null && !constraining.ignoreBullets) {
            float[] colYRange = constraining.getYRange(constraining.offsetY);
            float yPosition = Utility.closestValue(colYRange, targetY);
            // Snaps to the polygon edge nearest the probe, offset by half the height; falling onto
            // a surface at 300 with height 20 puts the centre at 290, so the bottom rests on it.
            position.y = yPosition - collision.getHeight() / 2 * (goingUp ? -1 : 1);

            if (goingUp) {
                // A ceiling hit turns the bullet downward at once instead of letting gravity
                // slowly cancel its upward speed.
                velocity.y = 2;
            } else {
                animation.play(landAnimation, false, 1); //play bounce anim
            }

        } else {
            applyGravity();
            position.y += velocity.y;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventName) {
        // Track 1 halts the bullet on landing; track 2 restores the saved motion and launches
        // upward. Horizontal speed is raised to at least movementSpeed in its own direction, e.g.
        // 3 with speed 8 becomes 8. Vertical speed becomes -maxVelocityY when the saved speed is
        // below that cap, otherwise its negation.
        if (trackIndex == 1) {
            savedVelocity.set(velocity);
            velocity.reset();
        }

        if (trackIndex == 2) {
            velocity.set(savedVelocity);
            velocity.x = Math.abs(velocity.x) < movementSpeed ? (movementSpeed * Utility.signNonZero(velocity.x)) : velocity.x;
            velocity.y = velocity.y < maxVelocityY ? -maxVelocityY : -velocity.y;
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // When the landing animation ends, the bounce animation plays again, so the cycle repeats
        // on every landing.
        if (trackIndex == landAnimation) {
            animation.play(bounceAnimation, false, -1); //bounce
        }
    }

    @Override
    public void applyGravity() {
        velocity.y = velocity.y + gravity;
        if(velocity.y > maxVelocityY) {
            velocity.y = maxVelocityY;
        }
    }

    @Override
    public void checkForTerrain() {
    }

    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraOffset);
    }

    public void onCollisionBullet(GameObject otherGameObject) {
    }

    public void onGroundCollision(Collision collision) {
    }

    public void onObstacleCollision(GameObject tile) {
    }

    public void onDestroy() {
        pool.release(this);
    }

    public void onCollisionFirstHit(GameObject otherGameObject) {
    }

    @Override
    public void onDamageObject(float damage, GameObject me) {
        if(me.isEnemy && !me.enemy.invulnerable) SoundManager.playSoundVolume(229, volume, false);
    }

    /**
     * Returns null after showing a message when the pool is empty, so callers must check the
     * result. The bullet is initialized before it is added to the map lists, so its first update
     * sees the new state.
     */
    public static BouncyBullet spawn(BulletData data) {
        BouncyBullet b = (BouncyBullet) pool.obtain(BouncyBullet.class);
        if (b == null) {
            showBulletPoolEmptyMsg("BouncyBullet");
            return null;
        }
        b.initialize(data);
        PolygonMap.getInstance().allEntities.add(b);
        PolygonMap.getInstance().gameObjects.add(b);
        return b;
    }

    @Override
    public void _deallocateClass() {
        // savedVelocity is disposed before the base teardown, and the guard stops a nested call
        // from disposing it twice.
        if (deallocating) return;
        deallocating = true;
        if(savedVelocity!=null)
            savedVelocity.dispose();
        savedVelocity = null;
        super._deallocateClass();
        deallocating = false;

    }
}
