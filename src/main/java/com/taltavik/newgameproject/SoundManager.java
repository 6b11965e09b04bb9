/*
 * Keeps a static registry of sound effects and plays, stops and resumes them by integer key.
 * Loading normalizes a file path, maps the key to the path's hash in soundIds, and creates a
 * single Sound per hash in sounds, so keys that name the same file share one Sound. Before
 * playing, each play method checks that the registry exists, that the current screen is not the
 * one with id 400, and that SFX are on in the player profile. Several of them post playback to the
 * main thread and report the resulting stream id through a SoundCallBack.
 */
package com.taltavik.newgameproject;

import com.taltavik.SoundCallBack;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundManager {
    /**
     * Keyed by the hash of the normalized path. It holds one Sound per distinct file.
     */
    public static DictionaryKeyValue<Integer, Sound> sounds;
    /**
     * Maps each game sound key to a path hash, and several keys may point to the same hash.
     */
    public static DictionaryKeyValue<Integer, Integer> soundIds;

    public static void loadGuiSounds() {
        loadSound(157, "audio/gui/buttonForward.ogg");
        loadSound(152, "audio/gui/insufficient.ogg");
        loadSound(153, "audio/gui/itemBought.ogg");
        loadSound(159, "audio/gui/unlockCard.ogg");
        loadSound(160, "audio/gui/levelCleared.ogg");
    }

    public static void loadShootSounds() {
        // Key 56 shares sub1Shoot.ogg with keys 33, 54 and 67. Whichever group loads first creates
        // the Sound, and the rest only add a key mapping.
        loadSound(56, "audio/enemies/Water/submarines/sub1Shoot.ogg");
        loadSound(57, "audio/enemies/Land/human/shoot/bazooka.ogg");
    }

    public static void loadDancingBotSounds() {
        loadSound(54, "audio/enemies/Water/submarines/sub1Shoot.ogg");
        loadSound(63, "audio/semiBoss/dancing_bot/flying.ogg");
        loadSound(65, "audio/semiBoss/dancing_bot/bounce.ogg");
    }

    public static void loadMainBossSounds() {
        loadSound(66, "audio/mainBoss/wallMachine/shoot.ogg");
        loadSound(67, "audio/enemies/Water/submarines/sub1Shoot.ogg");
        loadSound(68, "audio/mainBoss/zodiacBoss/formConversion.ogg");
    }

    public static void loadPowerUpSounds() {
        loadSound(111, "audio/player/powerUp/machineGun.ogg");
        loadSound(113, "audio/player/powerUp/gatlingGun.ogg");
        loadSound(112, "audio/player/powerUp/knife.ogg");
        loadSound(117, "audio/player/powerUp/lifeUp.ogg");
        loadSound(114, "audio/player/powerUp/rocketLauncher.ogg");
        loadSound(115, "audio/player/powerUp/shotgun.ogg");
        loadSound(116, "audio/player/powerUp/nuclearBlaster.ogg");
        loadSound(119, "audio/player/powerUp/bullets.ogg");
        loadSound(122, "audio/player/powerUp/thunderGun.ogg");
        loadSound(121, "audio/player/powerUp/omegaGun.ogg");
        // Keys 120, 123, 126 and 127 all resolve to the single ability.ogg Sound.
        loadSound(123, "audio/player/powerUp/ability.ogg");
        loadSound(124, "audio/player/powerUp/healthUp.ogg");
        loadSound(126, "audio/player/powerUp/ability.ogg");
        loadSound(120, "audio/player/powerUp/ability.ogg");
        loadSound(383, "audio/player/powerUp/blobShot.ogg");
        loadSound(384, "audio/player/powerUp/superMachineGun.ogg");
        loadSound(386, "audio/player/powerUp/hammerGun.ogg");
        loadSound(385, "audio/player/powerUp/laserShot.ogg");
        loadSound(387, "audio/player/powerUp/wideGun.ogg");
        loadSound(388, "audio/player/powerUp/laserGun.ogg");
        loadSound(389, "audio/player/powerUp/thunderGun.ogg");
        loadSound(390, "audio/player/powerUp/fireGun.ogg");
        loadSound(391, "audio/player/powerUp/weaponX.ogg");
        loadSound(390, "audio/player/powerUp/fireGun.ogg");
        loadSound(127, "audio/player/powerUp/ability.ogg");
    }

    public static void loadBugBossSounds() {
        loadSound(58, "audio/semiBoss/BugBoss/randomShoot.ogg");
        loadSound(59, "audio/semiBoss/aerialAI/fireballShoot.ogg");
    }

    public static void loadAerialSounds() {
        loadSound(51, "audio/semiBoss/aerialAI/fireballShoot.ogg");
        loadSound(52, "audio/semiBoss/aerialAI/spreadingShoot.ogg");
        loadSound(53, "audio/enemies/Aerial/flyingBot/flyingBot1Shoot.ogg");
    }

    public static void loadWallMachineSounds() {
        loadSound(60, "audio/mainBoss/wallMachine/formationAttack.ogg");
        loadSound(61, "audio/mainBoss/wallMachine/spaceGrabber.ogg");
        loadSound(62, "audio/mainBoss/comodoBoss/flying/laser.ogg");
    }

    public static void loadSubmarineSounds() {
        loadSound(33, "audio/enemies/Water/submarines/sub1Shoot.ogg");
    }

    public static void loadPlaneSounds() {
        loadSound(22, "audio/enemies/Aerial/plane/smash.ogg");
    }

    public static void loadBombSounds() {
        loadSound(11, "audio/enemies/Aerial/helicopter/bombDrop.ogg");
    }

    public static void loadExplosionSounds() {
        // These keys come from VFX constants. The two small-explosion keys share one Sound, and so
        // do the two medium-explosion keys.
        loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.LAUNCHER_EXPLOSION, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.IN_AIR_EXPLOSION, "audio/explosion/mediumExplosion.ogg");
        loadSound(VFX.GROUND_EXPLOSION, "audio/explosion/bigExplosion.ogg");
        loadSound(VFX.NORMAL_EXPLOSION_1, "audio/explosion/mediumExplosion.ogg");
    }

    public static void loadGameOverSounds() {
        loadSound(151, "audio/gui/gameover.ogg");
    }

    public static void loadIncrementSounds() {
        loadSound(367, "audio/gui/incrementing.ogg");
    }

    public static void loadButtonSounds() {
        loadSound(157, "audio/gui/buttonForward.ogg");
    }

    public static void loadPlayerSounds() {
        loadSound(351, "audio/player/jump/jump1.ogg");
        loadSound(352, "audio/player/jump/jump2.ogg");
        loadSound(361, "audio/player/die/die1.ogg");
        loadSound(362, "audio/player/die/die2.ogg");
        loadSound(382, "audio/player/coinCollected.ogg");
        loadSound(162, "audio/gui/headshot.ogg");
    }

    public static void loadPlayerGunSounds() {
        loadSound(206, "audio/player/guns/handGuns/handGun1.ogg");
        loadSound(208, "audio/player/guns/machineGun/machineGun1.ogg");
        loadSound(222, "audio/player/guns/SpecialGuns/rocketLauncher1.ogg");
        loadSound(214, "audio/player/guns/shotGun/shotGun2.ogg");
        loadSound(229, "audio/surrounding/bulletHit.ogg");
        loadSound(204, "audio/player/guns/dryGuns/heavyGun.ogg");
        loadSound(205, "audio/player/guns/dryGuns/machineGun.ogg");
    }

    public static void loadMachineGunSounds() {
        loadSound(55, "audio/enemies/Land/human/shoot/machineGun.ogg");
    }

    public static void loadBossSounds() {

    }

    public static void loadHumanTurretSounds() {
        loadSound(64, "audio/enemies/Land/humanTurret/spawnShoot.ogg");
    }

    public static void stopAll() {
        // Like the stop and resume methods below, this returns early when the registry was never
        // created, so calling it before any load does nothing.
        if (sounds == null) return;
        Object[] soundsL = sounds.values();
        for (Object sound1 : soundsL) {
            ((Sound) sound1).stopAllInstances();
        }
    }

    /**
     * The stream argument is ignored; every instance of the sound is resumed.
     */
    public static void resumeSound(int id, long streamId) {
        // Returns silently when the key has no loaded Sound.
        if (sounds == null) return;

        Sound sound1 = findSound(id);
        if (sound1 != null)
            sound1.resumeAll();
    }

    public static void resumeAll() {
        if (sounds == null) return;
        Object[] soundsL = sounds.values();
        for (Object o : soundsL) {
            ((Sound) o).resumeAll();
        }
    }

    public static void stopSound(int id) {
        if (sounds == null) return;

        Sound sound1 = findSound(id);
        if (sound1 != null)
            sound1.stopAll();
    }

    public static void releaseAll() {
        if (sounds == null) return;
        Object[] soundsL = sounds.values();
        // After each Sound is disposed, both maps are emptied but kept. Keys must be loaded again
        // before they can play, and a later load recreates each Sound from its file.
        for (Object o : soundsL) {
            Sound sound1 = (Sound) o;
            sound1.dispose();
        }
        sounds.clear();
        soundIds.clear();
    }

    public static void initialize() {

        // Replaces both maps with empty ones, which drops any earlier registrations, so call this
        // before loading.
        sounds = new DictionaryKeyValue<Integer, Sound>();
        soundIds = new DictionaryKeyValue<Integer, Integer>();
    }

    public static void loadSound(int key, String fileName) {
        // -1 is the default flags value handed to the Sound constructor.
        loadSoundWithFlags(key, fileName, -1);
    }

    /*
     * Normalizes the path, maps the key to the hash of the path and loads each file only once.
     * The flags are passed on to the Sound constructor.
     */
    public static void loadSoundWithFlags(int key, String fileName, int flags) {
        // Creates the maps on demand, so loading works even when initialize was never called.
        if (sounds == null) {
            sounds = new DictionaryKeyValue<Integer, Sound>();
        }

        if (soundIds == null) {
            soundIds = new DictionaryKeyValue<Integer, Integer>();
        }


        // Example: a path written as \audio\gui\gameover becomes /audio/gui/gameover, then
        // audio/gui/gameover, and finally audio/gui/gameover.ogg.
        fileName=fileName.replace('\\', '/');
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }

        if (fileName.endsWith("/")) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }

        // This tests for ".ogg" anywhere in the name, not only as a suffix.
        if (!fileName.contains(".ogg")) {
            fileName = fileName + ".ogg";
        }



        int soundKeyInt = PlatformService.hashString(fileName);

        // The key is mapped before the load is attempted, and this overwrites any earlier mapping
        // for the same key.
        soundIds.put(key, soundKeyInt);

        // When the file is already present, only the key mapping is added, so each file is opened
        // once.
        if (!sounds.containsKey(soundKeyInt)) {
            try {
                // If the Sound constructor throws, the exception is swallowed and no Sound is
                // stored for the hash, though the key stays mapped to it.
                Sound sound = new Sound(fileName, flags);

                sounds.put((soundKeyInt), sound);

            } catch (Exception Exp) {
            }
        }

    }

    public static Sound getSound(int id) {
        // Uses the same two-step lookup as findSound.
        return findSound(id);
    }

    public static DictionaryKeyValue getSounds() {
        return sounds;
    }

    public static long playSoundId(int id, boolean looping) {
        // The checks and the play both run on the calling thread with nothing posted. Returns the
        // stream id from play, or -1 when the sound is blocked, SFX are off or the sound is not
        // loaded.
        boolean canDisableSound = ((ViewGameplay.currentScreen != null) && (ViewGameplay.currentScreen.id == 400));
        if (sounds == null || canDisableSound) return -1;

        if(!PlayerProfile.isSfxOn()){
            return -1;
        }

        Sound sound1 = findSound(id);
        if (sound1 != null)
            return sound1.play(looping);

        return -1;
    }

    public static void playSoundVolume(int id, float volume, boolean looping) {
        // Passes pan and pitch of 0.0 to playSoundPanned, so no stream id or callback comes back.
        playSoundPanned(id, looping, volume, 0.0f, 0.0f);
    }

    public static void playSoundWithCallback(int id, float volume, boolean looping, SoundCallBack callback) {

        // Delegates to playSoundWithParams with pan and pitch of 0.0.
        playSoundWithParams(id, looping, volume, 0.0f, 0.0f, callback);
    }

    public static void playSoundAsync(final int id, final float volume, final boolean looping, final String name, final SoundCallBack callback) {
        // Logging, checks and playback all happen inside the posted runnable, so the checks see
        // the state at the moment it runs.
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                Debug.logWithLevel("Play sound " + PlatformService.getCachedString(id) + " String  : " + name, (short) 32);
            
            
                // Here the mute screen and SFX setting are checked; when either blocks, the sound
                // is skipped but the callback is always called.
                boolean canDisableSound = ((ViewGameplay.currentScreen != null) && (ViewGameplay.currentScreen.id == 400));
                boolean sfxAllowed = getSounds() != null && !canDisableSound && PlayerProfile.isSfxOn();
                long streamId = -1;

                Sound sound = sfxAllowed ? findSound(id) : null;
                if (sound != null) {
                    // The stream id comes from playVolume, which also receives the name. When
                    // nothing plays, -1 is reported.
                    streamId = sound.playVolume(volume, looping, name);
                } else if (sfxAllowed) {
                    Debug.logWithLevel("tried to play sound: " + id + ", but it wasn't loaded", (short) 32);
                }
                // The callback is called without a null check, so callers must pass one. Its third
                // argument is always -1 here.
                callback.onSound(id, streamId, -1);
            }
        });
    }

    public static void playSimple(int id, boolean looping) {
        // Plays at full volume with pan and pitch of 0.0.
        playSoundPanned(id, looping, 1.0f, 0.0f, 0.0f);
    }

    public static void playSoundPanned(final int id, final boolean looping, final float volume, final float pan, final float pitch) {
        // Unlike playSoundWithParams, the checks and lookup run on the calling thread and only
        // playLimited is posted. The stream id it returns is discarded.
        boolean canDisableSound = ((ViewGameplay.currentScreen != null) && (ViewGameplay.currentScreen.id == 400));
        if (sounds == null || canDisableSound) return ;
        if (!PlayerProfile.isSfxOn()) {
            return;
        }
        final Sound sound1 = findSound(id);
        if(sound1 == null){
            return;
        }

        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                sound1.playLimited(volume, pan, pitch, looping, null);
            }
        });
    }

    public static void playSoundWithParams(final int id, final boolean looping, final float volume, final float pan, final float pitch, final SoundCallBack callback) {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same gate as playSoundAsync, but playback goes through playLimited with
                // the given pan and pitch.
                boolean canDisableSound = ((ViewGameplay.currentScreen != null) && (ViewGameplay.currentScreen.id == 400));
                boolean sfxAllowed = getSounds() != null && !canDisableSound && PlayerProfile.isSfxOn();

                long streamId = -1;

                Sound sound = sfxAllowed ? findSound(id) : null;
                if (sound != null) {
                    streamId = sound.playLimited(volume, pan, pitch, looping, null);
                } else if (sfxAllowed) {
                    Debug.logWithLevel("tried to play sound: " + id + ", but it wasn't loaded", (short) 32);
                }
                // Called in every case, with -1 as the stream id when nothing played.
                callback.onSound(id, streamId, -1);
            }
        });
    }

    public static void playSoundCallback(int id, boolean looping, SoundCallBack callback) {

        // Plays at full volume with pan and pitch of 0.0.
        playSoundWithParams(id, looping, 1.0f, 0.0f, 0.0f, callback);
    }

    public static void playSoundNamed(int id, float volume, boolean looping, String name, SoundCallBack callback) {
        // Forwards its arguments unchanged to playSoundAsync.
        playSoundAsync(id, volume, looping, name, callback);
    }

    public static boolean isSoundPlaying(int id, long streamId) {
        // Returns false when the registry is missing or the key has no loaded Sound.
        if (sounds == null) return false;

        Sound sound1 = findSound(id);
        if (sound1 != null)
            return sound1.isPlaying(streamId);

        return false;
    }

    public static void playSoundTimed(final int id, final float volume, final boolean looping, final String name, final SoundCallBack callback, final float t) {
        // A zero volume returns at once without calling the callback. The callback is also skipped
        // when SFX are blocked or the sound is missing.
        if (volume == 0) {
            return;
        }
        boolean canDisableSound = ((ViewGameplay.currentScreen != null) && (ViewGameplay.currentScreen.id == 400));
        if (sounds == null || canDisableSound) return ;

        if(!PlayerProfile.isSfxOn()){
            return;
        }
        final Sound sound1 = findSound(id);
        if(sound1 ==  null){
            return;
        }

        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {

                long streamId = sound1.playVolume(volume, looping, name);
                long returnValue = -1;
                // Here the callback may be null, and playback still happens.
                if (callback != null) {
                    // The callback gets the stream id only for a looping sound. One-shot sounds
                    // report -1, and t is passed through as the third argument.
                    if (volume == 0 || !looping) {
                        returnValue = -1;
                    } else {
                        returnValue = streamId;
                    }
                    callback.onSound(id, returnValue, t);
                }
            }
        });
    }

    public static void stopLooping(Integer id, Long streamId) {
        if (sounds == null) return;

        Sound sound1 = findSound(id);
        if (sound1 != null) {
            // Stops only the given looping instance.
            sound1.stopLoopingInstance(streamId);
        }
    }

    public static void stopSoundInstance(int id, long streamId) {
        if (sounds == null) return;

        Sound sound1 = findSound(id);
        if (sound1 != null)
            sound1.stopInstance(streamId);
    }

    public static void stopAllSounds() {
        if (sounds == null) return;

        Object[] soundsL = sounds.values();
        // Calls stopAll on each Sound, whereas stopAll above calls stopAllInstances.
        for (int i = 0; i < soundsL.length; i++) {
            Sound sound1 = (Sound) soundsL[i];
            sound1.stopAll();
        }
    }

    public static Sound findSound(int id) {
        // A two-step lookup: key 56 yields the hash of
        // "audio/enemies/Water/submarines/sub1Shoot.ogg", which returns the same Sound as key 33.
        // The play and stop methods treat a null result as not loaded.
        Integer soundKey = soundIds.get(id);
        return sounds.get((soundKey));
    }

    /**
     * Pairs a sound key with an end time, and toString formats both for logging.
     */
    public static class SoundTime {
        public int id;
        public double endTime;

        @Override
        public String toString() {
            return " ID = " + id + " endTime " + endTime;
        }
    }

}
