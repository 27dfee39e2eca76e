/*
 * Builds a modal, fixed-size dialog whose controls start from the user Preferences node for
 * MainFrame's package and from current MainFrame settings. The constructor calls `initialize`,
 * which calls `createUserPanel` to create every control, before `okBtn` is made the default
 * button, which needs that order. OK either removes all six stored keys (when the revert box is
 * ticked) or writes each control's value, then has MainFrame refresh its cached preferences.
 * Cancel and the window close box hide and dispose the dialog; Escape, menu-shortcut W and
 * menu-shortcut period only hide it.
 */
package com.valdaren.galaxyin3d;

import java.awt.Color;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

// A dialog used to configure the user preferences of "Where is M13?".
public class PreferencesDialog extends JDialog implements ActionListener, GBLUser
{
	/**
	 * The current size is selected by string match, so a size outside 8 to 18 finds no entry and
	 * the non-editable combo stays on its first item.
	 */
	private static String fontSizeStrs[] =
			{"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18"};
	/**
	 * The chosen text is stored verbatim and later matched by equals against MainFrame's current
	 * units, so stored values must equal these strings exactly.
	 */
	private static String dblStarUnitsStrs[] =
			{"Solar System Diameters (ss)", "Light Years (ly)", "Light Days (ld)", "Astronomical Units (au)"};
	private static String distanceUnitsStrs[] =
			{"Light Years (ly)", "Parsecs (pc)"};

	private JButton cancelBtn, okBtn;
	private JCheckBox checkForNewerVersionsCB, labelSelectedObjectCB, verticalScrollCoupledCB;
	private JComboBox fontSizeCBB, dblStarUnitsCBB, distanceUnitsCBB;
	private JCheckBox revertCB;
	private Preferences prefs;

