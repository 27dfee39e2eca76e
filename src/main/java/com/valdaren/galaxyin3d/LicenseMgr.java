/*
 * Decides at startup whether the application may run. It uses license fields loaded from a
 * properties file and a 10-day evaluation clock kept in user preferences, and shows modal Swing
 * dialogs for entering or viewing license data. checkIn opens a multicast listener, then either
 * announces this host to other copies with the same license string or shows the unlicensed dialog.
 * That dialog ends the process when it closes with no valid license and no evaluation time left.
 * Saving a valid string writes the properties file and rejoins the group. The listener thread and
 * the dialogs share runningHosts, whose size is checked against the licensed user count.
 */
package com.valdaren.galaxyin3d;

import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.text.DateFormat;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**  The class handles functionality related to the license purchase of the
  *  application.  If the application is licensed, it displays licensing
  *  information.  If it is not licensed, it displays licensing options.
  */
public class LicenseMgr implements ActionListener, DocumentListener, GBLUser {

	/**
	 * Message type codes carried in the first byte of each multicast datagram; the license string
	 * bytes follow that byte.
	 */
	private static final byte JOIN = 1;
	private static final byte LEAVE = 2;
	private static final byte HERE = 3; // message in response to a JOIN

	/**
	 * On macOS the LicenseInfo file is read from and written to this directory instead of
	 * Utility.appDir.
	 */
	private final static String MAC_LICENSE_PATH = "/Library/Application Support/ValdaRen/WhereIsM13";

    /**
     * Matches the encoded string format: five 4-digit hex groups plus four dashes give 5*4 + 4 =
     * 24 characters. The listener's receive buffer is this length plus one type byte.
     */
    static int LICENSE_STR_LENGTH = 24;

	// preference keys for the evaluation start time stamp
	private static String TIME_STAMP = "TS";
	/**
	 * Stored next to the timestamp; a stored version below TS_VERSION makes evalPeriodLeft restart
	 * the evaluation clock.
	 */
	private static String TS_VERSION_STR = "TS_VERSION";
	private static int TS_VERSION = 3;

	/**
	 * Shared by all instances; holds the name, organization and licenseStr keys that are read from
	 * and written to the LicenseInfo file.
	 */
	private static Properties	licenseInfo	= new Properties();

   	/**
   	 * The sending and receiving sockets both use this group and port.
   	 */
   	private static String MULTICAST_ADDR  = "232.4.3.2";
    private static int MULTICAST_PORT = 3727;

	/**
	 * Host address strings of copies heard announcing the same license string. The listener thread
	 * adds and removes them, and the licensed dialog shows the count as "in use".
	 */
	Vector	runningHosts	= new Vector();

	private String	organization;
	private String	name;

	/**
	 * The raw string as loaded or saved; null until the license file or the entry dialog supplies
	 * one.
	 */
	String licenseStr;
	private JTextField licenseStrTF;
	private JTextField organizationTF;
	private JTextField nameTF;
	private JButton corrigoBtn;
	private JButton okBtn;
	private JButton cancelBtn;
	private JButton modifyBtn;

	/**
	 * Decoded form of licenseStr; isLicensed, the dialogs and the listener read its valid, expired
	 * and numUsers fields.
	 */
	LicenseStrInfo licenseStrInfo;

	/**
	 * Whichever dialog was built last; the button handlers hide and dispose it through this field.
	 */
	JDialog			dialog;

	MulticastSocket	receiveSocket;

	/**
	 * Milliseconds of evaluation left, captured in checkIn. The unlicensed dialog uses it for its
	 * message, its button label and its exit decision.
	 */
	private long evalPeriodLeft;

	MainFrame mainFrame;
	static Class mainFrameClass;
	private JButton suggestionBtn;
	private JButton purchaseBtn;
	private boolean isLite;

    
	/**
	 * Loads any saved license file at once, so isLicensed can answer before checkIn runs.
	 */
	public LicenseMgr(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		readLicenseInfo();
	}

	/***********************/
	/*  ActionListener     */
	/***********************/

