/*
 * Carries the data of one cinematic key: the frame it targets, its array slot, how the segment
 * after it interpolates, and per-type targets for position or scale, rotation, animation, faces,
 * tint and audio; dispose releases its faces, names and sound table.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Sound;

public class KeyFrame {
    //common
    public int frame;
    public int index;
    /**
     * Copied into the timeline's mode when this key is passed, so it governs the segment toward
     * the next key.
     */
    public int interpolationType;
    public int animationTransitionTime;

    //location and scale
    public float targetX;
    public float targetY;

    //rotation
    public float targetRotation;

    // animation
    public String name;
    public int animationIndex;
    public boolean animationLoop;
    public String label;

    public float[][] controlPoints;

    //Texture
    public String[] names;

    //Vertex
    public PolygonFace[] faces;

    //SkinColor
    public float red, green, blue, alpha;

    //Audio
    public String soundPath;
    public String soundAction;

    public DictionaryKeyValue<String, Sound> sounds;

    public int soundId;
    public int loopCount;
    public float volume;
    public float pitch;
    public float pan;

    public boolean disposing = false;

    public KeyFrame(int frame) {
        this.frame = frame;
    }

    public void dispose() {
        if (disposing) return;
        // Re-entry guard; it is cleared again at the end, so a later call disposes anew.
        disposing = true;

        names = null;
        faces = null;

        if (sounds != null) {
            Iterator<String> i = sounds.keyIterator();
            String k;
            while (i.moveNext()) {
                k = i.getCurrent();
                if (sounds.get(k) != null) {
                    sounds.get(k).dispose();
                }
            }

            sounds.clear();
        }
        sounds = null;
        disposing = false;
    }
}
