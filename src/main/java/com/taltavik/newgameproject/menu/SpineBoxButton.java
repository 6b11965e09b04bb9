/*
 * Adapts a spine bounding box to SelectableButton. getX and getY re-read the box's world polygon
 * on every call, so the position follows the skeleton's current pose. Most interface queries
 * return fixed answers: always selectable, never locked, never always visible, and distance 0.
 * state, scale, selected and disabled are only stored for whoever reads them.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.collisions.CollisionSpine;

/**
 * A bounding box of a spine skeleton made selectable for keyboard and controller focus; its
 * position is the centre of the box's current world polygon.
 */
public class SpineBoxButton implements SelectableButton {
    public final BoundingBoxAttachment box;
    public final CollisionSpine spine;
    public boolean disabled;
    public boolean selected;
    public boolean registered;
    public int state;
    public float scale = 1;

    public SpineBoxButton(BoundingBoxAttachment box, CollisionSpine spine) {
        this.box = box;
        this.spine = spine;
    }

    public String getName() {
        return box.getName();
    }

    /**
     * Centre of the box's world polygon on the given axis (0 for x, 1 for y); far off screen while
     * the box is not in the current pose.
     */
    public final float getCentre(int axis) {
        FloatArray polygon = spine.bounds.getPolygon(box);
        // The size check also keeps the division below from using zero vertices.
        if (polygon == null || polygon.size < 2) {
            return -10000;
        }
        float sum = 0;
        // The polygon stores flat x,y pairs, so starting at axis and stepping by 2 reads one axis.
        // For example, [0,0, 4,0, 4,2, 0,2] gives x = 8/4 = 2 and y = 4/4 = 1. This is the vertex
        // average, not the area centroid.
        for (int i = axis; i < polygon.size; i += 2) {
            sum += polygon.get(i);
        }
        return sum / (polygon.size / 2);
    }

    @Override
    public void reset() {
        state = 0;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void setSelected(boolean b) {
        selected = b;
    }

    @Override
    public float getDistance() {
        return 0;
    }

    @Override
    public boolean isAlwaysVisible() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public float getY() {
        return getCentre(1);
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public float getX() {
        return getCentre(0);
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void release() {
    }
}
