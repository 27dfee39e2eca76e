/*
 * A label that switches to a bold version of its font while the mouse is over it (only when
 * enabled), turns red while pressed, and can draw an underline under its text. Its preferred size
 * is pinned to the larger of the plain and bold sizes, so hovering never changes layout. Changing
 * the text or font re-derives both fonts and re-pins the size.
 */
package com.valdaren.galaxyin3d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
 * <p>Title: MouseOverJLabel</p>
 * <p>Description: A label that changes its font when the mouse passes over it.</p>
 */
public class MouseOverJLabel extends JLabel implements MouseListener {
  /**
   * Plain is the font from the last constructor or `setFont` call, and highlighted is its bold
   * derivation; both remain null if the label had no font then.
   */
  Font plainFont;
  Font highlightedFont;
  boolean underlined;
  Color disabledColor = Color.lightGray.darker();
  /**
   * Saved on press and restored on release or exit; it stays null until the first press, so those
   * restores are skipped before any press.
   */
  Color oldForeground;

	/**
	 * Constructor with alignment set to LEFT.
	 */
  public MouseOverJLabel(String text) {
		this(text, JLabel.LEFT);
	}

	/**
	 * Constructor with alignment.
	 */
  public MouseOverJLabel(String text, int horizontalAlignment) {
    super(text, horizontalAlignment);
    createFonts();
    setPreferredSize();
    addMouseListener(this);
  }

  /**
   * If `getFont` returns null, `highlightedFont` keeps whatever value it had before.
   */
  private void createFonts()
  {
	  plainFont = getFont();
	  if (plainFont != null)
		  highlightedFont = plainFont.deriveFont(Font.BOLD);
  }

  public boolean isUnderlined()
  {
	  return underlined;
  }

  public void paintComponent(Graphics g)
  {
	  super.paintComponent(g);
	  if (underlined && isEnabled())
	  {
		  Rectangle bounds = getBounds();
		  g.setColor(isEnabled() ? getForeground() : disabledColor);
		  g.setFont(getFont());
		  FontMetrics fm = g.getFontMetrics();
		  // The line sits 2 px above the bottom edge and runs from x 0 to the text width measured
		  // in the current font, regardless of alignment or icon.
		  g.drawLine(0, bounds.height-2, fm.stringWidth(getText()), bounds.height-2);
	  }
  }

  private void setPreferredSize() {
    if (plainFont != null)
    {
	    // Clearing the fixed size lets `getPreferredSize` compute a natural size again. Bold is
	    // measured first and plain last, so the label ends in plain. Example: plain 40x16 and bold
	    // 44x16 give a fixed 44x16.
	    setPreferredSize(null);
		// need to check the size using the highlighted font...
		super.setFont(highlightedFont);
	    Dimension highlightedSize = getPreferredSize();
		super.setFont(plainFont);
	    Dimension plainSize = getPreferredSize();
	    setPreferredSize(new Dimension(Math.max(plainSize.width, highlightedSize.width), Math.max(plainSize.height, highlightedSize.height)));
    }
  }

  @Override
  public void setText(String text) {
    super.setText(text);
    setPreferredSize();
  }

  @Override
  public void setFont(Font f) {
	  // A font set from outside becomes the new non-hover font, with bold and size recomputed from
	  // it.
	  super.setFont(f);
	  createFonts();
	  setPreferredSize();
  }

  public void setUnderlined(boolean value)
  {
	  underlined = value;
	  repaint();
  }

  public void mouseClicked(MouseEvent mouseEvent) {}
  public void mousePressed(MouseEvent mouseEvent) {
    // Captured just before turning red, so release or exit can put the previous colour back.
    oldForeground = getForeground();
    setForeground(Color.red);
  }
  public void mouseReleased(MouseEvent mouseEvent) {
    if (oldForeground != null)
      setForeground(oldForeground);
  }
  public void mouseEntered(MouseEvent mouseEvent) {
    // `super.setFont` bypasses the override above, which would otherwise make bold the new plain
    // font and re-pin the size.
    if (isEnabled())
    	super.setFont(highlightedFont);
  }

	/**
	 * Called when the mouse exits the component.
	 */
  public void mouseExited(MouseEvent mouseEvent) {
	// The plain font is restored even when disabled, and the foreground is restored so a press
	// dragged off the label doesn't stay red.
	super.setFont(plainFont);
    if (oldForeground != null) {
      setForeground(oldForeground);
    }
  }
}
