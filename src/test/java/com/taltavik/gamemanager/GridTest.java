/*
 * Uses CollisionManagerTest's two-cell map and Thing objects to check Grid.addGameObject and
 * updateEntity, then builds a Grid directly to check getCellIds. Layers are set up only when
 * enemyLayer is not yet registered, since another test may already have done it.
 * DictionaryKeyValueCheck lets one loop run the same in and out checks over the three per-cell
 * maps.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionManagerTest;
import com.taltavik.gamemanager.collisions.CollisionManagerTest.Thing;

import org.junit.Test;

/**
 * The map's spatial grid: an object is registered in every cell its bounds cover, and a moving
 * object is taken out of its old cells and put into the new ones.
 */
public class GridTest {

    @Test
    public void aMovingObjectChangesCells() {
        if (!CollisionManager.layerIndexByName.containsKey("enemyLayer")) CollisionManager.initLayers();
        Grid grid = CollisionManagerTest.twoCellMap().grid;
        // A 20 by 20 box at 100, 300 lies in cell 0 only.
        Thing enemy = new Thing("enemyLayer", 100, 300, 20, 20);
        // Set before adding, so the object also lands in the cell's clickable and targetable maps.
        enemy.isClickable = true;
        enemy.targetable = true;
        grid.addGameObject(enemy);
        assertArrayEquals(new int[]{0}, enemy.cellID);
        assertTrue(grid.getCell(0).getEntitiesByUid().containsKey(enemy.UIDInteger));
        assertTrue(grid.getCell(0).getTargetables().containsKey(enemy.UIDInteger));

        enemy.moveTo(1800, 300);
        // updateEntity is the step that moves the object between cells after moveTo.
        grid.updateEntity(enemy);
        assertArrayEquals(new int[]{1}, enemy.cellID);
        for (DictionaryKeyValueCheck check : new DictionaryKeyValueCheck[]{
                c -> c.getEntitiesByUid(), c -> c.getClickables(), c -> c.getTargetables()}) {
            assertFalse(check.of(grid.getCell(0)).containsKey(enemy.UIDInteger));
            assertTrue(check.of(grid.getCell(1)).containsKey(enemy.UIDInteger));
        }

        // across the border it is in both
        enemy.moveTo(1200, 300);
        grid.updateEntity(enemy);
        // The box overlaps the border, so cellID lists both cells, lower id first.
        assertArrayEquals(new int[]{0, 1}, enemy.cellID);
    }

    @Test
    public void cellIdsCoverTheWholeBlockUnderABox() {
        // The Grid sizes its cells from these two values, so they are set before it is made.
        GameManager.screenWidth = 100;
        GameManager.screenHeight = 50;
        // cells of 120 x 60, 4 columns and 3 rows
        Grid grid = new Grid(0, 0, 480, 180);
        // Arguments run left, right, top, bottom. x 130 to 140 is column 1 and y 70 to 80 is row
        // 1, and an id is row times 4 plus column, so 1 × 4 + 1 = 5.
        assertArrayEquals(new int[]{5}, grid.getCellIds(130, 140, 70, 80));
        // Ids come column by column, top to bottom within each: columns 1 and 2 with rows 1 and 2
        // give 5 and 9, then 6 and 10.
        assertArrayEquals(new int[]{5, 9, 6, 10}, grid.getCellIds(130, 250, 70, 130));
        assertArrayEquals(new int[]{0, 4, 8, 1, 5, 9, 2, 6, 10, 3, 7, 11}, grid.getCellIds(1, 479, 1, 179));
    }

    interface DictionaryKeyValueCheck {
        com.taltavik.platform.DictionaryKeyValue of(GridCell cell);
    }
}
