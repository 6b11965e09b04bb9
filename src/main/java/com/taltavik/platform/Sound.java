/*
 * Wraps one libGDX sound loaded from an asset path and limits how often and how many times it can
 * play. Calls go from play or playVolume to playLimited, which applies a frame-rate check, a
 * per-cycle check and a per-duration instance cap, and then to playInternal, which scales volume
 * and pitch and starts the native sound. Non-looping plays are also recorded in a shared static
 * ring of 25 SoundTime slots. advanceCycle, called repeatedly from outside, rotates the cycle
 * index and on every eighth call stops the bookkeeping for instances whose estimated end time has
 * passed. initSoundTimes must run before the first non-looping play, because the ring is null
 * until then.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.AndroidAssetsFiter;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Sound {

    /**
     * Shared by every Sound: nextVolumeStep adds volumeStep to volumeAccumulator and restarts it
     * from zero once it has reached volumeMax.
     */
    public static float volumeStep = 0.05f;
    public static float volumeMax = 1.0f;
    /**
     * Incremented by each loadSound and decremented by each dispose; initSoundTimes resets it to
     * zero.
     */
    public static int loadedCount = 0;
    /**
     * Ring of pending one-shot end times. nextSlot is the next slot to overwrite, so once all 25
     * are in use the oldest entry is replaced without being stopped.
     */
    public static SoundTime[] soundTimes;
    public static int nextSlot;
    /**
     * cycleIndex runs 1..3 and cycleCounter runs 0..7; advanceCycle advances both.
     */
    public static int cycleIndex = 1;
    public static int cycleCounter = 0;
    public static float volumeAccumulator;
    public String path;
    /**
     * A value of 0 or below (the default is -1) turns off the instance cap in playLimited; a
     * duration of 0 or below also skips the cap.
     */
    public long maxInstances = -1l;
    public long activeCount = 0l;
    public long lastPlayTime = 0l;
    public int duration = -1;
    public boolean playing = false;
    /**
     * loopingInstances maps an id to TRUE while it loops and to FALSE after stopInstance.
     * oneShotInstances keeps non-looping ids until resumeAll or stopAll. allInstances holds the
     * ids played since the cycle changed and is the set that playLimited counts.
     */
    public DictionaryKeyValue loopingInstances;
    public DictionaryKeyValue oneShotInstances;
    public DictionaryKeyValue allInstances;
    public DictionaryKeyValue instanceVolumes;
    public int lastCycleIndex;
    public SoundEventListener listener;
    /**
     * Set by loadSound when the path contains "headshot"; it makes playInternal replace the pitch
     * with the rising nextVolumeStep value.
     */
    public boolean isHeadshot;



    public com.badlogic.gdx.audio.Sound nativeSound;

    /**
     * @param maxInstances max number of Sound instances to play
     */
    public Sound(String path, int maxInstances) {
        this(path);
        this.maxInstances = maxInstances;
    }

    /**
     * The leading slash is removed before both the duration lookup and loading. If the lookup
     * throws, duration stays -1, so the sound still loads but plays without an instance cap. path
     * must be assigned before loadSound, because loadSound reads this.path for the headshot check.
     */
    public Sound(String path) {
        if (path.startsWith("/"))
            path = path.substring(1);

        this.path = path;
        try {
            duration = GameGDX.instance.platform.getSoundDuration(AndroidAssetsFiter.resolveFile(path).path());
        } catch (Exception e) {
            duration = -1;
            e.printStackTrace();
        }

        loadSound(path);
        loopingInstances = new DictionaryKeyValue<Long, Boolean>(5);
        oneShotInstances = new DictionaryKeyValue<Long, Boolean>(5);
        allInstances = new DictionaryKeyValue<Long, Boolean>();
        instanceVolumes = new DictionaryKeyValue();
        Debug.logWithLevel("Sound Loaded " + path + "  duration " + duration, (short) 64);
    }

    public static void stopSoundInstance(Sound sound, long soundId) {
        sound.markStopped(soundId);
    }

    /**
     * Claims the slot at nextSlot and sets its end time to now plus duration, e.g. now 10000 and
     * duration 400 gives 10400. With duration -1 the end time is already past, so the next scan
     * releases it.
     */
    public static void addSoundTime(long soundInstanceId, Sound sound, String instanceKey) {
        if (instanceKey == null) {
            instanceKey = "";
        }
        SoundTime st = soundTimes[nextSlot];
        st.sound = sound;
        st.endTime = PlatformService.getCurrentTimeMillis() + sound.duration;
        st.key = instanceKey;
        st.instanceId = soundInstanceId;
        if (++nextSlot >= soundTimes.length)
            nextSlot = 0;
    }

    /**
     * Skips slots with no sound. An expired slot goes through markStopped, which updates flags,
     * the listener and allInstances but does not stop the native sound, and is then reset for
     * reuse. Exceptions are printed per slot, so one failure does not end the scan.
     */
    public static void releaseExpiredSounds() {
        int i = 0;
        for (; i < soundTimes.length; i++) {
            long pt = PlatformService.getCurrentTimeMillis();
            SoundTime st = soundTimes[i];
            if (st != null && st.sound != null) {
                boolean expired = st.isExpired(pt);
                if (expired) {
                    try {
                        soundTimes[i].stopIfActive();
                        soundTimes[i].reset();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public static void initSoundTimes() {
        nextSlot = 0;
        soundTimes = new SoundTime[25];
        for (int i = 0; i < soundTimes.length; ++i) {
            soundTimes[i] = new SoundTime();
        }
        loadedCount = 0;
    }

    /**
     * Returns 99 for every path.
     */
    public static int getDefaultPriority(String path) {
        return 99;
    }

    /**
     * A new cycleIndex makes the next playLimited call on each Sound clear its allInstances, which
     * resets its per-cycle budget.
     */
    public static void advanceCycle() {
        if (++cycleIndex > 3) {
            cycleIndex = 1;
        }
        if (++cycleCounter > 7) {
            cycleCounter = 0;
            releaseExpiredSounds();
        }
    }

    /**
     * Returns -1 below 20 frames per second. Otherwise at most two ids may sit in allInstances per
     * cycle: a third call sees size 2 and is rejected, unless markStopped removed an id in the
     * meantime.
     */
    public long playLimited(float volume, float pitch, float pan, boolean looping, String key) {
        long plusIndex = 20;
        if (Gdx.graphics.getFramesPerSecond() < plusIndex)
        {
            return -1;
        }
        if (lastCycleIndex != cycleIndex) {
            allInstances.clear();
        }
        if (allInstances.size() > 1) {
            return -1;
        }

        volume = volume * Game.defaultVolume * PlayerProfile.getSfxVolume();
        // Sounds with unknown or zero duration skip activeCount and are limited only by the frame
        // and cycle checks above.
        if (duration <= 0) {
            long soundId = playInternal(volume, pitch, pan, looping, key);
            if (soundId != -1) {
                if (looping) {
                    loopingInstances.put(soundId, Boolean.TRUE);
                } else {
                    oneShotInstances.put(soundId, Boolean.TRUE);
                }
                allInstances.put(soundId, Boolean.TRUE);
                lastCycleIndex = cycleIndex;
            }
            return soundId;
        }
        // instances played longer than one duration ago count as finished
        long decrement = (PlatformService.getCurrentTimeMillis() - lastPlayTime) / duration;
        // Example: duration 500 and last play 1200 ms ago gives a decrement of 2, so activeCount 3
        // becomes 1. With maxInstances 2 the play is allowed, and the count goes back to 2.
        activeCount -= decrement;
        if (activeCount < 0) {
            activeCount = 0l;
        }
        if (maxInstances > 0 && activeCount >= maxInstances) {
            Debug.logWithLevel("Cant play " + path + " as max exceeding max instances " + maxInstances + " current " + activeCount, (short) 32);
            return -1;
        }

        // The count rises before playInternal, so it also counts a play that returns -1 until
        // elapsed time decays it.
        activeCount++;
        lastPlayTime = PlatformService.getCurrentTimeMillis();

        long soundId = playInternal(
                volume, pitch, pan, looping, key
        );
        if (soundId != -1) {

            if (looping) {
                loopingInstances.put(soundId, Boolean.TRUE);
            } else {
                oneShotInstances.put(soundId, Boolean.TRUE);
            }
            allInstances.put(soundId, Boolean.TRUE);
            lastCycleIndex = cycleIndex;
        }
        return soundId;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Example: an accumulator of 0.95 returns 1.0. The next call finds it at volumeMax, restarts
     * from 0 and returns 0.05.
     */
    public final float nextVolumeStep() {
        if (volumeAccumulator >= volumeMax) {
            volumeAccumulator = 0f;
        }
        volumeAccumulator += volumeStep;
        return volumeAccumulator;
    }

    /**
     * Returns -1 without playing when sound effects are off. The volume is further multiplied by
     * the per-path factor from Game.getAudioVolume.
     */
    public final long playInternal(float volume, float pitch, float pan, boolean looping, String instanceKey) {
        if (PlayerProfile.isSfxOn()) {
            if (isHeadshot) {
                pitch = nextVolumeStep();
            }

            float masterMul = Game.getAudioVolume(path);
            Debug.logWithLevel("play: " + path + ", vol: " + volume, (short) 1);
            long id;
            // libGDX receives pitch+1 with a floor of 0.5. A pitch of 0 plays at normal rate, the
            // headshot steps 0.05..1 give 1.05..2.0, and anything below -0.5 is clamped.
            if (looping) {
                id = nativeSound.loop(
                        volume * masterMul,
                        Math.max(0.5f, (pitch + 1f)),
                        pan);
            } else {
                id = nativeSound.play(
                        volume * masterMul,
                        Math.max(0.5f, (pitch + 1f)),
                        pan);
                // Only non-looping ids enter the expiry ring; looping ids run until stopInstance,
                // stopLoopingInstance or stopAll.
                if (id != -1) {
                    addSoundTime(id, this, instanceKey);
                }
            }
            if (id != -1)
                playing = true;

            return id;
        }
        return -1;
    }

    /**
     * Reports only looping instances: one-shot ids and unknown ids return false. A missing
     * duration is only logged.
     */
    public boolean isPlaying(long instanceId) {
        if (duration == -1) {
            Debug.logWithLevel("Sound->isPlaying: Sound duration is not set!!! " + this.path, (short) 2);
        }
        Boolean val = (Boolean) loopingInstances.get(instanceId);
        if (val == null) return false;
        return val;
    }

    /**
     * A path with no dot gets ".ogg" appended before it is resolved through the asset bundle. The
     * method returns true whenever no exception is thrown.
     */
    public boolean loadSound(String path) {
        if (!path.contains(".")) {
            path = path + ".ogg";
        }
        Debug.logWithLevel("Loading..." + path, (short) 64);
        FileHandle file = AssetsBundleManager.resolveBundleFile(path);
        nativeSound = Gdx.audio.newSound(file);
        loadedCount++;
        if (this.path.contains("headshot")) {
            isHeadshot = true;
        }
        return true;
    }

    /**
     * Does not stop the native sound; it clears the flag, notifies the listener and frees the id
     * from the per-cycle set.
     */
    public final void markStopped(long soundId) {
        playing = false;
        if (listener != null) {
            listener.onSoundStopped();
        }
        allInstances.remove(soundId);
    }

    /**
     * Pauses rather than stops, and keeps both id sets, so resumeAll can continue the same
     * instances.
     */
    public void stopAllInstances() {
        Iterator iterator = oneShotInstances.keyIterator();
        while (iterator.moveNext()) {
            nativeSound.pause((long) iterator.getCurrent());
        }
        iterator = loopingInstances.keyIterator();
        while (iterator.moveNext()) {
            nativeSound.pause((long) iterator.getCurrent());
        }
    }

    public long playVolume(float volume, boolean loop, String instanceKey) {
        return playLimited(volume, 0, 0, loop, instanceKey);
    }

    public long play(boolean loop) {
        return playLimited(1, 0, 0, loop, null);
    }

    public void resumeAll() {
        Iterator iterator = oneShotInstances.keyIterator();
        while (iterator.moveNext()) {
            nativeSound.resume((long) iterator.getCurrent());
        }
        // One-shot ids are forgotten after resuming, but looping ids are kept.
        oneShotInstances.clear();
        iterator = loopingInstances.keyIterator();
        while (iterator.moveNext()) {
            nativeSound.resume((long) iterator.getCurrent());
        }
    }

    public void setInstanceVolume(long instance, float volume) {
        instanceVolumes.put(instance, Float.valueOf(volume));
    }

    /**
     * Example: volume 0.5, stored multiplier 0.8, default volume 1 and sfx volume 0.5 give 0.2. An
     * instance without a stored multiplier uses 1.0.
     */
    public void updateInstanceVolume(long instance, float volume) {
        Float userVolume = (Float) instanceVolumes.get(instance);
        if (userVolume == null) {
            userVolume = 1.0f;
        }
        nativeSound.setVolume(instance,
                volume * userVolume * Game.defaultVolume * PlayerProfile.getSfxVolume());
    }

    public void stopAll() {
        playing = false;
        loopingInstances.clear();
        oneShotInstances.clear();
        allInstances.clear();
        nativeSound.stop();
    }

    /**
     * An id of -1 stops everything. Any other id is recorded as FALSE in loopingInstances, even a
     * one-shot id, so isPlaying then returns false for it.
     */
    public void stopInstance(long instanceId) {
        playing = false;
        if (instanceId == -1) {
            stopAll();
            return;
        }
        loopingInstances.put(instanceId, Boolean.FALSE);
        allInstances.remove(instanceId);
        nativeSound.stop(instanceId);
    }

    /**
     * Stops only ids currently marked TRUE; unknown or already stopped ids are ignored.
     */
    public void stopLoopingInstance(long instance) {
        Boolean isLooping = (Boolean) loopingInstances.get(instance);
        if (isLooping != null)
            if (isLooping)
                stopInstance(instance);
    }

    /**
     * Leaves nativeSound null, so later play or stop calls on this object would fail. loadedCount
     * is decremented on every call.
     */
    public boolean dispose() {
        try {
            if (nativeSound != null) {
                nativeSound.stop();
                nativeSound.dispose();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        nativeSound = null;
        loadedCount--;
        return true;
    }

    /**
     * A slot with sound null and endTime -1 is free; releaseExpiredSounds skips any slot without a
     * sound.
     */
    public static class SoundTime {
        public Sound sound;
        public long endTime;
        public long instanceId;
        public String key;

        public SoundTime() {
            endTime = -1;
            key = "";
        }

        public void stopIfActive() {
            if (sound != null) {
                stopSoundInstance(sound, instanceId);
            }
        }

        /**
         * Strictly greater, so an instance still counts as playing in the exact millisecond its
         * end time is reached.
         */
        public boolean isExpired(long ct) {
            return ct > (endTime);
        }

        public void reset() {
            instanceId = -1;
            endTime = -1;
            sound = null;
            key = "";
        }

        public String toString() {
            return " Sound = " + sound + " endTime " + endTime;
        }
    }

}
