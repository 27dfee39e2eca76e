package com.valdaren.galaxyin3d;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Gives a component the keyboard focus when its window opens.
 */
public class FocusRequester extends WindowAdapter
{
	private Component component;

	public FocusRequester(Component component, Window window)
	{
		this.component = component;
		window.addWindowListener(this);
	}

	public void windowOpened(WindowEvent evt)
	{
		component.requestFocusInWindow();
	}
}