	public PreferencesDialog()
	{
		prefs = Preferences.userNodeForPackage(MainFrame.class);

		setResizable(false);
		setModal(true);
		setTitle("\"Where is M13?\" Preferences");

		// initialize the components
		initialize();

		getRootPane().setDefaultButton(okBtn);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// With the default close action disabled, the close box is handled only by WindowHandler.
		addWindowListener(new WindowHandler(this));
		AbstractAction act = new AbstractAction() {
			public void actionPerformed (ActionEvent ev) {
				setVisible(false);
			}
		};
		getRootPane().getActionMap().put("close", act);
		// The menu shortcut mask is Command on macOS and Ctrl elsewhere; all three keys hide the
		// dialog without saving or disposing it.
		int stdMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		InputMap im = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	  	im.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, stdMask), "close");
	  	im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, stdMask), "close");

		pack();
	}

	public void actionPerformed(ActionEvent evt)
	{
		Object src = evt.getSource();
		if (src == okBtn)
		{
			// After the keys are removed, later reads fall back to the defaults passed to each get
			// call, e.g. true for the three checkboxes. The dialog is hidden before the restart
			// notice appears.
			if (revertCB.isSelected())
			{
				setVisible(false);
				prefs.remove("AutoCheckForNewerVersions");
				prefs.remove("LabelSelectedObject");
				prefs.remove("VerticalScrollingCoupled");
				prefs.remove("DisplayFontSize");
				prefs.remove("DoubleStarUnits");
				prefs.remove("DistanceUnits");
				String rstMessage = "You will need to restart \"Where is M13?\" for the changes to take place.   ";
				JOptionPane.showMessageDialog(null, rstMessage, "Revert to Default Preferences", JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				prefs.putBoolean("AutoCheckForNewerVersions", checkForNewerVersionsCB.isSelected());
				prefs.putBoolean("LabelSelectedObject", labelSelectedObjectCB.isSelected());
				prefs.putBoolean("VerticalScrollingCoupled", verticalScrollCoupledCB.isSelected());
				try
				{
					// Stored as a string such as "12".
					prefs.put("DisplayFontSize", fontSizeCBB.getSelectedItem().toString());
				}
				catch (NumberFormatException e) {}
				prefs.put("DoubleStarUnits", (String)dblStarUnitsCBB.getSelectedItem());
				prefs.put("DistanceUnits", (String)distanceUnitsCBB.getSelectedItem());
				setVisible(false);
			}
			// Runs after either OK branch, once the stored values have changed.
			MainFrame.updateCachedPreferences();
		}
		else if (src == cancelBtn)
		{
			setVisible(false);
			dispose();
		}
	}

	private JPanel createUserPanel()
	{
		JPanel panel = new JPanel();
		panel.setBackground(MainFrame.backgroundColor);
		panel.setBorder(BorderFactory.createTitledBorder(""));

		// configure the individual components
		String text = "Check for newer versions at start up";
		checkForNewerVersionsCB = new JCheckBox(text);
		checkForNewerVersionsCB.setForeground(MainFrame.foregroundColor);
		checkForNewerVersionsCB.setOpaque(false);
		checkForNewerVersionsCB.setSelected(prefs.getBoolean("AutoCheckForNewerVersions", true));

		text = "Label selected objects";
		labelSelectedObjectCB = new JCheckBox(text);
		labelSelectedObjectCB.setForeground(MainFrame.foregroundColor);
		labelSelectedObjectCB.setOpaque(false);
		labelSelectedObjectCB.setSelected(prefs.getBoolean("LabelSelectedObject", true));

		text = "Vertical scrolling coupled in Galaxy View";
		verticalScrollCoupledCB = new JCheckBox(text);
		verticalScrollCoupledCB.setForeground(MainFrame.foregroundColor);
		verticalScrollCoupledCB.setOpaque(false);
		verticalScrollCoupledCB.setSelected(prefs.getBoolean("VerticalScrollingCoupled", true));

		JPanel fontSizePanel = new JPanel();
		fontSizePanel.setBackground(MainFrame.backgroundColor);
		JLabel fontSizeL = new JLabel("Display Font Size:");
		fontSizeL.setForeground(MainFrame.foregroundColor);
		fontSizeCBB = new JComboBox(fontSizeStrs);
		fontSizeCBB.setMaximumRowCount(12);
		// The int cast drops any fraction, so 12.5 selects "12".
		fontSizeCBB.setSelectedItem(String.valueOf((int)MainFrame.fontSize));
		fontSizeCBB.setOpaque(false);
		JLabel takesEffectL = new JLabel("(Takes effect at next restart)");
		takesEffectL.setForeground(Color.GRAY);

		GBLayout gbl = new GBLayout(fontSizePanel);
		gbl.set(fontSizeL, 0, 0, 1, 1, 0.0, 0.0, X, WW, 10, 10, 10, 5);
		gbl.set(fontSizeCBB, 1, 0, 1, 1, 1.0, 0.0, X, WW, 10, 0, 10, 10);
		gbl.set(takesEffectL, 2, 0, 1, 1, 1.0, 0.0, X, WW, 10, 0, 10, 10);

		JPanel unitsPanel = new JPanel();
		unitsPanel.setBackground(MainFrame.backgroundColor);
		JLabel dbsStarUnitsL = new JLabel("Units For Double Star Separations:");
		dbsStarUnitsL.setForeground(MainFrame.foregroundColor);
		dblStarUnitsCBB = new JComboBox(dblStarUnitsStrs);
		dblStarUnitsCBB.setSelectedItem(MainFrame.dblStarUnits);
		dblStarUnitsCBB.setOpaque(false);

		JLabel distanceUnitsL = new JLabel("Units For Object Distances:");
		distanceUnitsL.setForeground(MainFrame.foregroundColor);
		distanceUnitsCBB = new JComboBox(distanceUnitsStrs);
		distanceUnitsCBB.setSelectedItem(MainFrame.distanceUnits);
		distanceUnitsCBB.setOpaque(false);

		gbl = new GBLayout(unitsPanel);
		gbl.set(dbsStarUnitsL, 0, 0, 1, 1, 0.0, 0.0, X, WW, 10, 10, 0, 5);
		gbl.set(dblStarUnitsCBB, 1, 0, 1, 1, 1.0, 0.0, H, WW, 10, 0, 0, 10);
		gbl.set(distanceUnitsL, 0, 1, 1, 1, 0.0, 0.0, X, WW, 5, 10, 10, 5);
		gbl.set(distanceUnitsCBB, 1, 1, 1, 1, 1.0, 0.0, H, WW, 5, 0, 10, 10);

		gbl = new GBLayout(panel);
		gbl.set(checkForNewerVersionsCB, 0, 0, 3, 1, 1.0, 0.0, X, WW, 10, 10, 10, 10);
		gbl.set(labelSelectedObjectCB, 0, 1, 3, 1, 1.0, 0.0, X, WW, 0, 10, 10, 10);
		gbl.set(verticalScrollCoupledCB, 0, 2, 3, 1, 1.0, 0.0, X, WW, 0, 10, 10, 10);
		gbl.set(fontSizePanel, 0, 3, 1, 1, 0.0, 0.0, X, WW, 0, 0, 0, 0);
		gbl.set(unitsPanel, 0, 4, 1, 1, 0.0, 0.0, X, WW, 0, 0, 0, 0);

		return panel;
	}

	public void initialize()
	{
		Container contentPane = this.getContentPane();
		contentPane.setBackground(MainFrame.backgroundColor);

		JPanel userPanel = createUserPanel();

		// initialize components
		okBtn = new JButton("OK");
		okBtn.setOpaque(false);
		okBtn.addActionListener(this);
		cancelBtn = new JButton("Cancel");
		cancelBtn.setOpaque(false);
		cancelBtn.addActionListener(this);
		revertCB = new JCheckBox("Revert to Default Settings");
		revertCB.setForeground(MainFrame.foregroundColor);
		revertCB.setOpaque(false);
		// The revert box also reports to `actionPerformed`, but its source is neither button, so
		// ticking it changes nothing until OK.
		revertCB.addActionListener(this);

		GBLayout gbl = new GBLayout(contentPane);
		// On macOS Cancel sits left of OK; elsewhere OK comes first.
		JButton firstBtn = (Utility.isMacOSX) ? cancelBtn : okBtn;
		JButton secondBtn = (Utility.isMacOSX) ? okBtn : cancelBtn;
		gbl.set(userPanel, 0, 0, 3, 1, 1.0, 1.0, H, NW, 10, 10, 0, 10);
		gbl.set(revertCB, 0, 1, 1, 1, 1.0, 1.0, X, WW, 10, 10, 10, 0);
		gbl.set(firstBtn, 1, 1, 1, 1, 1.0, 0.0, X, EE, 10, 10, 10, 0);
		gbl.set(secondBtn, 2, 1, 1, 1, 0.0, 0.0, X, EE, 10, 10, 10, 10);
	}

	private static class WindowHandler extends WindowAdapter {
		final PreferencesDialog dialog;
		private WindowHandler (PreferencesDialog dialog) {
			this.dialog = dialog;
		}
		/**
		 * Closing the window acts like Cancel: nothing is written.
		 */
		public void windowClosing(WindowEvent evt) {
			dialog.setVisible(false);
			dialog.dispose();
		}
	}
}
