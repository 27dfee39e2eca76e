/*
 * Covers the notes panel and finding objects. Notes typed in the panel are saved in the document
 * and come back, with the panel showing, when the document reopens. Find selects the first object
 * that matches and Find Again selects the next, while a search with no match keeps the current
 * selection. findObject can reach an object by another of its names and select it in both the
 * table and the left galaxy view.
 */
package com.valdaren.galaxyin3d;

import static com.valdaren.galaxyin3d.AppFixture.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

public class NotesAndFindTest {

    @After
    public void tearDown() throws Exception {
        closeAll();
    }

    /**
     * Returns the first NotesPanel found anywhere in the window's content pane.
     */
    private static NotesPanel notesPanel(MainFrame frame) {
        return all(frame.getContentPane(), NotesPanel.class).get(0);
    }

    @Test
    public void notesAreSavedInTheDocumentAndTheButtonGoesBackToTheTable() throws Exception {
        File doc = copyOf("Bright Stars.m13", "notes.m13");
        MainFrame frame = start(doc.getAbsolutePath());

        // Showing the notes puts the panel in place of the object table, so the table stops
        // showing.
        onEdt(() -> button(frame.getContentPane(), "Show Notes").doClick(0));
        assertTrue(notesPanel(frame).isVisible());
        assertFalse(frame.getObjectTable().isShowing());
        onEdt(() -> all(notesPanel(frame), JTextArea.class).get(0).setText("Vega is 25 light-years away."));
        click(frame, "Save");
        closeAll();

        // start clears the preferences first, so the panel showing on reopening has to come from
        // the saved document.
        MainFrame reopened = start(doc.getAbsolutePath());
        assertTrue(notesPanel(reopened).isVisible());   // NotesVisible was saved
        assertEquals("Vega is 25 light-years away.", notesPanel(reopened).getNotes());
        onEdt(() -> button(notesPanel(reopened), "Show Object Table").doClick(0));
        assertFalse(notesPanel(reopened).isVisible());
        assertTrue(reopened.getObjectTable().isShowing());
    }

    @Test
    public void findSelectsTheNextMatchingObjectAndFindAgainTheOneAfter() throws Exception {
        MainFrame frame = start();
        onEdt(() -> button(frame.getContentPane(), "Find...").doClick(0));
        JDialog find = dialog("Find");
        onEdt(() -> {
            // The search text is set and the dialog's default button pressed within one
            // event-thread action.
            all(find.getContentPane(), JTextField.class).get(0).setText("nebula");
            find.getRootPane().getDefaultButton().doClick(0);
        });
        assertEquals("M8", selectedName(frame));   // M8 Lagoon Nebula comes first by name
        click(frame, "Find Again");
        assertEquals("M27", selectedName(frame));

        // The same find dialog found above is used again, so the test expects Find... to reopen
        // that very dialog.
        onEdt(() -> button(frame.getContentPane(), "Find...").doClick(0));
        onEdt(() -> {
            all(find.getContentPane(), JTextField.class).get(0).setText("no such object");
            find.getRootPane().getDefaultButton().doClick(0);
        });
        // A search with no match must leave the earlier selection in place.
        assertEquals("M27", selectedName(frame));
    }

    @Test
    public void findShowsAHiddenObjectByAnyOfItsNames() throws Exception {
        MainFrame frame = start();
        // findObject is called directly, and the match must come from a name other than the one
        // the table shows first.
        onEdt(() -> frame.findObject("Whirlpool"));
        assertEquals("M51", selectedName(frame));
        assertEquals("M51", frame.getLeftGalaxyView().getSelectedDSO().id);
        // After the find, the selected object must be among the objects the left view shows.
        assertTrue(frame.getLeftGalaxyView().objects.contains(frame.getLeftGalaxyView().getSelectedDSO()));
    }
}
