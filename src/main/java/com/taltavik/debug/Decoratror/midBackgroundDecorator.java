/*
 * Rebuilds a batch of decorations on event 113 while nothing is selected in the entity editor. The
 * previous batch is removed, each DecoratorSettings entry recomputes its placements from the
 * terrain polygons, and placeDecorations creates the new batch, which is kept in the static
 * pendingDecorations. Settings come from load, which reads path plus "/pathDeco". Event 167
 * removes the batch without replacing the dictionary.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class midBackgroundDecorator extends DecoratorModules {


    public static midBackgroundDecorator instance;
    public DictionaryKeyValue decoratorSettings;
    public static DictionaryKeyValue pendingDecorations = new DictionaryKeyValue();

    private void refreshDecorations() {
        if (DebugEntityEditor.getInstance().selectedEntities.count() > 0) {
            return;
        }
        if (pendingDecorations.size() > 0) {
            removeEntities(pendingDecorations);
            pendingDecorations = new DictionaryKeyValue();
        }
        ArrayList terrainPolygons = getTerrainPolygons();
        for (int i = 0; i < decoratorSettings.keys().length; i++) {
            DecoratorSettings settings = (DecoratorSettings) decoratorSettings.keys()[i];
            settings.computePlacements(terrainPolygons);
        }

        // This batch is the one removed on the next refresh.
        pendingDecorations = placeDecorations(decoratorSettings);
    }

    @Override
    public void release() {
        instance=null;
    }

    @Override
    public void load(String path) {
        decoratorSettings = loadDecorations("Fixed Camera Decorator", path + "/pathDeco");
    }

    @Override
    public void onEvent(int eventid) {
        if (eventid == 113) {
            try {

                refreshDecorations();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (eventid == 167) {
            removeEntities(pendingDecorations);

        }
    }
}
