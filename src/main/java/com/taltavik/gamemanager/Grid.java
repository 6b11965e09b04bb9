/*
 * Uniform spatial grid over a fixed rectangle, with cells stored row-major in a flat array, so
 * index = column + row × columnCount. Polygons and entities have their boxes clamped to the grid
 * and are registered in every cell those boxes cover, as found by getCellIds. updateEntity moves
 * an object by removing its UID from the lists of the cells it was in and registering it again.
 * Camera queries overwrite the shared cameraRect on each call.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.PlatformService;

public class Grid {
    /**
     * Cell size is fixed from the screen size at construction, 1.2 times each dimension.
     */
    public int cellWidth = (int) (GameManager.screenWidth * 1.2f);
    public int cellHeight = (int) (GameManager.screenHeight * 1.2f);
    public int rowCount = 1;
    public int columnCount = 1;
    public GridCell[] cells;
    public float originX, originY, gridWidth, gridHeight;
    public Rect cameraRect = new Rect();
    public boolean clearing = false;

    public Grid(float originX, float originY, float width, float height) {
        this.originX = originX;
        this.originY = originY;
        this.gridHeight = height;
        this.gridWidth = width;
        // Rounding up gives a partial strip its own cells: a width of 3000 with cells 1200 wide
        // gives 3 columns.
        rowCount = (int) Math.ceil(height / (float) cellHeight);
        columnCount = (int) Math.ceil(width / (float) cellWidth);
        cells = new GridCell[rowCount * columnCount];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new GridCell(i, columnCount,
                    cellWidth, cellHeight, originX, originY);
        }
    }

    /**
     * Cells are only dropped here, not deallocated. deallocate is the method that calls each
     * cell's deallocate.
     */
    public void release() {
        if (clearing) {
            return;
        }
        clearing = true;

        cells = null;
        if (cameraRect != null) {
            cameraRect.dispose();
        }
        cameraRect = null;
        clearing = false;
    }

    public void addPoly(CollisionPoly poly) {
        // Clamps the polygon's own box to 1 unit inside the grid edges, so parts lying outside map
        // to edge cells. With originX 0, a minX of -50 becomes 1.
        if (poly.minX < originX) {
            poly.minX = originX + 1.0f;
        }
        if (poly.maxX > originX + gridWidth) {
            poly.maxX = originX + gridWidth - 1.0f;
        }
        if (poly.minY < originY) {
            poly.minY = originY + 1.0f;
        }
        if (poly.maxY > originY + gridHeight) {
            poly.maxY = originY + gridHeight - 1.0f;
        }
        // Keeps the covered cells on the polygon.
        poly.mapIndexes = getCellIds(poly.minX, poly.maxX, poly.minY, poly.maxY);
        for (int i = 0; i < poly.mapIndexes.length; i++) {
            int cellIndex = poly.mapIndexes[i];
            // Negative indexes are skipped.
            if (cellIndex >= 0) {
                cells[cellIndex].addCollisionPoly(poly);
            }
        }
    }

    public void addEntity(Entity entity) {
        if (entity.left < originX) {
            entity.left = originX + 1.0f;
        }
        if (entity.right > originX + gridWidth) {
            entity.right = originX + gridWidth - 1.0f;
        }
        if (entity.top < originY) {
            entity.top = originY + 1.0f;
        }
        if (entity.bottom > originY + gridHeight) {
            entity.bottom = originY + gridHeight - 1.0f;
        }
        int[] cellId = getCellIds(entity.left, entity.right, entity.top, entity.bottom);

        // An index that fails is caught: the entity is logged and marked for removal, and the loop
        // goes on to its other cells.
        for (int j : cellId) {
            try {
                if (j >= 0) {
                    cells[j].addEntity(entity);
                }
            }catch (Exception e){ Debug.logInfo("Not inside grid "+ "Name "+entity.name); entity.setRemove(true);}
        }
        // Stored even when some cells failed.
        entity.cellID =  cellId;

    }

    public void addGameObject(Entity gameObject) {


        if(gameObject.shouldAddGameObjectToCell()) {

                if (gameObject.shouldAddGameObjectToCell() && gameObject.animation != null) {
                    // A left bound of ±2.1474836E9 is treated as exceeded bounds. A warning naming
                    // the animation file is logged, and the object is not registered, so its old
                    // cellID stays.
                    if (gameObject.left == +2.1474836E9f || gameObject.left == -2.1474836E9f) {
                        String fileName = PlatformService.getCachedString(gameObject.animation.animationId);
                        Debug.logWithLevel("WARNING: : Bounds limits exceeded for " + gameObject + ". Please Check bounding box in anim: " + fileName, (short) 2);
                        return;
                    }
                }
                int[] cellIDs = getCellIds(gameObject.left, gameObject.right,
                        gameObject.top, gameObject.bottom);

                // Here, unlike in addPoly, indexes are checked against both ends of the array, and
                // the bounds are not clamped first.
                gameObject.cellID = cellIDs;
                for (int i = 0; i < cellIDs.length; i++) {
                    int cellIndex = cellIDs[i];
                    if (cellIndex >= 0 && cellIndex < cells.length) {
                        cells[cellIndex].registerEntity(gameObject);
                    }
                }

        }
    }

    /**
     * Re-registers a game object that moved: it leaves the cells it was registered in, as the map
     * update does before each entity update, then its bounds are refreshed and it is added to the
     * cells they cover now.
     */
    public void updateEntity(Entity gameObject) {
        if (gameObject.cellID != null) {
            for (int i = 0; i < gameObject.cellID.length; i++) {
                int cellIndex = gameObject.cellID[i];
                if (cellIndex >= 0 && cellIndex < cells.length) {
                    cells[cellIndex].getEntitiesByUid().remove(gameObject.UID);
                    cells[cellIndex].getBullets().remove(gameObject.UID);
                    cells[cellIndex].getClickables().remove(gameObject.UID);
                    cells[cellIndex].getTargetables().remove(gameObject.UID);
                    cells[cellIndex].getPlatforms().remove(gameObject.UID);
                    cells[cellIndex].getDamagingObjects().remove(gameObject.UID);
                }
            }
        }
        // Bounds are refreshed before re-registering, so the new cells match the current position.
        gameObject.updateObjectBounds();
        addGameObject(gameObject);
    }

    public void deallocate() {
        for (int i = 0; i < cells.length; i++) {
            cells[i].deallocate();
        }
    }

    public boolean isValidCell(int index) {
        // Index 0 is accepted as it is a real cell.
        return index >= 0 && index < cells.length;
    }

    public int[] getCellIdsAt(float scaleX, float scaleY) {
        // Overwrites the shared rectangle, and the copied view is scaled by the given factors
        // before the lookup.
        CameraController.copyViewTo(cameraRect);
        cameraRect.setScale(scaleX, scaleY);
        return getCellIds(cameraRect.getLeft(), cameraRect.getRight(),
                cameraRect.getTop(), cameraRect.getBottom());
    }

    public int[] getCameraCellIds() {
        CameraController.copyViewTo(cameraRect);
        return getCellIds(cameraRect.getLeft(), cameraRect.getRight(),
                cameraRect.getTop(), cameraRect.getBottom());
    }

    /**
     * Reads three corners: top-left, bottom-left and top-right. Here rowSpread counts cells across
     * and columnSpread counts cells down. Example with 4 columns: start 5, second 9, third 6 gives
     * rowSpread 2 and columnSpread 9 - 5 = 4, 4 / 4 + 1 = 2, so the result is 5, 9, 6, 10.
     */
    public int[] getCellIds(float minX, float maxX, float minY, float maxY) { // bounding box values to fetch cellIds in
        int startCellId = getCellIndex(minX, minY);
        int secondCellId = getCellIndex(minX, maxY);
        int thirdCellId = getCellIndex(maxX, minY);


        // A box inside one cell returns a single id.
        if (startCellId == secondCellId && secondCellId == thirdCellId) {
            return new int[]{startCellId};
        }

        int rowSpread = (Math.abs((startCellId - thirdCellId))) + 1;
        int columnSpread = Math.abs(startCellId - secondCellId) / columnCount + 1;
        int[] cellIds = new int[columnSpread * rowSpread];
        int index = 0;

        for (int i = 0; i < rowSpread; i++) {
            int currentCellId = startCellId;

            cellIds[index] = startCellId;
            index++;

            for (int j = 1; j < columnSpread; j++) {
                currentCellId += columnCount;

                cellIds[index] = currentCellId;
                index++;
            }

            startCellId++;
        }
        return cellIds;
    }

    public GridCell getCell(int cellIndex) {
        // Has no range check here; isValidCell gives that test.
        return cells[cellIndex];
    }

    public void drawCells(PolygonSpriteBatch spriteBatch, Point offset) {
        for (int i = 0; i < cells.length; i++) {
            cells[i].drawBounds(spriteBatch, offset);
        }
    }

    public int getCellIndex(float x, float y) {
        // Each division is truncated toward zero. With originX 0 and cellWidth 1200, x = 2500 is
        // column 2, and with cellHeight 900, y = 1300 is row 1, so with 4 columns the index is 2 +
        // 1 × 4 = 6.
        return (int) ((x - originX) / cellWidth)
                + (int) ((y - originY) / cellHeight) * columnCount;
    }
}
