/*
 * Drops a pod from above the camera view onto a target point and plays its landing and exit
 * animations, moving the player it carries to that point. launch moves the player to the target,
 * starts the pod above the view and sets isDropping. update then steers the pod toward the target
 * each frame until checkLanding snaps it in place; on the first grounded frame it fires a camera
 * event and plays LAND. Animation events respawn and unhide the player and spawn the explosion and
 * landing VFX. Finishing LAND starts dropTimer, whose expiry plays EXIT, and finishing EXIT clears
 * isDropping, which stops update and skeleton drawing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.SpineSkeleton;

public class DropPod extends GameObject {

    /**
     * Landing point; the pod flies toward target.y minus the player's groundDistance, then snaps
     * back down to target.y.
     */
    public Point target;
    public boolean isDropping;
    public VFX landingVfx;
    public boolean hasLanded = false;
    /**
     * One-second wait between the end of LAND and the start of EXIT; it is started only in
     * animationStateComplete.
     */
    public Timer dropTimer;
    public int explosionRadius;
    public int explosionHeight;
    /**
     * Re-entry guard for _deallocateClass, which also tears down the player and landing VFX, and
     * those may call back into this pod.
     */
    public boolean deallocating = false;


    public DropPod(EntityMapInfo e,Player player) {
        super(348, e);
        setUp();
        explosionFrame = new ExplosionFrame();
        this.player = player;
    }

    private void setUp() {
        name = "DropPod";
        BitmapCacher.loadDropPod();
        animation = new SkeletonAnimation(this, BitmapCacher.dropPod);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        maxVelocityY = 30f;
        gravity = 5f;
        target = new Point();
        dropTimer = new Timer(1f);
        movementSpeed = 35f;
        damage = 10f;

        // Sized from the skeleton's width and height at setup, so a different pod skeleton
        // changes the blast size.
        explosionRadius = (int) (animation.getWidth() * 1.5 + 100);
        explosionHeight = (int) (animation.getHeight() * 1.5);
    }

    /**
     * X part of the unit vector from the pod toward (fromX, fromY), despite the parameter names;
     * with the pod at (0,0) and the point at (30,40) the distance is 50, so this returns 0.6 and
     * getDirectionY returns 0.8.
     */
    public final float getDirectionX(int fromX, int fromY) {
        return (float) ((fromX - position.x) / Math.sqrt((fromX - position.x) * (fromX - position.x) + (fromY - position.y) * (fromY - position.y)));
    }

    public final float getDirectionY(int fromX, int fromY) {
        return (float) ((fromY - position.y) / Math.sqrt((fromX - position.x) * (fromX - position.x) + (fromY - position.y) * (fromY - position.y)));
    }

    public DropPod(Player player) {
        super(348);
        setUp();
        explosionFrame = new ExplosionFrame();
        this.player = player;
    }

    /**
     * Must be called before update does anything, since isDropping starts false. The player is
     * placed on the target at once, and the pod is drawn one step above it so the pod covers the
     * player during the fall.
     */
    public void launch(float x, float y) {
        player.position.x = x;
        player.position.y = y;
        drawOrder = player.drawOrder+1f;

        position.x = x;
        // Starting height is derived from the view top minus the animation height.
        position.y = CameraController.getViewY() - animation.getHeight();

        animation.play(Constants.DROP_POD.FALL, false, -1);
        hasLanded = false;
        isOnGround = false;
        target.x = x;
        target.y = y;
        isDropping = true;
        // Advancing once and refreshing the bounds makes the pose and collision box match the new
        // start position before the first paint.
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void update() {
        if (!isDropping)
            return;

        if (!isOnGround) {
            // The velocity is a unit vector, so the pod moves exactly movementSpeed (35) units per
            // frame along the straight line to the aim point.
            velocity.x = getDirectionX((int) target.x, (int) (target.y - player.groundDistance));
            velocity.y = getDirectionY((int) target.x, (int) (target.y - player.groundDistance));

            position.x += velocity.x * movementSpeed;
            position.y += velocity.y * movementSpeed;
        }
        checkLanding();

        // hasLanded makes this block run once per launch, so the camera event fires only on the
        // first grounded frame.
        if (isOnGround && !hasLanded) {
            CameraController.onInputEvent(300, 25f, 20);
            hasLanded = true;

            if (!(animation.animationId == Constants.DROP_POD.LAND))
                animation.play(Constants.DROP_POD.LAND, false, 1);
        }
        // Stopping the timer as soon as it reports true makes EXIT play only once.
        if (dropTimer.update()) {
            dropTimer.stop();
            animation.play(Constants.DROP_POD.EXIT, false, 1);
        }
        animation.advance();
        collision.updateBounds();
    }
    public Player player;
    public ExplosionFrame explosionFrame;

    /**
     * Returns true only on the frame it snaps; once grounded it returns false without moving the
     * pod. With a step of 35 and a snap radius of 20, a remaining distance d becomes |d - 35|
     * after a move, so any d from 15 to 55 snaps on that frame. Example: target.y 500 and
     * groundDistance 80 give an aim point at y 420, and the snap sets y back to 500.
     */
    public final boolean checkLanding(){
        if(isOnGround) return false;
        Point point = new Point(target.x,target.y - player.groundDistance);
        // snap onto the target once close enough
        if(Utility.pointDistance(position,point) <=20 ){
            isOnGround = true;
            position.x = point.x;
            position.y = point.y+player.groundDistance;
            return true;
        }
        return false;
    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void deallocate() {
        if (animation != null)
            animation.deallocate();
        animation = null;
        if (collision != null)
            collision.deallocate();
        landingVfx = null;
        player = null;
    }

    @Override
    public void onAwake() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Bounds are drawn on every call; the skeleton and collision debug only while dropping.
        drawBounds(polygonSpriteBatch,point);
        if(isDropping){
            SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton,point);
            collision.debugRender(polygonSpriteBatch,point);
        }
    }

    @Override
    public void animationEvent(int eventIndex, float trackTime, String key) {
        if (eventIndex == 1) {
            player.respawnAt(target.x, target.y);
        }
        if (eventIndex == 2) {
            drawOrder = player.drawOrder-2;
            if(landingVfx!=null){
                landingVfx.drawOrder = drawOrder-1;
            }
            player.blinkHidden = false;
        }
        if(eventIndex == 36){
            explosionFrame.spawnWithSize(position, explosionRadius,explosionHeight,"playerExplosion", damage, VFX.SMALL_BLAST, 1.2f);
            landingVfx = VFX.createVFX(VFX.POD_LAND, position.x, collision.getMaxY(), 1,this);
            if(landingVfx!=null)
                landingVfx.drawOrder = drawOrder-1;
        }

    }

    @Override
    public void animationStateComplete(int stateIndex) {
        if (stateIndex == Constants.DROP_POD.LAND) {
            dropTimer.play();
        } else if (stateIndex == Constants.DROP_POD.EXIT) {
                landingVfx = null;
                isDropping = false;
        }

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        // The player reference is torn down along with the pod.
        if(player!=null) player._deallocateClass(); player = null;
        if(target!=null) target.dispose(); target = null;
        if(dropTimer!=null) dropTimer.dispose(); dropTimer = null;
        if(landingVfx!=null) landingVfx._deallocateClass(); landingVfx = null;
        if(explosionFrame!=null) explosionFrame._deallocateClass(); explosionFrame = null;

        super._deallocateClass();
        deallocating = false;
    }
}
