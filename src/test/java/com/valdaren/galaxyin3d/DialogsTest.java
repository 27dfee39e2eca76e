/*
 * Drives two dialogs through the menus. In Preferences, choosing parsecs changes the distance
 * column heading, and reverting to the defaults brings back light-years. In the About dialog, a
 * click on credits swaps the image and a click on the pane closes it. Actions that open modal
 * dialogs run through later, so the test thread can go on to find and click them, and tearDown
 * closes every window after each test.
 */
package com.valdaren.galaxyin3d;

import static com.valdaren.galaxyin3d.AppFixture.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;

public class DialogsTest {

    @After
    public void tearDown() throws Exception {
        closeAll();
    }

    @Test
    public void preferencesChangeTheDistanceUnitsAndRevertRestoresThem() throws Exception {
        MainFrame frame = start();
        prefs().remove("AutoCheckForNewerVersions");   // as on a first start: the program checks
        later(() -> menuItems(frame, "Preferences...").get(0).doClick(0));
        JDialog prefs = dialog("\"Where is M13?\" Preferences");
        // With the key removed, the box shows its default, which the test expects to be on.
        assertTrue(button(prefs.getContentPane(), "Check for newer versions at start up").isSelected());
        onEdt(() -> {
            // The distance unit box is picked out as the one combo box with exactly two items.
            for (JComboBox box : all(prefs.getContentPane(), JComboBox.class))
                if (box.getItemCount() == 2)
                    box.setSelectedItem(MainFrame.PARSECS);
            button(prefs.getContentPane(), "OK").doClick(0);
        });
        // An empty action run on the event thread waits until the events queued by OK, such as the
        // new column headings, have been handled.
        onEdt(() -> { });
        assertEquals(" Distance (pc)", frame.getObjectTable().getColumnName(8));

        later(() -> menuItems(frame, "Preferences...").get(0).doClick(0));
        JDialog again = dialog("\"Where is M13?\" Preferences");
        onEdt(() -> button(again.getContentPane(), "Revert to Default Settings").doClick(0));
        // OK is clicked through later because reverting opens a second modal dialog, and that
        // dialog would block onEdt.
        later(() -> button(again.getContentPane(), "OK").doClick(0));
        JDialog restart = dialog("Revert to Default Preferences");
        onEdt(() -> button(restart.getContentPane(), "OK").doClick(0));
        onEdt(() -> { });
        assertEquals(" Distance (ly) ", frame.getObjectTable().getColumnName(8));
    }

    @Test
    public void aboutShowsTheCreditsWhenCreditsIsClicked() throws Exception {
        MainFrame frame = start();
        later(() -> menuItems(frame, "About Where is M13?").get(0).doClick(0));
        // Polls for about five seconds for a showing AboutDialog, since it was opened without
        // waiting.
        AboutDialog about = null;
        for (int i = 0; i < 100 && about == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof AboutDialog && w.isShowing())
                    about = (AboutDialog) w;
        }
        AboutDialog shown = about;
        Icon aboutImage = shown.imageLabel.getIcon();
        // The click is a MOUSE_CLICKED event with a click count of 1 at point (2, 2), sent
        // straight to creditsBtn.
        later(() -> shown.creditsBtn.dispatchEvent(new MouseEvent(shown.creditsBtn, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 2, 2, 1, false)));
        // Waits until the credits button is hidden while the dialog still shows. That state marks
        // the switch to the credits image checked below.
        for (int i = 0; i < 100 && (shown.creditsBtn.isVisible() || !shown.isShowing()); i++)
            Thread.sleep(50);
        assertNotSame(aboutImage, shown.imageLabel.getIcon());
        // A click on the content pane should close the dialog, and the loop waits until the dialog
        // stops being displayable.
        later(() -> shown.getContentPane().dispatchEvent(new MouseEvent(shown.getContentPane(), MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 2, 2, 1, false)));
        for (int i = 0; i < 100 && shown.isDisplayable(); i++)
            Thread.sleep(50);
        assertFalse(shown.isDisplayable());
    }
}
