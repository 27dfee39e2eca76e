/*
 * Shows a modal HTML quick-start dialog unless the user has opted out for that preference key.
 * showQuickStart reads the key, which defaults to showing. Only then does it build the dialog,
 * whose show call blocks in setVisible until the dialog is hidden. It returns true when the OK
 * button closed it. The "don't show" checkbox writes the preference as soon as it is toggled and
 * tells MainFrame. Activated links go to the external browser.
 */
package com.valdaren.galaxyin3d;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultCaret;

public class QuickStartViewer implements ActionListener, HyperlinkListener, GBLUser {
    JDialog dialog;
    private JButton okBtn;
    private JCheckBox dontShowCB;
    private JScrollPane scrollPane;

    private String preferenceStr;
    private boolean returnVal;
    
    private MainFrame mainFrame;
    
    public static boolean showQuickStart(MainFrame parent, String title, String preferenceStr, String url) {
        Preferences prefs = Preferences.userNodeForPackage(MainFrame.class);
        // A missing key counts as "show". When skipped, the result is true, the same as pressing
        // OK.
        if (prefs.getBoolean(preferenceStr, true)) {
            QuickStartViewer viewer = new QuickStartViewer();
            viewer.mainFrame = parent;
            return viewer.show(title, preferenceStr, url);
        }
        else
            return true;
    }
    
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        if (src == dontShowCB) {
            Preferences prefs = Preferences.userNodeForPackage(MainFrame.class);
            boolean showIt = !dontShowCB.isSelected();
            prefs.putBoolean(preferenceStr, showIt);
            mainFrame.setShowInitialQuickStart(showIt);
        }
        else {
            // Any other source registered here is the OK button. The keyboard close action and the
            // window close button never reach this code, so returnVal keeps its default false.
            returnVal = (evt.getSource() == okBtn);
            dialog.setVisible(false);
        }
    }
    
    public void hyperlinkUpdate(HyperlinkEvent evt) {
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            URL url = evt.getURL();
            // An activated link whose URL could not be resolved only beeps.
            if (url == null)
                Utility.beep();
            else
                BrowserControl.displayURL(url.toString());
        }
    }
    
    private boolean show(String title, String preferenceStr, String url) {
        this.preferenceStr = preferenceStr;

        dialog = new JDialog(mainFrame, title, true);
        dialog.setResizable(false);
        
        Container contents = dialog.getContentPane();

        // Not focus-traversable and with the hidden caret from MyCaret, the read-only pane behaves
        // like a static page; its links still work.
        JEditorPane tipPane = new JEditorPane() {
            @Override
            public boolean isFocusTraversable() {
                return false;
            }
        };
        tipPane.setMargin(new Insets(10, 10, 10, 10));
        tipPane.setContentType("text/html");
        tipPane.setEditable(false);
        tipPane.addHyperlinkListener(this);
        tipPane.setCaret(new MyCaret(this));
        
        scrollPane = new JScrollPane(tipPane);
        scrollPane.getViewport().setBackground(Color.white);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        
        dontShowCB = new JCheckBox("Don't show this again");
        dontShowCB.addActionListener(this);
        okBtn = new JButton("OK");
        okBtn.addActionListener(this);
        
        GBLayout gbl = new GBLayout(contents);
        gbl.set(scrollPane, 0, 0, 3, 1, 1, 1, B, NN, 0, 0, 0, 0);
        gbl.set(dontShowCB, 0, 1, 1, 1, 1, 0, X, WW, 10, 10, 10, 0);
        gbl.set(okBtn, 1, 1, 1, 1, 0, 0, X, EE, 10, 10, 10, 10);
        
        // Makes Enter press OK, which closes the dialog with a true result.
        dialog.getRootPane().setDefaultButton(okBtn);
        
        try {
            // A load failure is only logged; the dialog still opens with an empty pane.
            tipPane.setPage(url);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        dialog.setSize(580, 650);
        Utility.centerWindow(dialog, mainFrame);
        
        AbstractAction act = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        };
        
        dialog.getRootPane().getActionMap().put("close", act);
            
        // The platform menu-shortcut modifier plus W or period, or plain Escape, all map to the
        // "close" action. They hide the dialog without setting returnVal.
        int stdMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        InputMap im = dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, stdMask), "close");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, stdMask), "close");
            
        // The dialog is modal, so this call blocks until the dialog is hidden. Only then is
        // returnVal read.
        dialog.setVisible(true);
        return returnVal;
    }
    
    /**
     * A caret whose setVisible always passes false, so no text cursor ever blinks in the help
     * pane.
     */
    private static class MyCaret extends DefaultCaret {
        final QuickStartViewer owner;
        
        private MyCaret(QuickStartViewer viewer) {
            owner = viewer;
        }
        
        @Override
        public void setVisible(boolean visible) {
            super.setVisible(false);
        }
    }
}
