/*
 * Keeps the camera's global state in static fields and decides each frame where the map is painted
 * and how far it is zoomed. Level loading registers camera nodes and named camera rects.
 * setupCamera, reached through initCamera, then gives each rect to its parent nodes, activates the
 * first node and sets initialized. Each frame, updateCamera checks which nodes the view and target
 * activate and lets the current node update. It then centres the paint offset on viewRect and sets
 * the zoom to screen width over viewRect width. Before initialization it only follows the target,
 * and releaseAll and deallocate tear the state down.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class CameraController {
    /**
     * Marker for "no kill delay"; getOffscreenKillDelay and getRightLimitX return the same -999 as
     * a literal.
     */
    private static final int NO_KILL_DELAY = -999;
    /**
     * Name-to-node lookup filled by the add*Node methods; assignRectToNodes and assignExitNode
     * resolve parent names through it.
     */
    public static DictionaryKeyValue nodesByName;
    /**
     * Filled by addCameraRect during loading and read by assignRects when the camera is set up.
     */
    public static DictionaryKeyValue rectsByName;
    public static CamNode currentNode;
    /**
     * Entity whose position decides node activation and, before initialization, where the view is.
     */
    public static Entity target;
    public static PolygonMap polygonMap;
    /**
     * Snapshot of the view taken by setLocked(true); scaleRectToDefault measures other rects
     * against its width.
     */
    public static Rect defaultRect;
    /**
     * World area currently shown; updateCamera centres the paint offset on it and takes the zoom
     * from its width.
     */
    public static Rect viewRect;
    public static Rect fullRect;

    public static ArrayList nodes;
    public static ArrayList listeners;

    /**
     * While set, updateCamera stops right after syncing cameraPosition, so the view is frozen.
     */
    public static boolean pendingReset;
    public static boolean initialized;
    /**
     * Picks updateNodesFollow instead of updateNodesStatic and turns followActive off.
     */
    public static boolean lockTarget;
    public static boolean locked;
    /**
     * Debug mode in which updateCamera centres on the target and leaves the zoom as the debug keys
     * set it.
     */
    public static boolean zoomOverride;
    public static boolean debugNodesVisible;
    /**
     * Outline thickness for render, set in updateZoom as (int)(2 / zoom): zoom 0.5 gives 4, zoom
     * 1.5 gives 1.
     */
    public static float zoomStep;
    /**
     * Debug key currently held, or -1 for none; updateZoom acts only on 107 and 108.
     */
    public static int debugZoomMode = -1;
    public static boolean followActive;

    public static NodeConfiguration mainConfig;
    public static NodeConfiguration previewConfig;


    public static boolean isReady() {
        return initialized && viewRect != null;
    }

    public static boolean isLocked() {
        return locked;
    }


    public static void handleDebugKey(int key) {
        if (!Debug.topLevelDebug) return;
        // Key 105 toggles the zoom override and forces node display on, key 104 toggles node
        // display, and any other key is stored as the held zoom key.
        switch (key) {
            case 105:
                debugNodesVisible = true;
                zoomOverride = !zoomOverride;
                break;
            case 104:
                debugNodesVisible = !debugNodesVisible;
                break;
            default:
                debugZoomMode = key;
                break;
        }
    }

    public static void clearDebugKey(int key) {
        // Clears the held key only if the released key is the one stored.
        if (key == debugZoomMode) debugZoomMode = -1;
    }


    public static int getCurrentNodeKillDelay() {
        // Gives NO_KILL_DELAY when there is no node or no active config; otherwise it returns the
        // config's killPlayerWhenOutOfScreen value.
        return (currentNode == null || currentNode.activeConfig == null) ? NO_KILL_DELAY : currentNode.activeConfig.killPlayerWhenOutOfScreen;
    }


    public static class CameraRect {
        public String[] parentNames;
        public String name;
        public float left;
        public float top;
        public float right;
        public float bottom;
        public float scale;
        public Point origin;

        /**
         * The "attributes" string is split on ";" into key=value pairs, and "belongsTo" lists the
         * parent node names, separated by commas.
         */
        public CameraRect(float[] pos, DictionaryKeyValue map) {
            parentNames = Utility.splitString((String) Utility.parseKeyValues(Utility.splitKeepEmpty((String) map.get("attributes"), ";"), "=").get("belongsTo"), ",");
            name = (String) map.get("name");

            // Bounds are offsets from pos, read in left, top, right, bottom order, and each sum is
            // truncated to a whole number.
            float[] bounds = Utility.parseFloatArray((String) map.get("bounds"));
            left = (int) (bounds[0] + pos[0]);
            top = (int) (bounds[1] + pos[1]);
            right = (int) (bounds[2] + pos[0]);
            bottom = (int) (bounds[3] + pos[1]);
            // With bounds 10,20,810,500 and pos (100,50), the rect spans 110..910 by 70..550, so
            // on a 1600-wide screen the scale is 1600 / 800 = 2.
            scale = (float) GameManager.screenWidth / (right - left);
            origin = new Point(pos[0], pos[1], pos[2]);
        }
    }


    /**
     * Gives every registered rect to the nodes named in its belongsTo list; does nothing if no
     * rect was added.
     */
    public static void assignRects() {
        if (rectsByName == null) return;
        Iterator it = rectsByName.keyIterator();
        while (it.moveNext()) {
            CameraRect r = (CameraRect) rectsByName.get(it.getCurrent());
            assignRectToNodes(r);
        }
    }

    public static void assignRectToNodes(CameraRect rect) {
        String[] parentNames = rect.parentNames;
        String name = rect.name;

        // A rect listing several parents is given to each of them, and each parent may hold only
        // one rect.
        for (String parent : parentNames) {
            CamNode parentNode = (CamNode) nodesByName.get(parent);
            // Reports the missing parent through GameError.
            if (parentNode == null) GameError.showError("Unable to find parentNode for " + name);

            int left = (int) rect.left;
            int top = (int) rect.top;
            int width = (int) rect.right - left;
            // Zoom that makes the rect fill the screen width: a 640-wide rect on a 1280-wide
            // screen gives 2.
            parentNode.config.camScale = (float) GameManager.screenWidth / width;

            if (parentNode.config.camPosition != null) {
                GameError.showError(parentNode.name + " already has it's Rect assigned. Cannot assign " + name);
            }
            Debug.logInfo(name + "Assigned to " + parentNode.name);
            // The node keeps the rect's top-left corner, with the depth taken from the rect's
            // origin.
            parentNode.config.camPosition = new Point(left, top, rect.origin.z);
        }
    }

    /**
     * Only acts while locked. It scales rect by defaultRect width over rect width, so a 640-wide
     * rect against a 1280-wide default gets factor 2.
     */
    public static void scaleRectToDefault(Rect rect) {
        if (!CameraController.isLocked()) {
            return;
        }
        float scale = defaultRect.getWidth() / rect.getWidth();
        rect.scale(scale);
    }

    /**
     * Unlocks, runs the full setup again on the map instance, then drops both name maps; the nodes
     * list stays.
     */
    public static void reset() {
        setLocked(false);
        initCamera(PolygonMap.getInstance());
        // Nodes keep the rects assigned by initCamera, so the rect map is not needed again.
        rectsByName = null;
        if (nodesByName != null) {
            nodesByName.clear();
            nodesByName = null;
        }

    }

    public static void notifyCameraEvents() {
        // Makes the player the target again before each listener is told.
        setTarget(ViewGameplay.player);

        for (int i = 0; listeners != null && i < listeners.count(); i++) {
            ((CameraEventListerner) listeners.get(i)).onCameraEvent();
        }
    }

    public static void render(PolygonSpriteBatch g, Point viewOffset) {
        // Before initialization only the zoom outline is drawn, and viewRect is then the fallback
        // rect made by setupCamera or updateCamera.
        if (!initialized) {
            if (zoomOverride) {
                Bitmap.drawRect(g, viewRect.getX() - viewOffset.x, viewRect.getY() - viewOffset.y, viewRect.getWidth(), viewRect.getHeight(), (0), (0), (0XFF), (0XFF), (int) zoomStep);
            }

            return;
        }

        if (debugNodesVisible) {
            // Each node draws its own debug shape, shifted by the view offset.
            for (int i = 0; nodes != null && i < nodes.count(); i++) {
                CamNode n = (CamNode) nodes.get(i);
                n.render(g, viewOffset);
            }
        }


        if (zoomOverride) {
            if (viewRect == null) return;
            // Outline of the view area, drawn zoomStep thick so it stays visible at low zoom.
            Bitmap.drawRect(g, viewRect.getX() - viewOffset.x, viewRect.getY() - viewOffset.y, viewRect.getWidth(), viewRect.getHeight(), (0), (0), (0XFF), (0XFF), (int) zoomStep);
        }


    }

    public static void renderDebug(PolygonSpriteBatch g) {
        // A current node whose priority is 9993 always has its anchor drawn, even with node
        // display off.
        if (currentNode != null && currentNode.priority == 9993) {
            currentNode.renderAnchor(g);
        }

        if (debugNodesVisible) {
            // Shows the inverse of the camera zoom, so zoom 2 prints 0.5.
            Bitmap.drawStringInt(g, "Current Scale:" + 1 / GameManager.camera.getZoom(), 0, -50 + 500, 66, 133, 244, 255);

            if (currentNode != null) {
                currentNode.renderAnchor(g);
            }

            if (previewConfig != null) {
                Bitmap.drawColoredPixel(g, 0, 0, 200, 150, 195, 195, 195, 200);
                previewConfig.drawDebugLines(g, new Point(0.0f, 0.0f), new Point(0.0f, 0.0f), 0xD3, 0x00, 0xEA, 200);
            }
        }

    }

    public static void removeNode(CamNode n) {
        Debug.logInfo("Removing CamNode : " + n.name);
        nodes.remove(n);
    }


    public static void cancelReset() {
        pendingReset = false;
    }

    public static void applyBounds(Rect rect) {
        // Does nothing while the entity editor is on. Otherwise it needs previewConfig and
        // currentNode to be set.
        if (DebugEntityEditor.editorEnabled) return;
        viewRect.copyFrom(rect);
        fullRect.copyFrom(rect);
        // As in updateCamera, the zoom is screen width over rect width, and the rect's centre is
        // placed at the screen centre.
        previewConfig.camScale = GameManager.screenWidth / rect.getWidth();
        currentNode.zoomLevel = previewConfig.camScale;
        float cx = rect.getX() + rect.getWidth() / 2;
        float cy = rect.getY() + rect.getHeight() / 2;
        // On a 1280x720 screen with a 640x360 rect at (1000,200), the centre is (1320,380), the
        // offset is (680,20) and the zoom is 2.
        polygonMap.paintOffset.x = (int) (cx - ((GameManager.screenWidth / 2)));
        polygonMap.paintOffset.y = (int) (cy - ((GameManager.screenHeight / 2)));
        GameManager.camera.setZoom((float) GameManager.screenWidth / rect.getWidth());

    }

    public static void setCurrentNode(final CamNode node) {
        currentNode = node;
    }

    public static void setTarget(final Entity newtarget) {
        target = newtarget;
    }

    public static void setLocked(boolean isLocked) {
        locked = isLocked;
        if (isLocked) {
            // Locking snapshots the current view, which needs defaultRect, created in setupCamera,
            // and viewRect to exist.
            copyViewTo(defaultRect);
        }
    }

    public static void onInputEvent(int eventType, float value, int player) {
        applyInput(eventType, value, player, true);
    }

    public static void handleInput(int input, float power, int fingerid) {
        applyInput(input, power, fingerid, false);
    }

    public static void applyInput(int input, float power, int fingerid, boolean isLocal) {
        if (GameManager.camera.isEnabled()) {
            // Input is passed to the camera's shakeTranslate only while the camera is enabled.
            GameManager.camera.shakeTranslate(input, power, fingerid);
        }
        // Only input from onInputEvent reports progress, as input / 4 in integer division, so
        // input 9 reports 2.
        if (isLocal) Game.reportLevelProgress(input / 4);
    }

    public static void showMessage(int length, int type, String message) {
        // Forwards the message to the camera's shakeSpine call.
        GameManager.camera.shakeSpine(length, type, message);
    }

    public static void showDefaultMessage(int length, String message) {
        showMessage(length, 1, message);
    }


    public static void requestReset() {
        pendingReset = true;
    }


    public static void updateCamera() {

        if (polygonMap == null) return;
        // cameraPosition takes the offset from the end of the previous frame, before anything
        // below changes it this frame.
        polygonMap.cameraPosition.x = polygonMap.paintOffset.x;
        polygonMap.cameraPosition.y = polygonMap.paintOffset.y;
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.addFillStat("cam scale", GameManager.camera.getZoom());
        }

        if (pendingReset) return;
        // Debug zoom keys are handled before any other camera work this frame.
        updateZoom();

        // followActive needs both an unlocked target and a target whose ID is 100.
        followActive = !lockTarget && (target != null && target.ID == 100);
        // Before setup succeeds, or while the debug free scroller is moving, the view just follows
        // the target.
        if (!initialized || DebugFreeScroller.isScrolling) {
            if (target == null) target = ViewGameplay.player;
            // The target is centred horizontally and placed at 85% of the screen height: with a
            // 1280x720 screen and the target at (2000,900), the offset is (1360,288).
            PolygonMap.getInstance().paintOffset.x = target.position.x - (GameManager.screenWidth * 0.5f);
            PolygonMap.getInstance().paintOffset.y = (target.position.y - (GameManager.screenHeight * 0.85f));

            // Rebuilt each frame at screen size, so render and the view getters have a rect to
            // use.
            viewRect = new Rect(PolygonMap.getInstance().paintOffset.x, PolygonMap.getInstance().paintOffset.y, GameManager.screenWidth, GameManager.screenHeight);

            return;
        }


        // Node activation is checked against the view and target before the current node updates.
        if (!lockTarget) updateNodesStatic();
        else updateNodesFollow();

        // fullRect mirrors the view as it stood after the node checks.
        fullRect.copyFrom(viewRect);

        // This path needs currentNode and target to be set, which setupCamera ensures when it
        // succeeds.
        currentNode.update();

        //1. ZoomOverride check -- If Zoom is Being overriden, Dont do anything else below.
        if (zoomOverride) {
            polygonMap.paintOffset.x = target.position.x - ((GameManager.screenWidth / 2));
            polygonMap.paintOffset.y = target.position.y - ((GameManager.screenHeight / 2));
            return;
        }
        //2. Outside the editor, center the paint offset on the view rect and apply its zoom
        if (!DebugEntityEditor.editorEnabled) {
            // The offset places the view rect's centre at the screen centre.
            float cx = viewRect.getX() + viewRect.getWidth() / 2;
            float cy = viewRect.getY() + viewRect.getHeight() / 2;

            polygonMap.paintOffset.x = cx - ((GameManager.screenWidth / 2));
            polygonMap.paintOffset.y = cy - ((GameManager.screenHeight / 2));

            // A 640-wide view on a 1280-wide screen gives zoom 2, so the rect fills the screen.
            GameManager.camera.setZoom((float) GameManager.screenWidth / viewRect.getWidth());
        }
    }

    public static void updateZoom() {

        // Hiding the nodes ends any zoom override on the next frame.
        if (!debugNodesVisible) zoomOverride = false;

        // Uses the zoom from before this frame's debug change.
        zoomStep = (int) (2.0f / GameManager.camera.getZoom());

        if (debugZoomMode != -1 && Debug.topLevelDebug) {
            float scaleFactor = GameManager.camera.getZoom();
            switch (debugZoomMode) {
                case 107: //decrease
                    zoomOverride = true;
                    // Held keys change the zoom by 1% each frame, so zoom 1.0 becomes 0.99, then
                    // 0.9801.
                    GameManager.camera.setZoom(scaleFactor * (0.99f));
                    break;
                case 108: //increase
                    zoomOverride = true;
                    GameManager.camera.setZoom(scaleFactor * (1.01f));
                    break;

            }
        }

    }

    /**
     * Disposes the owned objects and nulls the references, and the target gets _deallocateClass.
     * listeners is left as it is.
     */
    public static void releaseAll() {
        if (nodesByName != null) {
            Iterator it = nodesByName.keyIterator();
            while (it.moveNext()) {
                if (nodesByName.get(it.getCurrent()) != null) ((CamNode) nodesByName.get(it.getCurrent())).dispose();
            }
            nodesByName.clear();
        }
        nodesByName = null;
        if (polygonMap != null) polygonMap.dispose2();
        polygonMap = null;
        if (mainConfig != null) mainConfig.dispose();
        mainConfig = null;
        if (previewConfig != null) previewConfig.dispose();
        previewConfig = null;
        if (currentNode != null) currentNode.dispose();
        currentNode = null;
        if (viewRect != null) viewRect.dispose();
        viewRect = null;
        if (fullRect != null) fullRect.dispose();
        fullRect = null;
        if (target != null) target._deallocateClass();
        target = null;
        if (nodes != null) {
            for (int i = 0; i < nodes.count(); i++) {
                if (nodes.get(i) != null) ((CamNode) nodes.get(i)).dispose();
            }
            nodes.clear();
        }
        nodes = null;
        rectsByName = null;

    }

    /**
     * Creates the list and name map on first use. The node is added to both and returned even when
     * an error is reported.
     */
    public static CamNode addCamNode(float[] pos, DictionaryKeyValue map) {
        if (nodes == null) nodes = new ArrayList();
        String name = (String) map.get("name");

        // Same attribute parsing as CameraRect: ";" separates pairs and "=" separates each key
        // from its value.
        DictionaryKeyValue attrs = Utility.parseKeyValues(Utility.splitKeepEmpty((String) map.get("attributes"), ";"), "=");
        CamNode camNode = new CamNode(name, new Point(pos[0], pos[1], pos[2]), map, attrs);

        nodes.add(camNode);

        if (nodesByName == null) nodesByName = new DictionaryKeyValue();
        nodesByName.put(name, camNode);

        if (attrs.containsKey("belongsTo")) {
            // Only teleport nodes may name a parent with belongsTo, so a plain node that does is
            // reported.
            GameError.showError("Only teleport node can become exit node. " + camNode.name + " is not a teleportnode");
        }

        return camNode;
    }

    public static void addListener(CameraEventListerner listerner) {
        if (listeners == null) listeners = new ArrayList();
        listeners.add(listerner);
    }

    public static void assignExitNode(String parentName, TeleportNode exitNode) {
        // The parent must already be registered, so a teleport node's parent has to be added
        // before it. Each parent takes one exit node.
        CamNode parentNode = (CamNode) nodesByName.get(parentName);
        CamNode nodeFound = parentNode.config.camNode;
        if (nodeFound != null) {
            GameError.showError(parentNode.name + " already has exit node (" + nodeFound.name + ") assigned. Cannot assign " + exitNode.name);
        }

        // The exit node is stored even after the error above is reported.
        parentNode.config.camNode = exitNode;
        Debug.logInfo(exitNode.name + " assigned to " + parentNode.name + " as exit node");


    }

    /**
     * Drops references without disposing them, apart from the target, which gets deallocateEntity,
     * unlike releaseAll, which disposes each object.
     */
    public static void deallocate() {
        listeners = null;
        nodesByName = null;
        polygonMap = null;
        mainConfig = null;
        previewConfig = null;
        currentNode = null;
        if (target != null) target.deallocateEntity();
        target = null;
        nodes = null;
        rectsByName = null;
    }

    /**
     * Same registration as addCamNode, but the node is a LevelSelectNode and belongsTo is not
     * checked.
     */
    public static CamNode addLevelSelectNode(float[] pos, DictionaryKeyValue map) {
        if (nodes == null) nodes = new ArrayList();
        String name = (String) map.get("name");

        DictionaryKeyValue attrs = Utility.parseKeyValues(Utility.splitKeepEmpty((String) map.get("attributes"), ";"), "=");
        CamNode camNode = new LevelSelectNode(name, new Point(pos[0], pos[1], pos[2]), map, attrs);

        nodes.add(camNode);

        if (nodesByName == null) nodesByName = new DictionaryKeyValue();
        nodesByName.put(name, camNode);

        return camNode;
    }

    public static TeleportNode addTeleportNode(float[] pos, DictionaryKeyValue map) {
        if (nodes == null) nodes = new ArrayList();
        String name = (String) map.get("name");

        DictionaryKeyValue attrs = Utility.parseKeyValues(Utility.splitKeepEmpty((String) map.get("attributes"), ";"), "=");
        TeleportNode camNode = new TeleportNode(name, new Point(pos[0], pos[1], pos[2]), map, attrs);

        nodes.add(camNode);

        if (nodesByName == null) nodesByName = new DictionaryKeyValue();
        nodesByName.put(name, camNode);

        // belongsTo names the parent node that this teleport node becomes the exit of.
        if (attrs.containsKey("belongsTo")) {
            assignExitNode((String) attrs.get("belongsTo"), camNode);
        }

        return camNode;
    }


    public static boolean isPendingReset() {
        return pendingReset;
    }

    /**
     * Rects are only stored here; nodes get them when setupCamera calls assignRects.
     */
    public static void addCameraRect(float[] pos, DictionaryKeyValue map) {
        if (rectsByName == null) {
            rectsByName = new DictionaryKeyValue();
        }
        CameraRect r = new CameraRect(pos, map);
        rectsByName.put(r.name, r);
    }


    public static void updateNodesStatic() {
        if (nodes == null) return;
        // If the current node is still activated, it gets onDeactivate and the scan is skipped for
        // this frame.
        if (currentNode.isActivatedBy(viewRect, target.position)) {
            currentNode.onDeactivate();
            return;
        }
        if (currentNode.visited) {
            currentNode.clearVisited();
        }

        for (int i = 0; i < nodes.count(); i++) {
            CamNode node = (CamNode) nodes.get(i);
            // Every node the view and target activate is told to collide with the current node, in
            // list order.
            if (node.isActivatedBy(viewRect, target.position)) {
                node.collide(currentNode);
            }
        }
    }

    public static void updateNodesFollow() {
        if (nodes == null) return;
        // Unlike updateNodesStatic, the scan below still runs after onDeactivate.
        if (currentNode.isActivatedBy(viewRect, target.position)) {
            currentNode.onDeactivate();
        }
        if (currentNode.visited) {
            currentNode.clearVisited();
        }

        for (int i = 0; i < nodes.count(); i++) {
            CamNode node = (CamNode) nodes.get(i);
            if (node.isActivatedBy(viewRect, target.position)) {
                node.collide(currentNode);
            }
        }
    }

    public static CamNode findNodeByName(String cNodeName) {
        // Case-insensitive linear search that returns the first match, or null when no name
        // matches.
        for (int i = 0; i < nodes.count(); i++) {
            if (cNodeName.equalsIgnoreCase((((CamNode) nodes.get(i)).name))) {
                return (CamNode) nodes.get(i);
            }
        }
        return null;
    }

    public static void setupCamera(PolygonMap pm, boolean isAuto) {
        // Rects have to be given to nodes before the first node activates, because activation uses
        // their camPosition and camScale.
        assignRects();
        polygonMap = pm;
        lockTarget = false;
        zoomOverride = false;
        defaultRect = new Rect();

        try {
            // activate the first node
            currentNode = (CamNode) nodes.get(0);
            currentNode.activate(null);
            fullRect = viewRect.clone();
            target = ViewGameplay.player;
        } catch (Exception e) {
            // On any failure, for example no nodes, the camera stays uninitialized. updateCamera
            // then follows the target, and an 800x480 view at the current paint offset is used.
            Debug.logInfo("CAUGHT EXCEPTION");
            e.printStackTrace();
            initialized = false;
            viewRect = new Rect(polygonMap.paintOffset.x, polygonMap.paintOffset.y, 800, 480);
            return;
        }
        pendingReset = false;
        initialized = true;
        // The default origin is set once, from the first successful setup, at the view's top-left
        // corner.
        if (PolygonMap.defaultOrigin == null) {
            PolygonMap.defaultOrigin = new Point(CameraController.getViewX(), CameraController.getViewY());
        }
    }

    public static void initCamera(PolygonMap pm) {
        setupCamera(pm, false);
    }


    // VIEW_RECT methods

    public static float getViewCenterX() {
        // Midpoint of the view: left 100 and right 900 give 500.
        return (viewRect.left + viewRect.right) / 2;
    }

    public static float getViewCenterY() {
        return (viewRect.top + viewRect.bottom) / 2;
    }

    public static void copyViewTo(Rect dest) {
        dest.copyFrom(viewRect);
    }

    public static float getViewBottom() {
        return viewRect.bottom;
    }

    public static float getViewHeight() {
        return viewRect.getHeight();
    }

    public static float getViewStartX() {
        return getViewX();
    }

    public static float getViewEndX() {
        // Right edge as left plus width.
        return getViewX() + getViewWidth();
    }

    public static float getViewTop() {
        return viewRect.top;
    }

    public static float getViewWidth() {
        return viewRect.getWidth();
    }

    public static float getViewX() {
        return viewRect.left;
    }

    public static float getViewY() {
        return viewRect.top;
    }


    // GETTERS & SETTERS

    /** Delay before a player who leaves the view is killed, from the active node; -999 for never. */
    public static int getOffscreenKillDelay() {
        // Reads mainConfig, while getCurrentNodeKillDelay reads the current node's activeConfig.
        return mainConfig != null ? mainConfig.killPlayerWhenOutOfScreen : -999;
    }

    /** The active node's right hard limit; -999 when it sets none. */
    public static float getRightLimitX() {
        return mainConfig != null ? mainConfig.hardLimitRight : -999;
    }

    public static CamNode getCurrentNode() {
        return currentNode;
    }

    public static Entity getTarget() {
        return target;
    }
}
