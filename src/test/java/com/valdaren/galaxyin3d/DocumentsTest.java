/*
 * Tests how the main window handles documents. It covers the save prompt on close, restoring the
 * last closed window at the next start, New, the Windows and recent documents menus, and presets
 * that cannot be saved over. Tests that save work on copies of presets under target/, so the
 * presets themselves stay unchanged. Dialogs are answered by title and button text through answer,
 * and tearDown closes all windows.
 */
package com.valdaren.galaxyin3d;

import static com.valdaren.galaxyin3d.AppFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

public class DocumentsTest {

    @After
    public void tearDown() throws Exception {
        closeAll();
    }

    /**
     * The action that opened this dialog must have been started with later, because a modal dialog
     * would otherwise block the thread that waits here.
     */
    private static void answer(String title, String button) throws Exception {
        JDialog dialog = dialog(title);
        onEdt(() -> button(dialog.getContentPane(), button).doClick(0));
    }

    @Test
    public void closeAsksToSaveEditsAndCancelKeepsTheWindow() throws Exception {
        File doc = copyOf("Bright Stars.m13", "close.m13");
        MainFrame frame = start(doc.getAbsolutePath());
        // Clearing the first column of the Alpha Lyr row edits the document, so closing it must
        // prompt to save.
        onEdt(() -> frame.getObjectTable().setValueAt(Boolean.FALSE, rowOf(frame, "Alpha Lyr"), 0));

        later(() -> menuItems(frame, "Close").get(0).doClick(0));
        answer("Save Changes", "Cancel");
        // The empty event-thread action lets the close finish before the window is checked.
        onEdt(() -> { });
        assertTrue(frame.isDisplayable());

        later(() -> menuItems(frame, "Close").get(0).doClick(0));
        answer("Save Changes", "Yes");
        onEdt(() -> { });
        assertFalse(frame.isDisplayable());
        String saved = new String(Files.readAllBytes(doc.toPath()));
        // Saving with Yes should drop the cleared star's entry from the file while another star's
        // entry stays.
        assertTrue(saved.contains("AlpCMa;") && !saved.contains("AlpLyr;"));
    }

    @Test
    public void theLastClosedWindowComesBackAtTheNextStart() throws Exception {
        MainFrame frame = start();
        // get(1) picks the second menu item titled Check All, in menu bar order.
        onEdt(() -> menuItems(frame, "Check All").get(1).doClick(0));
        click(frame, "Show Apparent Data");
        // Closing the last window stands in for quitting, so its settings become what restart
        // brings back.
        closeAll();

        MainFrame next = restart();
        assertEquals("32 objects listed out of 33", listedText(next));   // all catalogs, OB associations still off
        assertEquals(" RA (h m) ", next.getObjectTable().getColumnName(4));
    }

    @Test
    public void newOpenRecentClearRecentAndTheWindowsMenu() throws Exception {
        File doc = copyOf("Bright Stars.m13", "recent.m13");
        MainFrame frame = start(doc.getAbsolutePath());
        click(frame, "New");
        MainFrame untitled = newestFrame();
        assertTrue(untitled.getTitle().startsWith("Untitled-"));
        // The Windows menu lists each open window by title, so the document and the new window
        // should each appear exactly once.
        assertEquals(1, menuItems(untitled, "recent.m13").size());   // the Windows menu
        assertEquals(1, menuItems(untitled, untitled.getTitle()).size());

        // Closing the document's window should take it off the Windows menu and add it to the
        // recent documents, listed by full path.
        onEdt(() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertEquals(0, menuItems(untitled, "recent.m13").size());
        List<JMenuItem> recent = menuItems(untitled, doc.getAbsolutePath());
        assertEquals(1, recent.size());
        // Choosing the recent item reopens the document, which becomes the newest window.
        onEdt(() -> recent.get(0).doClick(0));
        assertEquals("recent.m13", newestFrame().getTitle());

        click(untitled, "Clear Recent Documents");
        assertEquals(0, menuItems(untitled, doc.getAbsolutePath()).size());
    }

    @Test
    public void presetsOpenAsPresetAndCannotBeSavedOver() throws Exception {
        MainFrame frame = start();
        click(frame, "Messier Globular Clusters");
        MainFrame preset = newestFrame();
        assertEquals("Preset -- Messier Globular Clusters.m13", preset.getTitle());
        // Opening a preset should filter the table and the left galaxy view down to the same five
        // objects.
        assertEquals("5 objects listed out of 33", listedText(preset));
        assertEquals(5, preset.getLeftGalaxyView().objects.size());

        File presetFile = new File("app/Presets/Messier Globular Clusters.m13");
        String before = new String(Files.readAllBytes(presetFile.toPath()));
        // Hide All edits the preset so that Save has something to write, yet Save only shows the
        // cannot-be-saved message and the file stays byte for byte as it was.
        onEdt(() -> button(preset.getContentPane(), "Hide All").doClick(0));
        later(() -> menuItems(preset, "Save").get(0).doClick(0));
        JDialog message = dialog("Save Settings");
        assertTrue(((JOptionPane) all(message.getContentPane(), JOptionPane.class).get(0)).getMessage().toString().contains("cannot be saved"));
        onEdt(() -> button(message.getContentPane(), "OK").doClick(0));
        assertEquals(before, new String(Files.readAllBytes(presetFile.toPath())));
    }
}
