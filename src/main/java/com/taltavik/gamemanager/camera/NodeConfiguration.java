/*
 * Turns a camera node's string settings into typed fields that the camera code reads and merges.
 * Most numeric fields hold -999 when their key is absent, and the lock bytes hold 0, so copyFrom
 * can lay only the settings a node actually gives over the current configuration. Both zoom values
 * are stored as reciprocals of the configured numbers. Hard limits are either offsets from the
 * screen size or the polygon map's own bounds. dispose releases the owned Point, CamNode and
 * timer, and the copy constructor falls back to fixed defaults if copying throws a
 * NullPointerException.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class NodeConfiguration {
    /**
     * Set from the table's integer entry, or -999 when the key is absent.
     */
    public int killPlayerWhenOutOfScreen;
    public Point camPosition; //X & Y offset from 0,0 to be the desired cam position
    /**
     * Reciprocal of the table's "scale" entry, or -999 when absent; a scale of 2 is stored as 0.5.
     */
    public float camScale;
    /**
     * Reciprocal of the table's "scaleMax" entry, or -999 when absent.
     */
    public float scaleMax;
    public boolean trapPlayerX;
    public boolean trapPlayerY;
    public byte lockScrollX; // 1: true, 0: not set, -1: false
    public byte lockScrollY;
    /**
     * Index into CamNode.scrollModeNames, or -999 when no function was named or the name matched
     * none.
     */
    public int scrollFunction;
    /**
     * -999 when the table has no "lerp" entry; offsetX and offsetY below use the same marker.
     */
    public float lerp;
    public float offsetX;
    public float offsetY;

    public float offsetYTop; //offset value for camera
    public float offsetYBottom; //offset value for camera
    /**
     * When true, the four hard limits come from the map bounds, not from the table.
     */
    public boolean ignoreLimits;
    /**
     * With ignoreLimits false, each limit is -999 when unset, or else its table value offset
     * against the screen size.
     */
    public float hardLimitLeft;
    public float hardLimitRight;
    public float hardLimitTop;
    public float hardLimitBottom;
    /**
     * -999 when the table has no entry.
     */
    public int maxActivation;// limit how many times this node will activate
    /**
     * Counted in frames at 60 per second, and nonzero only when a scroll axis is locked to true.
     */
    public int lockDelay;
    /**
     * This flag, bossArea, continueMusic and keepAlive are set when the key is present, whatever
     * its value.
     */
    public boolean bonusArea;
    public boolean bossArea;
    public boolean continueMusic;
    /**
     * Null unless the table has a "timer" entry.
     */
    public SecretLevelTimer timer;
    /**
     * Not set by the parsing constructor; copyFrom takes it from the other configuration.
     */
    public CamNode camNode;
    public boolean keepAlive;

    /**
     * True only while dispose is running, because dispose sets it back to false at its end.
     */
    public boolean disposed = false;

    /**
     * The map is read only for its "name", which goes into error messages; infoTable holds every
     * value as a String. A number that fails to parse throws NumberFormatException from
     * Float.parseFloat or Integer.parseInt.
     */
    public NodeConfiguration(DictionaryKeyValue map, DictionaryKeyValue infoTable, Point screenSize) {
        //read values from the map and set limits
        killPlayerWhenOutOfScreen = -999;

        if (infoTable.containsKey("scaleMax")) {
            scaleMax = Float.parseFloat((String) infoTable.get("scaleMax"));
            // The check runs on the configured value, before the reciprocal is taken.
            if (scaleMax < 1) {
                GameError.showError("Scale max cannot be less than 1 for " + (String) map.get("name"));
            }
            // A configured scaleMax of 2 is stored as 0.5.
            scaleMax = 1 / scaleMax;
        } else {
            scaleMax = -999;
        }

        if (infoTable.containsKey("lockScrollX")) {
            // "true" gives 1, any other present value gives -1, and an absent key gives 0, which
            // copyFrom treats as "keep the current lock".
            lockScrollX = ((String) infoTable.get("lockScrollX")).equals("true") ? (byte) 1 : -1;
        } else {
            lockScrollX = 0;
        }
        if (infoTable.containsKey("lockScrollY")) {
            lockScrollY = ((String) infoTable.get("lockScrollY")).equals("true") ? (byte) 1 : -1;
        } else {
            lockScrollY = 0;
        }

        if (infoTable.containsKey("isTrapPlayerX"))
            trapPlayerX = ((String) infoTable.get("isTrapPlayerX")).equals("true");
        if (infoTable.containsKey("isTrapPlayerY"))
            trapPlayerY = ((String) infoTable.get("isTrapPlayerY")).equalsIgnoreCase("true");
        String functionName = (String) infoTable.get("scrollFunction");
        scrollFunction = -999;
        if (functionName != null) {
            // Names match case-insensitively and the first match wins; an unknown name leaves -999
            // after the error is reported.
            for (int i = 0; i < CamNode.scrollModeNames.length; i++) {
                if (functionName.equalsIgnoreCase(CamNode.scrollModeNames[i])) {
                    scrollFunction = i;
                    break;
                }
            }
            if (scrollFunction == -999) {
                GameError.showError("Unrecognized scrollFunction " + functionName + " for " + (String) map.get("name"));
            }
        }

        if(infoTable.containsKey("lerp"))
        lerp = Float.parseFloat((String) infoTable.get("lerp"));
        else
            lerp = -999;

        // The "-999" default makes a missing key parse to the same marker used elsewhere.
        offsetX = Float.parseFloat((String) infoTable.getOrDefault("offsetX", "-999"));
        offsetY = Float.parseFloat((String) infoTable.getOrDefault("offsetY", "-999"));
        offsetYTop = Float.parseFloat((String) infoTable.getOrDefault("offsetY_top", "-999"));
        offsetYBottom = Float.parseFloat((String) infoTable.getOrDefault("offsetY_bottom", "-999"));
        // Boolean.parseBoolean is true only for "true" in any letter case; a missing key gives
        // false.
        ignoreLimits = Boolean.parseBoolean((String) infoTable.getOrDefault("ignoreLimits", "false"));
        if (ignoreLimits) {
            setLimitsFromMap();
        } else {
            hardLimitTop = Float.parseFloat((String) infoTable.getOrDefault("hardLimit_top", "-999"));
            hardLimitLeft = Float.parseFloat((String) infoTable.getOrDefault("hardLimit_left", "-999"));
            hardLimitBottom = Float.parseFloat((String) infoTable.getOrDefault("hardLimit_bottom", "-999"));
            hardLimitRight = Float.parseFloat((String) infoTable.getOrDefault("hardLimit_right", "-999"));

            // Each set limit is turned into a screen-relative position: with screenSize.y = 480
            // and hardLimit_top = 100, the top becomes 380, and a hardLimit_bottom of 100 becomes
            // 580.
            if (hardLimitTop != -999) {
                hardLimitTop = screenSize.y - hardLimitTop;
            }
            if (hardLimitBottom != -999) {
                hardLimitBottom = screenSize.y + hardLimitBottom;
            }
            if (hardLimitRight != -999) {
                hardLimitRight = screenSize.x + hardLimitRight;
            }
            if (hardLimitLeft != -999) {
                hardLimitLeft = screenSize.x - hardLimitLeft;
            }
        }

        if (infoTable.containsKey("scale")) {
            camScale = 1 / Float.parseFloat((String) infoTable.get("scale"));
        } else {
            camScale = -999;
        }

        if (infoTable.containsKey("maxActivation")) {
            // The value is parsed as a float and truncated, so "2.9" gives 2.
            maxActivation = (int) Float.parseFloat((String) infoTable.get("maxActivation"));
        } else {
            maxActivation = -999;
        }

        if ((lockScrollX == 1) || (lockScrollY == 1)) {
            if (infoTable.containsKey("lockDelay")) {
                // Seconds become frames: a lockDelay of 1.5 gives 90.
                lockDelay = (int) (Float.parseFloat((String) infoTable.get("lockDelay")) * 60);
            } else {
                lockDelay = 0;
            }
        } else {
            lockDelay = 0;
        }
        if (infoTable.containsKey("killPlayerWhenOutOfScreen")) {
            // Integer.parseInt needs a whole-number string; "1.0" would throw.
            killPlayerWhenOutOfScreen = Integer.parseInt((String) infoTable.get("killPlayerWhenOutOfScreen"));
        } else {
            killPlayerWhenOutOfScreen = -999;
        }

        bonusArea = infoTable.containsKey("isBonusArea");

        bossArea = infoTable.containsKey("isBossArea");

        continueMusic = infoTable.containsKey("continueMusic");

        if (infoTable.containsKey("timer")) {
            // The timer length must be a whole number of seconds.
            int seconds = Integer.parseInt((String) infoTable.get("timer"));
            timer = new SecretLevelTimer(seconds);
        }else{
            timer = null;
        }

        keepAlive = infoTable.containsKey("keepAlive");
    }

    /**
     * Releases the objects this configuration holds; the flag stops a nested call from running the
     * release a second time while the first is still in progress.
     */
    public void dispose() {
        if (disposed) return;
        disposed = true;
        if (camPosition != null) camPosition.dispose();
        camPosition = null;

        if (camNode != null) camNode.dispose();
        camNode = null;
        if(timer!=null)
            timer._deallocateClass();
        timer = null;
        disposed = false;
    }

    /**
     * Both getters turn the -999 marker into 0, so callers can add the value directly.
     */
    public float getOffsetYBottom() {
        return offsetYBottom == -999 ? 0 : offsetYBottom;
    }

    public float getOffsetYTop() {
        return offsetYTop == -999 ? 0 : offsetYTop;
    }

    /**
     * Lays newConfig over this one: marker-valued fields (-999, or 0 for the lock bytes) keep
     * their current values, and every field from trapPlayerX down is copied as it is. The timer,
     * ignoreLimits and keepAlive are not copied.
     */
    public void copyFrom(NodeConfiguration newConfig) {
        if (newConfig == null)
            GameError.showError("newConfig is null");
        if (newConfig.camPosition != null) {
            // The coordinates are written into this object's own Point, so camPosition here must
            // already be non-null when newConfig has one.
            camPosition.x = newConfig.camPosition.x;
            camPosition.y = newConfig.camPosition.y;
            camPosition.z = newConfig.camPosition.z;
        }
        if (newConfig.camScale != -999)
            camScale = newConfig.camScale;
        // This runs after camScale has been updated, so a missing scaleMax takes the new zoom.
        // With a current camScale of 0.5 and a new camScale of 0.25, scaleMax becomes 0.25 and the
        // zoom range collapses to one value.
        if (newConfig.scaleMax == -999) {
            scaleMax = camScale;
        } else {
            scaleMax = newConfig.scaleMax;
        }
        if (newConfig.offsetYTop != -999)
            offsetYTop = newConfig.offsetYTop;
        if (newConfig.offsetYBottom != -999)
            offsetYBottom = newConfig.offsetYBottom;
        if (newConfig.lockScrollX != 0)
            lockScrollX = newConfig.lockScrollX;
        if (newConfig.lockScrollY != 0)
            lockScrollY = newConfig.lockScrollY;
        if (newConfig.scrollFunction != -999)
            scrollFunction = newConfig.scrollFunction;
        if (newConfig.lerp != -999)
            lerp = newConfig.lerp;
        if (newConfig.offsetX != -999)
            offsetX = newConfig.offsetX;
        if (newConfig.offsetY != -999)
            offsetY = newConfig.offsetY;
        trapPlayerX = newConfig.trapPlayerX;
        trapPlayerY = newConfig.trapPlayerY;
        lockDelay = newConfig.lockDelay;
        maxActivation = newConfig.maxActivation;
        killPlayerWhenOutOfScreen = newConfig.killPlayerWhenOutOfScreen;
        bonusArea = newConfig.bonusArea;
        bossArea = newConfig.bossArea;
        continueMusic = newConfig.continueMusic;
        // Shares newConfig's CamNode reference; it is not duplicated.
        camNode = newConfig.camNode;
        // Hard limits are copied even when they hold -999, so unset limits replace set ones.
        hardLimitTop = newConfig.hardLimitTop;
        hardLimitBottom = newConfig.hardLimitBottom;
        hardLimitRight = newConfig.hardLimitRight;
        hardLimitLeft = newConfig.hardLimitLeft;
    }

    /**
     * Draws the debug lines in opaque red.
     */
    public void drawDebug(PolygonSpriteBatch ghost, Point point, Point textPosition) {
        drawDebugLines(ghost, point, textPosition, 255, 0, 0, 255);
    }

    /**
     * Each drawn line raises the line counter, so rows sit 12.5 units apart, and skipped fields
     * leave no gap. Text is placed relative to the camera point. The zoom values are shown as
     * 1/stored, which gives back the configured numbers, while the trap flags are drawn every
     * time.
     */
    public void drawDebugLines(PolygonSpriteBatch ghost, Point point, Point textPosition, int R, int G, int B, int A) {
        float textGap = 12.5f;
        int line = 0;
        if (camPosition != null) {
            Bitmap.drawFontScaled(ghost, "camPosition: " + camPosition, textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        }
        if (camScale != -999)
            Bitmap.drawFontScaled(ghost, "camScale: " + (1 / camScale), textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        if (scaleMax != -999)
            Bitmap.drawFontScaled(ghost, "scaleMax: " + (1 / scaleMax), textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        Bitmap.drawFontScaled(ghost, "isTrapPlayerX: " + trapPlayerX, textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        Bitmap.drawFontScaled(ghost, "isTrapPlayerY: " + trapPlayerY, textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        if (lockScrollX != 0)
            Bitmap.drawFontScaled(ghost, "lockX: " + (lockScrollX == 1 ? "TRUE" : "FALSE"), textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        if (lockScrollY != 0)
            Bitmap.drawFontScaled(ghost, "lockY: " + (lockScrollY == 1 ? "TRUE" : "FALSE"), textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        // The stored index is turned back into its mode name for display.
        if (scrollFunction != -999)
            Bitmap.drawFontScaled(ghost, "scrollFunction: " + CamNode.scrollModeNames[scrollFunction], textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        if (lerp != -999)
            Bitmap.drawFontScaled(ghost, "lerp: " + lerp, textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        if (offsetX != -999)
            Bitmap.drawFontScaled(ghost, "camOffsetX: " + offsetX, textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        if (offsetY != -999)
            Bitmap.drawFontScaled(ghost, "camOffsetY: " + offsetY, textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        if (maxActivation != -999)
            Bitmap.drawFontScaled(ghost, "maxActivation: " + maxActivation, textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
        if (killPlayerWhenOutOfScreen != -999)
            Bitmap.drawFontScaled(ghost, "killPlayerWhenOutOfScreen: " + killPlayerWhenOutOfScreen, textPosition.x - point.x, textPosition.y - point.y + (line++) * textGap, R, G, B, A, 0.5f);
    }

    /**
     * Reads bounds from the PolygonMap singleton, so a map must be loaded. These are absolute map
     * coordinates, unlike the screen-relative limits the constructor computes.
     */
    public void setLimitsFromMap() {
        Rect mapRect = PolygonMap.getInstance().getMapBounds();
        hardLimitTop = mapRect.getTop();
        hardLimitLeft = mapRect.getLeft();
        hardLimitBottom = mapRect.getBottom();
        hardLimitRight = mapRect.getRight();
    }

    @Override
    public String toString() {
        // Prints the raw stored values, including reciprocal scales and -999 markers, unlike the
        // debug overlay.
        return "camPosition:" + camPosition +
                "\n" + "camScale:" + camScale +
                "\n" + "scaleMax:" + scaleMax +
                "\n" + "isTrapPlayerX:" + trapPlayerX +
                "\n" + "isTrapPlayerY:" + trapPlayerY +
                "\n" + "lockX:" + lockScrollX +
                "\n" + "lockY:" + lockScrollY +
                "\n" + "scrollFunction:" + scrollFunction +
                "\n" + "lerp:" + lerp +
                "\n" + "camOffsetX:" + offsetX +
                "\n" + "camOffsetY:" + offsetY;
    }

    /**
     * Copies camera settings from config. A NullPointerException anywhere in the copy, for example
     * from a null config, replaces the partial copy with fixed defaults. Fields not handled here
     * (maxActivation, lockDelay, the area and music flags, timer, camNode) keep Java defaults, so
     * maxActivation is 0 rather than the -999 marker.
     */
    public NodeConfiguration(NodeConfiguration config) {
        try {
            camPosition = new Point(config.camPosition);
            camScale = config.camScale;
            scaleMax = config.scaleMax;
            trapPlayerX = config.trapPlayerX;
            trapPlayerY = config.trapPlayerY;
            lockScrollX = config.lockScrollX;
            lockScrollY = config.lockScrollY;
            scrollFunction = config.scrollFunction;
            lerp = config.lerp;
            offsetX = config.offsetX;
            offsetY = config.offsetY;
            killPlayerWhenOutOfScreen = config.killPlayerWhenOutOfScreen;
            offsetYBottom = config.offsetYBottom;
            offsetYTop = config.offsetYTop;

            hardLimitLeft   = config.hardLimitLeft;
            hardLimitRight  = config.hardLimitRight;
            hardLimitTop    = config.hardLimitTop;
            hardLimitBottom = config.hardLimitBottom;
        } catch (NullPointerException e) {
            Debug.logInfo("SETTING CAMNODE DEFAULT VALUES BECAUSE OF NULLPOINTER EXCEPTION");
            // Falls back to the player's position, so this path needs ViewGameplay.player to be
            // set.
            camPosition = new Point(ViewGameplay.player.position);
            camScale = 1;
            scaleMax = 1;
            trapPlayerX = false;
            trapPlayerY = false;
            lockScrollX = -1;
            lockScrollY = -1;
            scrollFunction = 1;
            lerp = 0.1f;
            offsetX = 0.5f;
            offsetY = 0.7f;

            offsetYTop = 0.7f;
            offsetYBottom = 0.7f;
            killPlayerWhenOutOfScreen = -999;
            // Limits come from the map bounds, as they do when ignoreLimits is set.
            setLimitsFromMap();
        }
    }
}
