/*
 * Builds one actor's timelines from JSON and steps them frame by frame. createFromJson walks each
 * named child of the actor JSON. Action keys are split into an animation timeline and a separate
 * list of one-shot actions; every other name maps through createTimeLine to a timeline class whose
 * key frames readKeyFrame fills. The cinematic drives startTimeLines, reverseTimeLines and
 * updateTimeLines, and hears back through onActorFinished. Every manager is registered in the
 * static list so that deallocateStatic can dispose them together.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.cinematic.timeLine.AnimationStateCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.AudioCinematicTimeline;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ColorCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.LocationCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.RotationCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ScaleCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.UVCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.VertexCinematicTimeLine;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

/**
 * The timelines one actor plays in one cinematic, read from the actor's entry in the cinematic's
 * snippet JSON. Each timeline is keyed there by the exporter's data path name ("location",
 * "rotation_euler", "scale", "color", "plugin_cine_action", "soundKey", "uv_layers", "vertices")
 * and holds an array of key frames, each with its "frame" number. Playback counts frames at the
 * game's 60 updates per second, forward or backward, scaled by speedMultiplier.
 */
public class EntityTimeLineManager {
    /** Every manager built since the last deallocateStatic, so unloading a level frees them all. */
    public static ArrayList managers = new ArrayList();

    public Cinematic cinematic;
    public Entity entity;
    /**
     * Untyped list of CinematicTimeLine, filled by add in the order the JSON lists the names.
     */
    public ArrayList timeLines = new ArrayList();
    /** "plugin_cine_action" keys that name an action instead of an animation. */
    public KeyFrame[] actionKeyFrames = new KeyFrame[0];
    /** Frame of the last key frame of any timeline. */
    public float duration;
    /**
     * Fractional frame position; a speed other than 1 makes it non-integer, and it is truncated
     * where frames are compared.
     */
    public float currentTime;
    /** 0 while the cinematic has paused this actor, 1 otherwise. */
    public int playbackState = 1;
    /** 1 forward, -1 backward, 0 held. */
    public int playDirection = 1;
    /**
     * Reset to 1 by startTimeLines.
     */
    public float speedMultiplier = 1;
    /**
     * Cleared once the position passes either end, and set again by startTimeLines.
     */
    public boolean isPlaying;
    /**
     * Guards against a dispose that re-enters while one is already running.
     */
    public boolean disposing = false;

    /**
     * The entity passed in supplies the faces that UV and vertex keys are built on.
     */
    public static EntityTimeLineManager createFromJson(JsonValue actorJson, Cinematic cinematic, Entity entity) {
        EntityTimeLineManager manager = new EntityTimeLineManager();
        manager.cinematic = cinematic;
        manager.entity = entity;
        java.util.ArrayList<KeyFrame> actions = new java.util.ArrayList<KeyFrame>();
        for (JsonValue timeLineJson = actorJson.child; timeLineJson != null; timeLineJson = timeLineJson.next) {
            String path = timeLineJson.name;
            // Unnamed, non-array and empty entries are skipped, so no timeline is ever added
            // without key frames.
            if (path == null || !timeLineJson.isArray() || timeLineJson.size == 0) continue;
            if (path.equals("plugin_cine_action")) {
                java.util.ArrayList<KeyFrame> animationKeys = new java.util.ArrayList<KeyFrame>();
                for (JsonValue k = timeLineJson.child; k != null; k = k.next) {
                    KeyFrame keyFrame = readCommon(k);
                    // A key with "animation" joins the animation timeline; any other key, such as
                    // {"frame": 30, "action": "x", "args": ["1"]}, becomes a one-shot action.
                    if (k.has("animation")) {
                        keyFrame.name = k.getString("animation");
                        // The animation is later found by this hash rather than by its name.
                        keyFrame.animationIndex = PlatformService.hashString(keyFrame.name);
                        keyFrame.animationLoop = k.getBoolean("loop", false);
                        // The transition is read as an int and defaults to 0.
                        keyFrame.animationTransitionTime = k.getInt("transition", 0);
                        animationKeys.add(keyFrame);
                    } else {
                        keyFrame.name = k.getString("action", "");
                        keyFrame.names = k.has("args") ? k.get("args").asStringArray() : new String[0];
                        actions.add(keyFrame);
                    }
                }
                // An animation timeline is added only when there are animation keys; actions never
                // get a timeline and are kept apart.
                if (!animationKeys.isEmpty()) {
                    manager.add(new AnimationStateCinematicTimeLine(), animationKeys.toArray(new KeyFrame[0]));
                }
                // This name has already been handled, so it never reaches createTimeLine.
                continue;
            }
            CinematicTimeLine timeLine = createTimeLine(path);
            // Unknown names are skipped without a message.
            if (timeLine == null) continue;
            // The array is sized from the JSON count and filled in file order; add sorts it
            // afterwards.
            KeyFrame[] keyFrames = new KeyFrame[timeLineJson.size];
            int i = 0;
            for (JsonValue k = timeLineJson.child; k != null; k = k.next) {
                keyFrames[i++] = readKeyFrame(path, k, entity);
            }
            manager.add(timeLine, keyFrames);
        }
        // Actions stay in file order; updateTimeLines checks every one on each frame.
        manager.actionKeyFrames = actions.toArray(new KeyFrame[0]);
        // Computed only after every timeline and action has been read, so the last key of any kind
        // counts.
        manager.calculateDuration();
        managers.add(manager);
        return manager;
    }

