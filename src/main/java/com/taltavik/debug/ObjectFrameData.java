/*
 * Holds one recorded object's header, position, scale and shadow point for a frame.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Point;

class ObjectFrameData
{
	public ObjectHeaderData header;
	public Point position;
	public Point scale;
	public int shadowX;
	public int shadowY;
}
