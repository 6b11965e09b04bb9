/*
 * Static registry of cinematics: cinematicsByUid holds every registered cinematic by UID, and
 * cinematics holds the active ones, added by start and removed by finish. register creates both
 * collections lazily, init replaces them, and releaseAll deallocates every entry while deallocate
 * only drops the references. onAllObjectsCreated, paintAll and selectAt cover every registered
 * cinematic; updateAll and paintActive iterate only active ones.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class CinematicManager {
    public static DictionaryKeyValue cinematicsByUid;
    /**
     * Active list; addActive does not check for duplicates and relies on Cinematic.start's guard.
     */
    public static ArrayList cinematics;

    /**
     * Set by selectAt and used by handleKeyEvent.
     */
    public static Cinematic selectedCinematic;

    public static void releaseAll() {

        // A cinematic can be registered, active and selected at once, so it may be deallocated
        // through more than one of these paths.
        if (cinematicsByUid != null) {
            Iterator i;
            for (i = cinematicsByUid.keyIterator(); i.moveNext(); ) {
                if (cinematicsByUid.get((Integer) i.getCurrent()) != null) {
                    ((Cinematic) cinematicsByUid.get((Integer) i.getCurrent()))._deallocateClass();
                }
            }
            cinematicsByUid.clear();
        }
        cinematicsByUid = null;
        if (selectedCinematic != null)
            selectedCinematic._deallocateClass();
        selectedCinematic = null;
        if (cinematics != null) {
            for (int i = 0; i < cinematics.count(); i++) {
                if (cinematics.get(i) != null)
                    ((Cinematic) cinematics.get(i))._deallocateClass();

            }
            cinematics.clear();
        }
        // After this, register or init must run before addActive or removeActive, which assume the
        // list exists.
        cinematics = null;
    }

    public static void addActive(Cinematic c) {
        cinematics.add(c);
    }

    public static void register(Cinematic c) {
        // Registering does not make a cinematic active.
        if (cinematicsByUid == null) {
            cinematicsByUid = new DictionaryKeyValue();
            cinematics = new ArrayList();
        }
        // Registering the same UID again replaces the earlier entry.
        cinematicsByUid.put(c.getUID(), c);
    }

    public static void removeActive(Cinematic c) {
        cinematics.remove(c);
    }

    public static void deallocate() {

        // Unlike releaseAll, no cinematic is deallocated here.
        if (cinematicsByUid != null)
            cinematicsByUid.clear();
        cinematicsByUid = null;
        if (cinematics != null)
            cinematics.clear();
        cinematics = null;
    }

    public static void init() {
        cinematicsByUid = new DictionaryKeyValue();
        cinematics = new ArrayList();
    }

    // Debug keys: toggle or reverse the selected cinematic.
    public static void handleKeyEvent(int keyCode) {
        if (keyCode == 154) {
            if (selectedCinematic != null) {
                if (selectedCinematic.active) {
                    selectedCinematic.finish();
                } else {
                    selectedCinematic.start();
                }
            }
        }
        if (keyCode == 167 && selectedCinematic != null)
        {
            selectedCinematic.reverse();
        }
    }

    public static void onAllObjectsCreated() {
        // Iterates a snapshot of the keys; requires register or init to have run.
        Object[] cinematicObjects = cinematicsByUid.keys();
        for (int i = 0; i < cinematicObjects.length; i++) {
            ((Cinematic) cinematicsByUid.get((Integer) cinematicObjects[i])).createdAllObjects();
        }
    }

    public static void paintActive(PolygonSpriteBatch batch, Point cameraTranslationPoint) {
        for (int i = 0; i < cinematics.count(); i++) {
            ((Cinematic) cinematics.get(i)).paint(batch, cameraTranslationPoint);
        }
    }

    public static void paintAll(PolygonSpriteBatch batch, Point cameraTranslationPoint) {
        Object[] cinematicArray = cinematicsByUid.keys();
        for (int i = 0; i < cinematicArray.length; i++) {
            ((Cinematic) cinematicsByUid.get((Integer) cinematicArray[i])).paint(batch, cameraTranslationPoint);
        }
    }

    public static void selectAt(int pointer, float x, float y) {
        Object[] cinematicArray = cinematicsByUid.values();
        // Screen to world: view origin plus screen offset over zoom; view x 1000, x 200 and zoom 2
        // give 1100.
        x = CameraController.getViewX() + x * 1f / GameManager.camera.zoom;
        y = CameraController.getViewY() + y * 1f / GameManager.camera.zoom;
        for (int i = 0; i < cinematicArray.length; i++) {
            Cinematic c = (Cinematic) cinematicArray[i];
            // Strict containment; the loop never breaks, so when boxes overlap the last match in
            // values() order stays selected, and each match deselects the previous one.
            if (c.left < x && c.right > x && c.top < y && c.bottom > y) {
                if (selectedCinematic != null) {
                    selectedCinematic.selected = false;
                }
                selectedCinematic = c;
                selectedCinematic.selected = true;
            }
        }

    }

    public static void updateAll() {
        for (int i = 0; i < cinematics.count(); i++) {

            Cinematic c = (Cinematic) cinematics.get(i);
            // Cinematics without activateOnStart always update; those with it update only while
            // their box overlaps the update rect. wakeUp and sleep fire only when that state
            // changes from the last frame.
            if (!c.activateOnStart || c.shouldUpdateObject(PolygonMap.updateRect)) {

                if (!c.wasUpdatedLastFrame())
                    c.wakeUp();
                ((Cinematic) cinematics.get(i)).update();
            } else {

                if (c.wasUpdatedLastFrame())
                    c.sleep();
            }
        }


    }
}
