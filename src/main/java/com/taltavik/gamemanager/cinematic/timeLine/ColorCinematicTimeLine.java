/*
 * Moves an entity's tint toward the current key's red, green, blue and alpha. Mode 0 eases a share
 * of the remaining difference each frame, and mode 1 snaps on the frame before the key; other
 * modes leave the tint as is.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class ColorCinematicTimeLine extends CinematicTimeLine {


    public ColorCinematicTimeLine() {
        type = TimeLineType.COLOR;
    }

    @Override
    public void update(Entity entity, int timeLineFrameNumber) {
        switch (mode) {
            case 0:
                //linear interpolation
                float redValue = entity.tintColor.r;
                float greenValue = entity.tintColor.g;
                float blueValue = entity.tintColor.b;
                float opacity = entity.tintColor.a;

                float redDiff = currentKeyFrame.red - redValue;
                // Frames left until the key; each component moves 1/gap of its remaining distance
                // per frame.
                float gapInFrames = Math.abs(currentKeyFrame.frame - timeLineFrameNumber);
                // Example: red 0.2, target 1.0, frame 6 of a key at 10 gives gap 4 and step 0.2;
                // then 0.6/3, 0.4/2 and 0.2/1 are also 0.2, so red reaches 1.0 on frame 9.
                float redIncrement = redDiff / gapInFrames;

                float greenDiff = currentKeyFrame.green - greenValue;
                float greenIncrement = greenDiff / gapInFrames;

                float blueDiff = currentKeyFrame.blue - blueValue;
                float blueIncrement = blueDiff / gapInFrames;

                float opacityDiff = currentKeyFrame.alpha - opacity;
                float opacityIncrement = opacityDiff / gapInFrames;

                entity.tintColor.r += redIncrement;
                entity.tintColor.g += greenIncrement;
                entity.tintColor.b += blueIncrement;
                entity.tintColor.a += opacityIncrement;

                break;
            case 1:
                if (timeLineFrameNumber == currentKeyFrame.frame - 1) {
                    entity.tintColor.r = currentKeyFrame.red;
                    entity.tintColor.g = currentKeyFrame.green;
                    entity.tintColor.b = currentKeyFrame.blue;
                    entity.tintColor.a = currentKeyFrame.alpha;

                }
                break;
        }
    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}
