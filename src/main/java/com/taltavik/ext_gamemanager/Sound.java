/*
 * Wraps a libGDX sound clip with per-instance bookkeeping and a shared ring of 100 timed slots
 * that mark one-shot plays finished. playInstance gates each request on the client's sound
 * setting, a per-frame limit tied to the static generation counter, and an optional duration-based
 * cap. playWithParams then starts the clip and puts each non-looping play into the next slot.
 * updateFrame advances generation once per frame and releases slots whose timers ran out, which
 * removes the instance and notifies the listener. initSlots must run before the first non-looping
 * play.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class Sound {
    /**
     * Frame counter cycling from 1 to 100; a sound whose lastGeneration differs last played in an
     * earlier frame.
     */
    public static int generation = 1;
    public static float volumeScale = 1f;
    public com.badlogic.gdx.audio.Sound clip;
    public boolean playing = false,finished;
    public int durationMs = -1;
    /**
     * activeCount estimates overlapping plays from elapsed time and durationMs. A maxInstances of
     * -1 or 0 means no cap.
     */
    public long maxInstances = -1,activeCount =0 , lastPlayTime = 0;
    public int lastGeneration;
    public String path;
    public DictionaryKeyValueTyped playStates;
    public DictionaryKeyValueTyped activeInstances, pendingInstances;
    public SoundEventListener listener;
    public Sound(String path, int instances){
        this(path);
        maxInstances = instances;
    }
    /**
     * The clip is loaded here, so a missing file surfaces as an exception from the constructor.
     * durationMs stays -1, and playInstance takes its capped branch only if it is set to a
     * positive value later.
     */
    public Sound(String path2) {
        if(path2.startsWith("/"))
            path2 = path2.substring(1);
        this.path = path2;
        durationMs = -1;
        try{
            PlatformService.getTimeMillis();
        } catch(Exception e){
            durationMs = -1;
            e.printStackTrace();
        }
        loadClip(path);
        playStates = new DictionaryKeyValueTyped<Long,Boolean>(5);
        activeInstances = new DictionaryKeyValueTyped<Long,Boolean>();
        pendingInstances = new DictionaryKeyValueTyped<Long,Boolean>();
    }
    public long play(){
        return playWithLoop(false);
    }

    public long playInstance(float volume, float pitch, float pan, boolean isLooping, String assetPath){
        if (ExtensionGDX.clientInterface == null) return -1;
        if (!ExtensionGDX.clientInterface.isSoundEnabled()) {
            return -1;
        }
        // a new frame generation forgets the instances started in earlier frames
        if(lastGeneration!=generation){
            activeInstances.clear();
        }
        // Once two instances have started this frame, further requests return -1.
        if(activeInstances.size()>1) {
            return -1;

        }

        volume = volume * volumeScale;
        if (durationMs <= 0) {

            long ret = playWithParams(volume,pitch,pan,isLooping,assetPath);

            if(ret != -1L){
                playStates.put(ret,true);
                activeInstances.put(ret,true);
                lastGeneration = generation;
            }
            return ret;
        } else {
            long deltaPlayTime = PlatformService.getTimeMillis() - lastPlayTime;
            // Each elapsed duration counts as one finished copy. With durationMs 500, activeCount
            // 3 and 1200 ms since the last play, 1200/500 = 2 is subtracted, leaving 1.
            activeCount -= deltaPlayTime / durationMs;
            if (activeCount < 0) {
                activeCount = 0;
            }
            if (maxInstances > 0 && activeCount >= maxInstances) {
                Debug.log("Cant play " + path + " as max exceding max instances " + maxInstances + " current " + activeCount, Debug.WARNING);
                return -1;
            } else {
                activeCount++;
            }
            lastPlayTime = PlatformService.getTimeMillis();
            long ret =  playWithParams(volume,pitch,pan,isLooping,assetPath);
            if(ret != -1L){
                playStates.put(ret,true);
                activeInstances.put(ret,true);
                lastGeneration = generation;
            }
            return ret;
        }
    }
    /**
     * Pitch is shifted by one, so 0 plays at normal rate, and it is clamped to at least 0.5: -0.8
     * gives 0.5. Looping plays get no time slot, so they stay in playStates until stopped.
     */
    public final long playWithParams(float volume, float pitch, float pan, boolean isLooping, String assetPath){

        long out;
        if(isLooping){
            out = clip.loop(volume,Math.max(0.5f,pitch+1f),pan);
        }else {
            try {
                out = clip.play(volume, Math.max(0.5f, pitch + 1f), pan);
            } catch (Exception e) {
                e.printStackTrace();
                out = -1;
            }
            if (out != -1){
                registerSoundTime(out,this,assetPath);
            }

        }
        if(out!=-1L)playing = true;
        return  out;
    }
    /**
     * Overwrites whatever the slot at slotIndex held and advances the index round the ring. The
     * slot timer runs for durationMs in seconds, and endTime keeps the play id.
     */
    public static void registerSoundTime(long id,Sound sound,String assetPath){
        if(assetPath==null) assetPath = "";
        timeSlots[slotIndex].sound = sound;
        timeSlots[slotIndex].timer.totalTime = (float)sound.durationMs/1000f;
        timeSlots[slotIndex].timer.start();
        timeSlots[slotIndex].label = assetPath;
        timeSlots[slotIndex].endTime = id;
        slotIndex++;
        if(slotIndex >= timeSlots.length) slotIndex = 0;
    }

    public long playWithVolume(float volume, boolean isLooping){
        return playInstance(volume,0f,0f,isLooping,null);
    }
    public long playWithLoop(boolean isLooping){
        return playInstance(1f,0f,0f,isLooping,null);
    }

    /**
     * False for ids never played, already finished or stopped.
     */
    public boolean isPlaying(long id){
        if(durationMs == -1) Debug.log("Sound->isPlaying: Sound duration is not set!!! " + path,Debug.INFO);
        Boolean out = (Boolean) playStates.get(id);
        if(out==null) return false;
        return out;
    }
    public static void finishInstance(Sound s,long currentPlayState) {
        s.removeInstance(currentPlayState);
    }

    /**
     * The playing flag is cleared for the sound as a whole, and the listener is told before the id
     * is dropped.
     */
    public final void removeInstance(long currentPlayState) {
        //open slot for new one.
        playing = false;
        if(listener!=null)listener.onComplete();
        playStates.remove(currentPlayState);
        activeInstances.remove(currentPlayState);
    }

    public boolean loadClip(String path){
        String path2 = path;
        // A path without a dot gets ".ogg" appended; the method reports true whenever it returns.
        if(!path.contains(".")) path2 += ".ogg";

        FileHandle handle = AssetsBundleManager.resolveBundleFile(path2);
        clip = Gdx.audio.newSound(handle);
        return true;
    }
    public void stopAll(){

        if(clip == null)return;
        playing = false;
        playStates.clear();
        activeInstances.clear();
        clip.stop();
    }
    public void stopInstance(long id){
        playing = false;
        // An id of -1, as returned by a refused play, stops every instance.
        if(id==-1L){
            stopAll();
            return;
        }
        playStates.remove(id);
        activeInstances.remove(id);
        clip.stop(id);

    }

    public static class SoundTime{
        public Sound sound;
        public String label = "";
        public Timer timer;
        public long endTime;
        public SoundTime(){
            timer = new Timer(999f);
        }
        public void finish(){
            if(sound!=null){
                sound.finishInstance(sound,endTime);
            }
        }
        public boolean isExpired(){
            if(timer.update()){
                timer.stop();
                return true;
            }
            return false;
        }
        public void reset(){
            endTime = -1;
            sound = null;
            label = "";
            timer.stop();
        }

        @Override
        public String toString(){
            return " Sound = " + sound + " endTime " + timer.getTotalTime();
        }
    }
    public static SoundTime [] timeSlots;
    public static int slotIndex = 0;
    public static void updateFrame(){
        generation++;
        if(generation> 100) generation= 1;

        releaseExpiredSlots();
    }

    /**
     * Slots of sounds marked finished are skipped, and a failure in one slot is printed while the
     * loop goes on.
     */
    public static void releaseExpiredSlots(){
        for(int i =0;timeSlots != null && i < timeSlots.length;i++){
            if(timeSlots[i].sound!=null && !timeSlots[i].sound.finished && timeSlots[i].isExpired()) {

                try {
                    timeSlots[i].finish();
                    timeSlots[i].reset();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Replaces any previous ring, so slots still pending there are never finished.
     */
    public static void initSlots(){
        slotIndex = 0;
        timeSlots = new SoundTime[100];
        for(int i =0;i<timeSlots.length;i++){
            timeSlots[i] = new SoundTime();
        }
    }

}