    public static CinematicTimeLine createTimeLine(String path) {
        if (path.equals("location")) return new LocationCinematicTimeLine();
        if (path.equals("rotation_euler")) return new RotationCinematicTimeLine();
        if (path.equals("scale")) return new ScaleCinematicTimeLine();
        if (path.equals("color")) return new ColorCinematicTimeLine();
        if (path.equals("soundKey")) return new AudioCinematicTimeline();
        if (path.equals("uv_layers")) return new UVCinematicTimeLine();
        if (path.equals("vertices")) return new VertexCinematicTimeLine();
        return null;
    }

    /** Frame, interpolation ("LINEAR", "CONSTANT" or "BEZIER") and bezier control points. */
    public static KeyFrame readCommon(JsonValue k) {
        // "frame" has no default, so libGDX throws if a key lacks it.
        KeyFrame keyFrame = new KeyFrame(k.getInt("frame"));
        String interpolation = k.getString("interpolation", "LINEAR").toUpperCase();
        // Upper-casing lets "bezier" match too; CONSTANT gives 1, BEZIER 2, and LINEAR or any
        // other value 0.
        keyFrame.interpolationType = interpolation.equals("CONSTANT") ? 1 : interpolation.equals("BEZIER") ? 2 : 0;
        keyFrame.label = k.getString("label", null);
        JsonValue controlPoints = k.get("controlPoints");
        if (controlPoints != null) {
            // Each row of controlPoints becomes its own float array, in order.
            keyFrame.controlPoints = new float[controlPoints.size][];
            int i = 0;
            for (JsonValue row = controlPoints.child; row != null; row = row.next) {
                keyFrame.controlPoints[i++] = row.asFloatArray();
            }
        }
        return keyFrame;
    }

