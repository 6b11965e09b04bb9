/*
 * Starts an entity's animation when the playhead reaches a key, using the key's animation index,
 * loop flag and transition time.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.KeyFrame;

public class AnimationStateCinematicTimeLine extends CinematicTimeLine {

    public AnimationStateCinematicTimeLine() {
        type = TimeLineType.ANIMATION;
    }


    @Override
    public void update(Entity entity, int timeLineFrameNumber) {
        KeyFrame currentKeyFrame = this.currentKeyFrame;
        // Fires only on the frame just before the key's frame; every other frame does nothing.
        if (timeLineFrameNumber == currentKeyFrame.frame - 1) {
            entity.gameObject.animation.play(currentKeyFrame.animationIndex, currentKeyFrame.animationLoop, currentKeyFrame.animationTransitionTime);
        }


    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }


}
