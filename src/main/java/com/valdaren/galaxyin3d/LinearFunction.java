package com.valdaren.galaxyin3d;

public class LinearFunction
{
	/**
	 * points array must be sorted by x array.
	 */
	public static float eval(int x, float[][] points)
	{
		int pointCount = points.length;
		// Scans segments from the last one down; x outside the points extrapolates the end
		// segment. Needs at least two points.
		for (int i=pointCount-2; i>=0; i--)
		{
			if (points[i][0] <= x)
				return interpolate(x, points[i], points[i+1]);
		}
		// if here every point x is larger than input x.
		return interpolate(x, points[0], points[1]);
	}
	
	private static float interpolate(int x, float[] point1, float[] point2)
	{
		// Example: points (0,0) and (10,100) with x = 5 give 50.
		return point1[1] + (x - point1[0]) * (point2[1] - point1[1]) / (point2[0] - point1[0]);
	}
}
