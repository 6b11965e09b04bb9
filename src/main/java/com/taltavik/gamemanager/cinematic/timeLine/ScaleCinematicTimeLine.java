/*
 * Scales an entity toward the current key's targetX and targetY. Mode 0 closes 1/gap of the
 * remaining difference per frame, mode 1 snaps on the frame before the key, and mode 2 evaluates
 * cubic Bézier curves from the previous key's values and control points. Every change is written
 * through setScale.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class ScaleCinematicTimeLine extends CinematicTimeLine {


    public ScaleCinematicTimeLine() {
        type = TimeLineType.SCALE;
    }

    @Override
    public void update(Entity entity, int timeLineFrameNumber) {
        switch (mode) {
            case 0:
                //linear interpolation
                float xValue = entity.getScaleX();
                float yValue = entity.getScaleY();

                float xDiff = currentKeyFrame.targetX - xValue;
                float gapInFrames = Math.abs(currentKeyFrame.frame - timeLineFrameNumber);
                // Example: scale 1, target 2, frame 6 of a key at 10 gives step 0.25, reaching 2
                // on frame 9.
                float xIncrement = xDiff / gapInFrames;

                float yDiff = currentKeyFrame.targetY - yValue;
                float yIncrement = yDiff / gapInFrames;

                // Both axes are written in one call from the values read above.
                entity.setScale(xValue + xIncrement, yValue + yIncrement);

                break;

            case 1:
                if (timeLineFrameNumber == currentKeyFrame.frame - 1) {
                    entity.setScale(currentKeyFrame.targetX, currentKeyFrame.targetY);

                }
                break;

            case 2:

                // Runs only between two keys on different frames, which also keeps the t division
                // away from zero.
                if (previousKeyFrame != null) {
                    if (previousKeyFrame.frame != currentKeyFrame.frame) {

                        // The offsets are measured against the entity's position components, and
                        // those same components are added back before setScale, so the scale
                        // becomes the raw curve values.
                        float x_ = entity.position.x;
                        float y_ = entity.position.y;

                        int f0 = previousKeyFrame.frame; // first keyframe frame value
                        int fT = currentKeyFrame.frame; //second keyframe frame value

                        // Elapsed share of the segment, e.g. frame 12 between keys at 10 and 14
                        // gives 0.5.
                        float t = ((float) (timeLineFrameNumber - f0) / (float) (fT - f0));

                        float xFirstKeyFrame = previousKeyFrame.targetX;//f0
                        float xSecondKeyFrameTargetAtControlPoints = previousKeyFrame.controlPoints[0][2];  //p1
                        float xThirdKeFrameTargetAtControlPoints = previousKeyFrame.controlPoints[0][3];//p2
                        float xThirdKeyFrame = currentKeyFrame.targetX;//fT

                        float iXF0 = currentKeyFrame.controlPoints[0][0]; // x value of the invert of target point of Y control points
                        float iXF1 = currentKeyFrame.controlPoints[0][1]; //x value of the invert of source point of y control points

                        float x = bezierInterpolate(t, f0, xFirstKeyFrame, xSecondKeyFrameTargetAtControlPoints, xThirdKeFrameTargetAtControlPoints, iXF0, iXF1, fT, xThirdKeyFrame) - x_;

                        // Row 1 of the control points drives the y axis, mirroring row 0 for x.
                        xSecondKeyFrameTargetAtControlPoints = previousKeyFrame.controlPoints[1][2];  //p1
                        xThirdKeFrameTargetAtControlPoints = previousKeyFrame.controlPoints[1][3];//p2

                        xFirstKeyFrame = previousKeyFrame.targetY;//f0
                        xThirdKeyFrame = currentKeyFrame.targetY;//fT

                        iXF0 = currentKeyFrame.controlPoints[1][0];
                        iXF1 = currentKeyFrame.controlPoints[1][1];

                        float y = bezierInterpolate(t, f0, xFirstKeyFrame, xSecondKeyFrameTargetAtControlPoints, xThirdKeFrameTargetAtControlPoints, iXF0, iXF1, fT, xThirdKeyFrame) - y_;

                        entity.setScale(x_ + x, y_ + y);
                    }
                }
                break;
        }


    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}
