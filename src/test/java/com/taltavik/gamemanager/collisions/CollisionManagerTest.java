package com.taltavik.gamemanager.collisions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Grid;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The per-frame collision pass: game objects registered in the map's grid are tested pair by pair
 * in the target cells, only on layers that the layer matrix links, and each touching pair hears of
 * it once a frame on both sides.
 */
public class CollisionManagerTest {

    /**
     * A map object whose box collision has the given size, centred on its position; it writes down
     * the objects it touches and what its animation tells it.
     */
    public static class Thing extends GameObject {
        public final List<GameObject> hits = new ArrayList<>();
        public final List<String> heard = new ArrayList<>();
        public final int halfWidth, halfHeight;

        public Thing(String layer, float x, float y, int halfWidth, int halfHeight) {
            super(1);
            this.halfWidth = halfWidth;
            this.halfHeight = halfHeight;
            collision = new CollisionAABB(this);
            collision.setLayerName(layer);
            moveTo(x, y);
            wakeUp();
        }

        public void moveTo(float x, float y) {
            position.setXY(x, y);
            CollisionAABB box = collision.aabb;
            box.minX = (int) x - halfWidth;
            box.maxX = (int) x + halfWidth;
            box.minY = (int) y - halfHeight;
            box.maxY = (int) y + halfHeight;
            updateObjectBounds();
        }

        @Override
        public boolean onCollision(GameObject other) {
            hits.add(other);
            return true;
        }

        @Override public void resetGameObject() {}
        @Override public void update() {}
        @Override public void paint(PolygonSpriteBatch batch, Point cameraPosition) {}
        @Override public void animationEvent(int trackIndex, float time, String message) { heard.add("event " + trackIndex + " " + message); }
        @Override public void animationStateComplete(int index) { heard.add("complete " + index); }
        @Override public void animationLoopedCycleComplete(int index) { heard.add("loop " + index); }
        @Override public void delayedUpdate() {}
    }

    /** A map whose grid has two cells of 1200 x 600 side by side, both of them target cells. */
    public static PolygonMap twoCellMap() {
        GameManager.screenWidth = 1000;
        GameManager.screenHeight = 500;
        PolygonMap map = PolygonMap.createInstance();
        map.grid = new Grid(0, 0, 2400, 600);
        PolygonMap.targetCellIds = new int[]{0, 1};
        return map;
    }

    @Before
    public void layers() {
        if (!CollisionManager.layerIndexByName.containsKey("playerBullet")) CollisionManager.initLayers();
    }

    @Test
    public void touchingObjectsOnLinkedLayersHearOfItOnceAFrame() {
        PolygonMap map = twoCellMap();
        // bullet and enemy straddle the border, so they share both cells
        Thing bullet = new Thing("playerBullet", 1195, 300, 20, 20);
        Thing enemy = new Thing("enemyLayer", 1210, 300, 20, 40);
        Thing pickup = new Thing("layerPowerUp", 1200, 300, 20, 20);
        Thing farEnemy = new Thing("enemyLayer", 100, 300, 20, 20);
        for (Thing thing : new Thing[]{bullet, enemy, pickup, farEnemy}) map.grid.addGameObject(thing);
        assertEquals(2, bullet.cellID.length);

        CollisionManager.checkCollisions();

        assertEquals(List.of(enemy), bullet.hits);
        assertEquals(List.of(bullet), enemy.hits);
        assertTrue("power-ups are not linked to bullets or enemies", pickup.hits.isEmpty());
        assertTrue(farEnemy.hits.isEmpty());

        // the enemy moves away and is re-registered: the pair no longer touches
        enemy.moveTo(1500, 300);
        map.grid.updateEntity(enemy);
        CollisionManager.checkCollisions();
        assertEquals(1, bullet.hits.size());

        // an object that sleeps (not updated last frame) is left out
        enemy.moveTo(1195, 300);
        map.grid.updateEntity(enemy);
        enemy.sleep();
        CollisionManager.checkCollisions();
        assertEquals(1, bullet.hits.size());
    }

    @Test
    public void theLayerMatrixIsSymmetricAndUnknownLayersFallBackToTheDefault() {
        int bullet = CollisionManager.getLayerIndex("playerBullet");
        int enemy = CollisionManager.getLayerIndex("enemyLayer");
        int player = CollisionManager.getLayerIndex("playerLayer");
        int explosive = CollisionManager.getLayerIndex("explosiveObject");
        int[][] matrix = CollisionManager.collisionMatrix;
        assertEquals(1, matrix[bullet][enemy]);
        assertEquals(1, matrix[enemy][bullet]);
        assertEquals(0, matrix[bullet][player]);
        assertEquals(1, matrix[explosive][explosive]);
        assertEquals(0, CollisionManager.getLayerIndex("defaultLayer"));
        assertEquals(0, CollisionManager.getLayerIndex("noSuchLayer"));
    }

    @Test
    public void everyChildLeavesItsParentWhenTheParentLetsGoOrIsRemoved() {
        Thing parent = new Thing("enemyLayer", 0, 0, 1, 1);
        Thing[] children = new Thing[3];
        for (int i = 0; i < children.length; i++) {
            // children that stay when their parent is removed
            children[i] = new Thing("enemyLayer", 10 * i, 0, 1, 1) {
                @Override public boolean removeWithParent() { return false; }
            };
            parent.addChild(children[i]);
        }
        parent.removeAllChildren();
        for (Thing child : children) assertSame(InvalidEntity.getInstance(), child.parent);

        for (Thing child : children) parent.addChild(child);
        parent.removeChildrenOnSelfRemove();
        for (Thing child : children) assertSame(InvalidEntity.getInstance(), child.parent);
    }
}
