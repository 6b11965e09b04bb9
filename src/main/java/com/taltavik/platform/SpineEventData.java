/*
 * Turns the argument lists of Spine animation events into SpineEventData records that say whether
 * to play or stop sounds, or to spawn or stop a visual effect. In a sound path, the part of the
 * file name before the extension may list several sounds. Each one becomes directory + name +
 * ".ogg" and is hashed with PlatformService.hashString, so play and stop events for the same path
 * resolve to the same ids. parseSoundEvent also loads those sounds through SoundManager, while
 * parseVfxEvent builds the VFXData at parse time and reads optional draw-order, loop, bone and
 * spawn-slot arguments. Most parse failures are printed and give null.
 */
package com.taltavik.platform;

import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFXData;

public class SpineEventData {

    /**
     * Filled only when Debug.topLevelDebug is on: for each animation file, the sound paths that
     * SoundManager still had no sound for after loading.
     */
    public static DictionaryKeyValue soundPathsByKey = new DictionaryKeyValue();
    /**
     * Set before each load attempt, so after a failure it holds the path that was being processed.
     */
    public static String lastSoundPath = "";
    public boolean randomOnce;
    public int[] soundIds;
    public float volume;
    public float pitch;
    public int loopCount;
    public VFXData vfxData;
    public String boneName;
    public int drawOrderOffset;
    public String drawOrderSlot;
    public Type type;
    public Command command;
    public String vfxPath;
    public int boneIndex;
    public int spawnSlot;
    public boolean rotateWithBone;
    public boolean flipped;
    public boolean flipWithBone;

