/*
 * Drives an entity's sound playback from audio keys. On the frame before a key, update plays,
 * stops or stops all sounds according to soundAction, records playing instances in the entity's
 * soundIDInstanceTable and ALLsoundIDInstanceTable, and stores the key's volume as
 * prevKeyFrameVolume. Every 31 updates fadeOutSounds pushes that volume times entity.volume onto
 * each tracked instance, and stops them all once it is zero or less. onSleep stops instances when
 * the entity sleeps.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Sound;

public class AudioCinematicTimeline extends CinematicTimeLine {

    public int frameCounter; //counter to fade out sounds

    public AudioCinematicTimeline() {
        type = TimeLineType.AUDIO;
    }


    /**
     * Own re-entry guard, separate from the base disposing flag, which super.dispose sets and
     * clears itself.
     */
    public boolean disposing3 = false;

    @Override
    public void dispose() {
        if (disposing3) return;
        disposing3 = true;
        super.dispose();
        disposing3 = false;
    }

    @Override
    public void update(Entity entity, int timeLineFrameNumber) {


        if (timeLineFrameNumber == currentKeyFrame.frame - 1) {
            //AUDIO

            //play
            if (PlayerProfile.isSfxOn() && currentKeyFrame.soundAction.equals("play")) {
                Sound sound = currentKeyFrame.sounds.get(currentKeyFrame.soundPath);
                Long soundInstance = entity.soundIDInstanceTable.get(currentKeyFrame.soundId);
                //play only if this instance is not already playing
                if (soundInstance == null || !SoundManager.isSoundPlaying( currentKeyFrame.soundId, soundInstance)) {
                    // A stored instance that is still playing blocks a replay, so repeated play
                    // keys with one soundId don't stack copies; a volume product of zero or less,
                    // e.g. 0.5 × 0, skips playback.
                    if (currentKeyFrame.volume * entity.volume > 0) {
                        // A loopCount of -1 requests looped playback; any other value passes false
                        // for the loop flag.
                        soundInstance = sound.playLimited(currentKeyFrame.volume * entity.volume, currentKeyFrame.pitch, currentKeyFrame.pan, currentKeyFrame.loopCount == -1, "CINEMATIC SOUND from " + entity + ", path: ");
                        // soundIDInstanceTable feeds stop keys, fading and onSleep;
                        // ALLsoundIDInstanceTable feeds STOPALLSOUNDS.
                        entity.soundIDInstanceTable.put(currentKeyFrame.soundId, soundInstance);
                        entity.ALLsoundIDInstanceTable.put(currentKeyFrame.soundId, soundInstance);
                    }
                }
            } else
            //stop
            if (currentKeyFrame.soundAction.equals("stop")) {
                // -1 marks that no instance was recorded for this soundId, so nothing is stopped.
                long soundInstance = -1;
                if (entity.soundIDInstanceTable != null && entity.soundIDInstanceTable.get(currentKeyFrame.soundId) != null) {
                    soundInstance = entity.soundIDInstanceTable.get(currentKeyFrame.soundId);
                    entity.soundIDInstanceTable.remove(currentKeyFrame.soundId);

                }

                if (soundInstance != -1) {
                    SoundManager.stopSoundInstance( currentKeyFrame.soundId, soundInstance);
                    entity.soundIDInstanceTable.remove(currentKeyFrame.soundId);

                    Debug.logInfo("stop event STOP SOUND FROM " + entity + ", ");
                }
            } else
            //stop all sounds
            if (currentKeyFrame.soundAction.equals("STOPALLSOUNDS")) {
                // Each entry is stopped and removed through the iterator, leaving
                // ALLsoundIDInstanceTable empty.
                Iterator<Integer> soundIDIterator = entity.ALLsoundIDInstanceTable.keyIterator();
                while (soundIDIterator.moveNext()) {
                    Integer key = soundIDIterator.getCurrent();
                    SoundManager.stopSoundInstance( key, entity.ALLsoundIDInstanceTable.get(key));
                    Debug.logInfo("STOPALLSOUNDS STOP SOUND FROM " + entity + ", ");
                    soundIDIterator.remove();
                }
            }
            // Runs for every action, so the latest key's volume becomes the level fadeOutSounds
            // applies.
            entity.prevKeyFrameVolume = currentKeyFrame.volume;
        }
        //fade out for sound
        frameCounter++;
        // The counter is reset to 0 only after exceeding 30, so fading runs on every 31st update.
        if (frameCounter > 30) { // update sound volumes every 30 frames
            fadeOutSounds(entity);
            frameCounter = 0;
        }
    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }


    @Override
    public void onSleep(Entity entity) {
        // Only entries whose sound is still registered in SoundManager are stopped and removed;
        // the rest stay in the table.
        if (entity.soundIDInstanceTable != null) {
            Iterator<Integer> soundIDIterator = entity.soundIDInstanceTable.keyIterator();
            Sound sound;
            while (soundIDIterator.moveNext()) {
                Integer key = soundIDIterator.getCurrent();
                sound = SoundManager.getSound(key);
                Long soundInstance = entity.soundIDInstanceTable.get(key);
                if (soundInstance != null && sound != null) {
                    sound.stopInstance(soundInstance);
                    soundIDIterator.remove();
                    String path = sound.path;
                    Debug.logInfo("onSleep STOP SOUND FROM " + entity + ", " + path);
                }
            }
        }
    }

    /**
     * Logs the sounds still registered for this entity.
     */
    public void loopSounds(Entity entity) {
        if (entity.soundIDInstanceTable != null) {
            Iterator<Integer> soundIDIterator = entity.soundIDInstanceTable.keyIterator();
            Sound sound;
            while (soundIDIterator.moveNext()) {
                Integer key = soundIDIterator.getCurrent();
                sound = SoundManager.getSound(key);
                Long soundInstance = entity.soundIDInstanceTable.get(key);
                if (soundInstance != null && sound != null) {
                    String path = sound.path;
                    Debug.logWithLevel("LOOP CINEMATIC SOUND from " + entity + ", path: " + path, (short) 32);
                }
            }

        }
    }

    /**
     * Sets every tracked instance to prevKeyFrameVolume × entity.volume, e.g. 0.8 × 0.5 = 0.4;
     * when that product is zero or less, each instance is stopped and dropped from the table
     * instead.
     */
    public final void fadeOutSounds(Entity entity) {
        if (entity.soundIDInstanceTable != null) {
            Iterator<Integer> soundIDIterator = entity.soundIDInstanceTable.keyIterator();
            Sound sound;
            while (soundIDIterator.moveNext()) {
                Integer soundIdKey = soundIDIterator.getCurrent();
                int soundId = soundIdKey;
                long soundInstance = entity.soundIDInstanceTable.get(soundIdKey);
                sound = SoundManager.getSound(soundId);

                //update volume of ALL sounds

                float dynamicVolume = entity.prevKeyFrameVolume * entity.volume;
                if (dynamicVolume <= 0) {
                    soundIDIterator.remove();
                    SoundManager.stopSoundInstance(soundId, soundInstance);

                    String path = sound.path;
                    Debug.logInfo("fadeout STOP SOUND FROM " + entity + ", " + path);
                    continue;
                }

                sound.updateInstanceVolume( soundInstance, dynamicVolume);
            }
        }
    }

}
