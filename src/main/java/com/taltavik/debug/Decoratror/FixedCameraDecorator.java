/*
 * Places decorations along the outlines of camera rectangles whose parent camera nodes lock
 * horizontal scrolling, and at each such rectangle's top-left and top-right corners. On event 113,
 * and only while the entity editor has nothing selected, refreshDecorations removes the previous
 * batch, asks buildDecorationPoints for three named point groups, and creates one decoration per
 * point for each settings entry whose matching flag is set. On event 167 the current batch is
 * removed. decoratorSettings is assigned only in load, so load must run before a refresh.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class FixedCameraDecorator extends DecoratorModules {


    public static FixedCameraDecorator instance;
    /**
     * Keys are DecoratorSettings entries; each value is an ArrayList of FileHandle decoration
     * files, from which one is picked per placed point.
     */
    public DictionaryKeyValue decoratorSettings;
    /**
     * Entities from the last refresh, keyed by entity name; static, so every instance shares the
     * same batch.
     */
    public static DictionaryKeyValue pendingDecorations = new DictionaryKeyValue();

    private void refreshDecorations() {
        // With a selection in the entity editor, the current batch is left untouched.
        if (DebugEntityEditor.getInstance().selectedEntities.count() <= 0) {

            if (pendingDecorations.size() > 0) {
                // Old decorations are removed first, so repeated refreshes do not stack copies on
                // the same points.
                removeEntities(pendingDecorations);
                pendingDecorations = new DictionaryKeyValue();
            }
            getTerrainPolygons();
            DictionaryKeyValue<String, ArrayList> pointBundle = buildDecorationPoints();
            for (int i = 0; i < decoratorSettings.keys().length; i++) {
                DecoratorSettings settings = (DecoratorSettings) decoratorSettings.keys()[i];
                // Every point group is visited for every settings entry; an entry with several
                // flags set is placed in several groups.
                for (int j = 0; j < pointBundle.keys().length; j++) {
                    String key = (String) pointBundle.keys()[j];
                    if (settings.encapsulate && key.equals("all")) {
                        ArrayList<Point> pts = pointBundle.get(key);
                        for (int k = 0; k < pts.count(); k++) {
                            Point point = pts.get(k);
                            // Points are converted from world to screen coordinates here; the
                            // shared settings object carries this position into createDecoration,
                            // so it is overwritten right before each call.
                            settings.position = new Point(Utility.worldToScreenX(point.x), Utility.worldToScreenY(point.y), 5);
                            // The file index comes from PlatformService.randomIntBelow with the
                            // size of this entry's file list; a null result is not recorded.
                            Entity e = DebugDecorator.createDecoration(((FileHandle) ((ArrayList) decoratorSettings.get(settings)).get(PlatformService.randomIntBelow(((ArrayList) decoratorSettings.get(settings)).count()))).path(), settings);
                            if (e != null) pendingDecorations.put(e.name, e);

                        }

                    }
                    if (settings.topLeft && key.equals("topLeft")) {
                        ArrayList<Point> pts = pointBundle.get(key);
                        for (int k = 0; k < pts.count(); k++) {
                            Point point = pts.get(k);
                            settings.position = new Point(Utility.worldToScreenX(point.x), Utility.worldToScreenY(point.y), 5);
                            Entity e = DebugDecorator.createDecoration(((FileHandle) ((ArrayList) decoratorSettings.get(settings)).get(PlatformService.randomIntBelow(((ArrayList) decoratorSettings.get(settings)).count()))).path(), settings);
                            if (e != null) pendingDecorations.put(e.name, e);

                        }

                    }
                    if (settings.topRight && key.equals("topRight")) {
                        ArrayList<Point> pts = pointBundle.get(key);
                        for (int k = 0; k < pts.count(); k++) {
                            Point point = pts.get(k);
                            settings.position = new Point(Utility.worldToScreenX(point.x), Utility.worldToScreenY(point.y), 5);
                            Entity e = DebugDecorator.createDecoration(((FileHandle) ((ArrayList) decoratorSettings.get(settings)).get(PlatformService.randomIntBelow(((ArrayList) decoratorSettings.get(settings)).count()))).path(), settings);
                            if (e != null) pendingDecorations.put(e.name, e);

                        }

                    }

                }


            }

        }
    }

    @Override
    public void release() {
        instance = null;
    }

    @Override
    public void load(String path) {
        decoratorSettings = loadDecorations("midBackground Decorator", path + "/background");
    }

    @Override
    public void onEvent(int eventid) {
        // Exceptions from a refresh are printed and swallowed, so the event call returns normally.
        if (eventid == 113) {
            try {

                refreshDecorations();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Removes the placed batch; the dictionary is replaced only by the next refresh.
        if (eventid == 167) {
            removeEntities(pendingDecorations);

        }
    }

    public final DictionaryKeyValue buildDecorationPoints() {
        DictionaryKeyValue<String, ArrayList> pointBundle = new DictionaryKeyValue();
        DictionaryKeyValue<CamNode, CameraController.CameraRect> rectBundle = new DictionaryKeyValue();
        // A rectangle is kept only when a camera node with lockScrollX equal to 1 is named in its
        // parentNames; it is stored under that node.
        for (Object key : CameraController.rectsByName.keys()) {
            CameraController.CameraRect rect = (CameraController.CameraRect) CameraController.rectsByName.get((String) key);
            for (int i = 0; i < CameraController.nodes.count(); i++) {
                CamNode node = (CamNode) CameraController.nodes.get(i);
                for (int j = 0; j < rect.parentNames.length; j++) {
                    if (node.config.lockScrollX == 1 && node.name.equals(rect.parentNames[j])) {
                        rectBundle.put(node, rect);
                    }

                }

            }
        }

        ArrayList<Point> pts = new ArrayList<>();
        ArrayList<Point> topleftPoints = new ArrayList<>();
        ArrayList<Point> topRightPoints = new ArrayList<>();
        for (Object key : rectBundle.keys()) {
            CameraController.CameraRect rect = rectBundle.get((CamNode) key);
            // One point object walks around the rectangle, each loop starting where the previous
            // one stopped, so corners overshoot by up to one step.
            Point point = new Point(rect.left, rect.top);
            int res = 100;
            // With right >= left and bottom >= top this traces right, down, left, then up.
            // Example: left 0, top 0, right 250, bottom 150 gives x 0,100,200 at y 0; x 300 at y
            // 0,100; y 200 at x 300,200,100,0; and x -100 at y 200,100,0.
            while (point.x <= rect.right) {
                pts.add(new Point(point.x, point.y));
                point.x += res;
            }
            while (point.y <= rect.bottom) {
                pts.add(new Point(point.x, point.y));
                point.y += res;
            }
            while (point.x >= rect.left) {
                pts.add(new Point(point.x, point.y));
                point.x -= res;
            }
            while (point.y >= rect.top) {
                pts.add(new Point(point.x, point.y));
                point.y -= res;
            }
            // Corner groups hold the exact corners, one per kept rectangle, without the step
            // overshoot.
            topleftPoints.add(new Point(rect.left, rect.top));
            topRightPoints.add(new Point(rect.right, rect.top));
        }

        pointBundle.put("all", pts);
        pointBundle.put("topLeft", topleftPoints);
        pointBundle.put("topRight", topRightPoints);
        return pointBundle;
    }
}
