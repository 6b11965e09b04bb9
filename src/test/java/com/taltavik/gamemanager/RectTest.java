package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The world rectangles (camera view, update and paint areas): y grows downward, a scale moves the
 * edges about the centre while x, y, width and height keep the unscaled rectangle.
 */
public class RectTest {

    @Test
    public void edgesFollowPositionSizeAndScaleAboutTheCentre() {
        Rect rect = new Rect(100, 50, 200, 100);
        assertEdges(rect, 100, 50, 300, 150);
        assertEquals(200, rect.getCenterX(), 0f);
        assertEquals(100, rect.getCenterY(), 0f);

        rect.setScale(2, 0.5f);
        assertEdges(rect, 0, 75, 400, 125);
        assertEquals(200, rect.getWidth(), 0f);

        // moving keeps the scale
        rect.setPosition(0, 0);
        assertEdges(rect, -100, 25, 300, 75);

        // copies take scale and edges, and keep their own id
        Rect copy = new Rect();
        copy.setId(7);
        copy.copyFrom(rect);
        assertEdges(copy, -100, 25, 300, 75);
        assertEquals(7, copy.id);

        // scale() resizes the unscaled rectangle about its centre
        Rect grown = new Rect(0, 0, 100, 40);
        grown.scale(2);
        assertEquals(-50, grown.x, 0f);
        assertEquals(-20, grown.y, 0f);
        assertEdges(grown, -50, -20, 150, 60);

        // fields written directly take effect on refresh
        grown.x = 0;
        grown.refresh();
        assertEquals(0, grown.left, 0f);
    }

    @Test
    public void containsIsStrictOnTheScaledEdges() {
        Rect rect = new Rect(0, 0, 10, 10);
        assertTrue(rect.contains(new Point(5, 5)));
        assertFalse(rect.contains(new Point(0, 5)));
        assertFalse(rect.contains(new Point(5, 10)));
        rect.setUniformScale(0.5f);
        assertFalse(rect.contains(new Point(2, 5)));
        assertTrue(rect.contains(new Point(3, 5)));
    }

    @Test
    public void normalizingKeepsTheDirectionAndLeavesTheGapBetweenEqualPointsZero() {
        Vector2 a = new Vector2();
        Vector2 b = new Vector2();
        b.x = 3;
        b.y = -4;
        Vector2 direction = new Vector2();
        Vector2.difference(a, b, direction);
        direction.normalize();
        assertEquals(0.6f, direction.x, 0.0001f);
        assertEquals(-0.8f, direction.y, 0.0001f);

        Vector2.difference(b, b, direction);
        direction.normalize();
        assertEquals(0, direction.x, 0f);
        assertEquals(0, direction.y, 0f);
    }

    private static void assertEdges(Rect rect, float left, float top, float right, float bottom) {
        assertEquals("left", left, rect.left, 0.001f);
        assertEquals("top", top, rect.top, 0.001f);
        assertEquals("right", right, rect.right, 0.001f);
        assertEquals("bottom", bottom, rect.bottom, 0.001f);
    }
}
