/*
 * Panel that holds DSOShapeInfo entries in `objectShapes` and maps a screen point to the deep sky
 * object whose shape lies under it.
 */
package com.valdaren.galaxyin3d;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JPanel;

public class ObjectView extends JPanel
{
	protected ArrayList objects = new ArrayList();
	protected ArrayList objectShapes = new ArrayList(); // DSOShapeInfo's

	/**
	 * Two passes, each from the last entry back so later entries win: first exact containment,
	 * then any shape touching a 10x10 box centred on the point. Returns null if neither pass finds
	 * a shape.
	 */
	public DeepSkyObject dsoAt(Point position)
	{
		int i, numShapes = objectShapes.size();
		for (i=numShapes-1; i>=0; i--)
		{
			DSOShapeInfo shapeInfo = (DSOShapeInfo)objectShapes.get(i);
			// On macOS the point is moved one pixel up and left for the exact test only; the
			// tolerance pass uses it unshifted.
			int offsetX = Utility.isMacOSX ? 1 : 0;
			int offsetY = Utility.isMacOSX ? 1 : 0;
			if (shapeInfo.shape.contains(position.x - offsetX, position.y - offsetY))
				return shapeInfo.dso;
		}

		// nothing found directly, try checking if it might be in tolerance
		for (i=numShapes-1; i>=0; i--)
		{
			DSOShapeInfo shapeInfo = (DSOShapeInfo)objectShapes.get(i);
			if (shapeInfo.shape.intersects(position.x - 5, position.y - 5, 10, 10))
				return shapeInfo.dso;
		}

		return null;
	}
}
