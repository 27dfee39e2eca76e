/*
 * Routes the macOS application menu events for About, Preferences, Quit and opening a file to a
 * MainFrame held in a static field, and marks each event handled. `init` registers this adapter
 * and stores the frame, so the About, Preferences and Quit handlers rely on `init` or an open-file
 * event having set `frame` first.
 */
package com.valdaren.galaxyin3d;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

public class MRJHandler extends ApplicationAdapter
{
	private static MainFrame frame;
	public void handleAbout(ApplicationEvent evt){
		frame.handleAbout();
		evt.setHandled(true);
	}
	public void handleOpenFile(ApplicationEvent ae)
	{
		// Each open-file event builds a new MainFrame for that file and replaces the shared frame,
		// so later menu events go to the newest window; the static flag records for MainFrame that
		// a file-open event arrived.
		frame = new MainFrame(false, ae.getFilename());
		frame.setVisible(true);
		ae.setHandled(true);
		MainFrame.handledOpenFile = true;
	}
	public void handlePreferences(ApplicationEvent evt){
		frame.handlePrefs();
		evt.setHandled(true);
	}

	public void handleQuit(ApplicationEvent evt){
		frame.handleQuit();
		evt.setHandled(true);
	}

	public void init(MainFrame frm){
		frame = frm;
		Application app = Application.getApplication();
		app.addApplicationListener(this);
		app.setEnabledPreferencesMenu(true);
		app.setEnabledAboutMenu(true);
	}
}
