/*
 * Asks for a name to find, hides itself, and passes the text to the main frame's findObject. The
 * text is kept, so findAgain can repeat that search without showing the dialog again. Until a
 * first search is entered, findAgain opens the dialog instead. Escape, the menu shortcut key with
 * W, and the menu shortcut key with period all hide the dialog through one shared "close" action.
 */
package com.valdaren.galaxyin3d;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A dialog that finds the next object in the table whose names contain a text.
 */
public class FindDialog extends JDialog implements ActionListener, GBLUser
{
	private MainFrame mainFrame;
	private JTextField findTF;
	private JButton findBtn;
	/**
	 * Stays null until Find is first pressed; findAgain uses that null to choose between showing
	 * the dialog and searching.
	 */
	private String lastFindStr;

	public FindDialog(MainFrame mainFrame)
	{
		super(mainFrame, "Find");
		this.mainFrame = mainFrame;
		setResizable(false);

		Container contentPane = getContentPane();
		contentPane.setBackground(MainFrame.backgroundColor);
		JLabel findL = new JLabel("Find object named:");
		findL.setForeground(MainFrame.foregroundColor);
		findTF = new JTextField(20);
		findBtn = new JButton("Find");
		findBtn.addActionListener(this);

		GBLayout gbl = new GBLayout(contentPane);
		gbl.set(findL, 0, 0, 1, 1, 0, 0, X, WW, 10, 10, 0, 10);
		gbl.set(findTF, 0, 1, 1, 1, 1, 0, H, WW, 5, 10, 10, 5);
		gbl.set(findBtn, 1, 1, 1, 1, 0, 0, X, EE, 5, 5, 10, 10);
		// Pressing Enter in the text field fires findBtn, so it runs the same actionPerformed path
		// as a click.
		getRootPane().setDefaultButton(findBtn);

		AbstractAction act = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};
		getRootPane().getActionMap().put("close", act);
		// Command on macOS, Ctrl on most other platforms.
		int stdMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		// This map is used so the close keys work while the text field has the focus.
		InputMap im = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, stdMask), "close");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, stdMask), "close");

		pack();
		Utility.centerWindow(this, mainFrame);
	}

	public void actionPerformed(ActionEvent evt)
	{
		// An empty field is stored too; because "" is not null, a later findAgain searches with it
		// rather than reopening the dialog.
		lastFindStr = findTF.getText();
		setVisible(false);
		mainFrame.findObject(lastFindStr);
	}

	/**
	 * Repeats the last search, or shows the dialog when nothing was searched yet.
	 */
	public void findAgain()
	{
		if (lastFindStr == null)
			setVisible(true);
		else
			mainFrame.findObject(lastFindStr);
	}
}
