/*
 * Connects entities to the parents named in their map data. link stores the given list and name
 * dictionary in static fields, then runs linkToParent on each non-null entity in the linked list,
 * the array list and the second dictionary. linkToParent resolves parents through the stored name
 * dictionary, so link must run before it. clear deallocates the named entities and drops both
 * references, while deallocate only drops them.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

public class ChildParentManager {
    public static LinkedList entities;
    public static DictionaryKeyValue entitiesByName;

    //This method deallocates the named entities and nullifies all pointers used by this class so that the objects can be GC'ed.
    public static void clear() {
        entities = null;
        if(entitiesByName != null){
            Iterator i = entitiesByName.keyIterator();


            while (i.moveNext()) {
                if (entitiesByName.get((String) i.getCurrent()) != null)
                    ((Entity) entitiesByName.get((String) i.getCurrent()))._deallocateClass();
            }
            entitiesByName.clear();
        }
        entitiesByName = null;
    }

    public static void link(LinkedList linkedListEntities, DictionaryKeyValue entitiesDictionary, ArrayList entitiesList, DictionaryKeyValue entityDictionary) {
        entities = linkedListEntities;
        entitiesByName = entitiesDictionary;
        Entity entity;

        for (int i = 0; i < linkedListEntities.size(); i++) {
            entity = (Entity) linkedListEntities.get(i);
            if (entity != null)
                linkToParent(entity);
        }

        // An entity held in more than one of these collections is passed to linkToParent once per
        // collection.
        for (int i = 0; i < entitiesList.count(); i++) {
            entity = (Entity) entitiesList.get(i);
            if (entity != null)
                linkToParent(entity);
        }

        Iterator entityIterator = entityDictionary.keyIterator();
        while (entityIterator.moveNext()) {
            entity = (Entity) entityDictionary.get((String)entityIterator.getCurrent());
            // Null values are skipped, as in the loops above.
            if (entity != null)
                linkToParent(entity);
        }
    }

    public static void linkToParent(Entity entity) {
        if (entity.parentNameFromMap != null) {
            // The parent is looked up in entitiesByName, the first dictionary given to link, not
            // the one iterated above.
            Entity parent = (Entity) entitiesByName.get(entity.parentNameFromMap);

            // An entity that names itself as its parent is skipped.
            if (parent != null && parent.name.equals(entity.name)) {
                return;
            }

            // A parent with ID -1 counts as missing, and only the warning is logged.
            if (parent != null && parent.ID != -1) {
                parent.addChild(entity);
                Entity p = entity.parent;
                Debug.logInfo(entity + " added as child for " + p);
            } else {
                Debug.logWithLevel("NO PARENT FOUND WITH NAME " + entity.parentNameFromMap, (short) 2);
            }
        }
    }

    /**
     * Unlike clear, this does not deallocate entities or empty the dictionary.
     */
    public static void deallocate() {
        entities = null;
        entitiesByName = null;

    }
}