    public void actionPerformed(ActionEvent evt)
	{
        // Each dialog build creates new button objects and stores them in the fields, so only the
        // latest dialog's buttons match here.
        Object src = evt.getSource();

		if (src == corrigoBtn) {
			handleCorrigoBtn();
		} else if (src == cancelBtn || src == okBtn) {
			// OK and Cancel only close the dialog. When the unlicensed dialog is closed this way,
			// showUnlicensedDialog resumes after its modal setVisible and may exit.
			dialog.setVisible(false);
			dialog.dispose();
			Splash.paintImmediately();
		} else if (src == suggestionBtn) {
			MainFrame.sendSuggestion();
		} else if (src == modifyBtn) {
			// Modify replaces the licensed dialog with the entry dialog, which is prefilled with
			// the current name and organization.
			dialog.setVisible(false);
			dialog.dispose();
			Splash.paintImmediately();
			showUnlicensedDialog();
		} else if (src == purchaseBtn) {
			String url = "http://www.orbitalworks.example/M13/common/buy_now.html";
			BrowserControl.displayURL(url);
		} else if (src == licenseStrTF) {
			corrigoBtn.doClick();
		}
    }

	/********************************/
	/*  DocumentListener interface  */
	/********************************/

	// a text field has changed
	public void changedUpdate(DocumentEvent e) {
		// this is fired when attributes change without changing the contents
	}

	/*******************/
	/*  Public Methods */
	/*******************/

	/** Call this method when the program begins executing
	  */
	public void checkIn() {

		// The listener starts before any JOIN is sent, so HERE replies from other copies can
		// arrive.
		startListening();

		if (isLicensed()) {
			isLite = false;
			// Announces this copy; other copies reply with HERE, and each side records the other's
			// address.
			messageLicenseGroup(JOIN);
		} else {
			// Captured once before the dialog opens, so the dialog's text and its exit check see
			// the same value.
			evalPeriodLeft = evalPeriodLeft();
			showUnlicensedDialog();
		}

	}


