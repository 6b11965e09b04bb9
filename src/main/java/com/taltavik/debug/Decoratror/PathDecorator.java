/*
 * Maintains path decorations computed from terrain polygons for each loaded DecoratorSettings
 * entry. On event 113 with entities selected in the editor, it only recomputes each entry's
 * placements and trims its points to the DebugDecorator bounds, placing nothing. With no
 * selection, it removes the previous batch, recomputes placements and places a new batch through
 * placeDecorations. On event 167 the batch is removed and the dictionary reset; getInstance
 * creates the shared instance lazily and release drops it.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class PathDecorator extends DecoratorModules {

    public DictionaryKeyValue decoratorSettings = new DictionaryKeyValue();
    public static DictionaryKeyValue pendingPaths = new DictionaryKeyValue();
    public static PathDecorator instance;
    public ArrayList<Point> points = new ArrayList<>();

    private void refreshPaths() {
        if (DebugEntityEditor.getInstance().selectedEntities.count() > 0) {
            ArrayList terrainPolygons = getTerrainPolygons();
            for (int i = 0; i < decoratorSettings.keys().length; i++) {

                DecoratorSettings settings = (DecoratorSettings) decoratorSettings.keys()[i];
                settings.computePlacements(terrainPolygons);
                // Trims settings.points in place; the returned list is the same object, so the
                // result is not needed here.
                filterPointsInBounds(settings.points);
            }
            System.out.println();
        } else {
            if (pendingPaths.size() > 0) {
                removeEntities(pendingPaths);
                pendingPaths = new DictionaryKeyValue();
            }
            ArrayList terrainPolygons = getTerrainPolygons();

            for (int i = 0; i < decoratorSettings.keys().length; i++) {
                DecoratorSettings settings = (DecoratorSettings) decoratorSettings.keys()[i];
                settings.computePlacements(terrainPolygons);
            }

            // The returned dictionary of placed entities becomes the batch removed on the next
            // refresh or on event 167.
            pendingPaths = placeDecorations(decoratorSettings);
        }
    }

    public static PathDecorator getInstance() {
        if (instance == null) instance = new PathDecorator();
        return instance;
    }

    @Override
    public void release() {
        instance = null;
    }

    @Override
    public void load(String path) {
        decoratorSettings = loadDecorations("Path Decorator", path + "/pathDeco");
    }

    @Override
    public void onEvent(int eventid) {
        if (eventid == 113) {
            try {

                refreshPaths();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (eventid == 167) {
            removeEntities(pendingPaths);
            pendingPaths = new DictionaryKeyValue<>();
        }

    }


    public final ArrayList<Point> filterPointsInBounds(ArrayList<Point> points) {
        // The DebugDecorator bounds are converted with screenToWorld before being compared with
        // the points.
        float minX = Utility.screenToWorldX(DebugDecorator.getInstance().minX);
        float minY = Utility.screenToWorldY(DebugDecorator.getInstance().minY);
        float maxX = Utility.screenToWorldX(DebugDecorator.getInstance().maxX);
        float maxY = Utility.screenToWorldY(DebugDecorator.getInstance().maxY);
        // Walks backwards so removeAt never shifts an element not yet visited; an empty list comes
        // back unchanged.
        for (int i = points.count() - 1; i >= 0; i--) {
            Point point = points.get(i);
            boolean rightDirection = false;
            float x = point.x;
            float y = point.y;
            // Either ordering of each converted bound pair is accepted. Example: with minY 500 and
            // maxY 100, y 300 passes through the second clause.
            if ((x >= minX && x <= maxX) || (x >= maxX && x <= minX)) {
                if ((y >= minY && y <= maxY) || (y >= maxY && y <= minY)) {
                    rightDirection = true;
                    System.out.println();
                }
            }
            if (!rightDirection) {
                points.removeAt(i);
            }
        }
        return points;
    }
}
