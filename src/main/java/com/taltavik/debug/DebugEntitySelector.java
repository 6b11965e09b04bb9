/*
 * Lets a debug user pick a map entity by pressing on it, move it by dragging, and remove or
 * duplicate it by key. getEntitySelector lazily builds the single instance together with the
 * static selection list and a screen-centred selection rectangle, and onPointerDown relies on that
 * list already existing. A press hit-tests the entities in the grid cell under the world point and
 * makes the first hit the selected entity. Drags record a world point in dragX and dragY, and each
 * onRefresh copies that point into the selected entity's position. Pointer release, disabling the
 * view, key deletion or the entity being flagged for removal clears selectedEntity, which ends the
 * move.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GridCell;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Debug view that picks the entity under a pointer press, drags it to the last recorded world
 * point, and deletes or clones it on key release.
 */
public class DebugEntitySelector extends DebugView
{
    /**
     * Size of the centred selection rectangle, read only when getEntitySelector first builds it,
     * so later changes don't resize an existing rectangle.
     */
    public static int selectionWidth = 100;
    public static int selectionHeight = 100;

    public static DebugEntitySelector instance = null;
    /**
     * Entities hit by the last press, in hit order; index 0 becomes selectedEntity.
     */
    public static ArrayList<Entity> selectedEntities = null;
    /**
     * Entity currently being moved; its isSelected flag is set false when another press replaces
     * it, on pointer release and on key deletion.
     */
    public static Entity selectedEntity = null;
    public static Rect selectionRect = null;
    /**
     * World point the selected entity is pinned to on each refresh, updated by drags and re-seeded
     * by a press that hits.
     */
    public float dragX;
    public float dragY;
    public boolean isUpdating = false;

    public static DebugEntitySelector getEntitySelector()
    {
        if (instance == null)
        {
            instance = new DebugEntitySelector();
            selectedEntities = new ArrayList<>();
            selectedEntity = null;
            // Centres the rectangle with integer division: on an 800 by 480 screen it starts at
            // (350, 190) with size 100 by 100.
            selectionRect = new Rect(GameManager.screenWidth / 2 - selectionWidth / 2, GameManager.screenHeight / 2 - selectionHeight / 2, selectionWidth, selectionHeight);
        }

        return instance;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float deltaTime)
    {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch g)
    {
        if (selectedEntity != null)
        {
            DebugScreenDisplay.addDebugValue("selectedEntity", selectedEntity);
        }
    }

    @Override
    public void onEnter()
    {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y)
    {
        if (PolygonMap.getInstance() != null && CameraController.isReady())
        {
            dragX = Debug.screenToWorldX(x);
            dragY = Debug.screenToWorldY(y);
        }
    }

    @Override
    public void onPointerDown(int pointer, int x, int y)
    {
        if (PolygonMap.getInstance() != null && CameraController.isReady())
        {
            // The list is cleared on every press even when nothing is hit, but the previous
            // selectedEntity stays selected in that case.
            selectedEntities.clear();
            float worldX = Debug.screenToWorldX(x);
            float worldY = Debug.screenToWorldY(y);
            // Only the single grid cell containing the press point is searched.
            int cellIndex = PolygonMap.getInstance().grid.getCellIndex(worldX, worldY);
            GridCell cell = PolygonMap.getInstance().grid.getCell(cellIndex);

            DictionaryKeyValue virtualCellEnts = cell.getEntitiesByUid();
            Object[] keys = virtualCellEnts.keys();
            // First pass: entities in the cell's uid map whose ID is not 9000 and for which
            // Utility.entityContainsPoint is true.
            for (int i = 0; i < keys.length; i++)
            {
                Entity e = (Entity) virtualCellEnts.get((Integer) keys[i]);
                if (e.ID != 9000)
                {
                    if (Utility.entityContainsPoint(e, worldX, worldY))
                    {
                        selectedEntities.add(e);
                    }
                }
            }

            // The second pass runs only when the first found a hit and appends the cell's
            // getEntities hits after them, so the selected entity always comes from the first
            // pass.
            if (selectedEntities.count() != 0)
            {
                Entity[] ents = cell.getEntities();
                for (int i = 0; i < ents.length; i++)
                {
                    Entity e = ents[i];
                    if (Utility.entityContainsPoint(e, worldX, worldY))
                    {
                        selectedEntities.add(e);
                    }
                }

                // The previously selected entity is unmarked before the new one takes its place.
                if (selectedEntity != null)
                {
                    selectedEntity.isSelected = false;
                }

                selectedEntity = selectedEntities.get(0);
                selectedEntity.isSelected = true;

                // Seeds the drag target so the next refresh keeps the entity where it was pressed
                // rather than at an older drag point.
                dragX = Debug.screenToWorldX(x);
                dragY = Debug.screenToWorldY(y);

                for (int i = 0; i < selectedEntities.count(); i++)
                {
                    Debug.logInfo("Selected: " + selectedEntities.get(i).name + " " + selectedEntities.get(i));
                }
            }
        }
    }

