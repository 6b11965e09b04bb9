/*
 * Checks the shapes the collision pass tests against each other. The boxes come from
 * CollisionManagerTest's Thing, so a box is the object's position plus or minus its half sizes.
 * The polygons are built directly, with vertices relative to a position and world-space bounds
 * passed in. Edges and bounds count as outside throughout: sharing only a border is not an
 * overlap.
 */
package com.taltavik.gamemanager.collisions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.cinematic.KeyFrame;
import com.taltavik.gamemanager.cinematic.timeLine.VertexCinematicTimeLine;
import com.taltavik.gamemanager.collisions.CollisionManagerTest.Thing;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The geometry the collision pass and the ground checks rest on: boxes against boxes, and the map's
 * polygons (vertices relative to their position, bounds in world space) against boxes and polygons.
 */
public class CollisionShapesTest {
    /**
     * The range queries return eight slots, and the slots not filled hold Float.MAX_VALUE, so
     * after sorting the real values come first and M fills the rest.
     */
    private static final float M = Float.MAX_VALUE;

    @BeforeClass
    public static void layers() {
        // The layer tables are static and CollisionManagerTest fills them too, so they are built
        // only if no other test has done it yet in this run.
        if (!CollisionManager.layerIndexByName.containsKey("enemyLayer")) CollisionManager.initLayers();
    }

    /** A ground slope at (1000, 500) rising 100 to the right over 400, 100 thick (y grows down). */
    private static CollisionPoly slope() {
        // In world space the corners are (1000,500), (1400,400), (1400,600) and (1000,600). The
        // top edge falls 0.25 in y for each unit in x, so at x = 1200 it is at y = 450.
        return new CollisionPoly("ground", new float[]{1000, 500, 0},
                new float[][]{{0, 0}, {400, -100}, {400, 100}, {0, 100}}, 1000, 1400, 400, 600, new DictionaryKeyValue());
    }

    @Test
    public void boxesOverlapOnlyWhenTheyShareArea() {
        // The box spans 50..150 on both axes; touching starts exactly at x = 150, while
        // overlapping starts at 149 and so shares one unit.
        Thing a = new Thing("enemyLayer", 100, 100, 50, 50);
        Thing touching = new Thing("enemyLayer", 200, 100, 50, 50);
        Thing overlapping = new Thing("enemyLayer", 199, 149, 50, 50);
        assertFalse(a.collision.collidesWith(touching.collision));
        assertTrue(a.collision.collidesWith(overlapping.collision));
        assertTrue(overlapping.collision.collidesWith(a.collision));
        assertTrue(a.collision.containsPoint(149, 51));
        // 150 is the box's maxX, and a point on an edge counts as outside.
        assertFalse(a.collision.containsPoint(150, 100));

        // a hitbox shrunk by 20 percent loses a tenth of its size on each side
        CollisionAABB box = a.collision.aabb;
        // The second argument shrinks the height by 50 percent, 25 off each side, so 50..150
        // becomes 75..125.
        box.applyShrink(20, 50);
        assertEquals(60, box.minX);
        assertEquals(140, box.maxX);
        assertEquals(75, box.minY);
        assertEquals(125, box.maxY);
    }

    @Test
    public void thePolygonGivesTheGroundUnderAPointAndItsSides() {
        CollisionPoly ground = slope();
        float[] ys = ground.getYRange(1200);
        java.util.Arrays.sort(ys);
        // At x = 1200 the polygon runs from the slope at 450 down to the flat bottom at 600.
        assertArrayEquals(new float[]{450, 600, M, M, M, M, M, M}, ys, 0.001f);
        float[] xs = ground.getXRange(550);
        java.util.Arrays.sort(xs);
        assertArrayEquals(new float[]{1000, 1400, M, M, M, M, M, M}, xs, 0.001f);

        assertTrue(ground.containsPoint(1200, 500));
        assertFalse("above the slope", ground.containsPoint(1200, 440));
        // (1000,500) is a corner of the polygon, so it lies on its boundary.
        assertFalse("on the bounds", ground.containsPoint(1000, 500));
    }

    @Test
    public void aPolygonCollidesWithBoxesAndPolygonsThatCrossOrLieInside() {
        CollisionPoly ground = slope();
        // The box spans 1150..1250 by 500..550, and the slope there is no higher than 462.5, so no
        // edge crosses it and the overlap must come from containment.
        Thing inside = new Thing("enemyLayer", 1200, 525, 50, 25);
        Thing crossing = new Thing("enemyLayer", 1200, 450, 20, 20);
        // This box is inside the polygon's bounds, but the slope at x = 1010 is at 497.5, well
        // below the box's bottom at 418.
        Thing aboveTheSlope = new Thing("enemyLayer", 1020, 410, 10, 8);
        assertTrue(ground.collidesWith(inside.collision));
        assertTrue(inside.collision.collidesWith(ground));
        assertTrue(ground.collidesWith(crossing.collision));
        assertFalse(ground.collidesWith(aboveTheSlope.collision));

        // a rock lying wholly inside the ground: no edges cross, its corners are inside
        CollisionPoly rock = new CollisionPoly("rock", new float[]{1200, 520, 0},
                new float[][]{{-10, -10}, {10, -10}, {10, 10}, {-10, 10}}, 1190, 1210, 510, 530, new DictionaryKeyValue());
        assertTrue(ground.collidesWith(rock));
        // farRock's bounds, 1590..1610, lie wholly to the right of the ground's 1000..1400.
        CollisionPoly farRock = new CollisionPoly("farRock", new float[]{1600, 520, 0},
                new float[][]{{-10, -10}, {10, -10}, {10, 10}, {-10, 10}}, 1590, 1610, 510, 530, new DictionaryKeyValue());
        assertFalse(ground.collidesWith(farRock));
    }

    @Test
    public void aVertexTimeLineMovesAPolygonOnceAFrameTowardsItsKey() {
        PolygonFace face = new PolygonFace();
        face.vertices = new float[]{0, 0, 0, 0, 0};
        // The timeline gets the faces it moves through getFaces, so it writes into this face's
        // vertex array.
        Thing actor = new Thing("enemyLayer", 0, 0, 1, 1) {
            @Override
            public PolygonFace[] getFaces() {
                return new PolygonFace[]{face};
            }
        };
        KeyFrame key = new KeyFrame(10);
        key.faces = new PolygonFace[]{new PolygonFace()};
        key.faces[0].vertices = new float[]{100, 50, 0, 0, 0};
        VertexCinematicTimeLine timeLine = new VertexCinematicTimeLine();
        timeLine.currentKeyFrame = key;

        // linear: a tenth of the way on frame 0 of 10, and on the key by frame 9
        timeLine.update(actor, 0);
        assertArrayEquals(new float[]{10, 5, 0, 0, 0}, face.vertices, 0.001f);
        for (int frame = 1; frame < 10; frame++) {
            timeLine.update(actor, frame);
        }
        assertArrayEquals(new float[]{100, 50, 0, 0, 0}, face.vertices, 0.001f);

        // constant: nothing moves until the frame before the key
        face.vertices = new float[]{0, 0, 0, 0, 0};
        // The same key and timeline are reused, with only the mode switched and the face reset.
        timeLine.mode = 1;
        timeLine.update(actor, 5);
        assertArrayEquals(new float[]{0, 0, 0, 0, 0}, face.vertices, 0.001f);
        timeLine.update(actor, 9);
        assertArrayEquals(new float[]{100, 50, 0, 0, 0}, face.vertices, 0.001f);
    }
}
