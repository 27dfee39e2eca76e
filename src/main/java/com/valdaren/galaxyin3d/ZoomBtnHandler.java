/*
 * Zooms a Scalable while a button is held down, or, with Control pressed, asks for an explicit
 * field of view instead. A press applies one step at once and starts a shared Swing timer that
 * keeps calling actionPerformed. Releasing the mouse or leaving the button stops the timer, and
 * re-entering with the left button still down resumes it.
 */
package com.valdaren.galaxyin3d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class ZoomBtnHandler extends MouseAdapter implements ActionListener
{
	private Scalable scalable;
	private float zoomPercent;
	private Timer timer;
	private int increment;

	public ZoomBtnHandler (Scalable scalable, float percent)
	{
		this.scalable = scalable;
		this.zoomPercent = percent;
	}
	public void actionPerformed (ActionEvent evt)
	{
		float scale = scalable.getScale();
		// Each step scales by the factor (1 - increment × zoomPercent): with scale 100, percent
		// 0.05 and increment 1 the result is 95, and with increment -1 it is 105.
		float newScale = scale - increment * zoomPercent * scale;
		scalable.setScale ( newScale );
	}
	public void mousePressed (MouseEvent evt)
	{
		JButton btn = (JButton)evt.getSource();
		if ( evt.isControlDown() ) 		// ask for an explicit field of view
		{
			String s = JOptionPane.showInputDialog ( "Enter Horizontal Field of View (ly)" );
			try
			{
				// A cancelled dialog returns null, and parseInt throws NumberFormatException for
				// it as for other non-integer text, so the field of view is left unchanged.
				int val = Integer.parseInt(s);
				scalable.setFOV(val);
			}
			catch (NumberFormatException ex) {}
		}
		else	// zoom repeatedly while the button is held
		{
			// The button must carry an Integer client property named increment, which sets the
			// direction of later timer steps.
			increment = (Integer)btn.getClientProperty ( "increment" );

			if (timer == null)
			{
				// The timer is created once and reused, ticking every 20 ms after a 250 ms delay.
				timer = new Timer(20, this);
				timer.setInitialDelay(250);
				timer.setCoalesce(true);
			}
			actionPerformed (null);
			if ( ! timer.isRunning() )
				timer.start();
		}
	}
	public void mouseReleased (MouseEvent evt)
	{
		if (timer != null)
			timer.stop();
	}
	public void mouseEntered (MouseEvent evt)
	{
		if ( (evt.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0)
		{
			if (timer != null && !timer.isRunning())
				timer.start();
		}
	}
	public void mouseExited (MouseEvent evt)
	{
		if (timer != null && timer.isRunning())
			timer.stop();
	}
}