    /**
     * A release drops the current selection, so an entity is moved only between a press and the
     * next release.
     */
    @Override
    public void onPointerUp(int x, int y, int pointer)
    {
        if (selectedEntity != null) {
            Debug.logInfo(selectedEntity + " released at: " + selectedEntity.position);
            selectedEntity.isSelected = false;

        }
        selectedEntity = null;
    }

    @Override
    public void onExit()
    {

    }

    @Override
    public void onRefresh() {
        // If the entity was flagged for removal the selection is dropped before any write;
        // otherwise its position is overwritten with dragX and dragY on every refresh, so it stays
        // at the drag point until released.
        if (selectedEntity != null) {
            if (selectedEntity.shouldRemove()) {selectedEntity = null;return;}
            selectedEntity.position.x = dragX;
            selectedEntity.position.y = dragY;

            if (selectedEntity.gameObject != null) {
                // Advances the animation and copies the entity's X and Y scale onto the skeleton
                // root bone; any exception is caught and only logged, so a failing object doesn't
                // stop the refresh.
                try {
                    selectedEntity.gameObject.animation.update();
                    selectedEntity.gameObject.animation.skeleton.skeleton.
                            getRootBone().setScale(selectedEntity.getScaleX(), selectedEntity.getScaleY());
                } catch (Exception e) {
                    Debug.logInfo("Error in Debug");
                }
            }
        }
    }

    @Override
    public void onMessage(String message)
    {

    }

    @Override
    public void onCommand(int command, int action, String[] args)
    {

    }

    @Override
    public void onEnable(String e)
    {

    }

    @Override
    public void onDisable(String e)
    {
        // Disabling the view ends the move but leaves the entity's isSelected flag as it was.
        selectedEntity = null;
    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void clearSubViews()
    {
        // Guard flag: a nested clearSubViews call made while the parent's teardown is running
        // returns at once.
        if (isUpdating)
        {
            return;
        }
        isUpdating = true;
        super.clearSubViews();
        isUpdating = false;
    }

    @Override
    public void onKeyEvent(int key, int type) {

    }

    @Override
    public void onKeyDown(int key)
    {

    }

    @Override
    public void onKeyUp(int key)
    {

        // Key 177 released: unmarks the selection, flags it for removal and drops it, so onRefresh
        // no longer moves it.
        if (key == 177)
        {
            if (selectedEntity != null)
            {
                selectedEntity.isSelected = false;
                selectedEntity.setRemove(true);
                selectedEntity = null;
            }
        }

        // Key 153 released: spawns another object from the selected entity's name through
        // DebugInGameObjectSpawner with zero offsets; the selection is kept.
        if (key == 153 && selectedEntity != null)
        {
            DebugInGameObjectSpawner.spawn(0, 0, selectedEntity.name);
        }
    }

    @Override
    public void onUpdateEnd()
    {

    }
}
