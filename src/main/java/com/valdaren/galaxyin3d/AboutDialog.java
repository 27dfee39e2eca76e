package com.valdaren.galaxyin3d;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * A JDialog/splashscreen that shows information about the program.
 * This is a modal dialog.
 *
 */
public class AboutDialog extends JDialog implements GBLUser {
	
	JLabel creditsBtn;
	JLabel imageLabel;
	MainFrame mainFrame;

	/**
	 * Constructs the about dialog.  Initializes the items and
	 * listeners.
	 */
	public AboutDialog(MainFrame mainFrame) {
		// Modal, so the setVisible(true) call in showAbout blocks until the dialog is hidden.
		super(mainFrame, true);  // Constuct a modal dialog
		
		this.mainFrame = mainFrame;
		
		// Must run before pack(), because Swing rejects undecorated changes once the dialog is
		// displayable.
		setUndecorated(true);
		
		// Add items
		Container contentPane = getContentPane();
		JComponent rootPane = getRootPane();
		// With no title bar, this gray line is the dialog's only visible edge against the screen.
		rootPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		contentPane.setBackground(new Color(0));  // Black

		// Create and add label for the CREDITS button.
		ImageIcon creditsImage = new ImageIcon(Utility.loadImageFromJar("CreditsBtn.png", this));
		creditsBtn = new JLabel(creditsImage);

		// Add captions.
		JLabel versionL = new JLabel("version 2.3");
		JLabel javaVersionL = new JLabel("Java version " + System.getProperty("java.version"));
		JLabel copyrightL = new JLabel("\u00A9 2005-2008 Nebula Works");  // \u00A9 is copyright symbol
		
		// Add image.
		ImageIcon image = new ImageIcon(Utility.loadImageFromJar("AboutImage.png", this));
		imageLabel = new JLabel(image);
		
		// Set font sizes and colors.
		Font f = versionL.getFont();
		f = f.deriveFont(10f);  // Make smaller than default.
		versionL.setFont(f);
		javaVersionL.setFont(f);
		copyrightL.setFont(f);
		Color textColor = new Color(0x9999CC);
		versionL.setForeground(textColor);
		javaVersionL.setForeground(textColor);
		copyrightL.setForeground(textColor);
		
		// Layout the components of the dialog.
		GBLayout gbl = new GBLayout(contentPane);
		
		// The name of the program (the about image) takes up the top row, left to right.
		gbl.set(imageLabel, 0, 0, 2, 1, 1, 1, X, WW, 0, 0, 0, 0);
		
		// Put the version number and copyright caption at the bottom, with some spacing on the sides and top bottom.
		gbl.set(versionL, 0, 1, 1, 1, 0, 0, X, SW, 0, 13, 2, 10);
		gbl.set(javaVersionL, 0, 2, 1, 1, 0, 0, X, SW, 0, 13, 2, 10);
		gbl.set(copyrightL, 0, 3, 1, 1, 0, 0, X, SW, 0, 10, 10, 10);
		
		// Put the credits button at the bottom right.
		gbl.set(creditsBtn, 1, 1, 1, 3, 0, 0, X, SE, 10, 10, 10, 15);
		
		// Sizes the dialog before showAbout centers it, since centering uses the packed size.
		pack();
		
		// Listeners
		MouseListener ml = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getSource() == creditsBtn) {
					// Hidden while its content changes so it can be repacked and re-centered for
					// the new image size, then shown again.
					setVisible(false);
					// GridBagLayout leaves invisible components out, so the repacked dialog has no
					// space for the button and it cannot be clicked again.
					creditsBtn.setVisible(false);
					ImageIcon creditsImage = new ImageIcon(Utility.loadImageFromJar("CreditsImage.png", AboutDialog.this));
					imageLabel.setIcon(creditsImage);
					pack();
					Utility.centerWindow(AboutDialog.this, AboutDialog.this.mainFrame);
					AboutDialog.this.setVisible(true);
				} else {
					// A click anywhere other than the credits button closes the dialog.
					hideAbout();
				}
			}
		};
		contentPane.addMouseListener(ml);
		creditsBtn.addMouseListener(ml);

		// Any key closes the dialog, but only if the dialog has keyboard focus.
		KeyAdapter ka = new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				hideAbout();
			}
		};
		addKeyListener(ka);

		// Request focus when the dialog is opened. 
		WindowAdapter wa = new WindowAdapter() {
			public void windowOpened(WindowEvent evt) {
				// Without this focus request the key listener would receive no key events.
				requestFocus();
			}
		};
		addWindowListener(wa);
		
	}

	/**
	 * Hides and disposes of the about dialog.
	 *
	 */
	final void hideAbout() {
		setVisible(false);  // hide the dialog
		// After dispose this instance is finished, so showAbout builds a new dialog on every call.
		dispose();  // free resources
	}
	
	/**
	 * Public routine to show the about dialog.
	 * Creates the about dialog and shows it.  This method is all all
	 * that needs to be called from another class to invoke the about dialog
	 * on the screen.
	 * @param mainFrame A main frame reference that the about dialog will use
	 *                  for positioning, among possibly other things.
	 */
	public static void showAbout(MainFrame mainFrame) {
		AboutDialog aboutDialog = new AboutDialog(mainFrame);
		Utility.centerWindow(aboutDialog, mainFrame);
		aboutDialog.setVisible(true);
	}
	
}
