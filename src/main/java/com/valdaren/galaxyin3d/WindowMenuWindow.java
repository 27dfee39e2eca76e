package com.valdaren.galaxyin3d;

/**
 * Windows that are listed in the window menu; the menu shows this title.
 */
public interface WindowMenuWindow
{
	/**
	 * Returns the title shown in the window menu.
	 */
	public String getWindowMenuTitle();
}
