/*
 * Loads the atlas first, then the skeleton data that resolves its attachments against it, from
 * either the JSON or the binary export at the given scale. With the data in place, the constructor
 * records the default skin name and calls parseEvents. parseEvents walks every event timeline of
 * every animation, builds SpineEventData for the sound events, and rewrites each accepted event's
 * float in place to its lookup key. dispose frees the atlas and drops the data but keeps both
 * event dictionaries.
 */
package com.taltavik.multispine.spine_3_5_51;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

/**
 * Atlas and skeleton data of one extension skeleton, loaded from "folder/skeleton.atlas" and
 * "folder/skeleton.skel" (or ".json"), with the sound events of its animations indexed. Each
 * accepted event gets a unique float key from 2000 up, stored back into the event, so the event
 * finds its SpineEventData in eventDataMap when it fires.
 */
public class SkeletonResources {
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public String path;
    /** Key 1: the sound ids of every sound event marked "stopOnAnimChange". */
    public DictionaryKeyValueTyped soundsByEvent;
    /** Event key to SpineEventData. */
    public DictionaryKeyValueTyped eventDataMap;
    public String skinName;

    public SkeletonResources(String skeletonRootFolder, float scale, boolean json, boolean premultipliedAlpha) {
        // Adds the missing separator, so "chars/hero" and "chars/hero/" both give the path
        // "chars/hero/skeleton".
        if (!skeletonRootFolder.endsWith("/")) {
            skeletonRootFolder += "/";
        }
        path = skeletonRootFolder + "skeleton";
        // The atlas must exist before either reader is built, because both readers take it to find
        // the regions their attachments use.
        atlas = new TextureAtlas(AssetsBundleManager.resolveBundleFile(path + ".atlas"));
        if (json) {
            SkeletonJson skeletonJson = new SkeletonJson(atlas);
            // Scale is set before reading because the reader applies it to positions and sizes as
            // it parses.
            skeletonJson.setScale(scale);
            skeletonData = skeletonJson.readSkeletonData(AssetsBundleManager.resolveBundleFile(path + ".json"));
        } else {
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            skeletonBinary.setScale(scale);
            skeletonData = skeletonBinary.readSkeletonData(AssetsBundleManager.resolveBundleFile(path + ".skel"));
        }
        // skinName stays null when the data has no default skin.
        if (skeletonData.getDefaultSkin() != null) {
            skinName = skeletonData.getDefaultSkin().getName();
        }
        parseEvents();
    }

    /** Sound events have the float value 555, stop-sound events 556. */
    public final void parseEvents() {
        eventDataMap = new DictionaryKeyValueTyped();
        soundsByEvent = new DictionaryKeyValueTyped();
        // Starts empty and grows by one row per qualifying event. Each row holds a reference to
        // that event's soundIds array.
        int[][] stopOnAnimChange = new int[0][];
        // Keys count up only for accepted events: three accepted events get 2000, 2001 and 2002,
        // and skipped events use no key.
        float key = 2000;
        Array<Animation> animations = skeletonData.getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Array<Animation.Timeline> timelines = animations.get(i).getTimelines();
            for (int t = 0; t < timelines.size; t++) {
                if (!(timelines.get(t) instanceof Animation.EventTimeline)) {
                    continue;
                }
                Event[] events = ((Animation.EventTimeline) timelines.get(t)).getEvents();
                for (int e = 0; e < events.length; e++) {
                    Event event = events[e];
                    // Events without a string carry no arguments and are left untouched, keeping
                    // their original float.
                    if (event.getString() == null) {
                        continue;
                    }
                    SpineEventData data;
                    if (event.getFloat() == 555.0f) {
                        // The -1 limit keeps trailing empty fields, so "sfx/a.ogg|1||" splits into
                        // four parts rather than two. Length checks in the parsers then treat the
                        // empty ones as defaults.
                        String[] args = event.getString().trim().split("\\|", -1);
                        data = SpineEventData.parsePlaySound(args);
                        // Only successfully parsed events whose third field is stopOnAnimChange
                        // add their sound ids. Example: "sfx/a.ogg|1|stopOnAnimChange" adds one
                        // row.
                        if (data != null && args.length > 2 && args[2].trim().equals("stopOnAnimChange")) {
                            int[][] grown = new int[stopOnAnimChange.length + 1][];
                            System.arraycopy(stopOnAnimChange, 0, grown, 0, stopOnAnimChange.length);
                            grown[stopOnAnimChange.length] = data.soundIds;
                            stopOnAnimChange = grown;
                        }
                    } else if (event.getFloat() == 556.0f) {
                        data = SpineEventData.parseStopSound(event.getString());
                    } else {
                        continue;
                    }
                    if (data == null) {
                        continue;
                    }
                    eventDataMap.put(key, data);
                    // Overwriting the float removes the 555 or 556 marker. A second parseEvents on
                    // the same SkeletonData therefore finds no sound events and leaves both maps
                    // without entries, apart from an empty array under key 1.
                    event.setFloat(key);
                    key++;
                }
            }
        }
        // Stored even when no event qualifies, so key 1 always holds an array after parsing.
        soundsByEvent.put(1, stopOnAnimChange);
    }

    public void dispose() {
        // After a first dispose the atlas is null, so a second call skips the release.
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        skeletonData = null;
    }
}
