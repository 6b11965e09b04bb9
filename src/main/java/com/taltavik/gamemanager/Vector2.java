package com.taltavik.gamemanager;

public class Vector2
{
	public float x;

	public float y;

    public boolean dirty = false;

	public static float length(Vector2 v)
	{
		return (float) Math.sqrt((v.x * v.x) + (v.y * v.y));
	}

	public static void difference(Vector2 v1, Vector2 v2, Vector2 result)
	{
		// Result points from v1 to v2.
		result.x = v2.x - v1.x;
		result.y = v2.y - v1.y;
	}

	public void normalize()
	{
		// A zero vector has no direction and is left as it is.
		if (x == 0 && y == 0) return;
		final float multiplier = 1f / (float) Math.sqrt((x * x) + (y * y));
		x *= multiplier;
		y *= multiplier;
	}

	@Override
	public String toString()
	{
		return  "" + x + ", " + y;
	}

}
