/*
 * Holds a document's notes in a word-wrapped text area, with a button that switches the parent's
 * CardLayout back to the object table. Notes go in and out as one plain string. useDarkTheme reads
 * MainFrame's shared static colors, so those colors must be set before it is called.
 */
package com.valdaren.galaxyin3d;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The notes of a document, shown in place of the object table.
 */
public class NotesPanel extends JPanel implements ActionListener, GBLUser
{
	private JTextArea textArea;
	private JButton showTableBtn;

	public NotesPanel()
	{
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setFont(textArea.getFont().deriveFont(MainFrame.fontSize));
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		showTableBtn = new JButton("Show Object Table");
		showTableBtn.setFont(showTableBtn.getFont().deriveFont(MainFrame.fontSize));
		// When Utility.isMacOSX is true the button is not opaque, so the panel background shows
		// around it.
		showTableBtn.setOpaque(!Utility.isMacOSX);
		showTableBtn.addActionListener(this);

		GBLayout gbl = new GBLayout(this);
		// Weights of 1 and fill BOTH give the scroll pane all spare space, while the button row
		// keeps its preferred height.
		gbl.set(scrollPane, 0, 0, 1, 1, 1, 1, B, NN, 5, 5, 0, 5);
		gbl.set(showTableBtn, 0, 1, 1, 1, 0, 0, X, EE, 2, 5, 2, 20);
	}

	// Goes back to the object table, the "table" card of the parent's CardLayout.
	public void actionPerformed(ActionEvent evt)
	{
		// The parent must use a CardLayout with a card named "table"; a different layout throws
		// ClassCastException here.
		Container parent = getParent();
		((CardLayout)parent.getLayout()).show(parent, "table");
	}

	public String getNotes()
	{
		return textArea.getText();
	}

	public void setNotes(String notes)
	{
		textArea.setText(notes);
	}

	public void useDarkTheme(boolean darkThemeFlag)
	{
		setBackground(MainFrame.backgroundColor);
		// In the light theme the text area stays white, and only the panel takes the shared
		// background.
		textArea.setBackground(darkThemeFlag ? MainFrame.backgroundColor : Color.WHITE);
		textArea.setForeground(MainFrame.foregroundColor);
		textArea.setCaretColor(MainFrame.foregroundColor);
	}
}
