/*
 * Moves an entity's position toward the current key. Mode 0 closes 1/gap of the remaining distance
 * each frame, mode 1 snaps on the frame before the key, and mode 2 follows cubic Bézier curves
 * between the previous and current keys using their control points.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class LocationCinematicTimeLine extends CinematicTimeLine {

    public LocationCinematicTimeLine() {
        type = TimeLineType.LOCATION;
    }

    @Override
    public void update(Entity entity, int timeLineFrameNumber) {
        switch (mode) {
            case 0:
                //linear interpolation
                float xValue = entity.position.x;
                float yValue = entity.position.y;

                float xDiff = currentKeyFrame.targetX - xValue;
                float gapInFrames = Math.abs(currentKeyFrame.frame - timeLineFrameNumber);
                // Example: x 0, target 10, frame 5 of a key at 10 gives step 10 / 5 = 2, and the
                // same 2 on each later frame, arriving on frame 9.
                float xIncrement = xDiff / gapInFrames;

                float yDiff = currentKeyFrame.targetY - yValue;
                float yIncrement = yDiff / gapInFrames;

                entity.position.x += xIncrement;
                entity.position.y += yIncrement;
                break;

            case 1:
                if (timeLineFrameNumber == currentKeyFrame.frame - 1) {
                    entity.position.x = currentKeyFrame.targetX;
                    entity.position.y = currentKeyFrame.targetY;

                }
                break;

            case 2:
                // Needs two distinct keys; before any key is passed, or when both sit on one
                // frame, the position is left alone, which also avoids dividing by zero below.
                if (previousKeyFrame == null || previousKeyFrame.frame == currentKeyFrame.frame) {
                    break;
                }
                float x_ = entity.position.x;
                float y_ = entity.position.y;

                int f0 = previousKeyFrame.frame; // first keyframe frame value
                int fT = currentKeyFrame.frame; //second keyframe frame value

                // Share of the segment elapsed, e.g. keys at 10 and 20 on frame 15 give t = 0.5.
                float t = ((float) (timeLineFrameNumber - f0) / (float) (fT - f0));

                float xFirstKeyFrame = previousKeyFrame.targetX;//f0
                float xSecondKeyFrameTargetAtControlPoints = previousKeyFrame.controlPoints[0][2];  //p1
                float xThirdKeFrameTargetAtControlPoints = previousKeyFrame.controlPoints[0][3];//p2
                float xThirdKeyFrame = currentKeyFrame.targetX;//fT

                float iXF0 = currentKeyFrame.controlPoints[0][0]; // x value of the invert of target point of Y control points
                float iXF1 = currentKeyFrame.controlPoints[0][1]; //x value of the invert of source point of y control points

                // The x curve runs from previousKeyFrame.targetX through row 0 entries 2 and 3 of
                // the earlier key and entries 0 and 1 of the later key to currentKeyFrame.targetX;
                // subtracting the current x turns the curve value into a delta.
                float x = bezierInterpolate(t, f0, xFirstKeyFrame, xSecondKeyFrameTargetAtControlPoints, xThirdKeFrameTargetAtControlPoints, iXF0, iXF1, fT, xThirdKeyFrame) - x_;

                xSecondKeyFrameTargetAtControlPoints = previousKeyFrame.controlPoints[1][2];  //p1
                xThirdKeFrameTargetAtControlPoints = previousKeyFrame.controlPoints[1][3];//p2

                xFirstKeyFrame = previousKeyFrame.targetY;//f0
                xThirdKeyFrame = currentKeyFrame.targetY;//fT

                iXF0 = currentKeyFrame.controlPoints[1][0];
                iXF1 = currentKeyFrame.controlPoints[1][1];

                float y = bezierInterpolate(t, f0, xFirstKeyFrame, xSecondKeyFrameTargetAtControlPoints, xThirdKeFrameTargetAtControlPoints, iXF0, iXF1, fT, xThirdKeyFrame) - y_;

                entity.position.x += x;
                entity.position.y += y;

                break;
        }

    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}
