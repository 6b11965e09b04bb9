/*
 * Callback contract for entity creation, entity destruction, and numbered events that carry
 * parameters.
 */
package com.taltavik.gamemanager;

public interface EntityLifecycleListener {
    void onEvent(int eventId, Entity entity, Object[] params);

    void onEntityDestroyed(Entity entity);
    void onEntityCreated(Entity entity);
}
