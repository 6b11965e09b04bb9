/*
 * Shows a clickable GUI element that a Spine skeleton draws and whose hit area and edges come from
 * a CollisionSpine built over that skeleton. Four animation slots, hashed from names, drive its
 * states: slot 0 plays once and then switches to the looping slot 1; a hit in contains starts slot
 * 2, whose end reports onReleased and returns to slot 1; the end of slot 3 reports onPressed. The
 * skeleton must exist before the collision, and both must exist before setPosition, which reads
 * them. refresh advances the skeleton each frame, copies parts of an attached bone's transform,
 * and holds everything back while a delay remains.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {

    /**
     * setPosition copies its bounds into left, right, top and bottom, and contains uses it for hit
     * tests.
     */
    public CollisionSpine collision;
    public String text2;
    public SpineSkeleton skeleton;
    /**
     * Holds four hashed animation ids indexed by animation state 0 to 3, with -999 for a slot
     * whose name was null.
     */
    public int[] animationIds;
    public Bone bone;
    public int currentAnimation;
    public int animationState;
    /**
     * Bit 4 copies the bone's scale, bit 8 its rotation and bit 0x10 its skeleton's colour onto
     * this skeleton in refresh; a copy happens only when bone is also set.
     */
    public short flags = 0;
    /**
     * Each refresh takes 16.6666 off, and draw and refresh do nothing while it stays above zero; a
     * delay of 50 leaves a small positive remainder after three calls, so the fourth call still
     * returns early.
     */
    public float delay = 0;

    /**
     * Guards against re-entry while super.disposeAll runs and is cleared afterwards; on a later
     * call skeleton and collision are already null, so they are not disposed twice.
     */
    public boolean disposing2 = false;

    public GUIObjectAnimated(int objectId) {
        super(objectId);
    }


    /**
     * Builds a fresh SpineSkeleton from the resources and truncates the coordinates to int before
     * init.
     */
    public static GUIObjectAnimated create(int objectId, SkeletonResources skeletonResources, float x, float y, String[] animations, GUIObjectEventListener listener) {
        GUIObjectAnimated object = new GUIObjectAnimated(objectId);
        init(new SpineSkeleton(null, skeletonResources), (int) x, (int) y, animations, listener, object);
        return object;
    }

    /**
     * loadAnimationIds must run before setAnimationState, which indexes animationIds; the skeleton
     * is updated before the first updateBounds so the bounds match its pose, and setPosition runs
     * last so the edges reflect the final position.
     */
    public static void init(SpineSkeleton spineSkeleton, int x, int y, String[] animations, GUIObjectEventListener listener, GUIObjectAnimated object) {
        object.skeleton = spineSkeleton;
        object.collision = new CollisionSpine(spineSkeleton.skeleton);
        object.skeleton.update();
        object.collision.updateBounds();
        object.visible = true;
        spineSkeleton.setListener(object);
        object.loadAnimationIds(animations);
        object.setAnimationState(0);
        object.listener = listener;
        object.setPosition(x, y);
        object.refresh();
    }

    /**
     * Does the same steps as init on a caller-supplied skeleton but leaves visible unchanged.
     */
    public static GUIObjectAnimated createWithSkeleton(int objectId, SpineSkeleton spineSkeleton, float x, float y, String[] animations, GUIObjectEventListener listener) {
        GUIObjectAnimated object = new GUIObjectAnimated(objectId);
        object.skeleton = spineSkeleton;
        object.collision = new CollisionSpine(spineSkeleton.skeleton);
        object.skeleton.update();
        object.collision.updateBounds();

        spineSkeleton.setListener(object);
        object.loadAnimationIds(animations);
        object.setAnimationState(0);
        object.listener = listener;
        object.setPosition((int) x, (int) y);
        object.refresh();
        return object;
    }

    /**
     * For -999 the bones return to the setup pose, and storing it in currentAnimation makes
     * refresh stop updating the skeleton and the bounds.
     */
    private void setAnimation(int animation, boolean isLoop) {
        // -999 marks a state without an animation
        if (animation == -999)
            skeleton.skeleton.setBonesToSetupPose();
        else
            skeleton.setAnimationLooped(animation, isLoop);
        currentAnimation = animation;
    }

    @Override
    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
        skeleton.skeleton.setPosition(x, y);
        collision.updateBounds();
        left = (int) collision.getMinX();
        right = (int) collision.getMaxX();
        top = (int) collision.getMinY();
        bottom = (int) collision.getMaxY();
    }

    @Override
    public void setScale2(float scale) {
        // Scales the root bone uniformly; the bounds follow only after the next refresh that
        // updates the skeleton.
        skeleton.skeleton.getRootBone().setScale(scale);
    }

    @Override
    public void draw(PolygonSpriteBatch gSpriteBatch) {
        if (delay > 0)
            return;
        SpineSkeleton.draw(gSpriteBatch, skeleton.skeleton);

        collision.debugRender(gSpriteBatch, Point.ZERO);

        if (null != text2) Bitmap.drawString(gSpriteBatch, text2, left, getPosY());
    }

    @Override
    public void nextFrame() {

    }

    @Override
    public void refresh() {
        if (delay > 0) {
            // one frame at 60 fps
            delay -= 16.6666F;
            return;
        }
        // copy transforms from the attached bone as selected by flags
        if (flags != 0 && bone != null) {
            if ((flags & 4) != 0)
                skeleton.skeleton.getRootBone().setScale(bone.getScaleX(), bone.getScaleY());
            if ((flags & 8) != 0)
                skeleton.skeleton.getRootBone().setRotation(bone.getRotation());
            if ((flags & 0x10) != 0)
                skeleton.skeleton.setColor(bone.getSkeleton().getColor());
        }
        // While no animation is set, the skeleton stays in its setup pose and the bounds are left
        // as they are.
        if (currentAnimation != -999) {
            skeleton.update();
            collision.updateBounds();
        }
    }

    public float getCollisionWidth() {
        return collision.getWidth();
    }

    public void onAnimationComplete() {
    }

    /**
     * Needs an array of at least four names; each null name becomes -999.
     */
    public int[] loadAnimationIds(String[] s) {
        return animationIds = new int[]{
                (s[0] != null ? PlatformService.hashString(s[0]) : -999),
                (s[1] != null ? PlatformService.hashString(s[1]) : -999),
                (s[2] != null ? PlatformService.hashString(s[2]) : -999),
                (s[3] != null ? PlatformService.hashString(s[3]) : -999)};

    }

    @Override
    public void setState(int state) {

    }

    /**
     * Only state 1 loops; any value outside 0 to 3 is stored but leaves the animation unchanged.
     */
    public void setAnimationState(int state) {
        animationState = state;
        switch (state) {
            case 0:
                setAnimation(animationIds[0], false);
                break;
            case 1:
                setAnimation(animationIds[1], true);
                break;
            case 2:
                setAnimation(animationIds[2], false);
                break;
            case 3:
                setAnimation(animationIds[3], false);
                break;
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Ids are matched in slot order, so if two slots hash to the same id, the lower slot wins.
        if (animationId == animationIds[0]) {
            setAnimationState(1);
        } else if (animationId == animationIds[1]) {
        } else if (animationId == animationIds[2]) {
            // The listener hears the release before the object returns to its idle loop and before
            // the onAnimationComplete hook runs.
            if (listener != null) listener.onReleased(this);
            setAnimationState(1);
            onAnimationComplete();
        } else if (animationId == animationIds[3]) {
            // The state stays at 3; nothing here switches it back.
            if (listener != null) listener.onPressed(this);
        }
    }

    @Override
    public void deallocate() {
        // Drops the references without disposing them, so setPosition, draw, refresh and contains
        // cannot be used afterwards.
        collision = null;
        skeleton = null;

    }

    @Override
    public boolean isAlwaysVisible() {
        return false;
    }

    @Override
    public boolean contains(int x, int y) {
        // A hit has side effects: it starts the press animation (state 2) and plays the start
        // sound, so this is not a pure query.
        boolean result = collision.containsPoint(x, y);
        if (result) {
            setAnimationState(2);
            Game.playStartSound();
        }
        return result;
    }

    @Override
    public void disposeAll() {
        if (disposing2) return;
        disposing2 = true;

        if (skeleton != null) skeleton.dispose();
        skeleton = null;

        if (collision != null) collision.dispose();
        collision = null;
        bone = null;
        animationIds = null;
        super.disposeAll();
        disposing2 = false;
    }

    @Override
    public int getObjectId() {
        return objectId;
    }

    @Override
    public float getPosX() {
        return posX;
    }

    @Override
    public float getPosY() {
        return posY;
    }
}
