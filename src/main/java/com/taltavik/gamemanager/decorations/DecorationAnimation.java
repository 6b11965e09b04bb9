package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Represents a skeletal animation decoration entity in the game.<br>
 * This class handles rendering, positioning, and interaction of skeletal animation decorations.<br>
 * It manages animations, parallax effects, visibility conditions, and coordinates between the game entity and its animated skeletal representation.
 *
 */
public class DecorationAnimation extends Entity {

    /**
     * Unshifted bounds from the map position, scale and size; the visibility test adds a parallax
     * offset to them.
     */
    public float baseLeft, baseRight, baseTop, baseBottom;                    // Base coordinates for collision detection.
    /**
     * Copied from the animation size at construction and not scaled, unlike the collision bounds.
     */
    public float width, height;                                                // Width and height used for the update visibility check.

    public boolean lockedX, lockedY;                                                    // Flags to lock for x and y axis.

    public float parallax;                                                        // Parallax effect factor for the decoration.

    public boolean visible, skipDraw;                                            // Whether the decoration and draw should be visible.
    public String[] hideConditions;                                                    // Array of conditions that determine when the decoration should be hidden.
    public SkeletonResources skeletonResources;                                        // Resources storing skeleton data for animation.

    /**
     * Skeleton update runs once every frameInterval painted frames; 1 means every frame.
     */
    public int frameInterval;                                                    // Interval for frame updates to optimize performance.
    public int frameCounter = 0;                                                // Counter to track the current frame for updates.
    public boolean isDeallocated = false;
    public CollisionSpine collision;                                            // Stores the spine collision object related to this decoration
    /**
     * Reused each frame for the position used in drawing and culling, so no Point is allocated per
     * frame.
     */
    public Point lastPosition = new Point(position);                            // Stores last position, not to allocate memory every frame

    /**
     * Constructs a DecorationAnimation object with the provided skeleton resources and map info.<br>
     * Initializes the animation, scale, lock settings, collision boxes, and visibility based on the provided information.
     *
     * @param skeletonResources The resources for skeleton animation decoration
     * @param info              The map entity info containing initial properties of the decoration entity
     */
    public DecorationAnimation(SkeletonResources skeletonResources, EntityMapInfo info) {
        super(info);
        // The animation must exist before initialize, which reads its slots, size and start
        // animation.
        createAnimation(skeletonResources);
        initialize(skeletonResources, info);
        collision = new CollisionSpine(animation.skeleton.skeleton);

        String hideConditions = info.attributes.get("hideCondition");
        if (hideConditions != null)
            this.hideConditions = Utility.splitString(hideConditions, "\\|");
        if (info.attributes.containsKey("mixing"))
            applyMixing(info.attributes.get("mixing"));
    }

    /**
     * Initializes the skeleton animation decoration with the specified parameters.<br>
     * This includes setting up scale, lock conditions, animations, blend modes, and collision boxes based on the provided map entity info.<br>
     * The visibility of the decoration is also determined based on the provided attributes.
     *
     * @param skeletonResources The resources for skeleton animation decoration
     * @param info              The map entity info containing initial properties of the decoration entity
     */
    private void initialize(SkeletonResources skeletonResources, EntityMapInfo info) {
        // Negative map scales are made positive, so a mirrored placement is drawn unmirrored.
        setScale(Math.abs(info.scale[0]), Math.abs(info.scale[1]));
        lockedX = (info.attributes.getOrDefault("lockX", "false")).equals("true");
        lockedY = (info.attributes.getOrDefault("lockY", "false")).equals("true");

        setStartAnimation(skeletonResources, info);

        Array<Slot> slots = animation.skeleton.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            // One additive slot is enough to draw the whole skeleton with additive blending.
            if (slot.getData().getBlendMode() == BlendMode.additive) {
                isAdditiveAnim = true;
                break;
            }
        }

