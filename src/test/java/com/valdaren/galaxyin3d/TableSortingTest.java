/*
 * Checks the sorting of the object table, whose model is a TableSorter. It covers natural name
 * order and header clicks that step a column through ascending, descending and unsorted. It also
 * covers Ctrl-clicks that add a secondary key, check-box edits on sorted rows reaching the right
 * object, and sorting saved in and restored from a document. A TableSorter over a plain
 * DefaultTableModel must follow rows and columns added underneath it. Header clicks are synthetic
 * mouse events, and results are read back in view order.
 */
package com.valdaren.galaxyin3d;

import static com.valdaren.galaxyin3d.AppFixture.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Test;

public class TableSortingTest {

    /**
     * View column indices of the Type and Constellation columns.
     */
    private static final int TYPE = 2, CONSTELLATION = 3;

    @After
    public void tearDown() throws Exception {
        closeAll();
    }

    /**
     * Sends one MOUSE_CLICKED to the centre of the column's header rectangle, with the Ctrl mask
     * when control is true; the Ctrl test relies on that mask to add a secondary sort.
     */
    private static void clickHeader(MainFrame frame, int column, boolean control) throws Exception {
        onEdt(() -> {
            JTableHeader header = frame.getObjectTable().getTableHeader();
            Rectangle r = header.getHeaderRect(column);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    control ? InputEvent.CTRL_DOWN_MASK : 0, r.x + r.width / 2, r.y + r.height / 2, 1, false));
        });
    }

    /**
     * Copies the column's values row by row in view order, so the list reflects the current sort.
     */
    private static List<Object> column(MainFrame frame, int column) {
        JTable table = frame.getObjectTable();
        Object[] values = new Object[table.getRowCount()];
        for (int row = 0; row < values.length; row++)
            values[row] = table.getValueAt(row, column);
        return Arrays.asList(values);
    }

    @Test
    public void namesSortWithTheirNumbersAsNumbers() throws Exception {
        MainFrame frame = start();
        List<String> names = rowNames(frame);   // sorted by Name at start
        // Numeric parts compare by value: M2 precedes M13 and M13 precedes M110, whereas plain
        // text order would put M110 before M13 and M2 after both.
        assertTrue(names.indexOf("M2") < names.indexOf("M13"));
        assertTrue(names.indexOf("M13") < names.indexOf("M110"));
        // Letters compare without case, so NGC 869 sorts before ngc 6205 and m13 equals M13.
        assertTrue(MainFrame.NAME_COMPARATOR.compare(new ObjectName("NGC 869"), new ObjectName("ngc 6205")) < 0);
        assertEquals(0, MainFrame.NAME_COMPARATOR.compare(new ObjectName("m13"), new ObjectName("M13")));
    }

    @Test
    public void headerClickSortsStepsTheDirectionAndKeepsTheSelection() throws Exception {
        MainFrame frame = start();
        onEdt(() -> frame.getObjectTable().setRowSelectionInterval(rowOf(frame, "M57"), rowOf(frame, "M57")));

        clickHeader(frame, TYPE, false);
        List<Object> types = column(frame, TYPE);
        assertEquals("DN", types.get(0));
        assertEquals("PN", types.get(types.size() - 1));
        // The selected object stays selected even though its view row moved.
        assertEquals("M57", selectedName(frame));
        // The Name column, sorted at start, now reads 0, so a plain click replaces the previous
        // sort instead of adding to it.
        assertEquals(0, ((TableSorter) frame.getObjectTable().getModel()).getSortingStatus(1));   // the only sorted column

        clickHeader(frame, TYPE, false);
        assertEquals("PN", column(frame, TYPE).get(0));
        assertEquals("M57", selectedName(frame));

        // A third click on the same header returns the column to unsorted.
        clickHeader(frame, TYPE, false);   // not sorted: the catalogue's own order
        assertEquals("M13", rowNames(frame).get(0));
    }

    @Test
    public void controlClickAddsASecondarySort() throws Exception {
        MainFrame frame = start();
        clickHeader(frame, TYPE, false);
        clickHeader(frame, CONSTELLATION, true);
        JTable table = frame.getObjectTable();
        // Checks each adjacent pair of rows: Type never decreases, and within equal Types,
        // Constellation never decreases.
        for (int row = 1; row < table.getRowCount(); row++) {
            String type0 = (String) table.getValueAt(row - 1, TYPE), type1 = (String) table.getValueAt(row, TYPE);
            assertTrue(type0.compareTo(type1) <= 0);
            if (type0.equals(type1))
                assertTrue(((String) table.getValueAt(row - 1, CONSTELLATION)).compareTo((String) table.getValueAt(row, CONSTELLATION)) <= 0);
        }
        assertEquals(Arrays.asList("GC", "Aqr"), Arrays.asList(table.getValueAt(rowOf(frame, "M2"), TYPE),
                table.getValueAt(rowOf(frame, "M2"), CONSTELLATION)));
        // M2's row is directly followed by whichever of M13 and M92 sorts first under the two
        // keys.
        assertEquals(rowOf(frame, "M2") + 1, Math.min(rowOf(frame, "M13"), rowOf(frame, "M92")));
    }

    @Test
    public void theShowCheckBoxOfASortedRowShowsThatObject() throws Exception {
        MainFrame frame = start();
        // A Ctrl-click with no earlier sort still sorts by Type.
        clickHeader(frame, TYPE, true);
        // The row index is taken after sorting, so setValueAt must map this view row to M42 in the
        // underlying model.
        int row = rowOf(frame, "M42");
        onEdt(() -> frame.getObjectTable().setValueAt(Boolean.TRUE, row, 0));
        assertEquals("M42", frame.getLeftGalaxyView().getSelectedDSO().id);
        assertEquals(Boolean.TRUE, frame.getObjectTable().getValueAt(rowOf(frame, "M42"), 0));

        clickHeader(frame, 0, false);   // sort by Show: the shown rows move and stay shown
        // The last row is checked, and exactly two rows are checked after the sort.
        assertEquals(Boolean.TRUE, column(frame, 0).get(column(frame, 0).size() - 1));
        assertEquals(2, column(frame, 0).stream().filter(Boolean.TRUE::equals).count());
    }

    @Test
    public void aSavedDocumentReopensWithItsSorting() throws Exception {
        // Works on a copy so saving does not alter the preset.
        File doc = copyOf("Bright Stars.m13", "sorted.m13");

        MainFrame frame = start(doc.getAbsolutePath());
        clickHeader(frame, CONSTELLATION, false);
        clickHeader(frame, CONSTELLATION, false);   // descending
        List<String> order = rowNames(frame);
        click(frame, "Save");
        closeAll();

        MainFrame reopened = start(doc.getAbsolutePath());
        TableSorter sorter = (TableSorter) reopened.getObjectTable().getModel();
        // -1 marks Constellation as descending and 0 marks Name as unsorted; the row order, and
        // UMi in the first row, must match what was saved.
        assertEquals(-1, sorter.getSortingStatus(CONSTELLATION));
        assertEquals(0, sorter.getSortingStatus(1));
        assertEquals(order, rowNames(reopened));
        assertEquals("UMi", reopened.getObjectTable().getValueAt(0, CONSTELLATION));
    }

    @Test
    public void rowsAddedToTheModelAreSortedInAndNewColumnsArePassedOn() throws Exception {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"b"}, {"c"}}, new Object[] {"Name"});
        // A null header is passed; only the model is exercised here.
        TableSorter sorter = new TableSorter(null, model);
        sorter.setSortingStatus(0, TableSorter.DESCENDING);
        assertEquals("c", sorter.getValueAt(0, 0));
        // The sorter notices the added row and places "d" first under the descending sort.
        model.addRow(new Object[] {"d"});
        assertEquals(Arrays.asList("d", "c", "b"), Arrays.asList(sorter.getValueAt(0, 0), sorter.getValueAt(1, 0), sorter.getValueAt(2, 0)));

        boolean[] structureChanged = new boolean[1];
        // The listener records whether the last event was a structure change, which is marked by
        // HEADER_ROW as its first row.
        sorter.addTableModelListener(e -> structureChanged[0] = e.getFirstRow() == TableModelEvent.HEADER_ROW);
        model.addColumn("Type");
        assertTrue(structureChanged[0]);
        assertEquals(2, sorter.getColumnCount());
    }
}