    /**
     * args[0] is the sound path; args[1] is the loop count, args[3] the pitch, args[4] the literal
     * "randomOnce" and args[5] the volume. A path without a dot makes substring throw; the catch
     * prints it and null is returned, though sounds loaded before the failure stay loaded.
     */
    public static SpineEventData parseSoundEvent(String[] args, String animFilePath, Animation joint) {
        SpineEventData eventData = null;
        try {
            String path = args[0].trim();
            // Spaces become underscores and backslashes become slashes before hashing, so
            // differently written paths map to the same id.
            path = path.replace(" ", "_");
            path = path.replace('\\', '/');


            int lastSlash = path.lastIndexOf("/");
            int extension = path.indexOf(".");

            // Example: "audio/enemy/hit.ogg" gives lastSlash 11 and extension 15, so the name part
            // is "hit" and the directory kept below is "audio/enemy/". The first dot in the whole
            // path is used, so a dot in a directory name changes the cut.
            String[] sounds = Utility.parseStringList(path.substring(lastSlash + 1, extension));
            int[] soundIds = new int[sounds.length];

            //load sounds
            int loopCount = 1;
            boolean randomOnce = false;
            float volume = 1.0f;
            float pitch = 1.0f;

            path = path.substring(0, lastSlash + 1);
            for (int l = 0; l < sounds.length; l++) {
                String s = path + sounds[l] + ".ogg";
                int soundId = PlatformService.hashString(s);
                Debug.logInfo("Loading Sound : " + s + " from " + animFilePath + ", anim: " + joint);
                lastSoundPath = s;
                if (s.equals("audio/semiBoss/aerialAI/fly.ogg")) {
                    Debug.logInfo("asdas");
                }
                // A path is added before loading and removed afterwards if SoundManager now
                // returns a sound, so only paths that failed to load remain in the list.
                if (Debug.topLevelDebug) {
                    if (soundPathsByKey.get(animFilePath) == null) {
                        soundPathsByKey.put(animFilePath, new ArrayList<>());
                    }
                    ArrayList<String> t = (ArrayList<String>) soundPathsByKey.get(animFilePath);
                    if (!t.contains(s)) {
                        t.add(s);
                    }
                }
                SoundManager.loadSound(soundId, s);
                if (Debug.topLevelDebug) {
                    if (SoundManager.getSound(soundId) != null) {
                        ArrayList<String> t = (ArrayList<String>) soundPathsByKey.get(animFilePath);
                        t.remove(s);
                    }
                }
                soundIds[l] = soundId;
            }

            if (args.length > 1)
                loopCount = Integer.parseInt(args[1].trim());

            if (args.length > 3)
                pitch = Float.parseFloat(args[3]);

            if (args.length > 4)
                randomOnce = args[4].equals("randomOnce");

            if (args.length > 5)
                volume = Float.parseFloat(args[5]);

            eventData = new SpineEventData();
            eventData.type = Type.SOUND;
            eventData.command = Command.PLAY_SOUND;
            eventData.randomOnce = randomOnce;
            eventData.volume = volume;
            eventData.pitch = pitch;
            eventData.loopCount = loopCount;
            eventData.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }

    /**
     * Uses the same normalization and hashing as parseSoundEvent, so the ids match the ones it
     * loaded, but nothing is loaded here. The path parsing runs outside the try, so a malformed
     * path throws to the caller instead of returning null.
     */
    public static SpineEventData parseStopSoundEvent(String soundPath) {
        String path = soundPath.replace(" ", "_");
        path = path.replace('\\', '/');

        int lastSlash = path.lastIndexOf("/");
        int extension = path.indexOf(".");

        String names = path.substring(lastSlash + 1, extension);

        path = path.substring(0, lastSlash + 1);

        String[] sounds = Utility.parseStringList(names);
        int[] soundIds = new int[sounds.length];

        SpineEventData eventData = null;
        try {
            eventData = new SpineEventData();
            eventData.type = Type.SOUND;
            eventData.command = Command.STOP_SOUND;

            for (int i = 0; i < sounds.length; i++) {
                int soundId = PlatformService.hashString(path + sounds[i] + ".ogg");
                soundIds[i] = soundId;
            }
            eventData.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;

    }

    /**
     * args[0] is the effect kind, args[1] the path and args[2] the bone name; these three are
     * required, and a missing one makes the method return null through the catch. Kind
     * "timelineFX" returns null without building anything.
     */
    public static SpineEventData parseVfxEvent(String[] args, String animFilePath, Animation anim, String animName) {
        try {
            SpineEventData eventData = new SpineEventData();
            eventData.type = Type.VFX;
            eventData.command = Command.SPAWN_VFX;

            boolean flipWithBone = false, flipped = false;
            int drawOrderOffset = 1;
            int noOfLoops = 1;
            int boneIndex = 0;
            boolean rotateWithBone = false;
            String drawOrderSlot = null;
            int spawnSlot = -1;

            String fxType = args[0];
            String path = args[1];
            String boneName = args[2];

            if (fxType.equals("timelineFX")) {
                return null;
            }


            if (args.length > 3) {

                String temp = args[3];
                // "drawOrderSlot+" is 14 characters, so "drawOrderSlot+weapon" gives slot "weapon"
                // with offset 1.
                if (temp.contains("drawOrderSlot+")) {
                    drawOrderSlot = temp.substring(14);
                    drawOrderOffset = 1;
                } else {
                    // Otherwise the first nine characters are dropped. "+1" and "-1" map directly.
                    // For other values the first character gives the sign and the rest is parsed,
                    // e.g. "-12" gives -12. Any first character other than '+' counts as negative.
                    temp = temp.substring(9);
                    if (temp.equals("+1")) {
                        drawOrderOffset = 1;
                    } else if (temp.equals("-1")) {
                        drawOrderOffset = -1;
                    } else {

                        char last = temp.charAt(0);

                        int multiplier = 1;
                        if (last == '+') {
                            multiplier = 1;
                        } else {
                            multiplier = -1;
                        }

                        drawOrderOffset = Integer.parseInt(temp.substring(1, temp.length()));
                        drawOrderOffset = drawOrderOffset * multiplier;
                    }
                }
            }

            if (args.length > 4)
                noOfLoops = Integer.parseInt(args[4]);

            // "boneRotation" turns on rotation and flipping with the bone. "boneRotationFlip" also
            // sets flipped. Any other value must parse as a bone index, which keeps flipping with
            // the bone but turns off rotation.
            if (args.length > 5) {
                //if this is number then this is bone index to which fx is attached and if this is string it`s value can be boneRotation
                if (args[5].equals("boneRotation")) {
                    rotateWithBone = true;
                    flipped = false;
                    flipWithBone = true;
                } else if (args[5].equals("boneRotationFlip")) {
                    flipWithBone = true;
                    rotateWithBone = true;
                    flipped = true;
                } else {
                    boneIndex = Integer.parseInt(args[5]);
                    flipWithBone = true;
                    rotateWithBone = false;
                    flipped = false;
                }
            }

            // The slot name is stored as its hash; without this argument spawnSlot stays -1.
            if (args.length > 6) {
                spawnSlot = PlatformService.hashString(args[6]);
            }

            VFXData result = null;


            // The checks are case-sensitive and run in this order; the first match picks the kind
            // code passed to VFXData.create.
            if (fxType.contains("trailSprite")) {
                result = VFXData.create(path, 4);

            } else if (fxType.contains("additiveSpine")) {
                result = VFXData.create(path, 2);

            } else if (fxType.contains("sprite")) {

                // The sprite frame is loaded with the path as given. The normalized path is then
                // used both for VFXData and for vfxPath.
                SpriteVFX.loadSpriteFrame(path);
                path = Utility.normalizePath(path);

                result = VFXData.create(path, 3);
            } else {
                result = VFXData.create(path, 1);
            }
            eventData.boneName = boneName;
            eventData.loopCount = noOfLoops;
            eventData.drawOrderOffset = drawOrderOffset;
            eventData.drawOrderSlot = drawOrderSlot;
            eventData.vfxData = result;
            eventData.vfxPath = path;
            eventData.boneIndex = boneIndex;
            eventData.rotateWithBone = rotateWithBone;
            eventData.flipped = flipped;
            eventData.flipWithBone = flipWithBone;
            eventData.spawnSlot = spawnSlot;
            return eventData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads args[1] as the effect path and args[2] as the bone name. If args is too short, the
     * catch returns the partly filled record, not null.
     */
    public static SpineEventData parseStopVfxEvent(String[] args) {
        SpineEventData eventData = null;
        try {
            eventData = new SpineEventData();
            eventData.command = Command.STOP_VFX;
            eventData.type = Type.VFX;
            eventData.vfxPath = args[1];
            eventData.boneName = args[2];
            return eventData;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return eventData;
    }

    /**
     * The parsers in this class set only SOUND and VFX, and only the first four commands.
     */
    public enum Type {
        SOUND, VFX, SLOW_MOTION;

        Type() {
        }
    }

    public enum Command {
        PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION
    }
}