        // These two calls supply the width and height of the decoration.
        width = animation.getWidth();
        height = animation.getHeight();

        // Setting up collision box
        left = baseLeft = info.position[0] - (width / 2) * Math.abs(info.scale[0]);
        right = baseRight = info.position[0] + (width / 2) * Math.abs(info.scale[0]);
        top = baseTop = info.position[1] - (height / 2) * Math.abs(info.scale[1]);
        bottom = baseBottom = info.position[1] + (height / 2) * Math.abs(info.scale[1]);

        if (info.attributes.containsKey("moveWithPlayer")) {
            // moveWithPlayer overrides the depth z, which sets both the bound widening and the
            // parallax factor below.
            info.position[2] = Float.parseFloat(info.attributes.get("moveWithPlayer"));
            position.z = info.position[2];
        }
        // rate at which update is called
        if (info.attributes.containsKey("frameRate")) frameInterval = Integer.parseInt(info.attributes.get("frameRate"));
        else frameInterval = 1;


        // Setting up collision boxes offset for parallax effect

        if (Math.abs(info.position[2]) <= 1000) {
            // Bounds grow by z/(1000-|z|) of half of 1.5 screens plus the scaled size; e.g. z=500
            // gives factor 1, so a 1000-wide screen and 200-wide sprite widen each side by 850. At
            // |z| = 1000 the factor divides by zero.
            left -= Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2])) * ((1.5f * GameManager.screenWidth + animation.getWidth() * getScaleX()) / 2);
            right += Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2])) * ((1.5f * GameManager.screenWidth + animation.getWidth() * getScaleX()) / 2);

            top -= Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2])) * ((1.5f * GameManager.screenHeight + animation.getHeight() * getScaleY()) / 2);
            bottom += Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2])) * ((1.5f * GameManager.screenHeight + animation.getHeight() * getScaleY()) / 2);

        }
        // Setting and clamping the value of parallax factor
        if (Math.abs(info.position[2]) > 20) parallax = -info.position[2] / 1000;
        else parallax = 0;
        // Set visibility of the decoration
        if (info.attributes.containsKey("visible")) visible = Boolean.parseBoolean(info.attributes.get("visible"));
        else visible = true;
    }

    /**
     * Applies animation mixing configuration to the skeleton animation state.<br>
     * This method parses the mixing string, which specifies different animation mixed durations and applies them to the animation state.<br>
     * The mixing string should define either a global mix duration or mix duration for a specific animation.
     *
     * @param mixing The mixing configuration string in the format "anim1,anim2,duration|anim3,anim4,duration" etc.<br>
     *               or "all,duration" to set the duration for all animation types
     */
    private void applyMixing(String mixing) {
        String[] allAnimMixes = mixing.split("\\|");
        for (int i = 0; i < allAnimMixes.length; i++) {
            String[] animMix = allAnimMixes[i].split(",");
            // A triple "from,to,duration" sets one pair mix; "all,duration" sets every pair and
            // stops reading further entries.
            if (animMix.length == 3) {
                animation.skeleton.setMixByName(animMix[0], animMix[1], Float.parseFloat(animMix[2]));
            } else if (animMix.length == 2 && animMix[0].equals("all")) {
                setMixDuration(animMix[1]);
                return;
            } else GameError.showError("Error in Mixing: " + name);
        }
    }

    /**
     * Sets mixing duration between all animation types.<br>
     * This method applies the specified duration to all possible combinations of animations in the skeleton.
     */
    public final void setMixDuration(String duration){
        // Every ordered pair, each animation with itself included, gets the same mix duration; a
        // bad number throws NumberFormatException.
        float duration2 = Float.parseFloat(duration);
        Array<Animation> anims = this.animation.skeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < anims.size; i++) {
            Animation from = anims.get(i);
            for (int j = 0; j < anims.size; j++) {
                Animation to = anims.get(j);
                this.animation.skeleton.setMix(from, to, duration2);
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String var, String value) {

        // For premium users the thumbTut decorations ignore all string switch events.
        if(Game.isPremiumUser){
            if(name.equals("thumbTut.png.003") ||name.equals("thumbTut.png")||
                    name.equals("thumbTut.png.001") ||name.equals("thumbTut.png.002")){
                return;
            }
             
        }

        if (var.equalsIgnoreCase("visible")) {
            visible = value.equalsIgnoreCase("true");
        } else if (var.equalsIgnoreCase("defaultAnim")) {
            // Only records the animation in the map info, which setStartAnimation reads; nothing
            // is played now.
            entityMapInfo.attributes.put("animToSet", value);
        } else if (var.equals("animToSet")) {
            // Value format is "name*count"; the count is passed to play, and a missing '*' throws
            // an index exception that is not caught here.
            String[] values = value.split("\\*");
            try {
                animation.play(PlatformService.hashString(values[0]), true, Integer.parseInt(values[1]));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String var, float param) {
        if (var.equalsIgnoreCase("visible")) {
            // Only an exact 1 makes the decoration visible; any other value hides it.
            visible = param == 1;
        }
    }

    /**
     * Creates the animation and loads the skeleton resources
     *
     * @param skeletonResources The resources for skeleton animation decoration
     */
    public void createAnimation(SkeletonResources skeletonResources) {
        this.skeletonResources = skeletonResources;
        // A failed load is only printed, leaving animation unset, and the constructor then fails
        // when it reads the skeleton.
        try {
            this.animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources));
            animation.skeleton.resourceName = skeletonResources.path;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles drawing of the additive part
     */
    public final void drawAdditive(PolygonSpriteBatch g, Point position) {
        int blendSrc = g.getBlendSrcFunc();
        int blendDest = g.getBlendDstFunc();

        // 770 is GL_SRC_ALPHA and 1 is GL_ONE, i.e. additive blending; the batch's previous blend
        // is restored afterwards.
        g.setBlendFunction(770, 1);
        SpineSkeleton.drawAt(g, this.animation.skeleton.skeleton, position);
        g.setBlendFunction(blendSrc, blendDest);
    }

    @Override
    public void animationEvent(int index, float trackTime, String event) {
    }

    @Override
    public void animationStateComplete(int index) {
    }

    @Override
    public float getBottomWithParallax() {
        // The update rect centre's offset from the position, scaled by parallax, shifts the
        // bounds; a locked axis gets no shift.
        return bottom + ((PolygonMap.updateRect.getCenterY() - position.y) * (lockedY ? 0 : parallax));
    }

    @Override
    public float getLeftWithParallax() {
        return left + ((PolygonMap.updateRect.getCenterX() - position.x) * (lockedX ? 0 : parallax));
    }

    @Override
    public float getRightWithParallax() {
        return right + ((PolygonMap.updateRect.getCenterX() - position.x) * (lockedX ? 0 : parallax));
    }

    @Override
    public float getTopWithParallax() {
        return top + ((PolygonMap.updateRect.getCenterY() - position.y) * (lockedY ? 0 : parallax));
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point offset) {
        if (visible && !hide) {
            lastPosition.x = position.x;
            lastPosition.y = position.y;
            float parallaxXFactor =(lockedX ? 0 : parallax);
            float parallaxYFactor = (lockedY ? 0 : parallax);
            float diffX = (CameraController.getViewCenterX() - lastPosition.x) * parallaxXFactor;
            float diffY = (CameraController.getViewCenterY() - lastPosition.y) * parallaxYFactor;

            // Skeleton position includes the parallax shift while the entity position stays
            // unchanged.
            animation.skeleton.skeleton.setX(lastPosition.x + diffX);
            animation.skeleton.skeleton.setY(lastPosition.y + diffY);
            frameCounter++;
            // The skeleton advances only on every frameInterval-th painted frame, and not while a
            // gameplay overlay is active, so the animation freezes under overlays.
            if (frameCounter == frameInterval) {   // update the skeleton only once every frameInterval frames
                frameCounter = 0;
                if (ViewGameplay.currentScreen == null){
                    updateSkeletonTransform();
                }
            }
            // Additive drawing ignores skipDraw.
            if (isAdditiveAnim) {
                drawAdditive(g, offset);
            } else if (!skipDraw) {
                SpineSkeleton.drawAt(g, animation.skeleton.skeleton, offset);
            }

            Color tint1 = tintColor;
            if (tint1 != null) {
                // Tint is applied after drawing, so it shows from the next frame on.
                animation.skeleton.skeleton.setColor(tint1);
            }
            drawBounds(g,offset);
        }
    }




    @Override
    public void updateObjectBounds() {
        // Unlike initialize, these bounds get no parallax widening.
        left = position.x - animation.getWidth()*getScaleX() / 2;
        right = position.x + animation.getWidth()*getScaleX() / 2;

        top = position.y - animation.getHeight()*getScaleY() / 2;
        bottom = position.y + animation.getHeight()*getScaleY() / 2;
    }

    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        float diffX = (screenRect.getCenterX() - lastPosition.x) * (lockedX ? 0 : parallax);
        float diffY = (screenRect.getCenterY() - lastPosition.y) * (lockedY ? 0 : parallax);
        if(isGUIEntity){
            return true;
        }
        else if ((lastPosition.x - width / 2 + diffX) < screenRect.right && (lastPosition.x + width / 2 + diffX) > screenRect.left &&
                (lastPosition.y - height / 2 + diffY) < screenRect.bottom && (lastPosition.y + height / 2 + diffY) > screenRect.top) {
            return true;
        } else return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect screenRect) {
        float diffX = ((screenRect.getCenterX() - lastPosition.x) * (lockedX ? 0 : parallax));
        float diffY = ((screenRect.getCenterY() - lastPosition.y) * (lockedY ? 0 : parallax));
        // Uses the base bounds from construction, so scale or position changes afterwards are not
        // seen here.
        return isGUIEntity || ((baseLeft + diffX) < screenRect.right
                && (baseRight + diffX) > screenRect.left
                && (baseTop + diffY) < screenRect.bottom
                && (baseBottom + diffY) > screenRect.top);
    }

    public void updateSkeletonTransform() {
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.skeleton.skeleton.getRootBone().setRotation(rotation);
        animation.skeleton.update();

        if(isGUIEntity && collision != null)
            collision.updateBounds();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();
    }

    /**
     * Sets the initial animation for the decoration based on map info.
     * @param skeletonResources Skeleton resources for the animation
     * @param info Map entity info containing animation parameters
     */
    public void setStartAnimation(SkeletonResources skeletonResources, EntityMapInfo info) {
        String animToSet = info.attributes.getOrDefault("animToSet", "default");
        try {
            // Falls back to "default" when the requested animation is rejected; if that also
            // fails, no animation is started.
            animation.play(PlatformService.hashString(animToSet), false, -1);
        } catch (IllegalArgumentException e) {
            try {
                animation.play(PlatformService.hashString("default"), false, -1);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void resetEntity() {

    }

    /**
     * Handles the deallocation of the resources used by the animation
     */
    @Override
    public void _deallocateClass() {
        // Re-entry guard; the flag is cleared at the end so the same object can be deallocated
        // again later.
        if (isDeallocated) return;
        isDeallocated = true;
        if (animation != null)
            animation.deallocate();
        animation = null;

        if (skeletonResources != null)
            skeletonResources.dispose();
        skeletonResources = null;

        if (lastPosition != null)
            lastPosition.dispose();
        lastPosition = null;

        if (collision != null) {
            collision.deallocate();
        }
        collision = null;
        // Own resources are released before the parent's deallocation.
        super._deallocateClass();
        isDeallocated = false;
    }

}
