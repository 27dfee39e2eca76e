/*
 * Starts the application through the shared fixture and checks what the object table and the
 * galaxy views show. It covers the catalogue after the default filters, a document given as the
 * first argument, the Show check box, and the Show All, Hide All and Show Selected controls. It
 * also covers the Filters menu and dialog, the apparent-data columns, and selection passing
 * between the table and the sky map. The left galaxy view's objects list is read as the record of
 * what is shown. Each test starts a fresh window, and tearDown closes every window.
 */
package com.valdaren.galaxyin3d;

import static com.valdaren.galaxyin3d.AppFixture.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

public class StartupAndTableTest {

    @After
    public void tearDown() throws Exception {
        closeAll();
    }

    /**
     * Looks only at the left galaxy view; the Show test checks the right view separately for the
     * selected object.
     */
    private static boolean shownInViews(MainFrame frame, String id) {
        for (Object o : frame.getLeftGalaxyView().objects)
            if (((DeepSkyObject) o).id.equals(id))
                return true;
        return false;
    }

    @Test
    public void startListsTheCatalogueThroughTheDefaultFilters() throws Exception {
        MainFrame frame = start();
        assertTrue(frame.getTitle().startsWith("Untitled-"));
        // Of the 33 catalogue objects, 18 pass the default filters. Only some listed rows start
        // checked in column 0 and drawn in the views: M13 is one of them, and M31 is not.
        assertEquals("18 objects listed out of 33", listedText(frame));
        JTable table = frame.getObjectTable();
        assertEquals(Boolean.TRUE, table.getValueAt(rowOf(frame, "M13"), 0));
        assertTrue(shownInViews(frame, "M13"));
        assertFalse(shownInViews(frame, "M31"));
        assertEquals(-1, rowOf(frame, "Ori OB1"));   // OB associations are not listed at start
    }

    @Test
    public void aDocumentGivenAsFirstArgumentOpensInsteadOfANewWindow() throws Exception {
        // The preset's own filters replace the defaults, leaving 5 listed objects, and the window
        // takes the file name as its title instead of an Untitled- name.
        MainFrame frame = start(new File("app/Presets/Messier Globular Clusters.m13").getAbsolutePath());
        assertEquals("Messier Globular Clusters.m13", frame.getTitle());
        assertEquals("5 objects listed out of 33", listedText(frame));
        assertTrue(shownInViews(frame, "M92"));
    }

    @Test
    public void showCheckBoxShowAllHideAllAndShowSelectedChangeBothViews() throws Exception {
        MainFrame frame = start();
        JTable table = frame.getObjectTable();
        // Setting column 0 to TRUE both shows the object and selects its row, so the selected
        // object must also be in the right view's list.
        onEdt(() -> table.setValueAt(Boolean.TRUE, rowOf(frame, "M57"), 0));   // the Show check box
        assertTrue(shownInViews(frame, "M57"));
        assertEquals("M57", selectedName(frame));                                // and its row is selected
        assertTrue(frame.getRightGalaxyView().objects.contains(frame.getLeftGalaxyView().getSelectedDSO()));

        // Hide All empties the shown list even though rows such as M13 and M57 are checked.
        onEdt(() -> button(frame.getContentPane(), "Hide All").doClick(0));
        assertTrue(frame.getLeftGalaxyView().objects.isEmpty());

        // Two separate row intervals make a multiple selection of M2 and M4, which Show Selected
        // Objects then shows alone.
        onEdt(() -> {
            table.setRowSelectionInterval(rowOf(frame, "M2"), rowOf(frame, "M2"));
            table.addRowSelectionInterval(rowOf(frame, "M4"), rowOf(frame, "M4"));
        });
        click(frame, "Show Selected Objects");
        assertTrue(shownInViews(frame, "M2") && shownInViews(frame, "M4"));
        assertEquals(2, frame.getLeftGalaxyView().objects.size());

        onEdt(() -> button(frame.getContentPane(), "Show All").doClick(0));
        // Show All shows every listed row, which is the same 18 as the listed count at start.
        assertEquals(18, frame.getLeftGalaxyView().objects.size());
    }

