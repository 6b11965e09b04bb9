/*
 * Drives a spine-animated cable cart platform (ID 302) along an optional PathWay and carries the
 * player with it. Each update steps the cart along the path, shifts a riding player by the same
 * delta, and, while the swing animation plays, rotates the player around the cart position by the
 * change in angle toward a rope bone. playerRiding is cleared at the end of every update, so it
 * must be set true again before the next update for the rider to be carried. updateCollision
 * starts the swing when a rider lands without prior contact, and the end of the swing returns the
 * cart to idle.
 */
package com.taltavik.newgameproject.platforms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class PlatformCableCart extends GameObject {

    public int pathType;
    public Bone ropeBone;
    public float deltaX, deltaY;
    public boolean playerRiding;
    public boolean disposing = false;
    public Point initialPosition;
    public boolean hasContact;
    public float previousDistance;
    public Point boneWorldPosition = new Point(), previousBonePosition = new Point();

    public PlatformCableCart(EntityMapInfo entityMapInfo){
        super(302, entityMapInfo);
        BitmapCacher.loadRaftPlatform();

        ID = 302;

        // This copies the live position rather than aliasing it, so reset restores the starting
        // position.
        initialPosition = new Point();
        initialPosition.x = position.x;
        initialPosition.y = position.y;
        velocity = new Point();

        animation = new SkeletonAnimation(this, new SpineSkeleton(this, BitmapCacher.raftPlatform));
        animation.play(Constants.CABLE_CART_IDLE,false,-1);
        animation.advance();

        collision = new CollisionSpine(animation.skeleton.skeleton);
        loadParameters(entityMapInfo.attributes);
        // Looked up once here; moveRider, updateCollision and updateObjectBounds all read this
        // bone's world offsets.
        ropeBone = animation.skeleton.skeleton.findBone("bone3");

    }

    private void updateVelocity(){
        // pathType comes from loadParameters: 0 for loop, 1 for pingPong, 2 for once.
        velocity = pathWay.getNextPoint(position,velocity,movementSpeed,pathType);
    }

    private void loadParameters(DictionaryKeyValue attributes){

        // Parsed as a float, so a fractional value in the map is accepted, as switch
        // events may later set a fraction.
        movementSpeed = Float.parseFloat((String) attributes.getOrDefault("movementSpeed", "2"));

        // Any other value, including a missing key, falls back to loop (type 0); the comparison
        // ignores case.
        String pathRestoreType = (String) attributes.getOrDefault("pathType", "loop");
        if (pathRestoreType.equalsIgnoreCase("pingPong"))
            setPathType(1);
        else if (pathRestoreType.equalsIgnoreCase("once"))
            setPathType(2);
        else
            setPathType(0);

        // Only the key's presence picks the layer; its value is never read.
        if (attributes.containsKey("ignoreBulllets"))
            collision.setLayerName("bulletIgnorePlatform");
        else
            collision.setLayerName("bulletCollidePlatform");

        if (attributes.containsKey("skippable"))
            platform_canBeSkipped = true;
    }

    private void applyVelocity(){
        // The deltas are kept so moveRider can shift the player by the same amount in this frame.
        // For example, velocity (0.5, 0) at speed 2 gives deltaX 1.
        deltaX = velocity.x * movementSpeed;
        deltaY = velocity.y * movementSpeed;
        position.x += deltaX;
        position.y += deltaY;
    }

    public final void moveRider() {
        if (playerRiding) {

            // The rider first moves with the cart; the swing branch then rotates this point.
            float x = ViewGameplay.player.position.x + deltaX;
            float y = ViewGameplay.player.position.y + deltaY;

            if(animation.animationId == Constants.CABLE_CART_SWING){

                boneWorldPosition.x = position.x + ropeBone.getWorldX();
                boneWorldPosition.y = position.y + ropeBone.getWorldY();

                // Despite its name, this holds the cart position, so currentDistance is the angle
                // from the rope bone to the cart.
                previousBonePosition.x = position.x;
                previousBonePosition.y = position.y;
                float currentDistance = (float) Utility.directionAngle(boneWorldPosition,previousBonePosition);


                // The player's centre (y plus half the collision height) is rotated about the cart
                // position by the angle change since the last frame. Half the height is then taken
                // off again to get the placement y.
                float tX = Utility.rotateX(position.x,position.y,x,y + ViewGameplay.player.collision.getHeight()/2,(currentDistance - previousDistance));
                float tY = Utility.rotateY(position.x,position.y,x,y + ViewGameplay.player.collision.getHeight()/2,(currentDistance - previousDistance)) - ViewGameplay.player.collision.getHeight()/2;

                // Stored so that the next frame rotates only by that frame's change.
                previousDistance = currentDistance;

                x = tX;
                y = tY;
            }

            ViewGameplay.player.placeAt(x,y);
            // Contact is tested again after the player has been placed.
            updateCollision();
        }
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    @Override
    public void update() {
        // Called before the path step changes the position.
        saveOldParameters();

        if(pathWay != null){
            updateVelocity();
            applyVelocity();
        }

        // Uses this frame's deltas; with no path, deltaX and deltaY keep their last values.
        moveRider();

        animation.advance();

        // Leaving the ground clears contact, so the next landing can start the swing again.
        if(!ViewGameplay.player.isOnGround)
            hasContact = false;

        collision.updateBounds();

        playerRiding = false;
        updateChildren();
    }

    @Override public void delayedUpdate() {}

    @Override public boolean onCollision(GameObject gameObject) {return false;}

    @Override public void resetGameObject() {}

    @Override
    public void reset() {
        super.reset();

        saveOldParameters();
        position.x = initialPosition.x;
        position.y = initialPosition.y;
        // The path is initialised only after the position is restored, so it starts from the
        // initial spot.
        if (pathWay != null) pathWay.initialize(this, -1);

        updateChildren();
    }

    public void updateCollision(){

        // The swing starts only on a frame with a rider and no contact from the last check, and
        // only if it is not already playing. The starting angle is recorded here, so the first
        // rotation in moveRider measures from this pose.
        if(playerRiding && !hasContact){
            if(animation.animationId != Constants.CABLE_CART_SWING){
                animation.play(Constants.CABLE_CART_SWING,false,1);

                boneWorldPosition.x = position.x + ropeBone.getWorldX();
                boneWorldPosition.y = position.y + ropeBone.getWorldY();

                previousBonePosition.x = position.x;
                previousBonePosition.y = position.y;
                previousDistance = (float) Utility.directionAngle(boneWorldPosition,previousBonePosition);
            }
        }

        ViewGameplay.player.clearCollisions();
        // The result feeds the next updateCollision call and is cleared by update whenever the
        // player leaves the ground.
        hasContact = collision.collidesWith(ViewGameplay.player.collision);
    }

    @Override public void deallocate() {
        pathWay = null;
        playerRiding = false;
    }

    @Override
    public void updateObjectBounds(){
        // The horizontal extent is centred on the rope bone's x offset, while the bottom edge
        // reaches down to the bone's y plus half the height.
        left = position.x + ropeBone.getWorldX() - animation.getWidth()/2;
        right = position.x + ropeBone.getWorldX() + animation.getWidth()/2;
        top = position.y - animation.getHeight()/2;
        bottom = position.y + ropeBone.getWorldY() + animation.getHeight()/2;
    }

    @Override
    public void animationStateComplete(int animEvent) {
        if(animEvent == Constants.CABLE_CART_SWING){
            animation.play(Constants.CABLE_CART_IDLE,false,-1);
        }
    }

    @Override
    public void animationEvent(int event, float eventTime, String animationName) {
    }

    @Override public void onSwitchEvent(Switch_v2 sw, String targetEvent, float targetValue) {

        if (targetEvent.equalsIgnoreCase("speed")) {
            // The new speed scales the path velocity in applyVelocity from the next update.
            movementSpeed = targetValue;
        }
    }

    @Override
    public void _deallocateClass() {
        if (disposing) return;
        // Guards against re-entry while the owned points are released, before the base class
        // cleanup runs.
        disposing = true;
        ropeBone = null;
        if (initialPosition != null) initialPosition.dispose();
        initialPosition = null;
        if (boneWorldPosition != null) boneWorldPosition.dispose();
        boneWorldPosition = null;
        if (previousBonePosition != null) previousBonePosition.dispose();
        previousBonePosition = null;
        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraPos);
        if(pathWay != null) pathWay.debugDraw(polygonSpriteBatch, cameraPos);
        collision.debugRender(polygonSpriteBatch, cameraPos);
    }
}
