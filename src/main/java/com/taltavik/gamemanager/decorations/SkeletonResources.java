/*
 * Loads a Spine skeleton (a texture atlas plus binary or JSON skeleton data) from a directory and
 * indexes the event keys found in its animations ahead of time. loadSkeleton builds
 * "<dir>/skeleton" paths, reads the atlas and then the skeleton data, and passes control to
 * parseEvents, which walks every event timeline of every animation. parseEvents fills three
 * dictionaries. The first holds parsed sound and VFX data, keyed by a running number that is also
 * written back into each Spine event's float value. The second holds bullet spawner data grouped
 * by hashed animation name, and the third holds sound ids grouped by state-change mode. dispose
 * releases the atlas and drops the skeleton data.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.BulletSpawnerSpineEventData;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;

public class SkeletonResources {
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    /**
     * Holds the "<dir>/skeleton" base path, without an extension, set at the end of a loadSkeleton
     * call that reached parsing.
     */
    public String path;
    public boolean loaded = false;

    //cached events of a skeleton sorted in a dictionary
    //for quick access
    public DictionaryKeyValue<Float, Object> events;

    /**
     * Maps PlatformService.hashString(animation name) to an array of BulletSpawnerSpineEventData,
     * one entry per spawner event in that animation; animations without spawner events get no key.
     */
    public DictionaryKeyValue bulletSpawnerEvents;

    //stores the x-frames of the events (that fall in that group/category)
    //like x-frames where some state event happened
    public DictionaryKeyValue stateEventFrames;

    /**
     * Reads binary .skel data, the same as the three-argument constructor with loadAsJson false.
     */
    public SkeletonResources(String path, float scale)
    {
        loadSkeleton(path, scale, false);
    }
    /**
     * Wraps an atlas and skeleton data that are already loaded and indexes their events at once,
     * without reading any files.
     */
    public SkeletonResources(TextureAtlas atlas, SkeletonData skeletonData)
    {
        this.atlas = atlas;
        this.skeletonData = skeletonData;
        parseEvents(path);
    }
    public SkeletonResources(String path, float scale, boolean loadAsJson)
    {
        loadSkeleton(path, scale, loadAsJson);
    }

    /**
     * Leaves all fields at their defaults; loadSkeleton, or assigning atlas and skeletonData, has
     * to come before anything that reads them.
     */
    public SkeletonResources()
    {

    }


    //loads the resources for given skeleton path
    public final void loadSkeleton(String path, float scale, boolean isJson)
    {
        // Normalises the directory so "Units/Hero" and "Units/Hero/" both give the base path
        // "Units/Hero/skeleton".
        if (!path.endsWith("/"))
        {
            path = path + "/";
        }

        // A zero scale is only logged; loading goes on with it.
        if (scale == 0)
        {
            Debug.logInfo("Scale is 0 for skeleton :" + path);
        }
        String basePath = path + "skeleton";

        // When AssetsBundleManager.checkBundle returns true for a file, the method returns before
        // loading it and leaves the event dictionaries and path as they were; the same check
        // repeats for the .skel or .json file after the atlas is already loaded.
        if (AssetsBundleManager.checkBundle(basePath + ".atlas")) return;

        atlas = Bitmap.loadTextureAtlas(basePath + ".atlas");
        // Bitmap.restorePacking is called only for paths containing "GameObjects", right after the
        // atlas load.
        if (basePath.contains("GameObjects"))
        {
            Bitmap.restorePacking();
        }
        if (!isJson)
        {
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            skeletonBinary.setScale(scale);
            if(AssetsBundleManager.checkBundle(basePath + ".skel")) return;

            // The data file is resolved through AssetsBundleManager, while the atlas path above
            // goes to Bitmap unchanged.
            skeletonData = skeletonBinary.readSkeletonData(AssetsBundleManager.resolveBundleFile(basePath + ".skel"));
        } else
        {
            SkeletonJson skeletonJson = new SkeletonJson(atlas);
            skeletonJson.setScale(scale);

            if(AssetsBundleManager.checkBundle(basePath + ".json")) return;
            skeletonData = skeletonJson.readSkeletonData(AssetsBundleManager.resolveBundleFile(basePath + ".json"));
        }
        // Events are parsed with basePath, which becomes the path argument of parseSoundEvent and
        // parseVfxEvent, before path is stored.
        parseEvents(basePath);
        setPath(basePath);
    }

    //parses the events from skeletondata and generates groups of events and also indexed event data by there frame
    public final void parseEvents(String path)
    {
        // All three dictionaries are replaced on every call, so parsing again discards earlier
        // results.
        stateEventFrames = new DictionaryKeyValue<>();

        this.events = new DictionaryKeyValue<>();
        this.bulletSpawnerEvents = new DictionaryKeyValue<>();

        // Each row appended to these matrices is the soundIds array of one sound event; the mode
        // numbers match what parseStateEvent returns and become the keys of stateEventFrames.
        int stopFrame[][] = new int[0][];   //empty
        int stateChangeStopMode = 1;

        int continueAnimFrame[][] = new int[0][];   //empty
        int continueAnimMode = 2;



        Array<Animation> animations = skeletonData.getAnimations();

        // Running key for the events dictionary, shared across all animations: the first indexed
        // event gets 2000.0, the next 2001.0, and so on; it only advances for events that were
        // indexed.
        float frameCount = 2000;
        for (int i = 0; i < animations.size; i++)
        {
            Animation animation = animations.get(i);
            ArrayList<BulletSpawnerSpineEventData> spawnerEventData = new ArrayList<BulletSpawnerSpineEventData>();

            Array tls = animation.getTimelines();

            for (int t = 0; t < tls.size; t++)
            {
                if (!(tls.get(t) instanceof Animation.EventTimeline))
                {
                    continue;
                }

                Animation.EventTimeline tl = (Animation.EventTimeline) tls.get(t);

                for (int e = 0; e < tl.getEvents().length; e++)
                {
                    Event event = tl.getEvents()[e];

                    //initializing bullet spawner events for non null strings holding the spawner tag and arguments
                    if (event.getString() != null && (event.getString().contains("bulletSpawnerEvent") && event.getString().contains(",")))
                    {
                        // Only strings containing both the tag and a comma count as spawner
                        // events; the event's time, its full string and the Event object itself
                        // are stored.
                        float time = event.getTime();

                        //parsing the event arguments
                        BulletSpawnerSpineEventData bulletSpawnerSpineEventData = new BulletSpawnerSpineEventData();
                        bulletSpawnerSpineEventData.time = time;
                        bulletSpawnerSpineEventData.name = event.getString();
                        // A random int becomes the id linking the Spine event to its spawner data,
                        // and it overwrites the event's int value just below.
                        bulletSpawnerSpineEventData.index = PlatformService.randomInt();
                        bulletSpawnerSpineEventData.event = event;
                        spawnerEventData.add(bulletSpawnerSpineEventData);

                        //tagging the event with the id of its bullet spawner data
                        event.setInt(bulletSpawnerSpineEventData.index);
                    }
                    // Event kinds are told apart by exact values: float 555 and 556 lead to sound
                    // start and stop parsing, int 6000 and 6001 to VFX start and stop; anything
                    // else is skipped without using a key. These checks run after spawner tagging,
                    // so on spawner events the int checks see the random id.
                    if (event.getFloat() == 555.0f)
                    {
                        // Sound arguments are '|'-separated with empty fields kept, so positions
                        // stay fixed; args[2] is read below as the state-change mode text.
                        String[] args = Utility.splitKeepEmpty(event.getString().trim(), "|");

                        SpineEventData soundData = SpineEventData.parseSoundEvent(args, path, animation);

                        // An event that fails to parse is skipped before frameCount advances, so
                        // no key is used for it.
                        if (soundData == null) continue;

                        // Only events whose parsed loopCount is -1 are grouped by mode; an unknown
                        // mode text gives -1, so the event is not grouped but is still indexed
                        // below.
                        if (soundData.loopCount == -1)
                        {
                            //event with no channel exists
                            int stateChangeMode = parseStateEvent(args[2].trim());

                            if (stateChangeMode == 1)
                            {
                                stopFrame = Utility.growIntMatrix(stopFrame, 1);
                                stopFrame[stopFrame.length - 1] = soundData.soundIds;
                            } else if (stateChangeMode == 2)
                            {
                                continueAnimFrame = Utility.growIntMatrix(continueAnimFrame, 1);
                                continueAnimFrame[continueAnimFrame.length - 1] = soundData.soundIds;
                            }

                        }

                        //adding event to dictionary
                        events.put(frameCount, soundData);
                        // Writing the key into the event's float replaces its marker value, so the
                        // float becomes the key of the event's data in events.
                        event.setFloat(frameCount);
                    } else if (event.getFloat() == 556.0f)
                    {
                        String args = event.getString().trim();

                        SpineEventData soundData = SpineEventData.parseStopSoundEvent(args);

                        if (soundData == null) continue;
                        //adding event to dictionary
                        events.put(frameCount, soundData);
                        event.setFloat(frameCount);
                    } else if (event.getInt() == 6000)
                    {
                        String eventParams = event.getString().trim();
                        Debug.logInfo("parsing: particle start event: " + eventParams + ", anim: " + animation + ", path: " + path);
                        // VFX arguments are comma-separated; the skeleton's name is passed along
                        // with the path and animation.
                        String args[] = Utility.splitString(eventParams, ",");

                        SpineEventData vfxEventData = SpineEventData.parseVfxEvent(args, path, animation, skeletonData.getName());
                        if (vfxEventData == null) continue;
                        //adding event to dictionary
                        events.put(frameCount, vfxEventData);
                        event.setFloat(frameCount);
                    } else if (event.getInt() == 6001)
                    {
                        String args[] = Utility.splitString(event.getString().trim(), ",");
                        SpineEventData stopVfxEventData = SpineEventData.parseStopVfxEvent(args);
                        if (stopVfxEventData == null) continue;

                        //adding event to dictionary
                        events.put(frameCount, stopVfxEventData);
                        event.setFloat(frameCount);
                    } else
                    {
                        continue;
                    }


                    //next key for the events dictionary
                    frameCount++;
                }
            }

            //initializing bullet spawner events data
            if (spawnerEventData.count() > 0)
            {
                // The collected list is copied into a plain array of exactly its count before
                // being stored.
                BulletSpawnerSpineEventData[] bulletSpawnEventsInAnim = new BulletSpawnerSpineEventData[spawnerEventData.count()];
                for (int j = 0; j < spawnerEventData.count(); j++)
                {
                    bulletSpawnEventsInAnim[j] = spawnerEventData.get(j);
                }
                bulletSpawnerEvents.put(PlatformService.hashString(animation.getName()), bulletSpawnEventsInAnim);
            }
        }


        // Both keys are always written, with empty matrices when no events of that mode were
        // found.
        stateEventFrames.put(stateChangeStopMode, stopFrame);
        stateEventFrames.put(continueAnimMode, continueAnimFrame);

    }

    /**
     * Maps the mode text to 1 or 2 by exact, case-sensitive comparison, after the caller has
     * trimmed it; any other text gives -1.
     */
    public final int parseStateEvent(String modeText)
    {
        //-1 - invalid
        //1 - stop on anim change
        //2 - continue to play

        if (modeText.equals("stopOnAnimChange"))
        {
            return 1;
        }
        if (modeText.equals("continuePlaying"))
        {
            return 2;
        }
        return -1;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    /**
     * Only the atlas is disposed; the event dictionaries and path stay set. Nulling atlas means a
     * second call skips the atlas dispose.
     */
    public void dispose()
    {

        if (atlas != null)
        {
            atlas.dispose();
        }
        atlas = null;
        skeletonData = null;
    }
}
