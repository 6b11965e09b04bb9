/*
 * A Spine-animated platform that moves down by gravity each frame while it is moving or ridden,
 * and pulls a riding player down by the same amount. Each update saves the old state, falls,
 * carries the player, advances the animation and refreshes the collision shape, then clears
 * playerRiding. Because of that, a rider is carried only in frames where playerRiding was set
 * before update. The first frame of contact with the player plays a landing animation, which then
 * chains into an after-landing animation. Bullets that touch it are handed lethal damage.
 */
package com.taltavik.newgameproject.platforms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class PlatformDescending extends GameObject {

    public Timer timer = new Timer(0.4F);
    public Point initialPosition;
    public boolean moving;
    public boolean playerRiding;                   //Has player in contact
    public float gravity;                          //Fall speed per frame
    public Bone bone;
    public Constants.PlatformType platformType;
    /**
     * True when the platform's spine shape overlapped the player at the last check, so the landing
     * animation plays once per touch rather than every frame.
     */
    public boolean playerCollided;

    public boolean isDeallocating = false;

    /**
     * The animation must exist before the CollisionSpine is built from its skeleton, and the
     * collision must exist before setBulletCollision names its layer; one advance poses the
     * skeleton so the bounds are valid.
     */
    public PlatformDescending(EntityMapInfo mapInfo) {
        super(304, mapInfo);
        ID = 304;
        initialPosition = new Point(position);
        loadProperties(mapInfo.attributes);
        setAnimation();
        animation.play(Constants.CollapsingPlatform.IDLE, false, -1);
        collision = new CollisionSpine(animation.skeleton.skeleton);
        setBulletCollision(mapInfo.attributes);
        animation.advance();
        updateObjectBounds();
        timer.play();
    }

    private void carryPlayer() {
        if (playerRiding) {
            Player player = ViewGameplay.player;
            // Shifts the rider by the gravity the platform fell this frame, keeping them on its
            // surface.
            player.placeAt(player.position.x, player.position.y + gravity);
        }

        // Runs whether or not the player is riding, so playerCollided also tracks contact with a
        // player who is not riding.
        checkPlayerContact();
    }

    private void loadProperties(DictionaryKeyValue attributes) {
        // Float.parseFloat accepts a trailing f, so the default "1.5f" parses to 1.5; a
        // non-numeric value throws NumberFormatException.
        gravity = Float.parseFloat((String) attributes.getOrDefault("gravity", "1.5f"));


        // Without "breakable", platformType keeps its earlier value, which is null on a new
        // object.
        if (attributes.containsKey("breakable")) {
            platformType = Constants.PlatformType.PLATFORM_ISLAND;
        }

        if (attributes.containsKey("skippable")) {
            platform_canBeSkipped = true;
        }
    }

    private void setBulletCollision(DictionaryKeyValue attributes) {
        // Map data must use this exact key spelling to select the ignoring layer.
        if (attributes.containsKey("ignoreBulllets")) {
            collision.setLayerName("bulletIgnorePlatform");
        } else {
            collision.setLayerName("bulletCollidePlatform");
        }
    }

    private void setAnimation() {
        BitmapCacher.loadNormalPlatform();
        animation = new SkeletonAnimation(this, new SpineSkeleton(this, BitmapCacher.normalPlatform));
    }

    public final void fall() {
        // With neither moving nor playerRiding set, the platform stays put.
        if (!moving && !playerRiding) {
            return;
        }
        position.y += gravity;
    }


    @Override
    public void resetGameObject() {
    }

    public final void updateBoneOffset() {
        // Puts the bone on an ellipse 5 wide and 4 tall around the platform, in the player's
        // direction: angle 0 gives (5, 0) and angle 90 gives (0, 4); bone must be assigned first.
        float angle = (float) Utility.negatedAngleBetween(position, ViewGameplay.player.position);
        float x = Utility.cosDeg(angle) * 5.0f;
        float y = Utility.sinDeg(angle) * 4.0f;
        bone.setX(x);
        bone.setY(y);
    }

    public void checkPlayerContact() {

        // Plays only when riding and the previous check found no overlap, so the animation starts
        // on the first frame of contact.
        if(playerRiding && !playerCollided){
            animation.play(Constants.PLATFORM_PLAYER_LAND, false, 1);
        }
        ViewGameplay.player.clearCollisions();
        playerCollided =collision.collidesWith(ViewGameplay.player.collision);
    }

    @Override
    public void animationEvent(int index, float trackTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int track) {
        if (track == Constants.PLATFORM_PLAYER_LAND) {
            // When the landing animation finishes, it is replaced by the after-landing animation.
            animation.play(Constants.PLATFORM_AFTER_LAND, false, -1);
        }
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(GameObject collider) {
        if (collider.isBullet) {
            // The damage is raised to 999 only for the takeDamage call and then set back to 0, so
            // nothing else reads the lethal value; every collision returns false.
            damage = 999;
            collider.takeDamage(this);
            damage = 0;
        }
        return false;
    }

    @Override
    public void onExternalEvent(int eventType, Entity entity) {
    }

    @Override
    public void onSwitchEvent(Switch_v2 triggerSwitch, String eventType, float value1) {
        if (eventType.equalsIgnoreCase("speed")) {
            // Each event is checked on its own and case-insensitively; "gravity" also changes how
            // far a rider is carried.
            movementSpeed = value1;
        }

        if (eventType.equalsIgnoreCase("gravity")) {
            gravity = value1;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraPosition);
        // The tint is set after drawing, so a tint change first shows on the next paint.
        if (tintColor != null)animation.skeleton.skeleton.setColor(tintColor);
        drawBounds(polygonSpriteBatch, cameraPosition);

        if (collision != null)
            collision.debugRender(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void update() {
        // Old parameters are saved before fall moves the platform, and fall runs before
        // carryPlayer so the player is shifted by this frame's movement.
        saveOldParameters();

        fall();

        carryPlayer();

        animation.advance();
        if (collision != null)
            collision.updateBounds();

        if(platformType == Constants.PlatformType.PLATFORM_EGG){
            updateBoneOffset();
        }

        if(!ViewGameplay.player.isOnGround){
            // An airborne player clears playerCollided, which arms the landing animation for the
            // next touchdown.
            playerCollided=false;
        }

        playerRiding = false;
        updateChildren();
    }

    @Override
    public void reset() {
        super.reset();
        animation.skeleton.skeleton.getRootBone().setScale(1);
        // The start position is restored before the collision is rebuilt, and the new
        // CollisionSpine needs its bullet layer set again.
        position.set(initialPosition);
        updateObjectBounds();
        rotation = 0;
        collision =new CollisionSpine(animation.skeleton.skeleton);
        setBulletCollision(entityMapInfo.attributes);
        collision.updateBounds();

    }

    @Override
    public void _deallocateClass() {
        // The flag stops a re-entrant call during teardown, and clearing it at the end lets a
        // later call run again.
        if (isDeallocating) return;
        isDeallocating = true;

        if (timer != null)
            timer.dispose();
        timer = null;

        bone = null;
        if (initialPosition != null) initialPosition.dispose();
        initialPosition = null;
        platformType = null;
        super._deallocateClass();
        isDeallocating = false;
    }
}
