/*
 * Turns an event's pipe-separated string into a command with sound ids, loading every named sound
 * into SoundManager as it parses. loadSounds expands one path into one or more .ogg files keyed by
 * the hash of each file path. Both parse methods call it first, and on any exception they print it
 * and return null instead of throwing.
 */
package com.taltavik.multispine.spine_3_5_51;

import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.SoundManager;

/**
 * What a keyframe event of an extension skeleton does: play or stop sounds, or start slow motion.
 * Sound events carry "path|loops|mode|pitch|randomOnce|volume|chance" in their string, the path
 * naming one sound ("sfx/hit.ogg") or several ("sfx/{hit,hit2}.ogg").
 */
public class SpineEventData {
    public enum Command {
        PLAY_SOUND, STOP_SOUND, START_SLOW_MOTION
    }

    public Command command;
    public int[] soundIds;
    public float volume = 1.0f;
    /** 1 plays once, -1 loops. */
    public int loopCount = 1;
    /** When set the first sound is always played, else one of soundIds at random. */
    public boolean playFirst;
    /** Chance in [0, 1] that the event plays at all. */
    public float chance = 1.0f;

    /** Loads the named sounds into SoundManager under the hash of their paths. */
    public static int[] loadSounds(String path) {
        // Trace of "sfx/{hit,hit2}.ogg": lastSlash is 3, the folder is "sfx/", the names are
        // "hit,hit2", and the loaded files are "sfx/hit.ogg" and "sfx/hit2.ogg". Spaces become
        // underscores before the split, even after commas, so "{a, b}" names "a" and "_b".
        path = path.trim().replace(" ", "_").replace('\\', '/');
        int lastSlash = path.lastIndexOf('/');
        int extension = path.lastIndexOf('.');
        String folder = path.substring(0, lastSlash + 1);
        String names = path.substring(lastSlash + 1, extension).replace("{", "").replace("}", "");
        String[] sounds = names.split(",");
        int[] ids = new int[sounds.length];
        for (int i = 0; i < sounds.length; i++) {
            // The extension is always .ogg, whatever the string ends with. A path with no dot, or
            // whose last dot comes before its last slash, makes the substring above throw.
            String soundPath = folder + sounds[i].trim() + ".ogg";
            ids[i] = PlatformService.hashString(soundPath);
            SoundManager.loadSound(ids[i], soundPath);
        }
        return ids;
    }

    /** Returns null when the arguments do not parse. */
    public static SpineEventData parsePlaySound(String[] args) {
        try {
            SpineEventData data = new SpineEventData();
            data.command = Command.PLAY_SOUND;
            data.soundIds = loadSounds(args[0]);
            // Empty fields keep their defaults: "a.ogg|-1" loops, while "a.ogg||x" plays once.
            if (args.length > 1 && args[1].trim().length() > 0) data.loopCount = Integer.parseInt(args[1].trim());
            // playFirst is set only when at least five fields exist; with four or fewer it stays
            // false.
            if (args.length > 4) data.playFirst = !args[4].trim().equals("randomOnce");
            if (args.length > 5 && args[5].trim().length() > 0) data.volume = Float.parseFloat(args[5].trim());
            if (args.length > 6 && args[6].trim().length() > 0) data.chance = Float.parseFloat(args[6].trim());
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The string names the sounds to stop, as in a play event. Returns null when it does not parse. */
    public static SpineEventData parseStopSound(String path) {
        try {
            SpineEventData data = new SpineEventData();
            data.command = Command.STOP_SOUND;
            data.soundIds = loadSounds(path);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
