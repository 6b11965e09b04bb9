/*
 * Loads the player gun map once and indexes every BulletSpawner in it by its namespace attribute
 * for later lookup. loadSpawners must run before getSpawnersForNamespace, which reads the
 * dictionary it fills. Each spawner is also registered in PolygonMap.spawnersByName, which is
 * reset at the start of loading.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class BulletSpawnerPowerUpVariants {

    public static DictionaryKeyValue spawnersByNamespace;
    public static PolygonMap spawnerMap;

    public static ArrayList getSpawnersForNamespace(String namespace) {
        // Returns null for a namespace with no spawners, since get yields null for missing keys,
        // as loadSpawners also relies on.
        return (ArrayList) spawnersByNamespace.get(namespace);
    }


    public static void loadSpawners() {
        PolygonMap.spawnersByName = null;
        spawnerMap = PolygonMap.createInstance();
        spawnerMap.loadMap(102, new String[]{"maps/playerGuns/playerGuns.map"}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        ArrayList array = new ArrayList();
        for (int i = 0; i < spawnerMap.gameObjects.count(); i++) {
            GameObject spawner = (GameObject) spawnerMap.gameObjects.get(i);
            // Any object whose name contains "BulletSpawner" must be a BulletSpawner, or the cast
            // in the loop below throws.
            if (spawner.name.contains("BulletSpawner")) {
                array.add(spawner);
            }
        }
        spawnersByNamespace = new DictionaryKeyValue<>();

        for (int counter = 0; counter < array.count(); counter++) {


            BulletSpawner spawner = (BulletSpawner) array.get(counter);

            String namespace = spawner.entityMapInfo.attributes.get("namespace");
            // Spawners without a namespace attribute are left out of both dictionaries.
            if (namespace != null) {
                ArrayList list = (ArrayList) spawnersByNamespace.get(namespace);
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(spawner);
                spawnersByNamespace.put(namespace, list);

                if (PolygonMap.spawnersByName == null) {
                    PolygonMap.spawnersByName = new DictionaryKeyValue<>();
                }
                // Key joins name and namespace, e.g. "BulletSpawnerA" with "fire" becomes
                // "BulletSpawnerAfire", so equal names in different namespaces stay distinct.
                PolygonMap.spawnersByName.put(spawner.name + namespace, spawner);
            }


        }

        spawnerMap.notifyObjectsCreated();
        // The spawners remain reachable through the dictionaries after the map reference is
        // dropped.
        spawnerMap = null;
    }

    public static void deallocate() {
        spawnerMap = null;
        spawnersByNamespace = null;
    }
}
