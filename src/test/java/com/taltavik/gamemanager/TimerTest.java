package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.platform.SpriteFrame;

import org.junit.Test;

/**
 * The frame timer that paces shakes, spawns and cooldowns: durations in seconds are counted in
 * frames at 60 a second, and a timer fires once elapsed passes its duration, then starts over.
 */
public class TimerTest {

    @Test
    public void aOneSecondTimerFiresOnItsSixtyFirstFrameAndStartsOver() {
        Timer timer = new Timer(1f);
        timer.play();
        for (int frame = 1; frame <= 60; frame++) {
            assertFalse("fired early, on frame " + frame, timer.update());
        }
        assertTrue(timer.update());
        assertEquals(0, timer.getElapsedFrames());
        for (int frame = 1; frame <= 60; frame++) {
            assertFalse(timer.update());
        }
        assertTrue(timer.update());
    }

    @Test
    public void onlyARunningUnpausedTimerCounts() {
        Timer timer = new Timer(0.5f);
        assertFalse(timer.advance(100));
        assertEquals(0, timer.getElapsedFrames());

        timer.play();
        timer.advance(10);
        timer.pause();
        assertFalse(timer.advance(100));
        assertEquals(10, timer.getElapsedFrames());
        timer.resume();
        assertTrue(timer.advance(21));

        timer.advance(12);
        timer.stop();
        assertFalse(timer.isRunning());
        assertEquals(0, timer.getElapsedFrames());
    }

    @Test
    public void aFrameAnimationTimerGivesEachFrameItsShareOfTheMilliseconds() {
        FrameAnimationTimer animation = new FrameAnimationTimer();
        animation.setFrames(new SpriteFrame[]{new SpriteFrame(), new SpriteFrame()}, 1000);
        animation.setFrames(new SpriteFrame[]{new SpriteFrame()}, 1000);
        assertEquals(2, animation.timers.length);

        // 1000 ms over two frames: half a second, so the frame turns on the 31st update
        animation.play(0, true, -1);
        for (int frame = 1; frame <= 30; frame++) {
            animation.advance();
        }
        assertEquals(0, animation.currentFrame);
        animation.advance();
        assertEquals(1, animation.currentFrame);
    }
}
