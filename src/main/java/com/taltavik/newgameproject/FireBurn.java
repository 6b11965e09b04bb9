/*
 * Overlays a looping fire frame animation on each skeleton bone whose name contains "fire",
 * following an owner entity. bones and animations are parallel lists, one animation per matched
 * bone at the same index, and paint, update and restartAnimations rely on that pairing. start
 * resyncs to the owner, plays every animation from the given start time and adds the object to the
 * map's entity list under a numbered name. When track 0 completes, restartAnimations plays each
 * again with first argument 1; completion of any other track flags removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class FireBurn extends GameObject {
    /**
     * Shared by all instances; multiplies each bone's scale when drawing.
     */
    public static float drawScale = 2f;
    public Array bones;
    public ArrayList<Animation> animations;

    public Entity owner;
    /**
     * Numbers each started instance's list name, as "FireBurn.0", "FireBurn.1"; _initStatic resets
     * it to zero.
     */
    public static int instanceCount;
    public boolean deallocating = false;

    public boolean active;

    /**
     * owner must be assigned before initialize, which reads its position and draw order.
     */
    public FireBurn(Entity e, Array<Bone> b){
        super(431);
        owner = e;
        collectBones(b);
        initialize();
    }

    public static void _deallocateStatic(){

    }

    public static void _initStatic(){
        instanceCount = 0;
    }

    public void restartAnimations(){
        active = false;
        for (int i = 0; i < bones.size; i++) {
            animations.get(i).play(1, true, 1);
        }
    }

    public final void addFireAnimation(){
        Animation a = new FrameAnimation(this);
        a.setFrames(BitmapCacher.fireFrames, 600);
        a.setFrames(BitmapCacher.fireEndFrames, 500);
        animations.add(a);
    }

    // keeps the bones whose name contains "fire", one animation per bone
    public final void collectBones(Array b) {
        // Fresh lists on each call, so collecting again replaces earlier bones and animations.
        bones = new Array();
        animations = new ArrayList<>();

        for (int i = 0; i < b.size; i++) {
            // Matching uses the lowercased string form of each bone, so "FireLeft" and "leftFIRE"
            // both match.
            String name = b.get(i).toString().toLowerCase();
            if(name.contains("fire")){
                bones.add(b.get(i));
                addFireAnimation();
            }
        }
    }

    /**
     * Calls initialize again so position and draw order match the owner when started, not when
     * constructed.
     */
    public void start(int startTime){
        initialize();
        active = true;

        for (int i = 0; i < bones.size; i++) {
            animations.get(i).play(0, true, startTime );
        }
        // Post-increment, so the first start is named with 0.
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), this, "FireBurn." + instanceCount++);
    }



    @Override
    public void _deallocateClass() {
        // The flag makes a nested call return at once. Deallocating the fire also deallocates its
        // owner.
        if(deallocating) return;deallocating=true;
        bones = null;

        if(owner != null)
            owner._deallocateClass();
        owner = null;

        if(animations != null){
            for (int i = 0; i < animations.count(); i++) {
                if(animations.get(i) != null)
                    animations.get(i).release();
            }
            animations.clear();
        }
        animations = null;
        super._deallocateClass();
        deallocating=false;
    }

    @Override
    public void animationEvent(int typeID, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Track 0 completing switches to the follow-up playback; any other track ending removes
        // the fire.
        if(trackIndex == 0){
            restartAnimations();
        } else {
            setRemove(true);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize(){
        position.setXYZ(owner.position.x, owner.position.y, owner.position.z);
        // Draw order is kept one above the owner's.
        drawOrder = owner.drawOrder + 1;
        setRemove(false);
        active = false;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        // Hiding skips drawing only; update still advances the animations.
        if(hide) return;
        for (int i = 0; i < bones.size; i++) {
            Animation a = animations.get(i);
            Bone b = (Bone) bones.get(i);
            // Centres each frame horizontally on its bone and offsets it 50 extra units vertically
            // before scaling; for example a 40 by 60 frame with bone scale 1 and drawScale 2 sits
            // at boneX minus 40 and boneY minus 160.
            float x = b.getWorldX() - (a.getWidth() / 2) * b.getScaleX() * drawScale;
            float y = b.getWorldY() - ((a.getHeight() / 2) + 50) * b.getScaleY() * drawScale;

            // Draws the current frame of the animation's active frame set, scaled on both axes by
            // bone scale times drawScale.
            Bitmap.drawFrameAtOffset(polyBatch, a.frames[a.animationId][a.currentFrame], x, y, 0, 0, 0, b.getScaleX() * drawScale, b.getScaleY() * drawScale, cameraPosition);
        }
    }



    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        for (int i = 0; i < bones.size; i++) {
            Bone b = (Bone) bones.get(i);
            Bitmap.drawPixelAtOffsetColored(polyBatch, b.getWorldX(), b.getWorldY(), cameraPosition, ColorRGBA.debugMarker);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        for (int i = 0; i < bones.size; i++) {
            Animation a = animations.get(i);
            // Advances every animation on each update, whether or not active is set.
            a.advance();
        }
    }

    @Override
    public void updateObjectBounds() {
        // The fire takes the owner's bounds as its own.
        this.left = owner.left;
        this.right = owner.right;
        this.top = owner.top;
        this.bottom = owner.bottom;
    }
}
