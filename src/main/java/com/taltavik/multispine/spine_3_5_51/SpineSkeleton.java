/*
 * Wraps one Spine skeleton with its animation state, plays it on track 0 with a loop count, and
 * forwards Spine events and completions to an AnimationEventListener. update() is called once per
 * frame. It refreshes world transforms, advances the state by a fixed 1/60 s step, applies the
 * pose, and then reports any completion raised meanwhile. Events whose float value has an entry in
 * eventDataMap can start or stop sounds. The ids of sounds that are playing are kept in
 * playingSounds, which is filled back through the SoundCallBack. Rendering goes through one static
 * SkeletonRenderer shared by every instance.
 */
package com.taltavik.multispine.spine_3_5_51;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class SpineSkeleton implements SoundCallBack {
    public boolean paused = false;
    public boolean frozen = false;
    public int frameCounter = 0;
    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationStateData stateData;
    public AnimationState animationState;
    public float timeScale;
    public float speedMultiplier;
    public AnimationEventListener eventListener;
    public boolean active;
    public boolean updateSkeleton;
    public String skeletonPath;
    public static SkeletonRenderer sharedRenderer;
    public static boolean debugDraw = false;
    /**
     * loopCount -1 means loop forever; otherwise loopsPlayed counts completed runs of animationId
     * toward loopCount.
     */
    public int animationId, loopCount, loopsPlayed;
    public boolean animationFinished;
    public boolean completePending;
    public SkeletonJson json;
    public DictionaryKeyValueTyped eventDataMap;
    public String listenerClassName;
    public boolean soundsEnabled = true;
    /**
     * playingSounds maps a sound id to the play id returned through onSoundPlayed; it exists only
     * when soundsByEvent is given.
     */
    public DictionaryKeyValueTyped soundsByEvent, playingSounds;
    public SkeletonResources resources;

    public SpineSkeleton(AnimationEventListener eventListener, SkeletonResources data) {
        // Builds the skeleton and animation state first, then copies the sound and event tables
        // from the shared resources object, which dispose() later releases.
        this(eventListener, data.atlas, data.skeletonData);
        skeletonPath = data.path;
        soundsByEvent = data.soundsByEvent;
        eventDataMap = data.eventDataMap;
        resources = data;
        if (soundsByEvent != null) {
            playingSounds = new DictionaryKeyValueTyped(soundsByEvent.size());
        }
    }

    private void playEventSound(int name, float key, String k) {
        if (soundsEnabled) {
            // The event's float value is the key into eventDataMap; a missing entry plays and
            // stops nothing.
            SpineEventData eventData = (SpineEventData) eventDataMap.get(key);
            if (eventData != null && eventData.command == SpineEventData.Command.PLAY_SOUND && playingSounds != null) {
                // A chance of exactly 1 skips the random draw; for example, chance 0.25 plays only
                // when the draw falls at or below 0.25.
                if (eventData.chance == 1f || (PlatformService.randomBetween(0.0f, 1.0f) <= eventData.chance)) {
                    int ind = 0;
                    // playFirst always takes soundIds[0]; otherwise any entry may be picked.
                    if (!eventData.playFirst) {
                        //play a random sound
                        ind = PlatformService.randomInt(eventData.soundIds.length);
                    }
                    int soundName = eventData.soundIds[ind];


                    // The sound manager is handed this object, so the resulting play id comes back
                    // through onSoundPlayed and is recorded in playingSounds.
                    if (eventData.loopCount == 1) {
                        SoundManager.playSoundTagged(soundName, eventData.volume, false, "ONCE SPINE SOUND from , path: ", this);
                    } else if (eventData.loopCount == -1) {
                        //play looping
                        Long pi = (Long) playingSounds.get(soundName);
                        // A looping sound is started only when no play id is recorded for it or
                        // its recorded play has ended, so repeated events do not stack loops.
                        if (pi == null || !SoundManager.isPlaying(soundName, pi)) {
                            SoundManager.playSoundTagged(soundName, eventData.volume, true, null, this);
                        }
                    }
                }
            } else if (eventData != null && eventData.command == SpineEventData.Command.STOP_SOUND && playingSounds != null) {
                //stop the listed sounds that are playing
                for (int i = 0; i < eventData.soundIds.length; i++) {
                    // Only sounds with a recorded play id can be stopped, and removing the entry
                    // lets a later PLAY_SOUND event start the loop again.
                    Long pi = (Long) playingSounds.get(eventData.soundIds[i]);
                    if (pi != null) {
                        SoundManager.stopSound(eventData.soundIds[i], pi);
                        playingSounds.remove(eventData.soundIds[i]);
                    }
                }
            }
        }
    }

    private void onAnimationChanged(int oldAnim, int newAnim) {
        if (soundsByEvent != null && playingSounds != null) {
            // Entry 1 of soundsByEvent is read as an int[][] of sound ids, and every recorded one
            // of them is stopped, whatever the old animation was.
            int[][] animSounds = (int[][]) soundsByEvent.get(1);
            //stop old anim sounds
            for (int i = 0; i < animSounds.length; i++) {
                for (int j = 0; j < animSounds[i].length; j++) {
                    Long pi = (Long) playingSounds.get(animSounds[i][j]);
                    if (pi != null) {
                        SoundManager.stopSound(animSounds[i][j], pi);
                        playingSounds.remove(animSounds[i][j]);
                    }
                }
            }
        }
        // The listener hears of the change before setAnimation stores the new id and switches the
        // track.
        if (eventListener != null) {
            eventListener.animationStartOfSkeleton(oldAnim, newAnim);
        }
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
        // Point.ZERO leaves the batch transform untouched and keeps the slots' own blend modes.
        drawSkeleton(batch, skeleton, Point.ZERO, false);
    }

    /**
     * Draws the skeleton shifted by -point; with b set, every slot is drawn with additive
     * blending for this draw only.
     */
    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Point point, boolean b) {
        // The transform is swapped only for a nonzero offset; point (10, 5), for example, draws
        // the skeleton 10 units left and 5 units down in batch space.
        boolean shifted = point.x != 0 || point.y != 0;
        if (shifted) {
            savedTransform.set(batch.getTransformMatrix());
            batch.setTransformMatrix(shiftedTransform.set(savedTransform).translate(-point.x, -point.y, 0));
        }
        Array<Slot> slots = skeleton.getDrawOrder();
        BlendMode[] modes = b ? new BlendMode[slots.size] : null;
        // SlotData belongs to the SkeletonData shared by every skeleton built from it, so each
        // original blend mode is saved here and restored right after the draw.
        for (int i = 0; b && i < slots.size; i++) {
            modes[i] = slots.get(i).getData().getBlendMode();
            slots.get(i).getData().setBlendMode(BlendMode.additive);
        }
        sharedRenderer.draw(batch, skeleton);
        for (int i = 0; b && i < slots.size; i++) {
            slots.get(i).getData().setBlendMode(modes[i]);
        }
        if (shifted) {
            batch.setTransformMatrix(savedTransform);
        }
    }

    /**
     * Static scratch matrices are reused by every drawSkeleton call, so each shifted draw
     * allocates no matrix.
     */
    public static final Matrix4 savedTransform = new Matrix4();
    public static final Matrix4 shiftedTransform = new Matrix4();

    //SoundPlaycallback
    @Override
    public void onSoundPlayed(int popsoundName, long mPlayid) {
        // A play id of -1 is not recorded, so that sound cannot later be stopped or checked
        // through playingSounds.
        if (mPlayid != -1) {
            playingSounds.put(popsoundName, (Long) mPlayid);
        }
    }

    public SpineSkeleton(AnimationEventListener eventListener, TextureAtlas atlas, SkeletonData skeletonData) {
        // The shared renderer is created lazily by the first instance and reused by all later
        // ones.
        sharedRenderer = getRenderer();
        this.atlas = atlas;
        this.skeleton = new Skeleton(skeletonData);
        // Flipping Y lines the skeleton up with a y-down coordinate system.
        this.skeleton.setFlipY(true);
        this.stateData = new AnimationStateData(skeleton.getData());
        this.animationState = new AnimationState(stateData);
        this.animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                // Completions are keyed by the hash of the animation name, the same hash that
                // setAnimation stores in animationId; the track index passed is a fixed -99.
                onTrackComplete(PlatformService.hashString(trackEntry.getAnimation().getName()), -99);
            }

            @Override
            public void interrupt(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void end(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void event(AnimationState.TrackEntry trackEntry, Event event) {
                onAnimationEvent(trackEntry.getTrackIndex(), event);
            }

            @Override
            public void dispose(AnimationState.TrackEntry trackEntry) {
            }
        });
        this.timeScale = 1.0f;
        this.speedMultiplier = 1;
        setEventListener(eventListener);
        this.active = true;
        this.updateSkeleton = true;
    }

    /**
     * For loopCount 3, the first and second completions restart the animation without looping, and
     * the third sets completePending and animationFinished. Completions of any other animation,
     * and every completion under loopCount -1, are ignored.
     */
    public void onTrackComplete(int eventype, int trackIdx) {
        if (loopCount != -1) { //-1 indicates loop forever, so dont do anythong with that
            if (eventype == animationId) {
                loopsPlayed++;
                if (loopsPlayed < loopCount) {
                    animationState.setAnimation(0, findAnimation(animationId), false);
                } else if (loopsPlayed == loopCount) {
                    completePending = true;
                    animationFinished = true;
                }
            }
        }
    }

    public void onAnimationEvent(int trackIndex, Event spineEvent) {
        float key = spineEvent.getFloat();
        // events with these keys are ignored entirely
        if (key == 783.0f
                || key == 786.0f
                || key == 784.0f
                || key == 785.0f
                || key == 787.0f) {
            return;
        }
        // A float value of 0 marks an event with no data entry, so no sound lookup is made.
        if (soundsByEvent != null && playingSounds != null && spineEvent.getFloat() != 0) {
            playEventSound(spineEvent.getInt(), spineEvent.getFloat(), spineEvent.getString());
        }
        // Slow-motion events are withheld from the listener, and all other events reach it with
        // their int, float and string values.
        if (!isSlowMotionEvent(key) && eventListener != null) {
            eventListener.animationEventOfSkeleton(spineEvent.getInt(), key, spineEvent.getString());
        }
    }

    public void applyAnimation() {
        animationState.apply(skeleton);
    }

    public void deallocate() {
        dispose();
    }

    public void dispose() {
        // After dispose the skeleton, state and atlas are null, so update, draw and setAnimation
        // must not be called again.
        if (resources != null) {
            resources.dispose();
        }
        if (atlas != null) {
            atlas.dispose();
        }
        animationState = null;
        stateData = null;
        skeleton = null;
        json = null;
        atlas = null;
    }

    public final SkeletonRenderer getRenderer() {
        // Premultiplied alpha is switched off once, for every skeleton drawn through the shared
        // renderer.
        if (sharedRenderer == null) {
            sharedRenderer = new SkeletonRenderer();
            sharedRenderer.setPremultipliedAlpha(false);
        }
        return sharedRenderer;
    }

    /**
     * The animation whose name hashes to id; an unknown id throws IllegalArgumentException, as
     * setAnimation expects.
     */
    public final Animation findAnimation(int id) {
        // Animations are searched linearly, and the first name whose hash equals id is returned.
        Array<Animation> animations = skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            if (PlatformService.hashString(animations.get(i).getName()) == id) {
                return animations.get(i);
            }
        }
        throw new IllegalArgumentException("Animation not found: " + id);
    }

    public float getAnimationTime() {
        // Only track 0 is examined, because it is the only track setAnimation uses.
        AnimationState.TrackEntry ae = animationState.getCurrent(0);
        if (ae != null) {
            return ae.getTrackTime();
        } else {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
    }

    public void setAnimation(int id, int loopCount) {
        // animationId starts at 0, so the first call with a nonzero id also counts as a change.
        if (animationId != id) {
            onAnimationChanged(animationId, id);
        }
        animationId = id;
        this.loopCount = loopCount;
        // The loop counter restarts even when the same animation is set again.
        loopsPlayed = 0;
        try {
            animationFinished = false;
            // A finite loop count plays single runs and restarts them from onTrackComplete, so
            // each run raises its own completion.
            animationState.setAnimation(0, findAnimation(id), loopCount == -1);
        } catch (IllegalArgumentException ex) {
            // The hash is turned back into a readable name for the log and for the rethrown
            // exception.
            Debug.log("ANIM: " + PlatformService.getStringByHash(id) + " NOT FOUND IN entity:  , skeleton path: " + skeletonPath);
            throw new IllegalArgumentException("Animation not found: " + PlatformService.getStringByHash(id) + " in " + skeleton);
        }
    }

    public void playAnimation(int name, boolean loop) {
        // A one-shot animation uses loopCount 1, so its first completion finishes it.
        setAnimation(name, loop ? -1 : 1);
    }

    public void playAnimationByName(String name, boolean loop) {
        int valueToHash = PlatformService.hashString(name);
        playAnimation(valueToHash, loop);
    }

    public void setEventListener(AnimationEventListener eventListener) {
        this.eventListener = eventListener;
        // A null listener leaves the previous listenerClassName in place.
        if (eventListener != null) {
            listenerClassName = eventListener.getClass().getSimpleName();
        }
    }

    public final boolean isSlowMotionEvent(float key) {
        if (eventDataMap == null || key == 0) {
            return false;
        } else {
            boolean b = eventDataMap.containsKey(key);
            if (b) {
                // Only an existing entry whose command is START_SLOW_MOTION counts; any other
                // command, or no entry at all, gives false.
                if (((SpineEventData) eventDataMap.get(key)).command == SpineEventData.Command.START_SLOW_MOTION) {
                    return true;
                }
            }
            return false;
        }
    }

    public void update() {
        if (updateSkeleton) {
            // World transforms come from the pose applied on the previous update, before this
            // update advances the state.
            skeleton.updateWorldTransform();
        }
        updateAnimationState();
        applyAnimation();
        // The flag set during the state update is reported once, after the new pose has been
        // applied.
        if (completePending) {
            completePending = false;
            if (eventListener != null) {
                eventListener.animationStateCompleteOfSkeleton(animationId);
            }
        }
        frameCounter++;
        // The counter reaches 31 before the tick fires and resets, so onPeriodicTick runs once
        // every 31 updates.
        if (frameCounter > 30) {
            onPeriodicTick();
            frameCounter = 0;
        }
    }

    public final void onPeriodicTick() {
    }

    public void updateAnimationState() {
        // The step is a fixed 1/60 s and does not follow real frame time; for example, timeScale 1
        // with speedMultiplier 2 advances 1/30 s per update.
        animationState.update(timeScale * (1.0f / 60.0f) * speedMultiplier);
    }

}
