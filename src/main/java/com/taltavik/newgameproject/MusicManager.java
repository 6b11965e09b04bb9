/*
 * Holds one current Music track in static state and drives it through direct play, pause, resume,
 * stop and dispose calls, plus a volume fade that a caller must step by calling updateFade()
 * repeatedly. A fade is set up by scheduleFade, scheduleTrack, fadeOut or resumeWithFadeIn, each
 * storing a fadeTarget and a pendingAction code. updateFade moves the track's base volume toward
 * the target by fadeStep on each call. When the target is reached, applyPendingAction runs the
 * stored follow-up (stop, pause or start a queued track) and then resets the code to -999 and the
 * step to 0.008. Each play path disposes the previous track before creating the next one.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Music;
import com.taltavik.platform.Storage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicManager {

    public static float fadeStep = 0.008f;
    public static Music currentMusic;
    public static String pendingTrackPath, pendingTrackName;
    public static float volume, pendingVolume;
    /**
     * setMusicId skips reloading only when a track exists and the requested id equals
     * currentTrackId; reset() leaves this field as it is.
     */
    public static int pendingTrackId, currentTrackId = -1, pendingAction;
    public static boolean fadePending, paused;
    public static float fadeTarget;
    public static ExecutorService executor;

    /**
     * Creates a fresh single-thread executor and clears pause, fade and queued-track state.
     * currentMusic is set to null without calling stop or dispose on it, and volume and
     * currentTrackId keep their values.
     */
    public static void reset() {
        paused = false;
        executor = Executors.newSingleThreadExecutor();
        pendingAction = 0;
        fadeTarget = 0;
        fadePending = false;
        pendingVolume = 0;
        pendingTrackName = null;
        pendingTrackId = 0;
        fadeStep = 0.008f;
        currentMusic = null;
        pendingTrackPath = null;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static boolean isPlaying() {
        if (currentMusic != null) {
            return currentMusic.isPlaying();
        } else
            return false;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void deallocate() {

        // -999 is not a case in applyPendingAction's switch, so a completing fade does nothing
        // extra; with fadePending cleared, updateFade stops fading at all.
        pendingAction = -999;
        disposeMusic();
        fadeTarget = 1.0f;
        pendingTrackPath = null;
        fadePending = false;
        pendingVolume = 1;
        pendingTrackName = null;
        pendingTrackId = -1;
        fadeStep = 0.008f;

    }

    /**
     * Stops and disposes the current track, then builds a new one through createLevelMusic for 1
     * or createMenuMusic for 2. Any other id leaves currentMusic null, so the resume() that
     * follows in setMusicId does nothing. Both factories load the same file at volume 0.6.
     */
    public static void setMusicType(int id) {

        halt();
        disposeMusic();

        switch (id) {
            case 1:
                currentMusic = createLevelMusic();
                break;
            case 2:
                currentMusic = createMenuMusic();
                break;

        }
    }


    public static void playTrack(float vol, String path, int trackType) {

        disposeMusic();
        currentMusic = createMusic(vol, path, trackType);
        resume();
    }

    public static void playTrackFadeIn(float vol, String path, int trackType) {

        disposeMusic();
        currentMusic = createMusic(vol, path, trackType);
        resumeWithFadeIn();
    }

    /**
     * Returns early only when a track is loaded and its id matches, so repeated requests for the
     * same id do not restart playback. Otherwise it loads the track, records the id and plays.
     */
    public static void setMusicId(int id) {

        if (currentMusic != null && id == currentTrackId)
            return;

        setMusicType(id);
        currentTrackId = id;
        resume();
    }

    public static Music createMusic(float vol, String path, int trackType) {

        // Kept in the static field so that restoreVolume() can reapply this level after a fade or
        // a setVolume call has changed the track's volume.
        volume = vol;
        return new Music(vol, path, trackType);
    }

    public static Music createMenuMusic() {

        volume = 0.6f;
        return new Music(volume, "audio/music/menuMusic/levelMusic.ogg", -1);
    }

    public static Music createLevelMusic() {
        volume = 0.6f;
        return new Music(volume, "audio/music/menuMusic/levelMusic.ogg", -1);

    }

    /**
     * used during fading
     */
    public static void applyPendingAction() {

        // 1000 stops the track, 1002 pauses it, and 1004 starts the track queued by scheduleTrack
        // with a fade-in and then clears the queue. Any other code, including the 1003 set by
        // resumeWithFadeIn, falls through the switch with no action.
        switch (pendingAction) {
            case 1000:
                halt();
                break;
            case 1002:
                pause();
                break;
            case 1004:
                playTrackFadeIn(pendingVolume, pendingTrackName, pendingTrackId);
                pendingVolume = -1;
                pendingTrackName = null;
                pendingTrackId = -1;
                break;
        }

        // This runs after the switch, so the -999 overwrites the 1003 that a 1004 fade-in has just
        // set. fadePending stays true, so that fade-in still runs, and when it ends the switch
        // finds nothing to do.
        fadeStep = 0.008f;
        pendingAction = -999;
    }

    public static void pause() {
        if (currentMusic != null) {
            paused = true;
            currentMusic.pause();
        }
    }

    public static void resume() {
        if (currentMusic != null) {
            paused = false;
            currentMusic.play();
        }
    }

    /**
     * Unlike the other playback methods, this one has no null check and needs currentMusic to be
     * set. The fade target is whatever getCurrentVolume() returns after setVolume(0); updateFade
     * then raises the base volume toward it.
     */
    public static void resumeWithFadeIn() {
        paused = false;
        currentMusic.setVolume(0);
        fadeTarget = currentMusic.getCurrentVolume();
        pendingAction = 1003;
        currentMusic.play();
        fadePending = true;
    }

    public static void restoreVolume() {
        if (currentMusic != null) {
            currentMusic.setVolume(volume);
        }
    }

    /**
     * Calls resume() on the track and clears paused.
     */
    public static void resumePaused() {
        if (currentMusic != null) {
            paused = false;
            currentMusic.resume();
        }
    }

    public static void fadeOut() {
        // Fades to silence at whatever fadeStep is currently set, without changing that step.
        if (currentMusic == null)
            return;

        fadeTarget = 0;
        // No pause follows the fade: slow motion, its caller, only restores the volume at its end.
        pendingAction = -999;
        fadePending = true;
    }

    public static void setVolume(float vol) {
        if (currentMusic != null) {
            currentMusic.setVolume(vol);
        }
    }

    /**
     * Fades the current track to 0 at the current fadeStep, and applyPendingAction then plays
     * trackPath with a fade-in. updateFade works only while a track is loaded, so with no track
     * the queued one does not start.
     */
    public static void scheduleTrack(float vol, String trackPath, int trackId) {
        fadeTarget = 0;
        pendingAction = 1004;
        fadePending = true;
        pendingVolume = vol;
        pendingTrackName = trackPath;
        pendingTrackId = trackId;
    }

    public static void halt() {
        if (currentMusic == null) return;
        paused = false;
        currentMusic.stop();
    }

    public static void scheduleDefaultFade() {
        scheduleFade(0.008f);
    }

    /**
     * Prepares a fade to silence followed by a stop (action 1000). The custom step lasts only
     * until applyPendingAction puts it back to 0.008.
     */
    public static void scheduleFade(float step) {
        fadeTarget = 0;
        pendingAction = 1000;
        fadePending = true;
        fadeStep = step;
    }

    /**
     * currentMusic is set to null only if both stop and dispose succeed; on an exception the stack
     * trace is printed and the old reference is kept.
     */
    public static void disposeMusic() {
        if (currentMusic == null) return;

        try {
            currentMusic.stop();
            currentMusic.dispose();
            currentMusic = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fade ends on the call where getBaseVolume() exactly equals fadeTarget. fadePending is
     * cleared before applyPendingAction so that an action which starts a new fade (1004) can set
     * it again without being cancelled.
     */
    public static void updateFade() {

        if (fadePending && currentMusic != null) {
            currentMusic.setVolume(Utility.moveTowards(currentMusic.getBaseVolume(), fadeTarget, fadeStep));

            if (currentMusic.getBaseVolume() == fadeTarget) {
                fadePending = false;
                applyPendingAction();
            }
        }
    }

    public static boolean isMusicEnabled() {
        // A missing key defaults to "1", and a stored "0" or "0.0" turns music off. A value that
        // is not numeric makes parseFloat throw NumberFormatException.
        float musicMultiplier = Float.parseFloat(Storage.getString("storageMusicMultiplier", "1"));
        return musicMultiplier != 0;
    }
}
