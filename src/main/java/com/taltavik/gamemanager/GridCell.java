/*
 * Represents one rectangle of a uniform grid. The constructor works out its row, column and world
 * bounds from a linear index, and the cell then holds the entities and collision polygons that
 * fall inside it. Entities are staged with addEntity and packed into an array by buildEntityArray.
 * registerEntity sorts an entity into category dictionaries keyed by UIDInteger. deallocate clears
 * and nulls those dictionaries, and drawBounds outlines the cell relative to the camera.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class GridCell {
    public int index;
    public int row;
    public int column;
    public float left;
    public float top;
    public float right;
    public float bottom;
    /**
     * Stays null until buildEntityArray runs, so getEntity, getEntities and getEntityCount depend
     * on that call having been made.
     */
    public Entity entities[];
    public ArrayList entityList = new ArrayList();
    public boolean isPopulated = false;
    /**
     * Keyed by collisionId, so adding a second polygon with the same id replaces the first.
     */
    public DictionaryKeyValue collisionPolys = new DictionaryKeyValue();
    public DictionaryKeyValue entitiesByUid = new DictionaryKeyValue();
    public DictionaryKeyValue targetables = new DictionaryKeyValue();
    public DictionaryKeyValue platforms = new DictionaryKeyValue();
    public DictionaryKeyValue damagingObjects = new DictionaryKeyValue();
    public DictionaryKeyValue bullets = new DictionaryKeyValue();
    public DictionaryKeyValue clickables = new DictionaryKeyValue();

    public GridCell(int index, int numColumns, int cellWidth, int cellHeight, float x, float y) {
        this.index = index;
        // Row-major layout: with index 7 and numColumns 5, row is 1 and column is 2; with
        // cellWidth 100 and x 0, left is 200 and right is 300.
        row = index / numColumns;
        column = index % numColumns;
        left = x + column * cellWidth;
        right = left + cellWidth;
        top = y + row * cellHeight;
        bottom = top + cellHeight;
    }

    public void addCollisionPoly(CollisionPoly poly) {
        collisionPolys.put(poly.collisionId, poly);
    }

    public void addEntity(Entity entity) {
        entityList.add(entity);
    }

    /**
     * Each category dictionary is keyed by UIDInteger, so registering the same entity again
     * replaces its entries instead of duplicating them.
     */
    public void registerEntity(Entity entity) {


        // Indestructible bullets are kept apart from the other entities of the cell
        if (entity.isBullet && entity.type == 2 && !entity.bullet.isDestroyable) {
            // Because of the else, an entity stored here is never also put into entitiesByUid.
            bullets.put(entity.UIDInteger, entity);
        }
        else if (entity.shouldAddGameObjectToCell())
            entitiesByUid.put(entity.UIDInteger, entity);

        if (entity.isClickable)
            clickables.put(entity.UIDInteger, entity.gameObject);

        // Targetable wins over platform: an entity that is both goes only into targetables.
        if (entity.targetable)
            targetables.put(entity.UIDInteger, entity.gameObject);
        else if (entity.isPlatform)
            platforms.put(entity.UIDInteger, entity.gameObject);


        if (entity.doesEnvironmentalDamage)
            damagingObjects.put(entity.UIDInteger, entity.gameObject);


    }

    public void buildEntityArray() {
        entities = new Entity[entityList.count()];
        for (int i = 0; i < entities.length; i++)
            entities[i] = (Entity) entityList.get(i);
        // The staging list is emptied, so a second call with no new addEntity calls leaves
        // entities as an empty array.
        entityList.clear();
    }

    public void deallocate() {
        if (collisionPolys != null) collisionPolys.clear();
        // After this, every dictionary getter returns null; entityList and entities are left
        // untouched.
        collisionPolys = null;
        if (entitiesByUid != null) entitiesByUid.clear();
        if (bullets != null)bullets.clear();
        if (targetables != null) targetables.clear();
        if (clickables != null) clickables.clear();
        if (platforms != null) platforms.clear();
        if (damagingObjects != null) damagingObjects.clear();
        entitiesByUid = null;
        targetables = null;
        platforms = null;
        damagingObjects = null;
        clickables = null;
    }

    public DictionaryKeyValue getBullets() {
        return bullets;
    }

    public DictionaryKeyValue getClickables() {
        return clickables;
    }

    public DictionaryKeyValue getCollisionPolys() {
        return collisionPolys;
    }

    // Lista de Entidades -------------------
    public Entity getEntity(int index) {
        return entities[index];
    }

    public Entity[] getEntities() {
        return entities;
    }

    public int getEntityCount() {
        return entities.length;
    }

    public DictionaryKeyValue getBulletEntities() {
        return bullets;
    }

    public DictionaryKeyValue getDamagingObjects() {
        return damagingObjects;
    }

    public DictionaryKeyValue getEntitiesByUid() {
        return entitiesByUid;
    }

    public DictionaryKeyValue getPlatforms() {
        return platforms;
    }

    public DictionaryKeyValue getTargetables() {
        return targetables;
    }


    /**
     * Draws four orange-red lines (255, 69, 0, alpha 255) whose thickness is
     * CameraController.zoomStep truncated to int; each corner is shifted by the camera position to
     * get screen coordinates.
     */
    public void drawBounds(PolygonSpriteBatch gl, Point cameraPosition) {
        // Left
        Bitmap.drawLine(gl, left - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, (int) CameraController.zoomStep, 255, 69, 0, 255);
        // Right
        Bitmap.drawLine(gl, right - cameraPosition.x, top - cameraPosition.y, right - cameraPosition.x, bottom - cameraPosition.y, (int) CameraController.zoomStep, 255, 69, 0, 255);
        // Top
        Bitmap.drawLine(gl, right - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, top - cameraPosition.y, (int) CameraController.zoomStep, 255, 69, 0, 255);
        // Bottom
        Bitmap.drawLine(gl, right - cameraPosition.x, bottom - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, (int) CameraController.zoomStep, 255, 69, 0, 255);
    }
}
