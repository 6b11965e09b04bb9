/*
 * Wraps one Spine skeleton and its animation state: it advances the animation by a fixed step on
 * each update and turns animation events into sound playback and listener callbacks. A constructor
 * builds the skeleton, state data and animation state from an atlas and skeleton data. It also
 * registers a SpineSkeletonStateListener that routes Spine callbacks back to onAnimationEvent and
 * onAnimationComplete. setAnimation selects a track-0 animation by name hash, and updateSkeleton
 * must be called every frame to advance it and report completions. playingSoundIds maps each sound
 * id to its playing id, filled through the onSoundPlayed callback and emptied when sounds are
 * stopped.
 */
package com.taltavik.multispine.spine_3_2_01;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.multispine.spine_3_5_51.SpineEventData;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class SpineSkeleton implements SoundCallBack {
    public SkeletonJson skeletonJson;
    public int animationIndex;
    public AnimationEventListener listener;
    public boolean loop;
    public SkeletonBounds bounds = new SkeletonBounds();
    public boolean eventsEnabled = true;

    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationStateData stateData;
    public AnimationState animationState;
    public boolean animationComplete;
    public String animationName;

    public String skinName;
    /**
     * Static, so one renderer is shared by every instance; it is created by getRenderer during the
     * first construction and used by the static drawSkeleton.
     */
    public static SkeletonRenderer renderer;

    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData data) {
        super();
        // drawSkeleton dereferences this static field, so at least one instance must be
        // constructed before anything is drawn.
        renderer = getRenderer();

        this.atlas = atlas;
        skeleton = new Skeleton(data);
        skeleton.setFlipY(true);
        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        SpineSkeletonStateListener stateListener = new SpineSkeletonStateListener();
        stateListener.owner = this;
        // The listener keeps a back-reference so that Spine's event and complete callbacks, raised
        // inside the animationState calls in updateSkeleton, reach this object.
        animationState.addListener(stateListener);

        setListener(listener);

        animationComplete = false;

        animationName = "";
    }

    /**
     * Stops each sound id in the arrays stored under key 1 of soundIdMap that has a recorded
     * playing id, and forgets that id. The listener is told of the change from oldIdx to newIdx
     * even when no sound maps exist.
     */
    private void stopTrackSounds(int oldIdx, int newIdx) {
        if (soundIdMap != null && playingSoundIds != null) {
            int soundIds[][] = (int[][]) soundIdMap.get(1);
            for (int i = 0; i < soundIds.length; i++) {
                for (int j = 0; j < soundIds[i].length; j++) {
                    Long id = (Long) playingSoundIds.get(soundIds[i][j]);

                    if (id == null)
                        continue;

                    SoundManager.stopSound(soundIds[i][j], id);
                    playingSoundIds.remove(soundIds[i][j]);
                }
            }
        }
        if(listener != null)listener.animationStartOfSkeleton(oldIdx, newIdx);
    }

    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton) {
        renderer.draw(batch, skeleton);
    }

    @Override
    public void onSoundPlayed(int id, long playingId) {
        // A playing id of -1 is never recorded; any other id replaces an earlier entry for the
        // same sound id.
        if (playingId != -1) {
            playingSoundIds.put(id, playingId);
        }
    }

    public void onAnimationComplete(int trackIndex, int loopCount) {
        // Only sets a flag, which updateSkeleton reports and clears, so several completions within
        // one update produce a single report.
        animationComplete = true;
    }

    public void onAnimationEvent(int trackIndex, Event event) {

        // events 783 and 786 are neither played as sounds nor forwarded to the listener
        if (event.getFloat() == 783.0F || event.getFloat() == 786.0F) {
            return;
        }
        // A zero float value skips sound handling, and the event still goes to the listener.
        if (soundIdMap != null && playingSoundIds != null && event.getFloat() != 0) {
            handleSoundEvent(event.getInt(), event.getFloat(), event.getString());
        }

        if(listener != null) listener.animationEventOfSkeleton(event.getInt(), event.getFloat(), event.getString());
    }

    public final void handleSoundEvent(int eventId, float time, String name) {

        if(!eventsEnabled){
            return;
        }

        // The event's float value is the key into eventDataMap; for example, an event with float
        // 12.0 looks up the entry stored under 12.0.
        SpineEventData sed = (SpineEventData)eventDataMap.get(time);
        if (sed != null && sed.command == SpineEventData.Command.PLAY_SOUND && playingSoundIds != null) {
            // With chance 0.25 the sound plays only when the random draw is at most 0.25; a chance
            // of exactly 1 skips the draw entirely.
            if (sed.chance != 1 && PlatformService.randomBetween(0.0F, 1.0F) > sed.chance)
                return;

            // Either the first variant is always used or one is drawn at random from all variants
            // in sed.soundIds.
            int subIndex = sed.playFirst ? 0 : PlatformService.randomInt(sed.soundIds.length);
            int soundId = sed.soundIds[subIndex];

            // A loopCount of 1 plays the sound once. A loopCount of -1 starts a looping sound only
            // if it is not already playing, so repeated events do not stack loops. Any other
            // loopCount plays nothing.
            if (sed.loopCount == 1) {
                SoundManager.playSoundTagged(soundId, sed.volume, false, "ONCE " + "SPINE SOUND" + " from " + ", path: ", this);
            } else if (sed.loopCount == -1) {
                Long currentSoundId = (Long) playingSoundIds.get(soundId);
                if (currentSoundId == null || !SoundManager.isPlaying(soundId, currentSoundId)) {
                    SoundManager.playSoundTagged(soundId, sed.volume, true, null, this);
                }
            }
        } else if (sed != null && sed.command == SpineEventData.Command.STOP_SOUND && playingSoundIds != null) {
            // Each listed sound that has a recorded playing id is stopped and removed; ids with no
            // entry are skipped.
            for (int i = 0; i < sed.soundIds.length; i++) {
                Long currentSoundId = (Long) playingSoundIds.get(sed.soundIds[i]);

                if (currentSoundId == null)
                    continue;

                SoundManager.stopSound(sed.soundIds[i], currentSoundId);
                playingSoundIds.remove(sed.soundIds[i]);

            }
        }
    }

    public void deallocate() {
        // Only the skeleton reference is cleared; the atlas, state data and animation state are
        // still held.
        skeleton = null;
    }

    public void dispose() {
        // resources is set only by the resources constructor, so with the atlas constructor only
        // the atlas is disposed.
        if (resources != null) {
            this.resources.dispose();
        }
        if (atlas != null) {
            atlas.dispose();
        }
        animationState = null;
        stateData = null;
        skeleton = null;
        skeletonJson = null;
        atlas = null;
    }

    /**
     * Creates the shared renderer on first call, with premultiplied alpha turned off, and returns
     * the same instance after that.
     */
    public final SkeletonRenderer getRenderer() {
        if (renderer == null) {
            renderer = new SkeletonRenderer();
            renderer.setPremultipliedAlpha(false);
        }
        return renderer;
    }

    /** The animation whose name hashes to id; an unknown id throws IllegalArgumentException. */
    public final Animation findAnimation(int id) {
        Array<Animation> animations = skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            // Animations match by the hash of their name, so setAnimationByName("run") sends
            // hashString("run") here. If two names hash alike, the first in data order wins.
            if (PlatformService.hashString(animations.get(i).getName()) == id) {
                return animations.get(i);
            }
        }
        throw new IllegalArgumentException("Animation not found: " + id);
    }

    public float getAnimationTime() {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
        // Track 0 is the only track setAnimation fills.
        if (trackEntry == null) throw new RuntimeException("Set animation needs to be called before getting time");
        return trackEntry.getTrackTime();
    }

    public void setAnimation(int id, boolean loop) {

        // animationIndex starts at 0, so the first call with a nonzero id stops track sounds and
        // notifies the listener. Setting the same id again skips both steps but still replaces the
        // track-0 entry.
        if (animationIndex != id) {
            stopTrackSounds(animationIndex, id);
        }

        this.loop = loop;
        this.animationIndex = id;
        animationState.setAnimation(0, findAnimation(id), this.loop);
    }

    public void setAnimationByName(String name, boolean loop) {
        setAnimation(PlatformService.hashString(name), loop);
    }

    // ************************************************** SOUNDS *****************************************************
    public DictionaryKeyValueTyped soundIdMap, eventDataMap;

    // *****************  Listener **********************************************

    public void setListener(AnimationEventListener listener) {
        this.listener = listener;
    }

    public boolean updateSkeleton() {
        // The world transform is computed before the state is applied, so the bounds below use the
        // bone transforms from the pose applied in the previous call.
        skeleton.updateWorldTransform();
        // Each call advances a fixed 1/60 second whatever the real frame time, so playback speed
        // follows the call rate.
        animationState.update(1 / 60f);
        animationState.apply(skeleton);
        bounds.update(skeleton, true);

        // Returns true once for each flagged completion, after the listener has been given the
        // current animationIndex.
        if (animationComplete) {
            if (listener != null) {
                listener.animationStateCompleteOfSkeleton(animationIndex);
            }
            animationComplete = false;
            return true;
        }
        return false;
    }

    // ************************************************** SOUNDS *****************************************************
    public DictionaryKeyValueTyped playingSoundIds;
    public SkeletonResources resources;

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        // resources.atlas and resources.skeletonData supply the atlas and skeleton data for the main
        // constructor.
        this(listener, resources.atlas, resources.skeletonData);

        this.skinName = resources.skinName;

        soundIdMap = resources.soundsByEvent;
        eventDataMap = resources.eventDataMap;
        this.resources = resources;
        // playingSoundIds exists only when a sound map was supplied; without one, sound events and
        // track-sound stopping are skipped.
        if (soundIdMap != null)
            playingSoundIds = new DictionaryKeyValueTyped(soundIdMap.size());
    }
}
