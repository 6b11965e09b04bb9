/*
 * An axis-aligned integer rectangle that follows a game object. updateBounds centres the box on
 * the object's position, sizes it from the animation size times the scale, then applyShrink pulls
 * each side inward by a percentage. collidesWith runs a box overlap test against any shape whose
 * aabb field is set and hands other shape kinds their own test. containsPoint and getIntersections
 * read the same stored bounds, so updateBounds must run after the object moves for them to be
 * current.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class CollisionAABB extends Collision {
    public int minX, maxX, minY, maxY;
    public boolean disposing4 = false;
    public void dispose()
    {
        if(disposing4)return;
        disposing4 = true;
        if(gameObject != null)
        {
            gameObject._deallocateClass();
        }
        gameObject = null;
        if(edgeStart != null)
        {
            edgeStart.dispose();
        }
        edgeStart = null;
        if(edgeEnd != null)
        {
            edgeEnd.dispose();
        }
        edgeEnd = null;
        if(intersectionPoints != null)
        {
            for(int k = 0; k < intersectionPoints.count(); k++)
            {
                if(intersectionPoints.get(k)!=null)
                {
                    ((Point)intersectionPoints.get(k)).dispose();
                }
            }
            intersectionPoints.clear();
        }
        intersectionPoints = null;
        super.dispose();
        disposing4 = false;
    }
    /** The object to which this collision belongs */
    public GameObject gameObject;

    /**
     * Percent of the width and height removed by applyShrink, half from each side.
     */
    public int shrinkPercentX, shrinkPercentY;

    public float scaleX, scaleY;

    public Point edgeStart, edgeEnd;
    public ArrayList intersectionPoints;

    public CollisionAABB(GameObject gameObject) {
        this(gameObject, 0, 0);
    }

    public CollisionAABB(GameObject gameObject, int shrinkPercentX, int shrinkPercentY) {
        this.collisionId = idCounter;
        idCounter++;
        this.gameObject = gameObject;
        this.shrinkPercentX = shrinkPercentX;
        this.shrinkPercentY = shrinkPercentY;
        // Marks this shape as a box for the dispatch in collidesWith.
        super.aabb = this;
        scaleX = scaleY = 1.0f;
        edgeStart = new Point();
        edgeEnd = new Point();
        intersectionPoints = new ArrayList();
    }

    public float getMaxY() {
        return (float) maxY;
    }

    public float getHeight() {
        return maxY - minY;
    }

    public float getMinX() {
        return (float) minX;
    }

    public ArrayList getIntersections(Point start, Point end) {
        int x0 = minX, y0 = minY;
        int x1 = maxX, y1 = maxY;

        // Corners run in the order (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY). The index
        // wrap (i + 2) % 8 makes the last edge run from the fourth corner back to the first.
        float[] rectVertices = new float[] {
                x0, y0,	x1, y0,
                x1, y1, x0, y1
        };

        // The same list object is cleared and refilled on each call, so a caller that keeps it
        // sees its contents change on the next call.
        intersectionPoints.clear();
        for (int i = 0; i < 8; i += 2) {
            edgeStart.x = rectVertices[i];
            edgeStart.y = rectVertices[i + 1];

            edgeEnd.x = rectVertices[(i + 2) % 8];
            edgeEnd.y = rectVertices[(i + 3) % 8];

            Point intersection = Utility.segmentIntersectionPoints(edgeStart, edgeEnd, start, end);
            if (intersection != null)
                intersectionPoints.add(intersection);
        }

        return intersectionPoints;
    }

    /**
     * The rectangle's horizontal span is the same at every height, so y is not used.
     */
    public float[] getXRange(float y) {
        return new float[] { (float) minX, (float) maxX };
    }

    public float[] getYRange(float x) {
        return new float[] { (float) minY, (float) maxY };
    }

    public float getMaxX() {
        return (float) maxX;
    }

    public float getMinY() {
        return (float) minY;
    }

    public float getWidth() {
        return maxX - minX;
    }

    public boolean collidesWith(Collision collision) {
        if (collision.aabb != null) {
            // Strict comparisons mean boxes that only share an edge do not collide. For example,
            // 0..10 against 10..20 gives 10 > 10, which is false.
            return minX < collision.aabb.maxX && maxX > collision.aabb.minX &&
                    minY < collision.aabb.maxY && maxY > collision.aabb.minY;
        } else if (collision.spine != null) {

            // Other shape kinds own their test against a box, so the call is passed on with this
            // as the argument.
            return collision.collidesWith(this);
        }
        else if (collision.poly != null) {

            return collision.collidesWith(this);
        } else if(collision.spineAabb != null)
        {
            return collision.collidesWith(this);
        }
        else{
            return false;
        }
    }

    public boolean containsPoint(float x, float y) {
        // Points on the border count as outside.
        return x > minX && x < maxX && y > minY && y < maxY;
    }

    public void debugRender(PolygonSpriteBatch batch, Point cameraPoint) {

        if (Debug.collisionsAndPaths) {
            // Bounding box
            int x0 = minX, y0 = minY;
            int x1 = maxX, y1 = maxY;

            float[] rectVertices = new float[] {
                    x0, y0,	x1, y0,
                    x1, y1, x0, y1
            };
            // Colour channels are scaled from 0..1 to 0..255, and the outline is shifted by the
            // negated camera position.
            Bitmap.drawPolygonOutline(batch, rectVertices, (int) CameraController.zoomStep, 4, (int) (layerColor.r * 255), (int) (layerColor.g * 255), (int)(layerColor.b * 255), (int) (layerColor.a * 255), -cameraPoint.x, -cameraPoint.y);
        }
    }

    public void updateBounds() {
        int scaledW = (int) (gameObject.animation.getWidth() * scaleX);
        int scaledH = (int) (gameObject.animation.getHeight() * scaleY);

        // scaledW / 2 is integer division, so an odd width loses a pixel. Example: width 100,
        // scaleX 0.5 and x 200.7 give minX (int)175.7 = 175 and maxX 200 + 25 = 225.
        minX = (int) (gameObject.position.x - scaledW / 2);
        maxX = (int) gameObject.position.x + scaledW / 2;
        minY = (int) gameObject.position.y - scaledH / 2;
        maxY = (int) (gameObject.position.y + scaledH / 2);

        applyShrink(shrinkPercentX, shrinkPercentY);
    }

    public void setScale(float scaleX) {
        this.scaleX = this.scaleY = scaleX;
    }

    public void setScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void applyShrink(int shrinkPercentX, int shrinkPercentY) {
        // to adjust hitbox
        int tempMaxX = maxX;
        int tempMinX = minX;
        int tempMinY = minY;
        int tempMaxY = maxY;

        // Each side moves by size * percent / 2 / 100 in integer steps. Width 100 at 20 percent
        // moves each side 10, leaving 80; a negative percent moves the sides outward.
        minX += (((tempMaxX - tempMinX) * shrinkPercentX) / 2) / 100;
        maxX -= (((tempMaxX - tempMinX) * shrinkPercentX) / 2) / 100;
        minY += (((tempMaxY - tempMinY) * shrinkPercentY) / 2) / 100;
        maxY -= (((tempMaxY - tempMinY) * shrinkPercentY) / 2) / 100;
    }
}
