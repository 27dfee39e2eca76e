package com.valdaren.galaxyin3d;

/**
 * A width and height in floating point, as shown in the Size column of the object table.
 */
public class FloatDimension
{
	public float width;
	public float height;

	public FloatDimension(float width, float height)
	{
		this.width = width;
		this.height = height;
	}
}
