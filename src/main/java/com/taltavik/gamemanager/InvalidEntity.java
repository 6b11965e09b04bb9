/*
 * A singleton placeholder entity with ID -1 and the name "Invalid", placed at Float.MAX_VALUE on
 * both axes. Its painting, updating, child and parent handling are overridden as no-ops.
 * getInstance creates it lazily, and _deallocateStatic deallocates it and clears the shared
 * reference.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.DictionaryKeyValue;

public class InvalidEntity extends Entity {
    public static Entity instance;
    public boolean isDeallocating = false;

    public static Entity getInstance() {
        if (instance == null)
            instance = new InvalidEntity();
        return instance;
    }

    public static void _deallocateStatic() {
        if (instance != null)
            instance._deallocateClass();
        instance = null;
    }

    public InvalidEntity() {
        super();
        ID = -1;
        name = "Invalid";
        // Constructing an InvalidEntity directly also overwrites the shared instance, not only the
        // creation inside getInstance.
        instance = this;
        // A coordinate this far out keeps the placeholder away from any real position in the
        // world.
        position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);

    }

    @Override
    public void _deallocateClass() {
        if(isDeallocating)
            return;
        
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void setParentInvalid() {
        // The entity becomes its own parent, so following its parent link leads back to the same
        // object.
        parent = this;
    }

    public void paint(PolygonSpriteBatch gl, Point cameraPosition) {

    }

    /**
     * Update the Entity
     */
    public void update() {

    }

    @Override
    public void animationStateComplete(int aa) {

    }

    @Override
    public void animationEvent(int animID, float frame, String eventID) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void updateChildren() {

    }

    @Override
    public void setParentName(DictionaryKeyValue entityToObjectMap) {
        // If setParentInvalid has already run, parent is this entity, so this line renames the
        // placeholder itself to "InvalidParent".
        parent.name = "InvalidParent";
        parentNameFromMap = "InvalidParent";
    }

    @Override
    public void saveOldParameters() {

    }

    @Override
    public void addChild(Entity child) {

    }

    @Override
    public void removeChild(Entity child) {

    }

    @Override
    public void removeAllChildren() {

    }

    @Override
    public void breakFromParent() {

    }
}
