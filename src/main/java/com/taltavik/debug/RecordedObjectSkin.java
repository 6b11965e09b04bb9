/*
 * Describes how the playback view draws a recorded object: the fill color and side length of its
 * square, the label color and alpha, and whether the skeleton name is drawn. Four shared presets
 * are built once when the class loads.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.ColorRGBA;

class RecordedObjectSkin
{
	public ColorRGBA fillColor;
	public int size;
	public ColorRGBA borderColor;
	public float alpha;
	public boolean drawsLabel;

	public static RecordedObjectSkin defaultSkin;
	public static RecordedObjectSkin enemyBulletSkin;
	public static RecordedObjectSkin playerBulletSkin;
	public static RecordedObjectSkin powerUpSkin;

	public RecordedObjectSkin(ColorRGBA fillColor, int size, ColorRGBA borderColor, float alpha, boolean drawsLabel)
	{
		this.fillColor = fillColor;
		this.size = size;
		this.borderColor = borderColor;
		this.alpha = alpha;
		this.drawsLabel = drawsLabel;
	}

	static
	{
		// All four presets use size 20, the label color, full alpha and no label; they differ only
		// in fill color.
		defaultSkin = new RecordedObjectSkin(ColorRGBA.defaultObjectColor, 20, ColorRGBA.labelColor, 1.0F, false);
		enemyBulletSkin = new RecordedObjectSkin(ColorRGBA.enemyBulletColor, 20, ColorRGBA.labelColor, 1.0F, false);
		playerBulletSkin = new RecordedObjectSkin(ColorRGBA.playerBulletColor, 20, ColorRGBA.labelColor, 1.0F, false);
		powerUpSkin = new RecordedObjectSkin(ColorRGBA.powerUpColor, 20, ColorRGBA.labelColor, 1.0F, false);
	}
}