	/**
	 * Returns the milliseconds left in a 10-day trial counted from a timestamp in user
	 * preferences; the result goes negative once the period has passed. A new or outdated record
	 * sets the stamp to one second ago, so the first call returns about 864,000,000 − 1,000 ms,
	 * roughly 10 days.
	 */
	public long evalPeriodLeft() {

		// The MainFrame class is looked up once and cached; the preferences node is the one for
		// its package.
		Class c = mainFrameClass;
		if (c == null) {
			try {
				c = Class.forName("com.valdaren.galaxyin3d.MainFrame");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			mainFrameClass = c;
		}
		Preferences prefs = Preferences.userNodeForPackage(c);

		long timeStamp;

		int tsVersion = prefs.getInt(TS_VERSION_STR, 0);
		timeStamp = prefs.getLong(TIME_STAMP, 0);
		// A missing stamp, or one stored under an older TS_VERSION, restarts the period. Both keys
		// are written so that later calls read them back unchanged.
		if (timeStamp == 0 || tsVersion < TS_VERSION) {

			// the timeStamp is missing or was stored by an older version

			timeStamp = System.currentTimeMillis() - 1000;

			prefs.putInt(TS_VERSION_STR, TS_VERSION);
			prefs.putLong(TIME_STAMP, timeStamp);
		}

		long evalPeriod = 10L * 24 * 60 * 60 * 1000; // 10 days in milliseconds
		long timeElapsed = System.currentTimeMillis() - timeStamp;
		return evalPeriod - timeElapsed;
	}

	public void insertUpdate(DocumentEvent evt) {
		if (evt.getDocument() == licenseStrTF.getDocument()) {
			updateButtons();
		}
	}

	/**
	 * True only for a decoded string whose checksum matched and whose expiry date, if it has one,
	 * has not passed.
	 */
	public boolean isLicensed() {
		if (licenseStrInfo == null || (!licenseStrInfo.valid || licenseStrInfo.expired))
			return false;
		else
			return true;
	}

	public boolean isLite() {
		return isLite;
	}
	
	/**
	 * Tells other copies to drop this host from their counts; nothing is sent if no license string
	 * was ever set.
	 */
	public void leaveLicenseGroup() {
		if (licenseStr != null) {
			messageLicenseGroup(LEAVE);
		}
	}

	public void removeUpdate(DocumentEvent evt) {
		if (evt.getDocument() == licenseStrTF.getDocument()) {
			updateButtons();
		}
	}

	/**
	 * Shows the entry dialog when there is no usable license, and the summary dialog otherwise.
	 */
	public void showLicenseInfo() {
		if (licenseStrInfo == null || (!licenseStrInfo.valid || licenseStrInfo.expired))
			showUnlicensedDialog();
            else {
			showLicensedDialog();
}
	}

	/********************/
	/*  Private Methods */
	/********************/

	private void handleCorrigoBtn() {

		// The constructor trims and decodes the text; an unparsable string gives valid false
		// rather than an exception.
		LicenseStrInfo info = new LicenseStrInfo(licenseStrTF.getText());

		if (info.valid && !info.expired) { // valid and not expired

			// When an earlier string is being replaced, LEAVE is sent under the old string before
			// licenseStr changes, because each message carries the current string.
			if (licenseStr != null) { // allows the updating of the license info
				messageLicenseGroup(LEAVE);
			}

			licenseStrInfo = info;
			organization = organizationTF.getText();
			name = nameTF.getText();
			licenseStr = licenseStrTF.getText();
			messageLicenseGroup(JOIN);

			// Saves the fields as a properties file so readLicenseInfo finds them at the next
			// start. A write failure is printed, and the license still applies for this run.
			licenseInfo.setProperty("name", name);
			licenseInfo.setProperty("organization", organization);
			licenseInfo.setProperty("licenseStr", licenseStr);
            try {
				String path = Utility.appDir;
				// mkdirs creates the macOS directory on the first save; on other systems appDir is
				// used as it is.
				if (Utility.isMacOSX) {
					path = MAC_LICENSE_PATH;
					File f = new File(path);
					f.mkdirs();
				}
				path = path + File.separator +
					"LicenseInfo";
                licenseInfo.store (
                    new FileOutputStream(path), "Where is M13? License Information");
            } catch (IOException e) {
                System.out.println("Where is M13: " + e);
            }

			// Closes the entry dialog before showing the summary. The summary dialog is modal, so
			// the lines after it run only once it closes.
			dialog.setVisible(false);
			dialog.dispose();
			Splash.paintImmediately();

			// a valid license string clears lite mode

			showLicensedDialog();
			isLite = false;
			messageLicenseGroup(JOIN);

		} else if (!info.valid) {
			// Neither error branch changes any state, so the entry dialog stays open for another
			// try.
			JOptionPane.showMessageDialog(mainFrame, "Invalid license string.", "Where is M13?", JOptionPane.ERROR_MESSAGE);
		}	else if (info.expired) {
			JOptionPane.showMessageDialog(mainFrame, "That license string has expired.", "Where is M13?", JOptionPane.ERROR_MESSAGE);
		}

	}

	/** Sends a multicast message of type 'message' to the license group,
	  * thereby saying "i'm here" to the other hosts using the same license info.
	  */
	private void messageLicenseGroup(byte message) {
		// Opens a new socket for each message. The datagram is the type byte followed by the
		// license string bytes: 1 + 24 = 25 bytes for a standard string.
		try {
			MulticastSocket socket = new MulticastSocket(MULTICAST_PORT);

			InetAddress address = InetAddress.getByName(MULTICAST_ADDR);

			byte[] licenseBytes = licenseStr.getBytes();
			byte[] data = new byte[licenseBytes.length + 1];
			// first byte of data is the message type
			data[0] = message;
			System.arraycopy(licenseBytes, 0, data, 1, licenseBytes.length);
			DatagramPacket packet = new DatagramPacket(
				data, data.length, address, MULTICAST_PORT);
			socket.send(packet);

			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

    /**
     * Any IOException, including a missing file, is ignored. The fields then stay null, which
     * isLicensed treats as unlicensed.
     */
    private void readLicenseInfo() {

		try {

			String path = Utility.appDir;
			if (Utility.isMacOSX) {
				path = MAC_LICENSE_PATH;
			}
			path = path + File.separator +
				"LicenseInfo";
			licenseInfo.load(new FileInputStream(path));

			name = licenseInfo.getProperty("name", null);
			organization = licenseInfo.getProperty("organization", null);
			licenseStr = licenseInfo.getProperty("licenseStr", null);
			// A file with no licenseStr key gives no decoded info.
			if (licenseStr != null) {
				licenseStrInfo = new LicenseStrInfo(licenseStr);
			} else {
				licenseStrInfo = null;
			}

		} catch (IOException e) {}

    }

	/** Shows a modal dialog containing personal license information.
	  */
	private void showLicensedDialog() {

		// Modal: the setVisible call at the end blocks until the dialog closes.
		dialog = new JDialog(mainFrame, true);
		dialog.setResizable(false);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Container	contentPane = dialog.getContentPane();

		JLabel messageL = new JLabel("This copy of \"Where is M13?\" is licensed to:");
		JLabel nameL = new JLabel(name);
		JLabel organizationL = new JLabel(organization);
		// The "in use" figure is the current size of runningHosts, as filled by the listener
		// thread.
		JLabel numUsersL = new JLabel("Number of users:  " +
									licenseStrInfo.numUsers + "   (" +
				                    runningHosts.size() + " in use)");
		JLabel expiresL;
		if (licenseStrInfo.expires) {
			DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
			expiresL = new JLabel("Expires:  " +
				df.format(licenseStrInfo.dateExpires));
		} else {
			expiresL = new JLabel(" ");
		}

		Font f = messageL.getFont();
		f = f.deriveFont((float)11.0);
		nameL.setFont(f);
		organizationL.setFont(f);
		numUsersL.setFont(f);
		expiresL.setFont(f);
		if (licenseStrInfo.expires) {
			contentPane.add(expiresL);
		}

		modifyBtn = new JButton("Modify");
		modifyBtn.addActionListener(this);
		contentPane.add(modifyBtn);

		okBtn = new JButton("OK");
		okBtn.addActionListener(this);
		contentPane.add(okBtn);

		GBLayout gbl = new GBLayout(contentPane);
		gbl.set(messageL, 0,0,2,1, 0.0,0.0, H, WW, 10,10,10,10);
		gbl.set(nameL, 0,1,2,1, 0.0,0.0, H, WW, 0,30,0,10);
		gbl.set(organizationL, 0,2,2,1, 0.0,0.0, H, WW, 0,30,0,10);
		gbl.set(numUsersL, 0,3,2,1, 0.0,0.0, H, WW, 15,10,0,10);
		gbl.set(expiresL, 0,4,2,1, 0.0,0.0, H, WW, 5,10,0,10);
		gbl.set(modifyBtn, 0,6,1,1, 1.0,0.0, X, EE, 10,10,10,10);
		gbl.set(okBtn, 1,6,1,1, 0.0,0.0, X, EE, 10,0,10,10);

		AbstractAction act = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		};
		// Cmd/Ctrl+W, Escape and Cmd/Ctrl+period all run the close action while any component in
		// the dialog has focus.
		dialog.getRootPane().getActionMap().put("close", act);
		// On the Mac:                    ^CMD,       ^Esc,   ^period
		int stdMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

		InputMap im = dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, stdMask), "close");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),"close");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, stdMask),"close");

		dialog.pack();

		Utility.centerWindow(dialog, null);

		dialog.toFront();
		dialog.setVisible(true);

	}

	/** Shows a modal dialog for the user to enter personal information.
	  */
	private void showUnlicensedDialog() {

		// True only when the dialog was reached through Modify on a working license. In that case
		// no evaluation panel is shown and the cancel button reads Cancel.
		boolean validLicense = licenseStrInfo != null && licenseStrInfo.valid && !licenseStrInfo.expired;

		// this is run if the program isn't yet licensed OR if the user
		// wants to modify the licensing info

		dialog = new JDialog(mainFrame, true);
		dialog.setTitle("\"Where is M13?\" License Information");
		dialog.setResizable(false);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Container	contentPane = dialog.getContentPane();

		// evaluation message panel

		JPanel messagePanel = null;
		if (!validLicense) {

			messagePanel = new JPanel();

			JLabel messageL1 = null;
			JLabel messageL2 = null;
			JLabel messageL3 = null;
			String str1 = "", str2 = " ";

			int ext = 0;

			// Days are rounded up: 864,000,000 − 1,000 ms left gives 9 + 1 = 10 days, and 1 ms
			// left still shows 1 day.
			if (evalPeriodLeft > 0) {
				long daysRemaining = (evalPeriodLeft / (1000*60*60*24)) + 1;
				str1 = "You have " + daysRemaining + " days remaining in your evaluation period.  ";
			} else if (licenseStrInfo == null) {
				// An expired evaluation with no license string at all gets a second line and,
				// through ext, extra space above the instruction line.
				str1 = "Your evaluation period has expired.";
				str2 = "Contact Orbital Works if you need an extension.";
				ext = 10;
			} else if (!licenseStrInfo.valid) {
				str1 = "This license information is invalid.  ";
			} else {
				str1 = "This license has expired";
			}
			messageL1 = new JLabel(str1);
			messageL2 = new JLabel(str2);
			messageL3 = new JLabel("To license your copy, please enter the information requested below.");

			purchaseBtn = new JButton("Purchase license");
			purchaseBtn.addActionListener(this);
			Font f = messageL1.getFont();
			f = f.deriveFont(Font.BOLD);
			messageL1.setFont(f);
			messageL2.setFont(f);
			GBLayout gbl = new GBLayout(messagePanel);
			gbl.set(messageL1, 0,0,1,1, 0.0,0.0, H, NW, 5,0,0,0);
			gbl.set(purchaseBtn, 1,0,1,3, 0.0,0.0, X, NE, 0,10,0,0);
			gbl.set(messageL2, 0,1,1,1, 0.0,0.0, H, NW, 0,0,0,0);
			gbl.set(messageL3, 0,2,1,1, 0.0,0.0, H, NW, ext,0,0,0);

		}

		// organization info components

		JLabel nameL = new JLabel("Name:");
		nameTF = new ExtendedTextField(30);
		JLabel organizationL = new JLabel("Organization:");
		organizationTF = new ExtendedTextField(30);
		JLabel licenseStrL = new JLabel("License string:");
		licenseStrTF = new ExtendedTextField(30);
		licenseStrTF.getDocument().addDocumentListener(this);

		suggestionBtn = new JButton("Send Feedback/Suggestion");
		suggestionBtn.addActionListener(this);

		corrigoBtn = new JButton("Save License Info");
		corrigoBtn.addActionListener(this);

		// With evaluation time left, this button continues the trial. Otherwise it reads OK, and
		// closing the dialog then exits unless a valid license was saved.
		String label = evalPeriodLeft > 0 ? "Evaluate \"Where is M13?\"" : "OK";
		cancelBtn = new JButton(validLicense ? "Cancel" : label);
		cancelBtn.addActionListener(this);

		// if this dialog is being displayed because of the "modify" button
		// (as opposed to the app just starting up), we set the tf text from
		// the known license info
		if (licenseStr != null) {
			// Only name and organization are prefilled; the license field starts empty, so Save
			// stays disabled until text is typed.
			nameTF.setText(name);
			organizationTF.setText(organization);
		}

		GBLayout gbl = new GBLayout(contentPane);

		if (!validLicense) {
			gbl.set(messagePanel, 0,0,            -1,1, 1.0,0.0, H, NW, 10,10,0,10);
		}

		gbl.set(nameL, 0,4,                       -1,1, 0.0,0.0, H, WW, 10,10,0,10);
		gbl.set(nameTF, 0,5,                      -1,1, 0.0,0.0, H, WW, 0,10,10,10);
		gbl.set(organizationL, 0,6,               -1,1, 0.0,0.0, H, WW, 10,10,0,10);
		gbl.set(organizationTF, 0,7,              -1,1, 0.0,0.0, H, WW, 0,10,10,10);
		gbl.set(licenseStrL, 0,8,                 -1,1, 0.0,0.0, H, WW, 10,10,0,10);
		gbl.set(licenseStrTF, 0,9,                -1,1, 0.0,0.0, H, WW, 0,10,10,10);
		gbl.set(suggestionBtn, 0,10,1,1, 1.0,0.0, X, WW, 10,10,10,20);
		gbl.set(corrigoBtn, 1,10,1,1, 0.0,0.0, X, EE, 10,0,10,10);
		gbl.set(cancelBtn, 3,10,1,1, 0.0,0.0, X, EE, 10,10,10,10);

		new FocusRequester(cancelBtn, dialog);

		// Cancel is the default button at first; updateButtons makes Save the default once the
		// license field has text.
		dialog.getRootPane().setDefaultButton(cancelBtn);
		dialog.pack();

		AbstractAction act = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		};
		dialog.getRootPane().getActionMap().put("close", act);
		// On the Mac:                    ^CMD,       ^Esc,   ^period
		int stdMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

		InputMap im = dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, stdMask), "close");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),"close");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, stdMask),"close");

		Utility.centerWindow(dialog, null);

		updateButtons();
		dialog.setVisible(true);

		// When the dialog closes...quit if unlicensed.  That is, the user
		// didn't enter valid and current license info.

		boolean licensed = (licenseStrInfo != null && licenseStrInfo.valid && !licenseStrInfo.expired);

		// The license is checked again after the modal dialog returns, because handleCorrigoBtn
		// may have replaced licenseStrInfo. With no valid license and no evaluation time left, the
		// process ends.
		if (!licensed && evalPeriodLeft <= 0) {
			System.exit(0);
		}

	}

	/**
	  * Starts listening for license information from other hosts
	  */
	private void startListening() {
		// create a listener thread
		try {
			// Joins the group on the fixed port. If this fails, the exception is printed and the
			// thread below is started anyway.
			receiveSocket = new MulticastSocket(MULTICAST_PORT);
			InetAddress address = InetAddress.getByName(MULTICAST_ADDR);
        	receiveSocket.joinGroup(address);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Thread thread = new Thread() {

			public void run() {

				try {
					// The buffer holds one type byte plus LICENSE_STR_LENGTH characters; longer
					// datagrams are cut to this size.
					byte[]	data	= new byte[LICENSE_STR_LENGTH + 1];
					DatagramPacket packet = new DatagramPacket(data, data.length);
					while (true) {
						receiveSocket.receive(packet);
						// The received bytes 1 to 24 are compared with this copy's string, so
						// messages sent under other licenses are ignored.
						String sendersLicenseStr = new String(data, 1, LICENSE_STR_LENGTH);
						if (sendersLicenseStr.equals(licenseStr)) {
							InetAddress address = packet.getAddress();
							String hostAddress = address.getHostAddress().intern();
							int port = packet.getPort();
							byte message = data[0];
							switch (message) {
								// A JOIN gets a HERE reply sent to the sender's address and port,
								// so the new copy learns of this host too; the sender is then
								// counted.
								case JOIN: {
									data[0] = HERE;
									packet = new DatagramPacket(
										data, data.length, address, port);
									receiveSocket.send(packet);
									if (!runningHosts.contains(hostAddress)) {
										runningHosts.add(hostAddress);
										// A warning appears each time a new host takes the count
										// past numUsers. For example, with numUsers 2 the third
										// distinct host triggers it.
										if (runningHosts.size() > licenseStrInfo.numUsers) {
											JOptionPane.showMessageDialog(mainFrame,
												"You are running more copies of \"Where is M13?\" " +
												"than you are licensed for.",
												"Licensing Violation", JOptionPane.ERROR_MESSAGE);
										}
									}
									break;
								}
								case HERE: {
									if (!runningHosts.contains(hostAddress)) {
										runningHosts.add(hostAddress);
										if (runningHosts.size() > licenseStrInfo.numUsers) {
											JOptionPane.showMessageDialog(mainFrame,
												"You are running more copies of \"Where is M13?\" " +
												"than you are licensed for.",
												"Licensing Violation", JOptionPane.ERROR_MESSAGE);
										}
									}
									break;
								}
								// LEAVE removes the host, which lowers the count by one.
								case LEAVE: {
									runningHosts.remove(hostAddress);
									break;
								}
								default: {
									System.out.println("\"Where is M13?\" LicenseMgr recieved unrecognized message: " + message);
								}
							}
						}
					}
				} catch (IOException e) {
					// Any receive or send failure ends the loop, and with it the thread.
					e.printStackTrace();
				}
			}
		};
		thread.start();

	}

	/**
	 * Enables Save License Info only when the license field is not empty. The default button
	 * changes only on transitions: typing the first character makes Save the default, and deleting
	 * the last makes Cancel the default again.
	 */
	private void updateButtons() {

		String text = licenseStrTF.getText();

		boolean wasEnabled = corrigoBtn.isEnabled();
		boolean enable = text.length() > 0;
		corrigoBtn.setEnabled(enable);

		if (enable && !wasEnabled) {
			dialog.getRootPane().setDefaultButton(corrigoBtn);
		} else if (wasEnabled && !enable) {
			dialog.getRootPane().setDefaultButton(cancelBtn);
		}
	}

}
