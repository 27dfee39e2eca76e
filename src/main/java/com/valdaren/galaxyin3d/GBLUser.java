package com.valdaren.galaxyin3d;

import java.awt.GridBagConstraints;

/**
 * Short names for the GridBagConstraints fills and anchors, used by the
 * classes that lay out their components with GBLayout.
 */
public interface GBLUser
{
	// fills
	int X = GridBagConstraints.NONE;
	int H = GridBagConstraints.HORIZONTAL;
	int V = GridBagConstraints.VERTICAL;
	int B = GridBagConstraints.BOTH;

	// anchors
	int NN = GridBagConstraints.NORTH;
	int SS = GridBagConstraints.SOUTH;
	int EE = GridBagConstraints.EAST;
	int WW = GridBagConstraints.WEST;
	int NW = GridBagConstraints.NORTHWEST;
	int NE = GridBagConstraints.NORTHEAST;
	int SW = GridBagConstraints.SOUTHWEST;
	int SE = GridBagConstraints.SOUTHEAST;
}
