package com.valdaren.galaxyin3d;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Gives a container a GridBagLayout and places components in it with one call.
 */
public class GBLayout
{
	private Container container;
	private GridBagLayout layout = new GridBagLayout();

	public GBLayout(Container container)
	{
		this.container = container;
		container.setLayout(layout);
	}

	/**
	 * Puts the component in the container (if it isn't there already) with the given
	 * grid position and size, weights, fill, anchor and insets.
	 */
	public void set(Component comp, int gridx, int gridy, int gridwidth, int gridheight,
			double weightx, double weighty, int fill, int anchor,
			int top, int left, int bottom, int right)
	{
		GridBagConstraints c = new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
				weightx, weighty, anchor, fill, new Insets(top, left, bottom, right), 0, 0);
		if (comp.getParent() != container)
			container.add(comp);
		layout.setConstraints(comp, c);
	}
}
