package com.valdaren.galaxyin3d;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingExecutionException;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

/**
 * A simple utility class that allows a web or file URL to be displayed on the
 * default web browser from within Java.  Useful for displaying a separate
 * window for help.
 *
 */
public class BrowserControl {

	private static final String WIN_ID = "Windows";
	private static final String MAC_ID = "Mac";

	/**
	 * Display a file in the system browser.  If you want to display a
	 * file, you must include the absolute path name.
	 *
	 * The processing that is performed here is a cross-platform way of
	 * displaying an HTML page.  It uses the BrowserLauncher library.
	 *
	 * @param url the file's url (the url must start with either "http://" or "file://").
	 */
	public static void displayURL(String url) {
		if (isWindowsPlatform()) {
			// Backslashes in Windows paths become forward slashes so they fit URL syntax.
			url = Utility.replaceAll("\\", "/", url);
		} 
		
		// Change the 'file:' protocol (if we find it) to 'file:///'.
		if (url.indexOf("file:///") != 0) {
			if ((url.indexOf("file://") == 0)) {
				url = Utility.replaceAll("file://", "file:///", url);
			} else if ((url.indexOf("file:/") == 0)) {
				url = Utility.replaceAll("file:/", "file:///", url);
			} else if ((url.indexOf("file:") == 0)) {
				url = Utility.replaceAll("file:", "file:///", url);
			}
		}
		
		if (isMacPlatform()) {
			// Spaces are encoded only on Mac; other platforms get them unchanged.
			url = Utility.replaceAll(" ", "%20", url);   // Encode spaces.
		}
		
		// Encode question marks in a 'file' url.
		if (url.startsWith("file:")) {
			// Without encoding, a '?' in a file path would be read as the start of a query and cut
			// the path short.
			url = Utility.replaceAll("?", "%3F", url);
		}
		// Launch failures are only printed, so the caller never learns that no browser opened.
		try {
			BrowserLauncher.openURL(url);
		} catch (BrowserLaunchingExecutionException e) {
			e.printStackTrace();
		} catch (UnsupportedOperatingSystemException e) {
			e.printStackTrace();
		} catch (BrowserLaunchingInitializingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return true if this Java runtime is running on Mac OS X.
	 *
	 * @return true if running on Mac OS X, false if not.
	 */
	public static boolean isMacPlatform() {
		// Get the operating system from the sytem properties.
		String os = System.getProperty("os.name");
		// os.name is checked for null first; the platform is matched by prefix.
		if (os != null && os.startsWith(MAC_ID)) {
			return true;
		}
		return false;
	}

	/** Return true is this Java runtime is running on Windows
	 * (95,98,Me,Xp,2k,etc)
	 *
	 * @return true if running on Windows, false if not
	 */
	public static boolean isWindowsPlatform() {
		// Get the operating system from the system properties.
		String os = System.getProperty("os.name");
		if (os != null && os.startsWith(WIN_ID)) {
			return true;
		}
		return false;
	}
	
}
