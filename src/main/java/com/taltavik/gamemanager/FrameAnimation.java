/*
 * Plays frame-by-frame sprite animations timed by the wall clock. Each animation is one row of the
 * inherited frames matrix, with a parallel row of per-frame durations in milliseconds. setBitmaps
 * and setFrames each append a row, play selects a row and a number of cycles (state), and advance
 * moves to the next frame once enough time has passed. After each full cycle state drops by one,
 * and the entity is told when it reaches zero.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

public class FrameAnimation extends Animation {
	/**
	 * Guards release against re-entry: a nested call made while release is running returns at
	 * once.
	 */
	public boolean updating = false;
	public int frameDurations[][];
	public long lastFrameTime;
	private SpriteFrame[] createFrames(Bitmap[] images) {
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
	public FrameAnimation(GameObject e) {
		frames = new SpriteFrame[1][];
		frameDurations = new int[1][];
		lastFrameTime = System.currentTimeMillis();
		// Starting at -1 means repeated decrements never reach 0, so an animation in this state
		// loops for good.
		state = -1;
		entity = e;
	}
	@Override
	public void release()
	{
		
		if(updating)return;
		updating = true;
		frameDurations = null;
		
		
		super.release();
		updating = false;
	}
	@Override
	public void setBitmaps(Bitmap[] bitmaps, int duration) {
		
		// The constructor leaves one empty row, so the first call fills it and each later call
		// grows both matrices by one row. After three calls there are three rows.
		if (frames[frames.length - 1] != null) {
			frames = Utility.growFrameMatrix(frames, 1);
			frameDurations = Utility.growIntMatrix(frameDurations, 1);
		}
		frames[frames.length - 1] = createFrames(bitmaps);
		int[] fd = new int[bitmaps.length];
		for (int i = 0; i < bitmaps.length; i++) {
			// Integer division: 1000 ms over 3 bitmaps gives 333 ms each, and the remainder is
			// dropped.
			fd[i] = duration / bitmaps.length;
		}
		frameDurations[frameDurations.length - 1] = fd;
	}
	@Override
	public void setFrames(SpriteFrame[] frames, int duration) {
		
		if (this.frames[this.frames.length - 1] != null) {
			this.frames = Utility.growFrameMatrix(this.frames, 1);
			frameDurations = Utility.growIntMatrix(frameDurations, 1);
		}
		this.frames[this.frames.length - 1] = frames;
		int[] fd = new int[frames.length];
		for (int i = 0; i < frames.length; i++) {
			fd[i] = duration / frames.length;
		}
		frameDurations[frameDurations.length - 1] = fd;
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
		frameDurations = null;
	}
	
	@Override
	public int getWidth() {
		return frames[animationId][currentFrame].originalWidth;
	}

	@Override
	public void play(int frame, boolean forceReset, int state) {
		// A different animation, or the same one with forceReset, restarts at frame 0 with a new
		// state and start time; the same animation without forceReset keeps its current frame and
		// count.
		if ((animationId == frame && forceReset) || animationId != frame) {
			currentFrame = 0;
			this.state = state;
			lastFrameTime = System.currentTimeMillis();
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
		long mTime = System.currentTimeMillis();
		// a duration of -1 holds the current frame
		if (frameDurations[animationId][currentFrame] != -1 && mTime - lastFrameTime > frameDurations[animationId][currentFrame]) {
			// The elapsed-time check is strict, so even a 0 ms frame waits at least 1 ms.
			currentFrame++;
			lastFrameTime = mTime;

			if (currentFrame >= frames[animationId].length) {
				currentFrame = 0;
				// For example, play(id, false, 2) reaches state 0 on the second wrap; the entity
				// is notified, and advance does nothing after that.
				state--;
				if (entity != null && state == 0) {
					entity.animationStateComplete(animationId);
				}
			}
		}
	}

	@Override
	public void setIndex(int index) {
		// The index is ignored; this only runs one advance step, as setLooping does.
		advance();
	}

	@Override
	public void setLooping(boolean looping) {
		advance();
		
	}

}
