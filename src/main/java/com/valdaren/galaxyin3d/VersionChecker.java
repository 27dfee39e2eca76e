/*
 * Checks a download server for a newer release of the application and, if the user agrees, opens
 * the matching installer in a browser and quits. checkForNewerVersions reads the first line of a
 * version file and compares it with the built-in version through compareVersions. compareVersions
 * splits each string into major, minor and patch numbers plus a trailing suffix taken off by
 * stripExtra. If the server's version is newer, wantsNewerVersion asks the user. In an automatic
 * check, an up-to-date result and a connection failure stay silent, and the confirmation dialog
 * also offers a checkbox that updates the stored auto-check preference.
 */
package com.valdaren.galaxyin3d;

import java.awt.BorderLayout;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class VersionChecker
{
	/**
	 * Preference key read and written by wantsNewerVersion in the user preference node for
	 * MainFrame's package.
	 */
	public static final String  AUTO_VERSION_CHECK = "AutoCheckForNewerVersions";
	private static final String NEWEST_VERSON_FILE = "CurrentVersion.txt";
	private static final String NEWEST_VERSON_FILE_TEST = "CurrentVersionTest.txt";
	/**
	 * Can be overridden with the downloadURL system property; file names are appended directly, so
	 * the value needs a trailing slash.
	 */
	private static final String DOWNLOAD_URL     = System.getProperty("downloadURL", "https://www.starlight-downloads.example/M13/downloads/");
	private static final boolean TESTING=false;

	/**
	 * When automaticCheck is true, only the offer of a newer version produces a dialog.
	 */
	public static void checkForNewerVersions(boolean automaticCheck)
	{
		HttpURLConnection connection = null;
		try	{
			String currentVersionFileName = DOWNLOAD_URL + NEWEST_VERSON_FILE;

			URL url = new URL(currentVersionFileName);

			connection = (HttpURLConnection)url.openConnection();

			// Asking for the response code sends the request; any code other than 200 ends the
			// check with no message.
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK)   // line "200" - document follows
			{
				InputStream in = new BufferedInputStream(connection.getInputStream());
				BufferedReader reader = new BufferedReader( new InputStreamReader(in));
				// Only the first line is used as the version string, for example "2.4".
				String latestVersionStr = reader.readLine();// Get current newest version from website
				reader.close();
				if (latestVersionStr == null)	// empty version file
					throw new IOException(NEWEST_VERSON_FILE + " is empty");

				String myVersionStr = "2.3";
				// For example "2.3" against "2.4b": the minor numbers 3 and 4 give -1, so the
				// download is offered.
				if ( compareVersions(myVersionStr, latestVersionStr) < 0 )   // newer version exists
				{
					if ( wantsNewerVersion(latestVersionStr, automaticCheck) )
					{
						String sFileName = latestVersionStr;
						String sApp = "WhereIsM13_";
						String sType = null;
						// For version 2.4 on Windows this builds WhereIsM13_2.4_Setup.exe under
						// the download URL.
						if (Utility.isMacOSX)
							sType = ".dmg";
						else if (Utility.isWindows)
							sType = "_Setup.exe";
						else  // any other platform
							sType = "_Other.zip";


						String sApplication = sApp + sFileName + sType;
						StringBuffer appURL = new StringBuffer();
						appURL.append(DOWNLOAD_URL).append(sApplication);

						downloadNewerVersion(appURL.toString() );
					}
				}
				else	// user already has latest version
				{
					if (!automaticCheck )
						JOptionPane.showMessageDialog ( null,
						"Your version " + myVersionStr + " of \"Where is M13?\" is the latest available.     ",
						"Check For Newer Version",  JOptionPane.INFORMATION_MESSAGE);
				}
			}		// any other result code is ignored
		}
		catch (MalformedURLException ex)
		{
			System.err.println ("https://www.starlight-downloads.example/M13/downloads/ is not a parseable URL");
		}
		catch (IOException ex)
		{
			// A failed connection or an empty version file is reported only for a manual check,
			// but it is always logged to standard error.
			if (! automaticCheck )
			{
				JOptionPane.showMessageDialog ( null,
				"Unable to establish a connection to:     \nhttps://www.starlight-downloads.example/M13/downloads/.      ",
				"Check For Newer Version", JOptionPane.INFORMATION_MESSAGE);
			}
			ex.printStackTrace();
			System.err.println (ex);
		}
		finally
		{
			// Runs on success and on failure, so the connection is released in both cases.
			if (connection != null)
				connection.disconnect();
		}
	}
	/**
	 * Opens the installer URL in a browser, waits two seconds, then quits through the main frame
	 * if it exists, or else exits the JVM.
	 */
	private static void downloadNewerVersion (String url)
	{
		BrowserControl.displayURL( url );
		Utility.sleepFor (2000L);

		if (MainFrame.dummyFrame != null)
			MainFrame.dummyFrame.handleQuit();
		else  	// mainFrame not yet created
			System.exit(0);	// so just quit
	}
	private static boolean wantsNewerVersion (String newerVersion, boolean automatic)
	{
		Preferences prefs = Preferences.userNodeForPackage(MainFrame.class);

		String s1 = "\nA newer version of \"Where is M13?\" has been found at the" +
					"\nStarlight Software web site.  [ version " + newerVersion + " ]" +
					"\n\nWould you like to download it and then quit?   ";

		JCheckBox cb1 = new JCheckBox("Disable automatic checks for newer versions");
		// The checkbox shows the inverse of the stored flag, and the default is false, so with no
		// stored value it starts ticked.
		cb1.setSelected ( ! prefs.getBoolean( AUTO_VERSION_CHECK, false )  );
		JPanel cb1Panel = new JPanel();
		cb1Panel.setLayout (new BorderLayout() );
		cb1Panel.add (cb1, BorderLayout.WEST);
		cb1Panel.setBorder ( BorderFactory.createEmptyBorder ( 20, 0, 20, 0) );

		// The checkbox panel is shown only for automatic checks; a manual check shows a blank
		// string in its place.
		Object[] objects = { s1, (automatic ? cb1Panel : " ") };


		int result = JOptionPane.showConfirmDialog ( null, objects,
										"New Version",
										 JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
		// Written after every answer; when the box was hidden or left alone, this writes back the
		// flag it was built from.
		prefs.putBoolean(AUTO_VERSION_CHECK,  ! cb1.isSelected() );

		if (result == JOptionPane.YES_OPTION)   // user wants newer version
			return true;
		else
			return false;
	}
	/**
	 * Returns negative, zero or positive as thisVersion is older than, equal to or newer than
	 * version; numbers are compared first, then the suffixes ignoring case.
	 */
	private static int compareVersions (String thisVersion, String version)
	{
		String  q1Str;
		String  q2Str;
		String q1Extra1;
		String q2Extra1;

		StringBuffer q1ExtraBuff = new StringBuffer();
		StringBuffer q2ExtraBuff = new StringBuffer();
		thisVersion = stripExtra (thisVersion, q1ExtraBuff);
		version = stripExtra (version, q2ExtraBuff);

		q1Extra1 = q1ExtraBuff.toString();
		q2Extra1 = q2ExtraBuff.toString();

		// thisVersion is expected to contain a dot; the server string may omit it, so "3" is read
		// as major 3, minor 0.
		int index1 = thisVersion.indexOf (".");
		int index2 = version.indexOf (".");
		String q1MajorStr = thisVersion.substring (0, index1);
		String q2MajorStr = (index2 < 0) ? version : version.substring (0, index2);

		q1Str = thisVersion.substring (index1 + 1);
		q2Str = (index2 < 0) ? "0" : version.substring (index2 + 1);

		String q1Minor;
		String q2Minor;
		// A missing third component counts as patch 0, so "2.3" equals "2.3.0" numerically.
		String q1Patch = "0";
		String q2Patch = "0";

		int index = q1Str.indexOf(".");
		if ( index >= 0 )
		{
			q1Patch = q1Str.substring(index + 1);
			q1Minor = q1Str.substring (0, index);
		}
		else
			q1Minor = q1Str;

		index = q2Str.indexOf(".");
		if ( index >= 0 )
		{
			q2Patch = q2Str.substring(index + 1);
			q2Minor = q2Str.substring (0, index);
		}
		else
			q2Minor = q2Str;
		try
		{
			int q1Major = Integer.parseInt( q1MajorStr );
			int q2Major = Integer.parseInt( q2MajorStr );
			int q1MinorInt = Integer.parseInt( q1Minor );
			int q2MinorInt = Integer.parseInt( q2Minor );
			int q1PatchInt = Integer.parseInt( q1Patch );
			int q2PatchInt = Integer.parseInt( q2Patch );
			if (q1Major < q2Major)
				return -1;
			else if (q1Major > q2Major)
				return 1;
			else if (q1MinorInt < q2MinorInt)
				return -1;
			else if (q1MinorInt > q2MinorInt)
				return 1;
			//if so compare patch numbers
			else if (q1PatchInt < q2PatchInt)
				return -1;
			else if (q1PatchInt > q2PatchInt)
				return 1;
			else
			{
				// compare any extra string
					return q1Extra1.compareToIgnoreCase ( q2Extra1 );
			}
		}
		catch (NumberFormatException ex)
		{
		}
		// Reached only when a part is not a valid integer, so such a pair is treated as equal.
		return 0;
	}


	/**
	 * Splits str at the first character that is neither a digit nor a dot; the leading part is
	 * returned and the rest, padded, is appended to extra.
	 */
	private static String stripExtra (String str, StringBuffer extra)
	{
		String newString;

		StringBuffer extraBuff = new StringBuffer();
		StringBuffer goodChars = new StringBuffer();
		int i;
		int len = str.length();
		char ch;
		for (i=0; i < len; i++)
		{
			ch = str.charAt(i);
			// Digits after the first other character stay in the suffix, so "2.4rc1" gives "2.4"
			// and "rc1".
			if ( ! (Character.isDigit( ch ) || ch == '.') )
				break;
			goodChars.append(ch);
		}
		while (i < len)
		{
			ch = str.charAt(i++);
			extraBuff.append( ch );
		}
		// pad so a missing suffix sorts after any real one
		while (extraBuff.length() < 2 )
			extraBuff.append( 'z' );

		extra.append ( extraBuff ); 	// return the stripped part
		newString = goodChars.toString();
		return newString;
	}
}
