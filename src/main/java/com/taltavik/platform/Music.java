/*
 * Wraps one streamed libGDX music track and queues every load, play, pause, resume, volume, stop
 * and dispose on the MusicManager executor, so the calling thread does no audio work itself. The
 * applied volume is the track's base volume times Game.defaultVolume, 0.25 and the player's music
 * volume setting; play and setVolume also multiply in Game.getAudioVolume for the path. playing
 * and playStartTime are written from those queued tasks, and playStartTime is tracked only when
 * events is set.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Music {
    public ArrayList events;
    public int loopFlag;
    public com.badlogic.gdx.audio.Music player;

    public String path;
    public boolean playing;
    public long playStartTime=0;

    /**
     * Counts tracks whose load task has run, failed loads included, minus the tracks that were
     * disposed.
     */
    public static int loadingCount;

    public float baseVolume;
    public float currentVolume;

    public Music(float volume, String path, int loopFlag) {
        // A leading slash is dropped so the path resolves as an internal asset path.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.baseVolume = volume;
        this.currentVolume = volume;
        this.path = path;
        this.loopFlag = loopFlag;
        load(volume, path, loopFlag);
    }



    public static void setPlaying(Music music, boolean b) {
        music.playing = b;
    }

    public static void prepare() {
    }

    public static void resetLoadingCount() {
        loadingCount = 0;
    }

    public float getCurrentVolume() {
        return currentVolume;
    }

    public float getBaseVolume() {
        return baseVolume;
    }

    public boolean isPlaying() {
        try {
            return this.playing;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The player is created on the executor, so it stays null until this task runs; a loopFlag of
     * -1 selects looping, and any other value plays once.
     */
    public void load(final float volume, final String path, final int loopFlag) {
        MusicManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Debug.logWithLevel("Loading..." + path,(short) 64);
                try {
                    player = Gdx.audio.newMusic(Gdx.files.internal(path));
                    player.setLooping(loopFlag == -1);
                    player.setVolume(volume * Game.defaultVolume * 0.25f * PlayerProfile.getMusicVolume());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadingCount++;
            }
        });

    }

    public void pause() {
        MusicManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    setPlaying(Music.this, false);
                    if(player!=null) {
                        player.pause();
                    }
                    if(events!=null){
                        // Turns the stored start time into elapsed play time, and resume turns it
                        // back. For example, play at 1000 ms and pause at 4000 ms store 3000;
                        // resume at 10000 ms stores 7000, so now minus that value again counts on
                        // from 3000.
                        playStartTime= PlatformService.getCurrentTimeMillis()-playStartTime;
                    }
                }catch (Exception ex){ex.printStackTrace();}

            }
        });
    }

    public void play() {
        // Returns early if the track is already marked playing; the flag itself is set only inside
        // the queued task, once a player exists.
        if (isPlaying())
            return;

        MusicManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Checked on the executor, so the music setting at run time decides; with music
                // off nothing plays and no events are reset.
                if (!PlayerProfile.isMusicOn())
                    return;
                float v = Game.getAudioVolume(path);
                if(player!=null) {
                    player.setVolume(v * baseVolume * Game.defaultVolume * 0.25f * PlayerProfile.getMusicVolume());
                    setPlaying(Music.this, true);
                    player.play();
                }
                if(events!=null){
                    playStartTime=PlatformService.getCurrentTimeMillis();
                    for (int i = 0; i < events.count(); i++) {
                        Event e = (Event) events.get(i);
                        // Clearing the fired flags lets each event fire again from the new start.
                        e.fired=false;
                    }
                }
            }
        });

    }

    public void resume() {
        // Checked on the calling thread, so a resume issued before the load task has created the
        // player is dropped.
        if (!PlayerProfile.isMusicOn()||player==null)
            return;

        MusicManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    setPlaying(Music.this, true);
                    player.play();
                    if(events!=null){
                        playStartTime=PlatformService.getCurrentTimeMillis()-playStartTime;
                    }
                }catch (Exception ex){ex.printStackTrace();}
            }
        });

    }

    public void setVolume(final float volume) {
        MusicManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    float v = Game.getAudioVolume(path);
                    if(player!=null)
                     player.setVolume(volume * Game.defaultVolume * 0.25f * v * PlayerProfile.getMusicVolume());
                    // The new volume becomes the base that later play calls scale.
                    baseVolume = volume;
                }catch (Exception ex){ex.printStackTrace();}

            }
        });
    }

    public void stop() {
        MusicManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    setPlaying(Music.this, false);
                    player.stop();
                }
                playStartTime=0;
            }
        });
    }

    public void dispose() {
        MusicManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                stop();
                if (player != null) {
                    player.dispose();
                }
                player = null;
                loadingCount--;
            }
        });
    }
}
