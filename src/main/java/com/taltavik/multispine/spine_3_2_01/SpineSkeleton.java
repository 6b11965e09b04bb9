package com.taltavik.multispine.spine_3_2_01;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonJson;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

/**
 * Wraps one skeleton instance with its own animation state, bounds and per-instance sound
 * bookkeeping, while the renderer is shared by all instances through a static field.
 */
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
    public static SkeletonRenderer renderer;

    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData data) {
        super();
        // Every construction reassigns the static renderer, but getRenderer only creates it once,
        // so all skeletons keep drawing through the same SkeletonRenderer.
        renderer = getRenderer();

        this.atlas = atlas;
        skeleton = new Skeleton(data);
        skeleton.n(true);
        stateData = new AnimationStateData(skeleton.f());
        animationState = new AnimationState(stateData);
        // Event and completion callbacks are routed back into this object, so a subclass
        // overriding onAnimationEvent or onAnimationComplete sees every track's callbacks.
        animationState.a(new AnimationState.AnimationStateListener() {
            @Override
            public void start(int trackIndex) {
            }

            @Override
            public void end(int trackIndex) {

            }

            @Override
            public void a(int trackIndex, Event event) {
                onAnimationEvent(trackIndex, event);
            }

            @Override
            public void b(int trackIndex, int loopCount) {
               onAnimationComplete(trackIndex, loopCount);
            }
        });

        setListener(listener);

        animationComplete = false;

        animationName = "";
    }

    private void stopTrackSounds(int oldIdx, int newIdx) {
        if (soundIdMap != null && playingSoundIds != null) {
            // Only the entry under key 1 is consulted, so sounds listed under other keys keep
            // playing across animation changes.
            int soundIds[][] = (int[][]) soundIdMap.c(1);
            for (int i = 0; i < soundIds.length; i++) {
                for (int j = 0; j < soundIds[i].length; j++) {
                    Long id = (Long) playingSoundIds.c(soundIds[i][j]);

                    if (id == null)
                        continue;

                    // A sound is stopped and forgotten only if a playing id was recorded for it,
                    // so sounds that never started are skipped.
                    SoundManager.h(soundIds[i][j], id);
                    playingSoundIds.h(soundIds[i][j]);
                }
            }
        }
        if(listener != null)listener.a(oldIdx, newIdx);
    }

    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton) {
        renderer.a(batch, skeleton);
    }

    @Override
    public void a(int id, long playingId) {
        // A playing id of -1 is never stored, so a failed play leaves no entry and a later looping
        // event will try again.
        if (playingId != -1) {
            playingSoundIds.g(id, playingId);
        }
    }

    public void onAnimationComplete(int trackIndex, int loopCount) {
        animationComplete = true;
    }

    public void onAnimationEvent(int trackIndex, Event event) {

        // events 783 and 786 are neither played as sounds nor forwarded to the listener
        if (event.a() == 783.0F || event.a() == 786.0F) {
            return;
        }
        // An event value of 0 bypasses sound handling but is still forwarded to the listener.
        if (soundIdMap != null && playingSoundIds != null && event.a() != 0) {
            handleSoundEvent(event.b(), event.a(), event.c());
        }

        if(listener != null) listener.animationEventOfSkeleton(event.b(), event.a(), event.c());
    }

    public final void handleSoundEvent(int eventId, float time, String name) {

        if(!eventsEnabled){
            return;
        }

        // The event's float value is the lookup key here, not the event id.
        SpineEventData sed = (SpineEventData)eventDataMap.c(time);
        if (sed != null && sed.b == SpineEventData.Command.PLAY_SOUND && playingSoundIds != null) {
            // A value of 1 always plays; otherwise it is a chance, so 0.25 plays when a random
            // draw in [0, 1] is at most 0.25.
            if (sed.g != 1 && PlatformService.n(0.0F, 1.0F) > sed.g)
                return;

            // Either the first variant is always used or one is drawn at random from all variants
            // in sed.c.
            int subIndex = sed.f ? 0 : PlatformService.o(sed.c.length);
            int soundId = sed.c[subIndex];

            if (sed.e == 1) {
                SoundManager.g(soundId, sed.d, false, "ONCE " + "SPINE SOUND" + " from " + ", path: ", this);
            } else if (sed.e == -1) {
                Long currentSoundId = (Long) playingSoundIds.c(soundId);
                // A looping sound starts only when none is recorded or the recorded one has
                // stopped, so repeated events do not stack copies.
                if (currentSoundId == null || !SoundManager.e(soundId, currentSoundId)) {
                    SoundManager.g(soundId, sed.d, true, null, this);
                }
            }
        } else if (sed != null && sed.b == SpineEventData.Command.STOP_SOUND && playingSoundIds != null) {
            for (int i = 0; i < sed.c.length; i++) {
                Long currentSoundId = (Long) playingSoundIds.c(sed.c[i]);

                if (currentSoundId == null)
                    continue;

                SoundManager.h(sed.c[i], currentSoundId);
                playingSoundIds.h(sed.c[i]);

            }
        }
    }

    public void deallocate() {
        skeleton = null;
    }

    public void dispose() {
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

    public final SkeletonRenderer getRenderer() {
        if (renderer == null) {
            renderer = new SkeletonRenderer();
            renderer.b(false);
        }
        return renderer;
    }

    public float getAnimationTime() {
        // Only track 0 is read, which is the only track setAnimation uses.
        AnimationState.TrackEntry trackEntry = animationState.f(0);
        if (trackEntry == null) throw new RuntimeException("Set animation needs to be called before getting time");
        return trackEntry.a();
    }

    public void setAnimation(int id, boolean loop) {

        // Sounds are stopped only when the id changes, so replaying the same animation keeps its
        // sounds running.
        if (animationIndex != id) {
            stopTrackSounds(animationIndex, id);
        }

        this.loop = loop;
        this.animationIndex = id;
        // The loop flag and index are stored before the track is set so callbacks fired from the
        // new entry see current values.
        animationState.g(0, id, this.loop);
    }

    public void setAnimationByName(String name, boolean loop) {
        setAnimation(PlatformService.b(name), loop);
    }

    // ************************************************** SOUNDS *****************************************************
    public DictionaryKeyValueTyped soundIdMap, eventDataMap;

    // *****************  Listener **********************************************

    public void setListener(AnimationEventListener listener) {
        this.listener = listener;
    }

    public boolean updateSkeleton() {
        skeleton.u();
        // Time advances a fixed 1/60 s per call whatever the real frame time, so speed depends on
        // call rate.
        animationState.j(1 / 60f);
        animationState.b(skeleton);
        bounds.j(skeleton, true);

        // Completion is latched by the callback and reported once here, then cleared, so each
        // completion yields exactly one true return.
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
        // resources.b supplies the atlas and resources.a the skeleton data for the main
        // constructor.
        this(listener, resources.b, resources.a);

        this.skinName = resources.c;

        soundIdMap = resources.d;
        eventDataMap = resources.e;
        this.resources = resources;
        // Playing ids are tracked only when a sound map exists; without it every sound path is
        // skipped.
        if (soundIdMap != null)
            playingSoundIds = new DictionaryKeyValueTyped(soundIdMap.i());
    }
}
