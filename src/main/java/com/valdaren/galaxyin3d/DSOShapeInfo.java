package com.valdaren.galaxyin3d;

import java.awt.Shape;

/**
 * A class for information about a DeepSkyObject, but specific to drawing
 * it on the screen (it keeps a DeepSkyObject instance and a Shape instance
 * that are used only for drawing/painting the DSO.
 *
 */
class DSOShapeInfo {

	Shape shape;
	DeepSkyObject dso;

	/**
	 * Both references are stored as passed, with no copies made.
	 */
	public DSOShapeInfo(DeepSkyObject dso, Shape shape) {
		this.dso = dso;
		this.shape = shape;
	}
				
}
