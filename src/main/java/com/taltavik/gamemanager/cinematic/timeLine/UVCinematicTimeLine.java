/*
 * Moves the texture coordinates of an entity's faces toward those stored in the current key's
 * faces. Mode 0 steps each uv pair by 1/gap of its remaining distance, scaled by the timeline
 * manager's speedMultiplier, and mode 1 snaps on the frame before the key. Key faces must line up
 * with the entity's faces and vertex arrays.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonFace;

public class UVCinematicTimeLine extends CinematicTimeLine {

    public UVCinematicTimeLine() {
        type = TimeLineType.UV;
    }

    @Override
    public void update(Entity entity, int timeLineFrameNumber) {
        PolygonFace[] faces = entity.getFaces();

        // Without faces the error is reported and the frame is skipped.
        if (faces == null) {
            GameError.showError("FACES NOT FOUND FOR actor " + entity.name);
            return;
        }

        // Read once per call and shared by every vertex.
        float uvValues = entity.currentEntityTimeLineManager.speedMultiplier;

        for (int faceTI = 0; faceTI < faces.length; faceTI++) {
            // each vertex takes 5 floats, the uv pair is at offsets 3 and 4
            for (int i = 0; i < faces[faceTI].vertices.length; i += 5) {
                switch (mode) {
                    case 0:
                        //linear interpolation

                        float xValue = faces[faceTI].vertices[i + 3];
                        float yValue = faces[faceTI].vertices[i + 4];

                        float xDiff = currentKeyFrame.faces[faceTI].vertices[i + 3] - xValue;
                        float gapInFrames = Math.abs(currentKeyFrame.frame - timeLineFrameNumber);
                        float xIncrement = xDiff / gapInFrames;

                        float yDiff = currentKeyFrame.faces[faceTI].vertices[i + 4] - yValue;
                        float yIncrement = yDiff / gapInFrames;

                        // On frames -1 and 1800 the step is applied unscaled; on other frames it
                        // is multiplied by speedMultiplier, e.g. a step of 0.1 with multiplier 2
                        // becomes 0.2.
                        if (timeLineFrameNumber != -1 && timeLineFrameNumber != 30 * 60) {
                            xIncrement *= uvValues;
                            yIncrement *= uvValues;
                        }

                        // setSecondPoint receives the vertex offset i and the new uv pair.
                        faces[faceTI].setSecondPoint(i, xValue + xIncrement, yValue + yIncrement);


                        break;

                    case 1:
                        if (timeLineFrameNumber == currentKeyFrame.frame - 1) {
                            faces[faceTI].setSecondPoint(i, currentKeyFrame.faces[faceTI].vertices[i + 3], currentKeyFrame.faces[faceTI].vertices[i + 4]);
                        }
                        break;

                }
            }
        }
    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}
