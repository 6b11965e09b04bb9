/*
 * Moves the positions of an entity's face vertices toward those stored in the current key's faces.
 * Mode 0 steps 1/gap of the remaining distance, and mode 1 snaps on the frame before the key;
 * other modes leave the vertices unchanged.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonFace;

public class VertexCinematicTimeLine extends CinematicTimeLine {

    public VertexCinematicTimeLine() {
        type = TimeLineType.VERTEX;
    }

    @Override
    public void update(Entity entity, int timeLineFrameNumber) {
        PolygonFace[] faces = entity.getFaces();

        if (faces == null) {
            GameError.showError("FACES NOT FOUND FOR actor " + entity.name);
            return;
        }

        for (int faceTI = 0; faceTI < faces.length; faceTI++) {
            // Vertices are 5 floats apart with x and y at offsets 0 and 1; key faces must match
            // the entity's faces index for index.
            for (int i = 0; i < faces[faceTI].vertices.length; i += 5) {

                switch (mode) {
                    case 0:
                        //linear interpolation

                        float xValue = faces[faceTI].vertices[i];
                        float yValue = faces[faceTI].vertices[i + 1];

                        float xDiff = currentKeyFrame.faces[faceTI].vertices[i] - xValue;
                        // Example: x 4, target 10, frame 7 of a key at 10 gives step 2, reaching
                        // 10 on frame 9.
                        float gapInFrames = Math.abs(currentKeyFrame.frame - timeLineFrameNumber);
                        float xIncrement = xDiff / gapInFrames;

                        float yDiff = currentKeyFrame.faces[faceTI].vertices[i + 1] - yValue;
                        float yIncrement = yDiff / gapInFrames;

                        // setFirstPoint receives the vertex offset i and the new position.
                        faces[faceTI].setFirstPoint(i, xValue + xIncrement, yValue + yIncrement);


                        break;

                    case 1:
                        if (timeLineFrameNumber == currentKeyFrame.frame - 1) {
                            faces[faceTI].setFirstPoint(i, currentKeyFrame.faces[faceTI].vertices[i], currentKeyFrame.faces[faceTI].vertices[i + 1]);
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
