/*
 * Callback contract for map loading. Two notifications arrive after the engine has built an entity
 * or a collider, and three factory calls hand over string key/value definitions that the
 * implementer turns into objects.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Game side of map loading: PolygonMap hands it the map objects that the engine does not build
 * itself, and tells it about the entities and colliders it did build.
 */
public interface PolygonMapEntityCreator {
    public void onEntityCreatedEvent(PolygonMap map, Entity entity);

    public void onColliderCreatedEvent(CollisionPoly collider, DictionaryKeyValue<String, String> entityDefinition);

    public void createGameObject(PolygonMap map, DictionaryKeyValue<String, String> entityDefinition);

    /**
     * objectType tells the implementer what kind of GUI object the definition describes.
     */
    public void createGUIEntity(PolygonMap map, DictionaryKeyValue<String, String> entityDefinition, String objectType);

    public void createCustomObject(PolygonMap map, DictionaryKeyValue<String, String> entityDefinition, String objectType);
}
