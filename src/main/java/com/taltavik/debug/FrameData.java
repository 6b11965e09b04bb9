/*
 * Plain holder: one untyped list, created empty with each frame.
 */
package com.taltavik.debug;

import com.taltavik.platform.ArrayList;

/**
 * One recorded frame for the recording player: the sampled state of each object shown in it.
 */
class FrameData
{
	public ArrayList objectFrames = new ArrayList();
}
