/*
 * Plain data holder; both fields stay null until the owner assigns them.
 */
package com.taltavik.debug;

import com.taltavik.platform.SpineSkeleton;

/**
 * What stays the same for one recorded object across frames: its skeleton file and the skeleton
 * that replays it.
 */
class ObjectHeaderData
{
	public String path;
	public SpineSkeleton spineSkeleton;
}
