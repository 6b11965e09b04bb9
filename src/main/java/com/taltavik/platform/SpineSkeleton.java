/*
 * Wraps a Spine skeleton and its track-0 animation state, turning library callbacks into calls on
 * the game's entity and listener, and playing sounds from animation events. Animations are
 * addressed by name hash. setAnimation starts one without library looping, and handleAnimationEnd,
 * reached from the complete callback, replays it until loopCount plays are done. update must run
 * once per frame: it advances and applies the state, then passes on the loop or completion flag
 * set by those callbacks. Sound instances reported back through onSound are kept in playingSounds,
 * which the stop, pause, resume and volume methods walk.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.taltavik.SoundCallBack;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ViewOptimization;

public class SpineSkeleton implements SoundCallBack{
    public Entity entity;
    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationState animationState;
    public SkeletonJson json;
    public AnimationStateData stateData;
    /**
     * Shared by all instances. Each constructor reads it again from GameGDX, so it is restored
     * after deallocateStatic sets it to null.
     */
    public static SkeletonRenderer renderer = GameGDX.instance.skeletonRenderer;
    public static boolean enabled;
    /**
     * Name hash of the animation chosen by setAnimation; handleAnimationEnd only counts
     * completions of this animation.
     */
    public int animationIndex;
    /**
     * Completed plays since the last setAnimation, compared with loopCount.
     */
    public int playCount;
    /**
     * Plays wanted before completion is reported; -1 replays without end.
     */
    public int loopCount;
    /**
     * Set by handleAnimationEnd and cleared by the next update, which reports whichever flag is
     * set, checking loopCompleted before animationComplete.
     */
    public boolean loopCompleted;
    public boolean animationComplete;
    /**
     * Multiplied with animationSpeed into the fixed per-update step; setTimeScale keeps it
     * non-negative.
     */
    public float timeScale;
    public float animationSpeed;
    public AnimationEventListener listener;
    public float animationTime;
    public String resourceName;
    public DictionaryKeyValue soundGroups;
    public DictionaryKeyValue eventData;
    public DictionaryKeyValue customData;
    public SkeletonResources resources;

    /**
     * Maps a sound id to its playing instance id, one instance per sound id. It stays null when
     * the resources have no sound groups, and release can null it.
     */
    public DictionaryKeyValue playingSounds;
    public String listenerClassName;
    /**
     * When false, events with code 783 never show their message.
     */
    public boolean checkBounds = true;

    /**
     * When set, release keeps playingSounds.
     */
    public boolean retainSounds = false;

    /**
     * Freezes animation time in update while the pose is still applied.
     */
    public boolean paused = false;

    public int frameCounter = 0;

    /**
     * Builds a fresh skeleton and state from the given skeleton data. An Entity listener is also
     * kept as entity, which receives loop, interruption and volume handling.
     */
    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        if(listener instanceof Entity){
            entity = (Entity) listener;
        }
        renderer = GameGDX.instance.skeletonRenderer;
        this.atlas = atlas;
        skeleton = new Skeleton(skeletonData);
        skeleton.setFlipY(true);

        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);

        // Only the event and complete callbacks act. complete passes the finished animation's name
        // hash so it can be matched against animationIndex.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            @Override
            public void event(AnimationState.TrackEntry entry, com.esotericsoftware.spine.Event event) {
                handleEvent(entry.getTrackIndex(),event);
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                handleAnimationEnd(PlatformService.hashString(entry.getAnimation().getName()),-99);
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {


            }
        });

        timeScale = 1;
        animationSpeed = 1;

        this.listener = listener;
    }

    /**
     * Takes the atlas and skeleton data from the loaded resources. The event and bullet spawner
     * tables are taken through copy() per instance, while the sound groups table is shared with
     * the resources.
     */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources res) {
        this(listener, res.atlas, res.skeletonData);
        resourceName = res.path;

        this.soundGroups = res.stateEventFrames;
        this.eventData  = res.events.copy();
        this.customData = res.bulletSpawnerEvents.copy();
        this.resources = res;


        if (this.soundGroups != null) {
            this.playingSounds = new DictionaryKeyValue<>(this.soundGroups.size());
        }


        if (listener != null) {
            listenerClassName = listener.getClass().getSimpleName();
        }
    }

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources res, boolean shouldCheckBounds){
        this(listener,res);
        ScreenPoint cloudSyncPosition = Game.cloudSyncLvlSelectPosition;
    }



    /**
     * Runs from update every 31 calls. It sets each tracked instance to the entity's current
     * volume, and once that volume is zero or below it stops and drops the instances instead.
     */
    private void updateSoundVolumes() {
        if (playingSounds == null || this.entity==null) {
            return;
        }

        Iterator i = playingSounds.keyIterator();
        while (i.moveNext())
        {
            int key = (Integer)i.getCurrent();
            long id = (Long)playingSounds.get(key);

            Sound s = SoundManager.getSound(key);



            float volume = this.entity.volume;
            if (volume <= 0) {
                SoundManager.stopSoundInstance(key, id);
                i.remove();
            } else if (s != null) {
                s.updateInstanceVolume(id, volume);
            }
        }
    }


    public static void preload() {
    }

    /** The animation whose name hashes to id (animation ids are name hashes), or null. */
    public static Animation findAnimation(SkeletonData data, int id) {
        Array<Animation> animations = data.getAnimations();
        for (int i = 0; i < animations.size; i++) {
            if (PlatformService.hashString(animations.get(i).getName()) == id) return animations.get(i);
        }
        return null;
    }

    /** Drops the shared renderer; the next SpineSkeleton built takes it again from GameGDX. */
    public static void deallocateStatic() {
        renderer = null;
    }

    public static void draw(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton) {
        drawSkeleton(polygonSpriteBatch, skeleton, Point.ZERO, false);
    }

    public static void drawAt(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton, Point point) {
        drawSkeleton(polygonSpriteBatch, skeleton, point, false);
    }

    /**
     * Draws the skeleton shifted by -point (the camera position), so world positions land on the
     * screen. With additive set, every slot is drawn with additive blending, and the batch keeps
     * that blend function afterwards.
     */
    public static void drawSkeleton(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton, Point point, boolean additive) {
        // While painting is globally stopped, nothing is drawn and the batch transform is left
        // untouched.
        if (ViewOptimization.animationPaintStopped) {
            return;
        }
        // A zero point skips the matrix swap. Otherwise, for point (100, 50), the batch transform
        // is translated by (-100, -50) for this draw and then restored from savedTransform.
        boolean shifted = point.x != 0 || point.y != 0;
        if (shifted) {
            savedTransform.set(polygonSpriteBatch.getTransformMatrix());
            shiftedTransform.set(savedTransform).translate(-point.x, -point.y, 0);
            polygonSpriteBatch.setTransformMatrix(shiftedTransform);
        }
        if (additive) {
            // Blend modes live on the slot data, which every skeleton built from the same data
            // shares, so the original modes are saved and put back after drawing.
            Array<Slot> slots = skeleton.getDrawOrder();
            BlendMode[] modes = new BlendMode[slots.size];
            for (int i = 0; i < slots.size; i++) {
                modes[i] = slots.get(i).getData().getBlendMode();
                slots.get(i).getData().setBlendMode(BlendMode.additive);
            }
            renderer.draw(polygonSpriteBatch, skeleton);
            for (int i = 0; i < slots.size; i++) {
                slots.get(i).getData().setBlendMode(modes[i]);
            }
        } else {
            renderer.draw(polygonSpriteBatch, skeleton);
        }
        if (shifted) {
            polygonSpriteBatch.setTransformMatrix(savedTransform);
        }
    }

    /**
     * Scratch matrices shared by every drawSkeleton call.
     */
    public static final Matrix4 savedTransform = new Matrix4();
    public static final Matrix4 shiftedTransform = new Matrix4();

    public static void drawAtOrigin(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton, boolean z) {
        drawSkeleton(polygonSpriteBatch, skeleton, Point.ZERO, z);
    }

    public void setListener(AnimationEventListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike setMixIfPresent, passes the lookups on even when an id matches no animation.
     */
    public void setMixByIds(int fromId, int toId, float duration) {
        Animation a = findAnimation(this.stateData.getSkeletonData(), fromId);
        Animation a2 = findAnimation(this.stateData.getSkeletonData(), toId);
        this.stateData.setMix(a,a2,duration);
    }

    public void setMix(Animation a1, Animation a2, float f) {
        this.stateData.setMix(a1, a2, f);
    }

    public void setMixByName(String a1, String a2, float f) {
        this.stateData.setMix(a1, a2, f);
    }

    /**
     * Sets the mix only when both ids name animations in this skeleton's data.
     */
    public void setMixIfPresent(int fromId, int toId, float duration) {
        Animation a = findAnimation(this.stateData.getSkeletonData(), fromId);
        if (a != null) {
            Animation a2 = findAnimation(this.stateData.getSkeletonData(), toId);
            if (a2 != null) {
              this.stateData.setMix(a, a2, duration);
            }
        }
    }


    /**
     * Sets the time of track 0; setAnimation must have been called first.
     */
    public void setTrackTime(float f) {
        AnimationState.TrackEntry entry = this.animationState.getCurrent(0);
        if (entry == null) {
            throw new RuntimeException("Set animation needs to be called before setting time");
        }
        setEntryTime(f, entry);
    }

    public final void setEntryTime(float f, AnimationState.TrackEntry trackEntry) {
        trackEntry.setTrackTime(f);
    }

    /**
     * Negative values are made positive, so -2 gives a scale of 2.
     */
    public void setTimeScale(float f) {
        this.timeScale = Math.abs(f);
    }

    /**
     * Stops every tracked instance that has an id and drops it from playingSounds.
     */
    public void stopAllSounds() {
        if (playingSounds == null) {
            return;
        }

        Iterator i = playingSounds.keyIterator();
        while (i.moveNext())
        {
            int key = (Integer)i.getCurrent();
            Long id = (Long)playingSounds.get(key);

            if (id != null) {
                SoundManager.stopSoundInstance(key, id);
                i.remove();
            }
        }
    }

    /**
     * Ends looping for each tracked instance and forgets it, so a later resumeSounds finds nothing
     * to resume for those ids.
     */
    public void pauseAllSounds() {
        if (playingSounds == null) {
            return;
        }

        Iterator i = playingSounds.keyIterator();
        while (i.moveNext())
        {
            int key = (Integer)i.getCurrent();
            Long id = (Long)playingSounds.get(key);

            if (id != null) {
                SoundManager.stopLooping(key, id);
                i.remove();
            }
        }
    }

    public void update() {
        // animationTime takes the track's animation time before the state advances this frame.
        if (!ViewOptimization.animationUpdateStopped) {
            animationTime = this.animationState.getCurrent(0) == null ? 0 : this.animationState.getCurrent(0).getAnimationTime();
            // World transforms come from the pose applied in the previous call, before this call's
            // apply.
            skeleton.updateWorldTransform();
            // The step is fixed at 1/60 s scaled by timeScale and animationSpeed, so at 2 and 1.5
            // each call advances 0.05 s however long the frame really took.
            // While paused the pose is still applied, but the animation time stands still.
            this.animationState.update(paused ? 0 : this.timeScale * 0.016666668f * animationSpeed);
            this.animationState.apply(skeleton);

            if (Debug.topLevelDebug) {
                DebugScreenDisplay.skeletonUpdates++;
                DebugScreenDisplay.addSkeletonUpdate(listener);
            }

            // The flags set by handleAnimationEnd during the state step are reported once and then
            // cleared. A replay goes to the entity and a final completion goes to the listener.
            if (this.loopCompleted) {
                this.loopCompleted = false;
                if(entity!=null){
                    entity.animationLoopedCycleComplete(animationIndex);
                }
            } else if (this.animationComplete) {
                this.animationComplete = false;
                if (this.listener != null) {
                    listener.animationStateCompleteOfSkeleton(animationIndex);
                }
            }

            // Volumes are refreshed when the counter passes 30, which is on every 31st update, and
            // then the counter restarts at 0.
            if (++frameCounter > 30) {
                this.updateSoundVolumes();
                frameCounter = 0;
            }
        }
    }

    /**
     * Called from the complete callback with the finished animation's name hash, and each finish
     * of the current animation counts one play. With loopCount 3, plays 1 and 2 restart the
     * animation and raise loopCompleted, play 3 raises animationComplete, and later finishes do
     * nothing. With -1 the animation restarts every time.
     */
    public void handleAnimationEnd(int index, int i2) {
        if (index == this.animationIndex) {
            int playCount = this.playCount + 1;
            this.playCount = playCount;
            int loopCount = this.loopCount;
            if (loopCount == -1) {
                // Track 0 is never set to loop, so repeats happen by setting the animation again
                // here.
                this.animationState.setAnimation(0, findAnimation(skeleton.getData(), this.animationIndex), false);
                this.loopCompleted = true;
            } else if (playCount < loopCount) {
                this.animationState.setAnimation(0, findAnimation(skeleton.getData(), this.animationIndex), false);
                this.loopCompleted = true;
            } else if (playCount == loopCount) {
                this.animationComplete = true;
            }
        }
    }

    /**
     * The event's float value is its code. Codes 783 and 790 are handled here alone. Any other
     * code goes to playEventSound, when sounds are tracked and the code is non-zero, and then to
     * the listener.
     */
    public void handleEvent(int trackIndex, com.esotericsoftware.spine.Event event) {
        float code = event.getFloat();

        if (code == 783) {
            // Messages show only while bounds checking is on and the camera is enabled, and for an
            // entity only when its bounds lie inside the paint rectangle.
            if (checkBounds && GameManager.camera.isEnabled()) {
                if (entity == null) {
                    showEventMessage(event);
                } else if (this.entity.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                    showEventMessage(event);
                }
            }
        } else if (code == 790) {
            // The string is a fraction scaled to thousandths, so "0.75" reports 750.
            int val = (int) (Float.parseFloat(event.getString())*1000);
            Game.reportLevelProgress(val);
        } else {
            if (event.getFloat() == (float) 786) {
                // event 786 has no handling of its own
            }
            if (soundGroups != null && playingSounds != null && event.getFloat() != 0) {
                playEventSound(event.getInt(), event.getFloat(), event.getString());
            }

            if (listener != null) {
                listener.animationEventOfSkeleton(event.getInt(), event.getFloat(), event.getString());
            }
        }
    }

    /**
     * Unless retainSounds is set, drops the sound map without stopping the sounds.
     */
    public void release() {
        if (retainSounds) {
            return;
        }
        playingSounds = null;
        retainSounds = false;
    }

    public void deallocate() {
    }

    /**
     * Disposes the resources and atlas this instance holds and clears its references.
     */
    public void dispose() {
        if (resources != null)
           resources.dispose();
        if (atlas != null)
            atlas.dispose();
        animationState = null;
        stateData = null;
        skeleton = null;
        json = null;
        atlas = null;
    }

    // Shows the message effect named by the event's string
    public final void showEventMessage(com.esotericsoftware.spine.Event event) {
        // The log text is built only in debug mode and stays null otherwise.
        String eventLog = null;
        if(Debug.topLevelDebug){
            eventLog = entity+", anim: "+PlatformService.getCachedString(animationIndex);
        }

        playEffect(event.getString(), eventLog);
    }

    /**
     * Looks up the event's settings in this instance's eventData, keyed by its float code.
     * PLAY_SOUND plays one of the listed ids, and STOP_SOUND stops the tracked instances of all
     * listed ids.
     */
    public final void playEventSound(int track, float eventCode, String eventString) {
        SpineEventData eData = (SpineEventData) eventData.get(eventCode);
        int randIndex;

        if (eData != null && eData.command == SpineEventData.Command.PLAY_SOUND && playingSounds != null) {
            // A volume other than 1 acts as a play chance: the sound is skipped whenever the
            // random draw between 0 and 1 exceeds it.
            if (eData.volume != 1.0f && PlatformService.randomFloatRange(0, 1) > eData.volume) {
                return;
            }

            // With randomOnce, an entity picks an index on first use (-1 means none picked yet)
            // and keeps it for later events; without an entity, each call draws anew. A kept index
            // beyond this list falls back to 0.
            if (eData.randomOnce) {
                if (this.entity != null && this.entity.randomlyPickedSoundIndex == -1) {
                    this.entity.randomlyPickedSoundIndex = PlatformService.randomIntBelow(eData.soundIds.length);
                }
                randIndex = this.entity != null ? this.entity.randomlyPickedSoundIndex : PlatformService.randomIntBelow(eData.soundIds.length);
                if (randIndex >= eData.soundIds.length) {
                    randIndex = 0;
                }
            } else {
                randIndex = PlatformService.randomIntBelow(eData.soundIds.length);
            }

            int id = eData.soundIds[randIndex];
            // loopCount 1 plays once. -1 starts a looping sound unless the same sound id is
            // already tracked and playing. Any other value plays nothing.
            if (eData.loopCount == 1) {
                String soundPlayLog = "ONCE SPINE SOUND from " + this.entity + ", path: ";
                SoundManager.playSoundNamed(id, eData.pitch, false, soundPlayLog, this);
            } else if (eData.loopCount == -1) {
                // continuous sounds
                Long currentId = (Long)this.playingSounds.get(id);

                if (currentId != null && SoundManager.isSoundPlaying(id, currentId)) {
                    return;
                }

                // The value passed as volume starts from the pitch setting and is scaled by the
                // entity volume, so 0.8 at entity volume 0.5 gives 0.4.
                float volume = eData.pitch;
                if(this.entity != null)
                    volume *= this.entity.volume;
                SoundManager.playSoundTimed(id, volume, true, null, this, eData.pitch);
            }
        } else if (eData != null && eData.command == SpineEventData.Command.STOP_SOUND && playingSounds != null) {
            for (int i = 0; i < eData.soundIds.length; i++) {
                Long existingSoundId = (Long)playingSounds.get(eData.soundIds[i]);
                if (existingSoundId != null) {
                    SoundManager.stopSoundInstance(eData.soundIds[i], existingSoundId);
                    playingSounds.remove(eData.soundIds[i]);
                }
            }
        }
    }

    public String getAnimationName() {
        return PlatformService.getCachedString(animationIndex);
    }

    /**
     * Converts a fraction of the animation into time on track 0: f times the duration, divided by
     * the entry's time scale. So 0.5 of a 2 s animation at scale 1 gives 1 s.
     */
    public float getFrameAt(float f) {
        AnimationState.TrackEntry entry = this.animationState.getCurrent(0);
        if (entry == null) {
            throw new RuntimeException("Set animation needs to be called before setting frame");
        }
        float timeScale = entry.getTimeScale();
        return (f * getDuration()) / timeScale;
    }

    /**
     * Returns the end time of track 0's animation, or -1 when no animation is set.
     */
    public float getDuration() {
        AnimationState.TrackEntry entry = this.animationState.getCurrent(0);
        if (entry == null) {
            return -1;
        }
        return entry.getAnimationEnd();
    }

    public float getAnimationTime() {
        return animationTime;
    }

    /**
     * Stops every tracked sound whose id appears in the int[][] table stored under key 1 of
     * soundGroups, then tells the entity of the switch.
     */
    public final void onAnimationInterrupted(int oldAnimIndex, int newAnimIndex) {
        boolean noSounds = soundGroups == null || playingSounds == null;
        if (!noSounds) {
            int[][] arr2D = ((int[][])soundGroups.get(1));
            for (int i = 0; i < arr2D.length; i++) {
                for (int j = 0; j < arr2D[i].length; j++) {
                    Long existingSoundId = (Long)playingSounds.get(arr2D[i][j]);
                    if (existingSoundId != null) {
                        SoundManager.stopSoundInstance(arr2D[i][j], existingSoundId);
                        playingSounds.remove(arr2D[i][j]);
                    }
                }
            }
        }

        if(this.entity != null)
            entity.animationInterruptedOfSkeleton(oldAnimIndex, newAnimIndex);
    }

    /**
     * Sound start callback. It records the instance under its sound id, replacing any earlier
     * instance of that id, and sets the instance volume from the third argument unless that is -1.
     * An instance id of -1 is ignored.
     */
    @Override
    public void onSound(int id, long soundId, float pitch) {
        if (soundId != -1) {
            //track the sound ids so that the sounds can be stopped later

                playingSounds.put(id, soundId);
                Sound s = SoundManager.getSound(id);
                if(s != null && pitch != -1){
                    s.setInstanceVolume(soundId, pitch);
                }

        }
    }

    /**
     * Turns a comma-separated list into one message hash. A single name gets "2" appended when
     * randomBoolean is true ("hit" or "hit2"), and a longer list yields one entry picked at
     * random.
     */
    public final void playEffect(String effectStr, String eventLog) {
        String[] effects = Utility.splitString(effectStr, ",");

        int hash = 0;
        String effect;

        if (effects.length == 1) {
            effect = effects[0];
            if (PlatformService.randomBoolean()) {
                effect += "2";
            }
            hash = PlatformService.hashString(effect);
        } else {
            hash = PlatformService.hashString(effects[PlatformService.randomIntBelow(effects.length)]);
        }



        CameraController.showDefaultMessage(hash, eventLog);
    }

    /**
     * Stops each tracked instance but, unlike stopAllSounds, keeps the entries, so resumeSounds
     * can still address them.
     */
    public void stopSounds() {
        if (playingSounds == null) {
            return;
        }

        Iterator i = playingSounds.keyIterator();

        while (i.moveNext())
        {
            int key = (Integer)i.getCurrent();
            Long idObj = (Long) playingSounds.get(key);

            if (idObj != null) {
                SoundManager.stopSoundInstance(key, idObj);
            }
        }
    }

    // Only to log currently looping sounds
    public void logLoopedSounds() {
        if (playingSounds == null) {
            return;
        }

        Iterator i = playingSounds.keyIterator();
        while (i.moveNext())
        {
            int key = (Integer)i.getCurrent();
            Sound s = SoundManager.getSound(key);

            Long soundId = (Long)playingSounds.get(key);
            // Only instances whose sound still exists and is playing are logged, at level 32.
            if (soundId == null || s == null || !s.isPlaying(soundId)) {
                continue;
            }
            String path = s.path;

            Debug.logWithLevel("LOOPED SPINE SOUND from " + this.entity + ", path: " + path, (short) 32);
        }
    }

    /**
     * Calls SoundManager.resumeSound for each tracked sound id.
     */
    public void resumeSounds() {
        if (playingSounds == null) {
            return;
        }

        Iterator i = playingSounds.keyIterator();
        while (i.moveNext())
        {
            int key = (Integer)i.getCurrent();
            Long idObj = (Long)playingSounds.get(key);
            if (idObj != null) {
                SoundManager.resumeSound(key, idObj);
            }
        }
    }

	// Set animation at given animation index and run it for the given number of loops,
	// or endlessly when the loop count is -1
    public void setAnimation(int index, int lCount) {
        // The interruption handling runs only when the index changes, so setting the same
        // animation again keeps its sounds playing.
        if (this.animationIndex != index) {
            onAnimationInterrupted(this.animationIndex, index);
        }

        this.animationIndex = index;
        this.loopCount = lCount;

        // A fresh run: the play count and the recorded time restart at zero.
        this.playCount = 0;
        this.animationTime = 0;

        // Looping is left off on the track; handleAnimationEnd performs the repeats according to
        // loopCount.
        this.animationState.setAnimation(0, findAnimation(skeleton.getData(), animationIndex), false);
    }

    // Set animation at given animation index and run it endlessly if looped is set, otherwise run it once
    public void setAnimationLooped(int index, boolean looped) {
        setAnimation(index, (looped ? -1 : 1));
    }

    // Set animation with given name and run it for the given number of loops
    public void setAnimationByName(String name, int lCount) {
        // Names become ids through the same hash that findAnimation and the complete callback use.
        setAnimation(PlatformService.hashString(name), lCount);
    }

    // Set animation with given name and run it endlessly if looped is set, otherwise run it once
    public void setAnimationByNameLooped(String name, boolean looped) {
        setAnimationLooped(PlatformService.hashString(name), looped);
    }

    // Set default mix between animations
    public void setDefaultMix(float defaultMix) {
        // Applies to any pair of animations that has no mix set through the setMix methods.
        stateData.setDefaultMix(defaultMix);
    }

    // Set the speed multiplier of the animations
    public void setSpeed(float speed) {
        // Multiplies the per-update step together with timeScale.
        animationSpeed = speed;
    }
}
