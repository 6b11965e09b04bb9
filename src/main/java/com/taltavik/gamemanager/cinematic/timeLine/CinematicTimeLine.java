/*
 * Shared base for all cinematic timeline types: it keeps a sorted key array with a current and a
 * previous key, advances between them in either direction, and supplies a cubic Bézier helper.
 * Subclasses implement update, which moves an entity toward currentKeyFrame using mode, and
 * setFirstKeyFrame, which picks the starting key; moveToNextKeyFrame copies mode from the key just
 * passed.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.KeyFrame;

/**
 * Abstract timeline with custom type specification passed in the constructor of each timeline type
 */
public abstract class CinematicTimeLine {
    public enum TimeLineType {

        ANIMATION,
        AUDIO,
        ACTION,
        COLOR, //use "mode"
        LOCATION,// use "mode"
        ROTATION,// use "mode"
        SCALE, // use "mode"
        UV,
        VERTEX;


        public static TimeLineType[] allTypes() {
            return new TimeLineType[]{ANIMATION, AUDIO, ACTION, COLOR, LOCATION, ROTATION, SCALE, UV, VERTEX};
        }

    }

    /**
     * Expected sorted by frame, with each key's index equal to its slot, since stepping uses index
     * ± 1.
     */
    public KeyFrame[] keyFrames;
    public KeyFrame previousKeyFrame;
    public KeyFrame currentKeyFrame;
    public TimeLineType type;

    // 0 = linear, 1 = constant, 2 = bezier
    public int mode = 0;

    public boolean disposing = false;

    public int unusedIndex;

    // cubic bezier on the y components of the control points
    public float bezierInterpolate(float percent, float p0_x, float p0_y, float p1_x, float p1_y, float p2_x, float p2_y, float p3_x, float p3_y) {

        float invertedPerc = 1 - percent;
        //bezier interpolation
        float t = percent;
        float it = invertedPerc;
        float it2 = invertedPerc * invertedPerc;
        float t2 = t * t;
        float t3 = t * t * t;
        // Bernstein form: percent 0 gives p0_y, 1 gives p3_y, and 0.5 gives 0.125·p0_y +
        // 0.375·p1_y + 0.375·p2_y + 0.125·p3_y.
        return it2 * it * p0_y + 3 * it2 * t * p1_y + 3 * it * t2 * p2_y + t3 * p3_y;


    }

    public boolean moveToNextKeyFrame(int timeLineFrameNumber, int simulationSpeed, Cinematic cinematic, Entity entity) {
        // Multiplying both sides by simulationSpeed flips the test when playing backward: at speed
        // -1, frame 10 against a key at 12 gives -10 ≥ -12, so the key counts as reached.
        if (timeLineFrameNumber * simulationSpeed >= currentKeyFrame.frame * simulationSpeed) {
            if ((simulationSpeed == 1 && currentKeyFrame.index == keyFrames.length - 1)
                    || (simulationSpeed == -1 && currentKeyFrame.index == 0)) {
                // False only when the last key in the playing direction has been reached;
                // otherwise the method returns true, whether it advanced or not.
                return false;
            }
            previousKeyFrame = currentKeyFrame;

            mode = previousKeyFrame.interpolationType;

            currentKeyFrame = keyFrames[previousKeyFrame.index + simulationSpeed];


            if (currentKeyFrame != null && previousKeyFrame != null) {
                // Two neighbouring keys on the same frame are reported as an error, but the step
                // is still taken.
                if (currentKeyFrame.frame - previousKeyFrame.frame == 0) {
                    GameError.showError("Key at same Index in cinematic " + cinematic.name + " for " + entity.name + " at " + currentKeyFrame.frame + " : " + this.getClass().getSimpleName());
                }
            }
        }

        return true;
    }

    public void resetKeyFrame(int simulationSpeed) {
        if (simulationSpeed == -1) {
            // Reverse playback starts from the last key; forward playback defers to the subclass.
            currentKeyFrame = keyFrames[keyFrames.length - 1];
        } else {
            setFirstKeyFrame();
        }
    }

    public void swapKeyFrames() {
        KeyFrame t = currentKeyFrame;
        currentKeyFrame = previousKeyFrame;
        previousKeyFrame = t;
    }

    public void sortKeyFrames() {
        if (keyFrames == null) return;

        for (int i = 0; i < keyFrames.length; i++) {
            for (int j = i + 1; j < keyFrames.length; j++) {
                KeyFrame swap;
                // Ties are swapped as well, and only slots touched by a swap get their index
                // rewritten.
                if (keyFrames[i].frame >= keyFrames[j].frame) {
                    swap = keyFrames[i];
                    keyFrames[i] = keyFrames[j];
                    keyFrames[j] = swap;

                    keyFrames[i].index = i;
                    keyFrames[j].index = j;
                }
            }
        }
    }

    public abstract void update(Entity entity, int timeLineFrameNumber);

    public abstract void setFirstKeyFrame();

    public void dispose() {
        if (disposing) return;
        disposing = true;

        keyFrames = null;

        if (previousKeyFrame != null) previousKeyFrame.dispose();
        previousKeyFrame = null;

        if (currentKeyFrame != null) currentKeyFrame.dispose();
        currentKeyFrame = null;


        type = null;

        disposing = false;
    }

    public void onSleep(Entity entity) {
        //WHEN ENTITY GOES TO SLEEP , if needed for AUDIO timelines
    }
}