    public static KeyFrame readKeyFrame(String path, JsonValue k, Entity entity) {
        KeyFrame keyFrame = readCommon(k);
        // Location and scale keys both need "x" and "y", with no defaults.
        if (path.equals("location") || path.equals("scale")) {
            keyFrame.targetX = k.getFloat("x");
            keyFrame.targetY = k.getFloat("y");
        } else if (path.equals("rotation_euler")) {
            // Only the z angle is read; rotation happens in the plane.
            keyFrame.targetRotation = k.getFloat("z");
        } else if (path.equals("color")) {
            keyFrame.red = k.getFloat("r");
            keyFrame.green = k.getFloat("g");
            keyFrame.blue = k.getFloat("b");
            // Alpha defaults to 1, fully opaque, when the key leaves it out.
            keyFrame.alpha = k.getFloat("a", 1);
        } else if (path.equals("soundKey")) {
            keyFrame.soundPath = k.getString("path");
            // The action defaults to "play", and only "play" loads the sound now; other actions
            // keep an empty sounds map.
            keyFrame.soundAction = k.getString("action", "play");
            // The hash of the path is the key SoundManager loads and looks up the sound under.
            keyFrame.soundId = PlatformService.hashString(keyFrame.soundPath);
            keyFrame.loopCount = k.getInt("loopCount", 0);
            keyFrame.volume = k.getFloat("volume", 1);
            keyFrame.pitch = k.getFloat("pitch", 1);
            keyFrame.pan = k.getFloat("pan", 0);
            keyFrame.sounds = new DictionaryKeyValue<String, Sound>();
            if (keyFrame.soundAction.equals("play")) {
                SoundManager.loadSound(keyFrame.soundId, keyFrame.soundPath);
                Sound sound = SoundManager.getSound(keyFrame.soundId);
                // If no sound could be found, the map stays empty.
                if (sound != null) keyFrame.sounds.put(keyFrame.soundPath, sound);
            }
        } else if (path.equals("uv_layers") || path.equals("vertices")) {
            // Each face lists its vertices' u, v (or x, y) pairs; the rest of each vertex is
            // copied from the entity's own faces.
            int offset = path.equals("uv_layers") ? 3 : 0;
            // Vertices are 5 floats apart: the position sits at 0 and 1 of each vertex, u and v at
            // 3 and 4. Example: UV pairs [0.1, 0.2, 0.3, 0.4] write vertices[3], [4], [8] and [9].
            PolygonFace[] entityFaces = entity.getFaces();
            JsonValue facesJson = k.get("faces");
            // The face count follows the entity, not the JSON: extra JSON faces are ignored, and
            // faces the JSON lacks keep the entity's own vertices.
            keyFrame.faces = new PolygonFace[entityFaces == null ? 0 : entityFaces.length];
            JsonValue faceJson = facesJson == null ? null : facesJson.child;
            for (int f = 0; f < keyFrame.faces.length; f++) {
                float[] vertices = entityFaces[f].vertices.clone();
                if (faceJson != null) {
                    float[] pairs = faceJson.asFloatArray();
                    // The copy stops at whichever runs out first, the pairs or the vertices.
                    for (int p = 0, v = 0; p + 1 < pairs.length && v < vertices.length; p += 2, v += 5) {
                        vertices[v + offset] = pairs[p];
                        vertices[v + offset + 1] = pairs[p + 1];
                    }
                    faceJson = faceJson.next;
                }
                // Each key gets its own vertex copy but reuses the texture of the entity's face.
                keyFrame.faces[f] = new PolygonFace(vertices, null, entityFaces[f].texture);
            }
        }
        return keyFrame;
    }

    public final void add(CinematicTimeLine timeLine, KeyFrame[] keyFrames) {
        timeLine.keyFrames = keyFrames;
        // Sorting happens before numbering, so index is a key's position in frame order.
        timeLine.sortKeyFrames();
        for (int i = 0; i < keyFrames.length; i++) {
            keyFrames[i].index = i;
        }
        timeLines.add(timeLine);
    }

    public void setOwner(Entity entity) {
        this.entity = entity;
    }

    public void calculateDuration() {
        // Starting at 0 means an actor with no keys has duration 0.
        int last = 0;
        for (int i = 0; i < timeLines.count(); i++) {
            KeyFrame[] keyFrames = ((CinematicTimeLine) timeLines.get(i)).keyFrames;
            for (int k = 0; k < keyFrames.length; k++) {
                last = Math.max(last, keyFrames[k].frame);
            }
        }
        for (int k = 0; k < actionKeyFrames.length; k++) {
            last = Math.max(last, actionKeyFrames[k].frame);
        }
        duration = last;
    }

