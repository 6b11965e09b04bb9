/*
 * Plays a positional sound effect when the player or a named entity enters a rectangular area, and
 * keeps a looping instance's volume in step with the entity volume. The constructor reads the
 * attributes, hashes the chosen path into soundId and preloads the sound. Playback is
 * asynchronous, so soundHandle stays -1 until onSound delivers the instance handle. Each update
 * refreshes the area and starts the sound the first time the activator is inside. It then runs
 * updateLoop, which periodically pushes the combined volume and restarts a stopped loop once that
 * volume is positive again. Switches and cinematics can also start or stop the sound, and a stop
 * from either cancels any pending restart.
 */
package com.taltavik.gamemanager.sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.SoundCallBack;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundNode extends Entity implements SoundCallBack{
    /**
     * Update counter for the periodic volume refresh; it resets to 0 after each refresh.
     */
    public int loopTicks;
    public Rect bounds;
    public String path;
    public float volume;
    public int loopCount;
    public float pitch;

    /**
     * A value of -1 means no instance handle has arrived yet; updateLoop and printDecoPolySounds
     * do nothing until onSound sets it.
     */
    public long soundHandle = -1L;
    /**
     * Hash of the chosen path, used as the key for loading, playing and stopping the sound.
     */
    public int soundId;

    /**
     * Set when the sound was stopped for zero volume or on sleep; updateLoop restarts it only for
     * looping sounds.
     */
    public boolean needsRestart;
    /**
     * Set on the first activator entry, so entering the area triggers playback once; it also picks
     * the debug tint.
     */
    public boolean activated;

    public Entity activator;

    public boolean activatedByPlayer;
    /**
     * True when activateBy names an entity other than the player.
     */
    public boolean hasActivator;
    public boolean deallocating = false;

    public SoundNode(EntityMapInfo mapInfo) {
        super(mapInfo);
        readProperties(mapInfo.attributes);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        if (bounds != null) {
            bounds.dispose();
        }
        bounds = null;

        if (activator != null) {
            activator._deallocateClass();
        }
        activator = null;

        super._deallocateClass();
        deallocating = false;
    }

    private void updateLoop() {
        if (soundHandle == -1) return;
        // Refresh the playing volume every 30 updates
        loopTicks++;
        if (loopTicks > 30) {
            updateVolume();
            loopTicks = 0;
        }
        // A restart needs a looping sound (loopCount -1) and a positive combined volume; for
        // example, entity volume 0.5 times node volume 0.8 gives 0.4.
        if (needsRestart && loopCount == -1 && super.volume * volume > 0) {
            playSound();
            needsRestart = false;
        }
    }

    /**
     * Reads the current player when player-activated, and the resolved activator otherwise; with
     * no entity, the activator counts as outside.
     */
    private boolean isActivatorInside() {
        Entity e = activator;
        if (activatedByPlayer) e = ViewGameplay.player;
        if (e == null) return false;
        return bounds.contains(e.position);
    }

    /**
     * Callback from playSoundAsync; the handle it delivers is what later isPlaying, volume and
     * stop calls target.
     */
    @Override
    public void onSound(int soundId, long handle, float duration) {
        soundHandle = handle;
    }

    private void playSound() {
        Sound sound = SoundManager.getSound(soundId);
        // A new instance is requested only if the current handle is not playing, so repeated
        // triggers do not stack copies; loopCount -1 requests looping, and this node receives the
        // handle.
        if (!sound.isPlaying(soundHandle)) {
            SoundManager.playSoundAsync(soundId, super.volume * volume, loopCount == -1, "ONCE DECOPOLY SOUND from " + this + ", path: ",this);
        }
    }

    private void readProperties(DictionaryKeyValue properties) {
        computeBounds();
        bounds = new Rect(left, top, right - left, bottom - top);

        String filePath = ((String) properties.getOrDefault("filePath", ""));
        if (filePath.contains(",")) {
            String[] arr = Utility.splitKeepEmpty(filePath, ",");
            // One comma-separated entry is chosen at random before hashing, so the id and the
            // preload both match the chosen file.
            filePath = arr[PlatformService.randomIntBelow(arr.length)];
        }
        this.path = filePath;
        soundId = PlatformService.hashString(filePath);
        SoundManager.loadSound(soundId, path);
        volume = Float.parseFloat((String) properties.getOrDefault("volume", "1"));
        loopCount = Integer.parseInt((String) properties.getOrDefault("loopCount", "-1"));
        pitch = Float.parseFloat((String) properties.getOrDefault("pitch", "0"));

        String s = ((String) properties.getOrDefault("activateBy", ""));
        activator = null;
        activatedByPlayer = false;
        if (s.equals("player")) {
            activatedByPlayer = true;
        } else if (!s.equals("")) {
            // Named activators are resolved in onCreatedAllObjects, once every object exists.
            hasActivator = true;
        }
    }

    /**
     * Offsets from the map bounds are scaled and added to the position; indices 0 and 2 are
     * horizontal, and 1 and 3 are vertical.
     */
    private void computeBounds() {
        left = position.x + this.entityMapInfo.bounds[0] * getScaleX();
        right = position.x + this.entityMapInfo.bounds[2] * getScaleX();
        top = position.y + this.entityMapInfo.bounds[1] * getScaleY();
        bottom = position.y + this.entityMapInfo.bounds[3] * getScaleY();
    }

    private void stopSound() {
        SoundManager.stopSoundInstance(soundId, soundHandle);
    }

    @Override
    public void animationEvent(int indexId, float time, String name) {
    }

    @Override
    public void animationStateComplete(int indexId) {
    }

    @Override
    public void onCinematicEvent(String type, String[] data_s, Cinematic cinematic) {
        super.onCinematicEvent(type, data_s, cinematic);
        if (type.equals("playSound")) {
            playSound();
        } else if (type.equals("stopSound")) {
            stopSound();
            // Clearing needsRestart keeps an explicit stop from being undone by updateLoop.
            needsRestart = false;
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (hasActivator)
            activator = (Entity) PolygonMap.decorationsByName.get(entityMapInfo.attributes.get("activateBy"));
    }

    @Override
    public void onSwitchEvent(Switch_v2 _switch_v2, String id, float val) {
        // The id is matched case-insensitively; a value of 0 stops the sound, and any other value
        // plays it.
        if (id.equalsIgnoreCase("playSound")) {
            if (val == 0) {
                stopSound();
                needsRestart = false;
            } else {
                playSound();
            }
        }
    }

    /**
     * Pushes the combined volume to the playing instance; at zero or below, it stops the instance
     * and marks it to restart when the volume returns.
     */
    private void updateVolume() {
        Sound sound = SoundManager.getSound(soundId);
        if (sound.isPlaying(soundHandle)) {
            sound.updateInstanceVolume(soundHandle, super.volume * volume);
            if (super.volume * volume <= 0) {
                stopSound();
                needsRestart = true;
            }
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if (Debug.topLevelDebug && Debug.collisionsAndPaths) {
            int r;
            int g;
            int b;
            if (activated) {
                r = 72;
                g = 61;
                b = 139;
            } else {
                r = 128;
                g = 128;
                b = 128;
            }
            Bitmap.fillRect(polygonSpriteBatch, bounds.getX() - cameraPosition.x, bounds.getY() - cameraPosition.y, bounds.getWidth(), bounds.getHeight(), r, g, b, 100);
            Bitmap.drawFontScaled(polygonSpriteBatch, "path:  " + path, bounds.getX() - cameraPosition.x, bounds.getY() - cameraPosition.y, 255, 255, 255, 100, .5f);
        }
    }

    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        if (SoundManager.isSoundPlaying(soundId, soundHandle)) {
            stopSound();
            needsRestart = true;
        }
    }

    @Override
    public void update() {

        // The refresh runs on every update, before the one-time activation check.
        bounds.refresh();

        if (!activated) {
            if (isActivatorInside()) {
                playSound();
                activated = true;
            }
        }

        // Runs on every update whether or not the node was activated, but does nothing until a
        // handle exists.
        updateLoop();
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect _cameraRect) {
        // Strict overlap with the camera rect, so shared edges count as outside.
        return left < _cameraRect.right && right > _cameraRect.left && top < _cameraRect.bottom && bottom > _cameraRect.top;
    }

    @Override
    public void printDecoPolySounds() {
        if (soundHandle != -1) {
            Sound sound = SoundManager.getSound(soundId);
            if (sound != null) {
                if (sound.isPlaying(soundHandle)) {
                    String filePath = sound.path;
                    Debug.logWithLevel("LOOP DECOPOLY SOUND from " + this + ", path: " + filePath, (short) 32);
                }
            }
        }
    }
}
