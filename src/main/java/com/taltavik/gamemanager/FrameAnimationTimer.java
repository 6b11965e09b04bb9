/*
 * Runs the same row-per-animation sprite animation as FrameAnimation, but each frame has its own
 * Timer, measured in seconds, instead of a millisecond duration. play starts the first frame's
 * timer; advance moves on when the current timer's update reports true and then starts the next
 * frame's timer. state counts the remaining cycles, as in the parent class. The timers matrix
 * grows in step with frames, one row for each setBitmaps or setFrames call.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

import java.util.Arrays;

public class FrameAnimationTimer extends FrameAnimation {

	/**
	 * One timer row per animation row, with one Timer per frame, kept parallel to frames.
	 */
	public Timer timers[][];
	public long lastFrameTime2;
	/**
	 * A guard separate from the parent's updating flag: release clears timers and then runs the
	 * parent's release under the parent's own guard.
	 */
	public boolean updating2;

	protected FrameAnimationTimer() {
		super(null);
		// One empty row, matching the single empty frames row, so the first set call fills row 0
		// without growing.
		timers = new Timer[1][];
	}
	
	@Override
	public void release()
	{
		
		if(updating2)return;
		updating2 = true;
		timers = null;
		
		
		super.release();
		updating2 = false;
	}
	@Override
	public void setBitmaps(Bitmap[] bitmaps, int duration) {
		
		if (frames[frames.length - 1] != null) {
			frames = Utility.growFrameMatrix(frames, 1);
			// Arrays.copyOf adds one null row, which is filled at the end of this call.
			timers = Arrays.copyOf(timers, timers.length + 1);
		}
		frames[frames.length - 1] = createFrames(bitmaps);
		Timer[] t = new Timer[bitmaps.length];
		for (int i = 0; i < bitmaps.length; i++) {
			// Milliseconds to seconds, e.g. 2000 ms over 4 frames gives 0.5 s each.
			t[i] = new Timer(duration / (bitmaps.length * 1000f));
		}
		timers[timers.length - 1] = t;
	}
	@Override
	public void setFrames(SpriteFrame[] frames, int duration) {
		
		if (this.frames[this.frames.length - 1] != null) {
			this.frames = Utility.growFrameMatrix(this.frames, 1);
			timers = Arrays.copyOf(timers, timers.length + 1);
		}
		this.frames[this.frames.length - 1] = frames;
		Timer[] t = new Timer[frames.length];
		for (int i = 0; i < frames.length; i++) {
			t[i] = new Timer(duration / (frames.length * 1000f));
		}
		timers[timers.length - 1] = t;
	}

	@Override
	public int getHeight() {
		return frames[animationId][currentFrame].originalHeight;
	}
	@Override
	public void deallocate()
	{
		frames = null;
		entity = null;
		timers = null;
	}
	
	@Override
	public int getWidth() {
		return frames[animationId][currentFrame].originalWidth;
	}

	@Override
	public void play(int frame, boolean forceReset, int state) {
		if ((animationId == frame && forceReset) || animationId != frame) {
			currentFrame = 0;
			this.state = state;
			lastFrameTime2 = System.currentTimeMillis();
			// Only a restart starts the timer of frame 0; replaying the current animation without
			// forceReset leaves its timers alone.
			timers[frame][0].play();
		}
		animationId = frame;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void advance() {
		if (state == 0) {
			return;
		}
		// The frame changes only when the current frame's Timer.update returns true.
		if (timers[animationId][currentFrame].update()) {
			currentFrame++;
			if (currentFrame >= frames[animationId].length) {
				currentFrame = 0;
				state--;
				if (entity != null && state == 0) {
					entity.animationStateComplete(animationId);
				}
			}
			// The next frame's timer restarts only after currentFrame has wrapped, so it always uses
			// a valid index.
			timers[animationId][currentFrame].play();
		}
	}

	@Override
	public void setIndex(int index) {
		advance();
	}

	@Override
	public void setLooping(boolean looping) {
		advance();
	}

	/**
	 * Public and final here; the parent's createFrames is private, so this is a separate method.
	 * Each frame uses the full bitmap with zero offset.
	 */
	public final SpriteFrame[] createFrames(Bitmap[] images) {
		SpriteFrame[] f = new SpriteFrame[images.length];
		for (int i = 0; i < images.length; i++) {
			f[i] = new SpriteFrame();
			f[i].croppedImage = images[i];
			f[i].offsetX = 0;
			f[i].offsetY = 0;
			f[i].originalWidth = images[i].getWidth();
			f[i].originalHeight = images[i].getHeight();
		}
		return f;
	}
}