    public int getFrameCount() {
        // Frames count inclusively: a duration of 120 gives 121 frames.
        return (int) duration + 1;
    }

    /** Plays from the start in the cinematic's direction: frame 0 forward, the last frame backward. */
    public void startTimeLines() {
        playDirection = cinematic.direction;
        speedMultiplier = 1;
        playbackState = 1;
        // Backward play starts at the last frame, forward play at 0.
        currentTime = playDirection == -1 ? duration : 0;
        for (int i = 0; i < timeLines.count(); i++) {
            CinematicTimeLine timeLine = (CinematicTimeLine) timeLines.get(i);
            // Each timeline's progress is cleared, so a restart does not carry state over from an
            // earlier run.
            timeLine.previousKeyFrame = null;
            timeLine.mode = 0;
            timeLine.resetKeyFrame(playDirection);
        }
        isPlaying = true;
    }

    /** Turns around in place: each timeline heads back to the key it last passed. */
    public void reverseTimeLines() {
        // currentTime stays where it is; play continues from the current frame in the new
        // direction.
        playDirection = cinematic.direction;
        for (int i = 0; i < timeLines.count(); i++) {
            CinematicTimeLine timeLine = (CinematicTimeLine) timeLines.get(i);
            if (timeLine.previousKeyFrame != null) {
                timeLine.swapKeyFrames();
            }
        }
    }

    /**
     * One frame of playback. When the frame count runs past either end, the actor reports to its
     * cinematic, which loops or finishes once every actor has reported.
     */
    public void updateTimeLines() {
        // Nothing moves while the actor is paused, held at direction 0, or finished.
        if (!isPlaying || playbackState == 0 || playDirection == 0) return;
        // Truncation means that at speed 0.5 the positions 10 and 10.5 both give frame 10, so the
        // timelines see it twice.
        int frame = (int) currentTime;
        for (int i = 0; i < timeLines.count(); i++) {
            CinematicTimeLine timeLine = (CinematicTimeLine) timeLines.get(i);
            // A timeline applies its values only when moveToNextKeyFrame reports that it has
            // something to do at this frame.
            if (timeLine.moveToNextKeyFrame(frame, playDirection, cinematic, entity)) {
                timeLine.update(entity, frame);
            }
        }
        // Actions fire once, one frame before their key, like the other one-shot keys.
        for (int k = 0; k < actionKeyFrames.length; k++) {
            // Example: going forward, a key at 30 fires at frame 29; going backward, it fires at
            // frame 31.
            if (frame == actionKeyFrames[k].frame - playDirection) {
                entity.onCinematicAction(actionKeyFrames[k].name, actionKeyFrames[k].names);
            }
        }
        // Example: backward at speed 1.5 moves 1.5 frames per update.
        currentTime += playDirection * speedMultiplier;
        // The check comes after the step, so with duration 120 frame 120 is still played before
        // the position reaches 121. isPlaying is cleared before the report, so the cinematic can
        // restart the actor from inside onActorFinished.
        if (currentTime > duration || currentTime < 0) {
            isPlaying = false;
            cinematic.onActorFinished(entity, this);
        }
    }

    public void dispose() {
        if (disposing) return;
        disposing = true;
        // A second dispose finds timeLines null and skips the loop.
        if (timeLines != null) {
            for (int i = 0; i < timeLines.count(); i++) {
                ((CinematicTimeLine) timeLines.get(i)).dispose();
            }
            timeLines.clear();
        }
        timeLines = null;
        actionKeyFrames = null;
        cinematic = null;
        entity = null;
        isPlaying = false;
        // Reset after the work, so the guard blocks only calls made while dispose is running.
        disposing = false;
    }

    public static void deallocateStatic() {
        if (managers != null) {
            // Managers disposed earlier are disposed again harmlessly, because their lists are
            // already null.
            for (int i = 0; i < managers.count(); i++) {
                ((EntityTimeLineManager) managers.get(i)).dispose();
            }
            // The list object stays, so the next level's managers can register in it.
            managers.clear();
        }
    }
}
