/*
 * Creates and shows a small borderless window holding a bordered label in the look and feel's
 * tooltip background colour.
 */
package com.valdaren.galaxyin3d;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.UIManager;

public class TipWindow extends JWindow {

    public static TipWindow showTip(String tip, Point pt) {
        TipWindow tipWindow = new TipWindow();

        Container contents = tipWindow.getContentPane();
        contents.setLayout(new BorderLayout());

        JLabel label = new JLabel(" " + tip + " ");
        label.setBackground((Color) UIManager.get("ToolTip.background"));
        label.setOpaque(true);
        label.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        contents.add(label, BorderLayout.CENTER);
        tipWindow.pack();
        // Offset 10 pixels right and down from pt, so a point of (200, 150) puts the tip at (210,
        // 160); the caller keeps the returned window and must hide or dispose of it.
        tipWindow.setLocation(pt.x + 10, pt.y + 10);
        tipWindow.setVisible(true);

        return tipWindow;
    }

}
