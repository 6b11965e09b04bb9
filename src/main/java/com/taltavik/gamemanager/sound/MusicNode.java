/*
 * Plays a music track when a watched entity enters a rectangular area, or when a switch or
 * cinematic asks for it. The constructor reads the map attributes once: it computes the area from
 * the map bounds and picks the track, volume, loop count and who activates it. A named activator
 * is resolved later, in onCreatedAllObjects. Each update refreshes the area and, until triggered
 * is set, checks whether the player or the activator stands inside. playMusic then hands the track
 * to MusicManager, which starts it at once, queues it behind the current music, or fades it in.
 */
package com.taltavik.gamemanager.sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class MusicNode extends Entity {

    public String filePath;
    public float volume;
    /**
     * Set once tryPlayOnce has played the track; it stops further area checks in update and picks
     * the debug tint.
     */
    public boolean triggered;

    /**
     * Entity named by the activateBy attribute; it stays null for player activation or when no
     * decoration has that name.
     */
    public Entity activator;
    /**
     * Passed straight to MusicManager; it defaults to -1 when the attribute is missing.
     */
    public int loopCount;

    public Rect bounds;
    public boolean activatedByPlayer;
    public boolean activatedByEntity;
    public boolean playSuddenly;
    /**
     * Guards _deallocateClass against running again while its own cascade is in progress.
     */
    public boolean deallocating = false;

    public MusicNode(EntityMapInfo mapInfo) {
        super(mapInfo);
        readProperties(mapInfo.attributes);
    }

    /**
     * While the current and previous zones share an id, playback is skipped and triggered stays
     * false, so update keeps retrying on later frames.
     */
    private void tryPlayOnce() {
        if (isInSameZone()) return;
        playMusic();
        triggered = true;
    }

    private void readProperties(DictionaryKeyValue properties) {
        // Bounds must be computed first, because the Rect is built from left, top and the width
        // and height they give; for example, left 0 and right 200 give width 200.
        computeBounds();
        bounds = new com.taltavik.gamemanager.Rect(left, top, right - left, bottom - top);

        String filePath = ((String) properties.getOrDefault("filePath", ""));
        Debug.logInfo("MUSIC NODE: FILE PATH: " + filePath);
        // A comma list picks one entry at random, so a node configured with "a,b" plays either a
        // or b.
        if (filePath.contains(",")) {
            String[] arr = Utility.splitKeepEmpty(filePath, ",");
            for (int j = 0; j < arr.length; j++) {
                Debug.logInfo("MUSIC NODE: SOUND NAME: " + arr[j]);
            }

            filePath = arr[PlatformService.randomIntBelow(arr.length)];
        }
        this.filePath = filePath;

        // A missing volume means full volume 1; a non-numeric attribute makes parseFloat throw.
        this.volume = Float.parseFloat((String) properties.getOrDefault("volume", "1"));
        this.loopCount = Integer.parseInt((String) properties.getOrDefault("loopCount", "-1"));

        // Any non-empty value other than player is taken as a decoration name and resolved later,
        // in onCreatedAllObjects.
        String s = ((String) properties.getOrDefault("activateBy", ""));
        activator = null;
        activatedByPlayer = false;
        if (s.equals("player")) {
            activatedByPlayer = true;
        } else if (!s.equals("")) {
            activatedByEntity = true;
        }

        // The bossFight check runs on the track already chosen, so only that pick, not the whole
        // list, decides the sudden start.
        if (properties.containsKey("playSuddenly") || filePath.contains("bossFight"))
            this.playSuddenly = true;
    }

    public static void stopMusic() {
        MusicManager.scheduleDefaultFade();
    }

    public final boolean isActivatorInside() {
        Entity e = activator;
        // Player activation ignores activator and reads the current player on each call.
        if (activatedByPlayer) e = ViewGameplay.player;
        if (e == null) return false;
        return bounds.contains(e.position);
    }

    /**
     * True only when both zones exist and share an id, so a null zone counts as a zone change.
     */
    public final boolean isInSameZone() {
        return ((ViewGameplay.currentZone != null && ViewGameplay.previousZone != null)
                && ViewGameplay.currentZone.id == ViewGameplay.previousZone.id);
    }

    /**
     * playSuddenly starts the track immediately; otherwise the track is queued when music is
     * already playing, or faded in from silence.
     */
    public void playMusic() {
        if (playSuddenly)
            MusicManager.playTrack(1.0f * volume, filePath, loopCount);
        else {
            if (MusicManager.isPlaying())
                MusicManager.scheduleTrack(1.0f * volume, filePath, loopCount);
            else
                MusicManager.playTrackFadeIn(1.0f * volume, filePath, loopCount);
        }
    }

    /**
     * The map bounds hold left, top, right and bottom offsets, scaled and added to the position;
     * for example, x 100, offset -50 and scale 2 give left 0.
     */
    public final void computeBounds(){
        left = position.x + entityMapInfo.bounds[0] * getScaleX();
        right= position.x + entityMapInfo.bounds[2] * getScaleX();
        top  = position.y + entityMapInfo.bounds[1] * getScaleY();
        bottom = position.y + entityMapInfo.bounds[3] * getScaleY();
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        if (bounds != null) {
            bounds.dispose();
        }
        bounds = null;

        // The activator entity is deallocated along with this node, then dropped.
        if (activator != null) {
            activator._deallocateClass();
        }
        activator = null;

        super._deallocateClass();
        // Cleared once the cascade ends, so a later call runs in full.
        deallocating = false;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void onCinematicEvent(String type, String[] data_s, Cinematic cinematic) {
        super.onCinematicEvent(type, data_s, cinematic);
        // Cinematics play regardless of triggered, and stopMusic here halts the music at once
        // instead of scheduling a fade.
        if (type.equals("playMusic")) {
            playMusic();
        } else if (type.equals("stopMusic")) {
            MusicManager.halt();
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // The lookup waits until all objects exist, since the named decoration may be created
        // after this node; a missing name leaves activator null.
        if (activatedByEntity)
            activator = (Entity) PolygonMap.decorationsByName.get(entityMapInfo.attributes.get("activateBy"));
    }

    @Override
    public void animationEvent(int indexId, float time, String name) {
    }

    @Override
    public void animationStateComplete(int indexId) {
    }

    @Override
    public void onSwitchEvent(Switch_v2 _switch_v2, String id, float val) {
        if (id.equals("playMusic")) {
            // A value of 1 plays the track at most once; any other value fades the music through
            // stopMusic, even if this node never played.
            if (val == 1) {
                if (!triggered) tryPlayOnce();
            } else stopMusic();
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
            // Triggered nodes draw in a different tint; the fill uses alpha 100, and the track
            // path is labelled at the top-left corner.
            if (triggered) {

                r = 72;
                g = 61;
                b = 139;
            } else {
                r = 128;
                g = 128;
                b = 128;
            }
            Bitmap.fillRect(polygonSpriteBatch, bounds.getX() - cameraPosition.x, bounds.getY() - cameraPosition.y, bounds.getWidth(), bounds.getHeight(), r, g, b, 100);
            Bitmap.drawFontScaled(polygonSpriteBatch, "path:  " + filePath, bounds.getX() - cameraPosition.x, bounds.getY() - cameraPosition.y, 255, 255, 255, 100, .5f);
        }
    }

    @Override
    public void update() {

        // The refresh sits before the triggered check, so it runs on every update, even after the
        // track has played.
        bounds.refresh();

        if (triggered) return;


        if (isActivatorInside()) tryPlayOnce();

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect _cameraRect) {
        return shouldUpdateObject(_cameraRect);
    }

    /**
     * Copies the entity edges from bounds, keeping them in step with the area.
     */
    @Override
    public void updateObjectBounds() {
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }

    @Override
    public boolean shouldUpdateObject(Rect r) {
        // Strict overlap test: touching edges do not count, so right 10 against a rect whose left
        // is 10 gives false.
        return left < r.right && right > r.left && top < r.bottom && bottom > r.top;
    }
}
