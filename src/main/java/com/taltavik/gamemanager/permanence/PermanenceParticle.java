/*
 * Base class for pooled decorative particles that fall, bounce on ground polygons, turn to a
 * resting angle and then lie still. update runs a three-stage state machine. In the flying stage
 * it applies gravity, slope snapping and bounces. In the resting stage it eases rotation toward
 * restAngleEnd, and in the sleeping stage it only does horizontal movement and checkForRemove. All
 * subclasses share one static ObjectPool: initPool must run before any generate call, initialize
 * sets up a particle taken from the pool, and onDestroy resets it and hands it back.
 */
package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public abstract class PermanenceParticle extends GameObject
{
    /**
     * Shared by every subclass and created once by initPool.
     */
    public static ObjectPool pool;
    /**
     * A bounce whose reflected vertical speed has a magnitude of at most this value ends bouncing
     * and starts the resting stage.
     */
    public static final int THRESHOLD_REST_VELOCITY_Y = 2;
    public static int MAX_SHELL_POOL_SIZE = 15;
    public static int MAX_BLOOD_SPLATTER_POOL_SIZE = 15;
    public static int MAX_SPINE_PARTICLE_POOL_SIZE = 50;
    public boolean startResting;

    public boolean isSleeping;
    public float restitution;
    public float friction;
    public float angularVel;

    public float restAngleStart;
    public float restAngleEnd;
    public float restSpeed;

    public boolean isRegionRotated;
    public float offsetZ;

    private float surfaceVelocity;
    public Bitmap bitmap;

    public PermanenceParticle()
    {
        super(381);
        // Each particle owns a Bitmap with its own Sprite, so a subclass can copy a sprite region
        // into it without touching the source.
        bitmap = new Bitmap();
        bitmap.path = "created_by_PermanenceParticle.java";
        bitmap.sprite = new Sprite();
    }

    public static void initPool() {
        // Repeated calls return early and keep the existing pool.
        if(pool != null) {
            return;
        }
        try
        {
            pool = new ObjectPool();
            // Preallocates 16 shells, one more than MAX_SHELL_POOL_SIZE; any exception is logged
            // and not rethrown.
            pool.preallocate(PlayerBulletShell.class, MAX_SHELL_POOL_SIZE + 1);
        } catch (Exception e)
        {
            Debug.logInfo("Error creating bulletPool for PermanenceParticle");
            e.printStackTrace();
        }
    }

    public void checkForRemove()
    {

    }

    @Override
    public void paint(PolygonSpriteBatch brush, Point offset)
    {
        Bitmap.drawBitmapFloat(brush, bitmap, (position.x - offset.x) - (bitmap.getWidth() / 2), position.y - offset.y - (bitmap.getHeight() / 2) + offsetZ, bitmap.getWidth() / 2, bitmap.getHeight() / 2, rotation, getScaleX(), getScaleY());

    }

    @Override
    public void reset()
    {
        // Detaches from any decoration parent and clears motion, scale and draw order;
        // restitution, friction and the resting flags are left for initialize to set.
        breakFromParent();
        setRemove(false);
        setScale(1);

        bitmap.texture = null;
        position.setXY(0, 0);
        velocity.y = 0;
        velocity.x = 0;
        gravity = 0;
        maxVelocityY = 0;
        drawOrder = 0;
        angularVel = 0;
        surfaceVelocity = 0;
    }


    @Override
    public void update()
    {



        // Sleeping particles only drift horizontally and check whether they have left the paint
        // area.
        if (isSleeping) {

            move();
            checkForRemove();
            return;
        }
        if (startResting)
        {

            move();
            //lerp rotation
            float MIN_DIFF = 20;
            // restSpeed acts as the interpolation amount and grows by 0.1 per frame, so the turn
            // speeds up; once within 20 degrees of restAngleEnd, the angle snaps to it and the
            // particle sleeps.
            rotation = Utility.lerpAngle(restAngleStart, restAngleEnd, restSpeed);
            restSpeed = restSpeed + 0.1f;

            if (Math.abs(rotation - restAngleEnd) < MIN_DIFF)
            {
                rotation = restAngleEnd;
                isSleeping = true;
                return;
            }

            return;
        }

        GameObjectUtils.applyGravity(gameObject);
        CollisionPoly p = GameObjectUtils.snapToSlope(gameObject, CollisionPoly.FLAG_IGNORE_PLAYER);

        //attach to decoration, if standing over one
        breakFromParent();
        if (p != null)
        {
            Entity decoration = p.movingDecoration;
            if (decoration != null)
            {
                decoration.addChild(this);
            }
        }

        rotation += angularVel * deltaTime;
        move();
        // Eases depth 10% of the way toward offsetZ each frame: z 0 with offsetZ 20 becomes 2,
        // then 3.8.
        position.z = Utility.lerp(position.z, offsetZ, 0.1f);

        //bounce on ground, or start resting once the bounce is small
        if (isOnGround)
        {
            // Reflects vertical speed scaled by restitution: with restitution 0.5, a landing speed
            // of 10 becomes -5, which exceeds 2, so the particle bounces again and loses the
            // friction fraction of its horizontal speed.
            velocity.y = -(velocity.y * restitution);
            if (Math.abs(velocity.y) > THRESHOLD_REST_VELOCITY_Y)
            {
                isOnGround = false;
                velocity.x = velocity.x - (velocity.x * friction);
                rotation = Utility.atan2Deg(velocity.y, velocity.x) + angularVel * deltaTime;
            } else
            {
                // Below the threshold, the particle stops sliding and picks the flat rest angle
                // nearest its current rotation.
                startResting = true;
                velocity.x = 0;
                float normalizedRotation = Utility.normalizeAngle(rotation);
                restAngleStart = normalizedRotation;
                restSpeed = angularVel * 0.01f;

                if (isRegionRotated == false)
                {
                    // Unrotated regions lie flat at 0 or 180 degrees, so rotation 300 gives 0 and
                    // 120 gives 180; rotated regions use 90 for angles strictly between 0 and 180,
                    // and 270 otherwise.
                    if (normalizedRotation < 90 || normalizedRotation > 270)
                    {
                        restAngleEnd = 0;
                    } else
                    {
                        restAngleEnd = 180;
                    }
                } else
                {
                    if (normalizedRotation > 0 && normalizedRotation < 180)
                    {
                        restAngleEnd = 90;
                    } else
                    {
                        restAngleEnd = 270;
                    }
                }
            }
        }
    }

    @Override
    public void delayedUpdate()
    {

    }

    private void move()
    {
        // Only x moves here, with surfaceVelocity added on top of the particle's own speed.
        position.x += (velocity.x + surfaceVelocity) * deltaTime;
    }

    @Override
    public void updateObjectBounds()
    {
        // Bounds use the unscaled bitmap size.
        left = position.x - (bitmap.getWidth() / 2);
        right = position.x + (bitmap.getWidth() / 2);
        top = position.y - (bitmap.getHeight() / 2);
        bottom = position.y + (bitmap.getHeight() / 2);
    }

    @Override
    public void resetGameObject()
    {

    }

    public void initialize()
    {

    }

    public void initialize(Bitmap b, float rot, float sx, float sy, float px, float py, float velx, float vely, float angularVel, float restitution, float friction, float drawOrder)
    {
        this.bitmap = b;

        position.setXYZ(px, py, 0);
        velocity.y = vely;
        velocity.x = velx;
        // Every initialized particle gets gravity 1 and a fall cap of 20, whatever the caller
        // passes.
        gravity = 1;
        maxVelocityY = 20;
        rotation = rot;
        setScale(sx, sy);
        this.drawOrder = drawOrder;
        this.angularVel = angularVel;
        this.restitution = restitution;
        this.friction = friction;
        isSleeping = startResting = false;

        //random depth offset
        this.offsetZ = PlatformService.randomFloatRange(-20, +20);

        // A random depth offset in -20..20 is drawn on each spawn, and a negative offset also
        // lowers drawOrder by 4.
        if (this.offsetZ < 0)
        {
            this.drawOrder = drawOrder - 4;
        }
    }

    @Override
    public boolean onCollision(GameObject other)
    {
        return false;
    }

    @Override
    public void onDestroy()
    {
        // Reset runs before release, so a particle returns to the pool with no parent link and no
        // leftover motion.
        reset();
        pool.release(this);
    }

    @Override
    public void animationStateComplete(int stateIndex)
    {
    }

    @Override
    public void animationEvent(int stateIndex, float time, String eventTag)
    {
    }
}
