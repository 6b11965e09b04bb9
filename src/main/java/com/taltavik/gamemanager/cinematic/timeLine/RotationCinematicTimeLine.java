/*
 * Turns an entity's rotation toward the current key's targetRotation. Mode 0 closes 1/gap of the
 * remaining angle per frame, mode 1 snaps on the frame before the key, and mode 2 follows a cubic
 * Bézier from the previous key.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class RotationCinematicTimeLine extends CinematicTimeLine {

    public RotationCinematicTimeLine() {
        type = TimeLineType.ROTATION;
    }

    @Override
    public void update(Entity entity, int timeLineFrameNumber) {
        switch (mode) {
            case 0:
                //linear interpolation
                float aValue = entity.rotation;

                float aDiff = currentKeyFrame.targetRotation - aValue;
                float gapInFrames = Math.abs(currentKeyFrame.frame - timeLineFrameNumber);
                // Example: rotation 0, target 90, frame 7 of a key at 10 gives step 30, then 30
                // again on frames 8 and 9, landing on 90.
                float aIncrement = aDiff / gapInFrames;

                entity.rotation += aIncrement;
                break;

            case 1:
                if (timeLineFrameNumber == currentKeyFrame.frame - 1) {
                    entity.rotation = currentKeyFrame.targetRotation;
                }
                break;

            case 2:
                if (previousKeyFrame != null) {
                    if (previousKeyFrame.frame != currentKeyFrame.frame) {
                        float a1 = entity.rotation;

                        int f0 = previousKeyFrame.frame; // first keyframe frame value
                        int fT = currentKeyFrame.frame; //second keyframe frame value

                        // Elapsed share of the segment, e.g. 0.25 on frame 15 between keys at 10
                        // and 30.
                        float t = ((float) (timeLineFrameNumber - f0) / (float) (fT - f0));

                        float xFirstKeyFrame = previousKeyFrame.targetRotation;//f0
                        float xSecondKeyFrameTargetAtControlPoints = previousKeyFrame.controlPoints[0][2];  //p1
                        float xThirdKeFrameTargetAtControlPoints = previousKeyFrame.controlPoints[0][3];//p2
                        float xThirdKeyFrame = currentKeyFrame.targetRotation;//fT

                        float iXF0 = currentKeyFrame.controlPoints[0][0]; // x value of the invert of target point of Y control points
                        float iXF1 = currentKeyFrame.controlPoints[0][1]; //x value of the invert of source point of y control points

                        // The curve value minus the current rotation is added back, so the
                        // rotation ends up equal to the curve value.
                        float a = bezierInterpolate(t, f0, xFirstKeyFrame, xSecondKeyFrameTargetAtControlPoints, xThirdKeFrameTargetAtControlPoints, iXF0, iXF1, fT, xThirdKeyFrame) - a1;

                        entity.rotation += a;
                    }
                }
        }

    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
        // Clearing the previous key keeps mode 2 idle until a key has been passed again.
        previousKeyFrame = null;
    }
}