    @Test
    public void filtersMenuChecksTypesAndCatalogs() throws Exception {
        MainFrame frame = start();
        // The first Check None item belongs to the object-type menu. With every type unchecked,
        // nothing is listed and M13 leaves the views.
        onEdt(() -> menuItems(frame, "Check None").get(0).doClick(0));   // object types
        assertEquals("0 objects listed out of 33", listedText(frame));
        assertFalse(shownInViews(frame, "M13"));
        onEdt(() -> menuItems(frame, "Check All").get(0).doClick(0));
        // Checking all types and then all catalogues lists the whole catalogue of 33.
        onEdt(() -> menuItems(frame, "Check All").get(1).doClick(0));    // catalogs
        assertEquals("33 objects listed out of 33", listedText(frame));
        assertTrue(shownInViews(frame, "M13"));
    }

    @Test
    public void filterSettingsDialogAppliesOnOkOnly() throws Exception {
        MainFrame frame = start();
        // Cancel runs first, so a change it failed to discard would already show as 27 before OK
        // is clicked.
        for (String answer : new String[] {"Cancel", "OK"}) {
            later(() -> menuItems(frame, "Show Filter Dialog").get(0).doClick(0));
            JDialog dialog = dialog("Filter Settings");
            onEdt(() -> {
                button(dialog.getContentPane(), "Bayer Stars").doClick(0);
                button(dialog.getContentPane(), answer).doClick(0);
            });
            // An empty task run through onEdt, so the events queued by the clicks are handled
            // before the count is read.
            onEdt(() -> { });
            // Bayer adds the eight named stars and Omega Cen
            assertEquals(answer.equals("OK") ? "27 objects listed out of 33" : "18 objects listed out of 33", listedText(frame));
        }
    }

    @Test
    public void showApparentDataShowsRaDecMagnitudeAndApparentSize() throws Exception {
        MainFrame frame = start();
        click(frame, "Show Apparent Data");
        JTable table = frame.getObjectTable();
        int row = rowOf(frame, "M13");
        // The column 4 header proves the table switched to apparent data; RA is shown as hours,
        // minutes and seconds.
        assertEquals(" RA (h m) ", table.getColumnName(4));
        assertEquals("16 41 41.2", table.getValueAt(row, 4));
        assertEquals("+36 27 35", decShown(table, row));
        assertEquals("-26 31 33", decShown(table, rowOf(frame, "M4")));
        assertEquals(5.8f, (Float) table.getValueAt(row, 6), 0.001f);
        assertEquals(20f, ((FloatDimension) table.getValueAt(row, 7)).width, 0.001f);
    }

    /**
     * Reads Dec from the JLabel that the cell renderer of column 5 prepares, so the check covers
     * the displayed text with its sign.
     */
    private static String decShown(JTable table, int row) throws Exception {
        String[] text = new String[1];
        onEdt(() -> text[0] = ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 5), row, 5)).getText());
        return text[0];
    }

    @Test
    public void selectingARowMarksTheObjectAndClickingItInTheSkyViewSelectsItsRow() throws Exception {
        MainFrame frame = start();
        JTable table = frame.getObjectTable();
        onEdt(() -> table.setRowSelectionInterval(rowOf(frame, "M13"), rowOf(frame, "M13")));
        assertEquals("M13", frame.getLeftGalaxyView().getSelectedDSO().id);

        // M31 is shown first so it has a shape on the sky map. The selection is then cleared, so
        // only the click can select it.
        onEdt(() -> table.setValueAt(Boolean.TRUE, rowOf(frame, "M31"), 0));
        onEdt(() -> table.clearSelection());
        SkyMapView sky = (SkyMapView) all(frame.getContentPane(), SkyMapView.class).get(0);
        // Painting fills objectShapes, which the lookup below needs; without it there would be no
        // M31 shape to click on.
        onEdt(() -> sky.getImage());   // paints the map and its object shapes
        java.awt.Rectangle m31 = null;
        for (Object o : sky.objectShapes)
            if (((DSOShapeInfo) o).dso.id.equals("M31"))
                m31 = ((DSOShapeInfo) o).shape.getBounds();
        java.awt.Point centre = new java.awt.Point((int) m31.getCenterX(), (int) m31.getCenterY());
        // A synthetic click at the centre of M31's shape bounds must select M31's row in the
        // table.
        onEdt(() -> sky.dispatchEvent(new java.awt.event.MouseEvent(sky, java.awt.event.MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, centre.x, centre.y, 1, false)));
        assertEquals("M31", selectedName(frame));
    }
}
