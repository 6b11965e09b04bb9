/*
 * Plays a timeline across a set of other map entities (its actors), which it loads from a snippet
 * JSON file once all map objects exist. loadActors attaches an EntityTimeLineManager to each actor
 * under this cinematic's UID and takes the longest timeline as the duration. start adds the
 * cinematic to CinematicManager's active list and notifies actors. Each actor reports back through
 * onActorFinished, and when pendingActors reaches zero the cinematic either restarts for another
 * loop or finishes. Switch events and playback commands drive start, finish, reverse, pause and
 * resume, while the left/right/top/bottom box is used for update culling and debug selection.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class Cinematic extends Entity {
    /**
     * Entities driven by this cinematic, in snippet order; null until loadActors runs, which is
     * why finish and reset check it.
     */
    public ArrayList actors;
    public String label;
    public float duration;
    public boolean active;
    public boolean selected;

    /**
     * World-space box, built in the constructor from position plus bounds offsets, widened in
     * update to enclose decoration actors and shifted in updateFromParent.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    /**
     * remainingLoops counts down in onActorFinished and is refilled from loopCount by reset; with
     * loopCount 3 the actors play three passes before finish.
     */
    public int loopCount;
    public int remainingLoops;
    /**
     * Either 1 or -1, flipped by reverse and shown in the debug overlay.
     */
    public int direction = 1;
    public int frameCount;
    /**
     * Actors whose timeline has not ended in the current pass; set to the actor count by start,
     * restart and reset, and lowered by onActorFinished and by removeActor while active.
     */
    public int pendingActors;
    /**
     * Keys are actor names with single quotes stripped.
     */
    public DictionaryKeyValue actorsByName;
    /**
     * Set while _deallocateClass runs, so nested calls return at once.
     */
    public boolean isDeallocating = false;
    /**
     * Offsets relative to position, in the order left, top, right, bottom, as the constructor
     * reads them.
     */
    public float[] bounds;
    public DictionaryKeyValue properties;
    public PolygonMap polygonMap;
    /**
     * True when the properties contain an "activate" key, whatever its value; loadActors then
     * calls start, and CinematicManager.updateAll only culls cinematics that have it.
     */
    public boolean activateOnStart;
    /**
     * Subset of actors that update() updates each frame and may add to the map's active entities.
     */
    public ArrayList decorationEntities;

    public Cinematic(String name, float[] position, float[] bounds, DictionaryKeyValue properties, PolygonMap polygonMap, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.name = name;
        this.position = new Point(position[0], position[1]);
        this.bounds = bounds;
        this.properties = properties;
        this.polygonMap = polygonMap;
        // Property values are cast to String; a non-numeric loopCount makes parseInt throw
        // NumberFormatException.
        loopCount = Integer.parseInt((String) properties.getOrDefault("loopCount", "1"));
        this.activateOnStart = properties.containsKey("activate");
        remainingLoops = loopCount;
        // Example: position (100, 200) and bounds (-50, -20, 50, 20) give left 50, top 180, right
        // 150, bottom 220.
        this.left = position[0] + bounds[0];
        this.top = position[1] + bounds[1];
        this.right = position[0] + bounds[2];
        this.bottom = position[1] + bounds[3];
    }

    public void start() {
        // Guard against starting twice, so an active cinematic is not added to the active list
        // again.
        if (active) {
            Debug.logInfo("Cinematic " + name + " is Already Active");
            return;
        }
        CinematicManager.addActive(this);
        for (int i = 0; i < actors.count(); i++) {
            ((Entity) actors.get(i)).onCinematicStarted(this);
        }
        // With no actors this leaves pendingActors at zero.
        pendingActors = actors.count();
        active = true;
    }

    public final void loadActors() {
        String mapFolder;
        // The gameplay view reads snippets from the current level's folder; other views derive the
        // folder from this entity's map path after "GUI".
        if (GameManager.currentView instanceof ViewGameplay) {
            mapFolder = LevelInfo.getMapFolder(LevelInfo.getCurrentLevel());
        } else {
            mapFolder = entityMapInfo.mapPath;
            int index = mapFolder.indexOf("GUI");
            // Example: mapPath "maps/GUI/Menu/main.json" gives the substring between "GUI/" and
            // the last slash, "Menu", so the folder is "maps/GUI/Menu".
            mapFolder = "maps/GUI/" + mapFolder.substring(index + 4, mapFolder.lastIndexOf("/"));
        }

        // Example: folder "maps/GUI/Menu" and name "Intro" give
        // "maps/GUI/Menu/Snippets/Intro.json".
        String snippetJsonPath = mapFolder + "/" + "Snippets" + "/" + name + ".json";

        if (Game.cloudSyncEnabledConfig.getValue() && mapFolder.contains("GUI/Gun")) {
            // replace swaps every "Snippets" in the path, not only the folder segment.
            snippetJsonPath = snippetJsonPath.replace("Snippets", "MainGunSnippets");
        }
        // When checkBundle returns true the method returns early, leaving actors, actorsByName and
        // decorationEntities empty.
        if (AssetsBundleManager.checkBundle(snippetJsonPath)) {
            actorsByName = new DictionaryKeyValue();
            actors = new ArrayList();
            decorationEntities = new ArrayList();
            return;
        }


        FileHandle headFileHandle = AssetsBundleManager.resolveBundleFile(snippetJsonPath);
        JsonReader jsonReader = new JsonReader();
        JsonValue json = jsonReader.parse(headFileHandle);
        actorsByName = new DictionaryKeyValue();
        actors = new ArrayList();
        decorationEntities = new ArrayList();
        // Each child of "actors" is keyed by the actor's name; its "setup" object holds scale and
        // rotation.
        JsonValue actorsJsonValue = json.get("actors");
        for (int i = 0; i < actorsJsonValue.size; i++) {
            JsonValue actorJsonValue = actorsJsonValue.get(i);
            String actorName = actorJsonValue.name.replaceAll("'", "");
            Entity entity = (Entity) PolygonMap.decorationsByName.get(actorName);
            // Button colliders are collision polys rather than decorations, so findColliderOwner
            // maps them to the decoration named by their "belongsTo" property.
            if (entity == null && actorName.contains("GUI_Button_Collider")) {
                entity = findColliderOwner(actorName);
            }
            // Entries that resolve to no entity are skipped, so actors can hold fewer entries than
            // the JSON lists.
            if (entity != null) {
                actorsByName.put(actorName, entity);
                actors.add(entity);
                // Scale is read for every resolved actor but only applied to DecorationPolygon and
                // CameraObject; others get scale 1 and rotation 0.
                float scaleX = Float.parseFloat(actorJsonValue.get("setup").get("scale").getString("x"));
                float scaleY = Float.parseFloat(actorJsonValue.get("setup").get("scale").getString("y"));
                if (entity instanceof DecorationPolygon || entity instanceof CameraObject) {
                    entity.setUpScale.x = scaleX;
                    entity.setUpScale.y = scaleY;
                    entity.setUpRotation.z = Float.parseFloat(actorJsonValue.get("setup").get("rotation").getString("z"));
                } else {
                    entity.setUpScale.x = 1;
                    entity.setUpScale.y = 1;
                    entity.setUpRotation.z = 0;
                }
                EntityTimeLineManager entityTimeLineManager = EntityTimeLineManager.createFromJson(actorJsonValue, this, entity);
                // Stored under this cinematic's UID so one entity can carry timelines from several
                // cinematics; every later lookup uses getUID().
                entity.addCinematicData(getUID(), entityTimeLineManager);
                // && binds tighter than ||, so this matches animations, images, and polygons that
                // are not moving polygons.
                if (entity instanceof DecorationAnimation || entity instanceof DecorationImage || !(entity instanceof DecorationPolygonMoving) && (entity instanceof DecorationPolygon)) {
                    decorationEntities.add(entity);
                }
                Debug.logInfo("actorJsonValue " + actorName + " added for node " + name);
            }
        }
        // Starting at Integer.MIN_VALUE lets the first actor always win; with <=, ties go to the
        // later actor. Example: durations 2, 5, 5 give duration 5 and frameCount from the third
        // actor. With no actors duration stays at MIN_VALUE.
        duration = Integer.MIN_VALUE;
        for (int i = 0; i < actors.count(); i++) {
            if (duration <= (((Entity) actors.get(i)).entityTimeLineManagerCollection.get(getUID())).duration) {
                duration = (((Entity) actors.get(i)).entityTimeLineManagerCollection.get(getUID())).duration;
                frameCount = (((Entity) actors.get(i)).entityTimeLineManagerCollection.get(getUID())).getFrameCount();
            }
        }
        // Auto-start happens only here, after actors exist, because start iterates them.
        if (activateOnStart) {
            start();
        }
        Debug.logInfo("Cinematic duration " + duration);
    }

    public void finish() {
        // reset clears active first, so a later start passes its guard; actors may be null if a
        // switch fires before loadActors.
        reset();
        CinematicManager.removeActive(this);
        if (actors != null) {
            for (int i = 0; i < actors.count(); i++) {
                ((Entity) actors.get(i)).onCinematicFinished(this);
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        // Debug text shows direction and the on/off state at y offsets of 25 and 50 from position.
        if (Debug.topLevelDebug && !DebugEntityEditor.editorEnabled) {
            String d = "Direction:" + direction;
            com.taltavik.platform.Bitmap.drawStringAtOffset(polygonSpriteBatch, d, position.x, position.y + 25, point);
            String c = active ? "on " : "off ";
            com.taltavik.platform.Bitmap.drawStringAtOffset(polygonSpriteBatch, c, position.x, position.y + 50, point);
        }
        if (Debug.topLevelDebug) {
            String d = "Direction:" + direction;
            com.taltavik.platform.Bitmap.drawStringAtOffset(polygonSpriteBatch, d, position.x, position.y + 25, point);
            String c = active ? "on " : "off ";
            com.taltavik.platform.Bitmap.drawStringAtOffset(polygonSpriteBatch, c, position.x, position.y + 50, point);
        }
        // Bounds and actor links are drawn only in the collisions-and-paths debug mode.
        if (Debug.collisionsAndPaths) {
            drawBounds(polygonSpriteBatch, point);
            drawActorLinks(polygonSpriteBatch, point);
        }
    }

    public final void drawActorLinks(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Iterates actorsByName, which removeActor leaves unchanged.
        Object[] actors = actorsByName.values();
        for (int i = 0; i < actors.length; i++) {
            Entity actor = (Entity) actors[i];
            // Each link is two segments in different colors meeting at the midpoint between
            // cinematic and actor; subtracting point converts world to screen coordinates.
            float middleX = (actor.position.x + position.x) / 2;
            float middleY = (actor.position.y + position.y) / 2;
            com.taltavik.platform.Bitmap.drawLine(polygonSpriteBatch, position.x - point.x, position.y - point.y, middleX - point.x, middleY - point.y, 3, 194, 66, 244, 255);
            com.taltavik.platform.Bitmap.drawLine(polygonSpriteBatch, middleX - point.x, middleY - point.y, actor.position.x - point.x, actor.position.y - point.y, 3, 64, 6, 86, 255);
        }
    }

    @Override
    public void drawBounds(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        float leftX = left;
        float topY = top;
        float rightX = right;
        float bottomY = bottom;

        String name = this.name;
        // The name is drawn just past the top edge, offset by the font count.
        com.taltavik.platform.Bitmap.drawStringAtOffset(polygonSpriteBatch, name, leftX, topY + Bitmap.getFontCount(), point);

        // Unselected, each edge gets its own color; selected, all four edges share one color.
        if (!selected) {
            com.taltavik.platform.Bitmap.drawLine(polygonSpriteBatch, leftX - point.x, topY - point.y, leftX - point.x, bottomY - point.y, 3, 255, 255, 0, 255);
            com.taltavik.platform.Bitmap.drawLine(polygonSpriteBatch, rightX - point.x, topY - point.y, rightX - point.x, bottomY - point.y, 3, 255, 150, 0, 255);
            com.taltavik.platform.Bitmap.drawLine(polygonSpriteBatch, rightX - point.x, topY - point.y, leftX - point.x, topY - point.y, 3, 64, 224, 208, 255);
            com.taltavik.platform.Bitmap.drawLine(polygonSpriteBatch, rightX - point.x, bottomY - point.y, leftX - point.x, bottomY - point.y, 3, 0, 0, 255, 255);

        } else {
            com.taltavik.platform.Bitmap.drawLine(polygonSpriteBatch, leftX - point.x, topY - point.y, leftX - point.x, bottomY - point.y, 3, 0, 255, 0, 255);

            com.taltavik.platform.Bitmap.drawLine(polygonSpriteBatch, rightX - point.x, topY - point.y, rightX - point.x, bottomY - point.y, 3, 0, 255, 0, 255);
            com.taltavik.platform.Bitmap.drawLine(polygonSpriteBatch, rightX - point.x, topY - point.y, leftX - point.x, topY - point.y, 3, 0, 255, 0, 255);
            com.taltavik.platform.Bitmap.drawLine(polygonSpriteBatch, rightX - point.x, bottomY - point.y, leftX - point.x, bottomY - point.y, 3, 0, 255, 0, 255);
        }
    }

    @Override
    public void reset() {
        // Does not touch direction or the actors' timelines.
        remainingLoops = loopCount;
        if (actors != null)
            pendingActors = actors.count();
        active = false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {
        return;
    }

    public final Entity findColliderOwner(String actorName) {
        // Linear scan of the map singleton's collision polys; the first name match returns its
        // owner, which is null if belongsTo names no decoration, and no match returns null.
        for (int j = 0; j < PolygonMap.getInstance().collisionPolys.count(); j++) {
            CollisionPoly cp = (CollisionPoly) PolygonMap.getInstance().collisionPolys.get(j);
            if (cp.name.equals(actorName)) {
                String belongsTo = (String) cp.properties.get("belongsTo");
                return (Entity) PolygonMap.decorationsByName.get(belongsTo);
            }
        }
        return null;
    }

    @Override
    public void onCreatedAllObjects() {
        loadActors();
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // When the map's mapType is 100, culling is skipped and the cinematic always updates.
        if(PolygonMap.getInstance().mapType == 100)
            return true;

        // Strict overlap test, so touching edges do not count; left 50, right 150 against a rect
        // starting at x 150 fails.
        return (this.left < rect.right) && (this.right > rect.left) && (this.top < rect.bottom) && (this.bottom > rect.top);
    }

    public void recalculateDuration() {
        // Same selection as in loadActors, but each timeline recomputes its duration first;
        // requires loaded actors.
        this.duration = Integer.MIN_VALUE;
        for (int i = 0; i < actors.count(); i++) {
            (((Entity) actors.get(i)).entityTimeLineManagerCollection.get(getUID())).calculateDuration();
            if (duration <= (((Entity) actors.get(i)).entityTimeLineManagerCollection.get(getUID())).duration) {
                duration = (((Entity) actors.get(i)).entityTimeLineManagerCollection.get(getUID())).duration;
                frameCount = (((Entity) actors.get(i)).entityTimeLineManagerCollection.get(getUID())).getFrameCount();
            }
        }
    }

    // Called when an actor's timeline ends; once all actors are done, loops again or finishes.
    public void onActorFinished(Entity entity, EntityTimeLineManager entityTimeLineManager) {
        // Example: two actors and loopCount 2. The first pass leaves remainingLoops at 1 and
        // restarts; after the second pass it hits 0 and finishes, and reset refills it to 2. A
        // loopCount of 0 or less never reaches zero here, so the cinematic keeps repeating until
        // finished from outside.
        if (--pendingActors == 0) {
            if (--remainingLoops == 0) {
                finish();
                return;
            }
            restart();
        }
    }

    public void handlePlaybackCommand(String command) {
        // Matching uses contains, so a command with both words pauses and then resumes, leaving
        // playbackState at 1.
        if (command.contains("pause")) {
            for (int i = 0; i < actors.count(); i++) {
                (((Entity) actors.get(i)).entityTimeLineManagerCollection.get(getUID())).playbackState = 0;
            }
        }
        if (command.contains("resume")) {
            for (int i = 0; i < actors.count(); i++) {
                (((Entity) actors.get(i)).entityTimeLineManagerCollection.get(getUID())).playbackState = 1;
            }
        }
    }

    public void removeActor(Entity selectedActor) {
        // Lowering pendingActors while active keeps the completion count matched to the shrunken
        // list; actorsByName and decorationEntities still hold the actor.
        actors.remove(selectedActor);
        if (active)
            pendingActors--;
    }

    @Override
    public void onSwitchEvent(Switch_v2 sourceSwitch, String id, String value) {
        if (id.contains("activate")) {
            // Only "0" and "0.0" finish; every other value starts. Since the id is matched with
            // contains, any id containing "activate" triggers this.
            if (value.equals("0.0") || value.equals("0")) {
                finish();
            } else {
                start();
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sourceSwitch, String id, float value) {
        // The checks are independent, so one id can trigger several actions in this order.
        if (id.contains("activate")) {
            if (value != 0) {
                start();
            } else {
                finish();
            }
        }
        if (id.contains("reverse")) {
            reverse();
        }
        if (id.contains("pause")) {
            for (int i = 0; i < actors.count(); i++) {
                (((Entity) actors.get(i)).entityTimeLineManagerCollection.get(getUID())).playbackState = 0;
            }
        }
        if (id.contains("resume")) {
            for (int i = 0; i < actors.count(); i++) {
                (((Entity) actors.get(i)).entityTimeLineManagerCollection.get(getUID())).playbackState = 1;
            }
        }
    }

    public void reverse() {
        // Each actor is notified with this cinematic after the sign flips.
        direction = -direction;
        for (int i = 0; i < actors.count(); i++) {
            ((Entity) actors.get(i)).onCinematicReversed(this);
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventData) {

    }

    public void restart() {
        // Unlike start, this skips the active guard and the active-list registration and leaves
        // active unchanged; it also marks each actor as playing before notifying it.
        for (int i = 0; i < actors.count(); i++) {
            Entity actor = (Entity) actors.get(i);
            actor.isCinematicPlaying = true;
            actor.onCinematicStarted(this);
        }
        pendingActors = actors.count();

    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating)
            return;
        isDeallocating = true;
        properties = null;
        Iterator i;
        if (actorsByName != null) {
            // The same entity can sit in actorsByName, actors and decorationEntities, so its
            // _deallocateClass runs once per collection that holds it.
            for (i = actorsByName.keyIterator(); i.moveNext(); ) {
                if (actorsByName.get((String) i.getCurrent()) != null) {
                    ((Entity) actorsByName.get((String) i.getCurrent()))._deallocateClass();
                }
            }
            actorsByName.clear();
        }
        actorsByName = null;
        if (actors != null) {
            for (int ii = 0; ii < actors.count(); ii++) {
                if (actors.get(ii) != null) {
                    ((Entity) actors.get(ii))._deallocateClass();
                }
            }
            actors.clear();
        }
        actors = null;


        if (decorationEntities != null) {
            for (int ii = 0; ii < decorationEntities.count(); ii++) {
                if (decorationEntities.get(ii) != null) {
                    ((Entity) decorationEntities.get(ii))._deallocateClass();
                }
            }
            decorationEntities.clear();
        }
        decorationEntities = null;
        // Also disposes the map passed to the constructor.
        if (polygonMap != null)
            polygonMap.dispose2();
        polygonMap = null;
        super._deallocateClass();
        // Cleared at the end, so the flag only blocks calls made during this teardown.
        isDeallocating = false;
    }

    @Override
    public void stopSoundsOnSleep() {
        // Forwards to every actor; requires loaded actors.
        for (int i = 0; i < actors.count(); i++) {
            ((Entity) actors.get(i)).stopSoundsOnSleep();
        }
    }

    @Override
    public void update() {
        for (int i = 0; i < decorationEntities.count(); i++) {
            Entity decor = (Entity) decorationEntities.get(i);
            decor.updateEntity();
            // The box only grows: with left 50 and a decoration whose parallax left is 20, left
            // becomes 20.
            left = Math.min(left, decor.getLeftWithParallax());
            right = Math.max(right, decor.getRightWithParallax());
            top = Math.min(top, decor.getTopWithParallax());
            bottom = Math.max(bottom, decor.getBottomWithParallax());
            // Decorations inside the paint rect are handed to the map's active entities for this
            // frame.
            if (decor.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                polygonMap.addToActiveEntities(decor);
            }
        }
    }

    @Override
    public void updateFromParent(float dXPos, float dYPos, float parentZIndex, float parentScaleX, float parentScaleY) {
        super.updateFromParent(dXPos, dYPos, parentZIndex, parentScaleX, parentScaleY);
        // The box moves by the parent's delta; parent scale is not applied to it.
        left += dXPos;
        right += dXPos;
        top += dYPos;
        bottom += dYPos;
    }
}
