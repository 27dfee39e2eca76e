package com.valdaren.galaxyin3d;

import javax.swing.JTextField;

/**
 * The text field used in the license dialog.
 */
public class ExtendedTextField extends JTextField
{
	public ExtendedTextField(int columns)
	{
		super(columns);
	}
}
