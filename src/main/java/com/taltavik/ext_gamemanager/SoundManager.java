/*
 * Keeps a registry from caller keys to loaded Sound objects, linked through the path hash, so keys
 * naming the same file share one Sound. loadSoundLimited normalises the path and loads each file
 * on first use. playSound hands the play to ExtensionGDX.executeAsync and reports the id through a
 * callback. isPlaying and stopSound find the Sound by key.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class SoundManager {
    public static DictionaryKeyValueTyped<Integer, Sound> soundsById;
    public static DictionaryKeyValueTyped<Integer, Integer> keyToHash;

    public static void initialize() {
        soundsById = new DictionaryKeyValueTyped<>();
        keyToHash = new DictionaryKeyValueTyped<>();
    }

    public static void loadSound(int key, String assetPath) {
        loadSoundLimited(key, assetPath, -1);
    }

    /**
     * Normalises the path: "\sfx\hit\" becomes "/sfx/hit/", then "sfx/hit", then "sfx/hit.ogg".
     * The key is mapped even when loading fails, and maxActiveCopies only counts the first time a
     * path loads.
     */
    public static void loadSoundLimited(int key, String assetPath, int maxActiveCopies) {

        if (soundsById == null) soundsById = new DictionaryKeyValueTyped<>();
        if (keyToHash == null) keyToHash = new DictionaryKeyValueTyped<>();
        assetPath =  assetPath.replace('\\', '/');
        if(assetPath.startsWith("/")) assetPath = assetPath.substring(1);
        if(assetPath.endsWith("/"))assetPath = assetPath.substring(0,assetPath.length()-1);

        if (!assetPath.contains(".ogg")) assetPath += ".ogg";

        int hash = PlatformService.hashString(assetPath);

        keyToHash.put(key, hash);
        // A GdxRuntimeException from loading is logged as a missing sound and nothing is stored,
        // so a later load of the same path tries again.
        if(!soundsById.containsKey(hash)) {
            try {
                Sound snd = new Sound(assetPath, maxActiveCopies);
                soundsById.put(hash, snd);
            }
            catch (GdxRuntimeException e)
            {
                Debug.log("Sound Not Found: " + assetPath , Debug.ERROR);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads keyToHash directly, so initialize or a load must have run first; an unknown key yields
     * whatever the registry returns for a null hash.
     */
    public static Sound getSound(int key) {
        Integer hash = keyToHash.get(key);
        return soundsById.get(hash);
    }

    public static boolean isPlaying(int key, long id){
        if(soundsById == null) return false;
        Sound soundClip = getSound(key);
        if (soundClip != null) {
            return soundClip.isPlaying(id);
        }
        return false;
    }

    public static void playSound(final int key, final float volume, final boolean isLooping, final SoundCallBack callback) {

        // Zero volume, an empty registry or ExtensionGDX.initialised being set ends the call
        // without playing or calling back.
        if(volume==0f ) return;
        if(soundsById==null)return;

         if(ExtensionGDX.initialised)return;
        final Sound soundClip = getSound(key);
        if (soundClip != null) {
            ExtensionGDX.executeAsync(new Runnable() {
                @Override
                public void run() {
                    long id =  soundClip.playWithVolume(volume, isLooping);
                    if(callback!=null){
                        // One-shot plays report -1 to the callback, so only looping plays hand
                        // back an id for stopSound.
                        if(volume==0f || !isLooping) id = -1L;
                        callback.onSoundPlayed(key,id);
                    }
                }

            });
        }
    }
    /**
     * assetPath is not used here; the call is the same as playSound.
     */
    public static void playSoundTagged(final int key, final float volume, final boolean isLooping, final String assetPath, final SoundCallBack callback){

        playSound(key,volume,isLooping,callback);

    }

    /**
     * An id of -1 stops every instance of the key's sound.
     */
    public static void stopSound(int key, long id) {

        if(soundsById==null) return;
        Sound soundClip = getSound(key);
        if (soundClip != null) {
            soundClip.stopInstance(id);
        }
    }

}
