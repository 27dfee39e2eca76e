package com.valdaren.galaxyin3d;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model in sorted order.  Each column
 * is ascending (1), descending (-1) or not sorted (0); rows are ordered by the sorted
 * columns in the order those columns were given their status.
 */
public class TableSorter extends AbstractTableModel {

	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	/**
	 * Values that are not Comparable are compared by their toString forms, so any mix of cell
	 * types still gets an order.
	 */
	private static final Comparator NATURAL_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			if (o1 instanceof Comparable)
				return ((Comparable)o1).compareTo(o2);
			return o1.toString().compareTo(o2.toString());
		}
	};

	private MainFrame mainFrame;
	private TableModel tableModel;
	private JTableHeader tableHeader;
	/**
	 * List order is the sort priority: the first entry decides and later ones only break ties.
	 * NOT_SORTED is never stored; such a column simply has no entry.
	 */
	private ArrayList sortingColumns = new ArrayList();	// int[] {column, status}
	private HashMap columnComparators = new HashMap();	// Class -> Comparator
	/**
	 * Both caches are built on first use and always dropped together; null means the order must be
	 * rebuilt.
	 */
	private int[] viewToModel;
	private int[] modelToView;

	public TableSorter(MainFrame mainFrame, TableModel tableModel) {
		this.mainFrame = mainFrame;
		this.tableModel = tableModel;
		tableModel.addTableModelListener(new ModelHandler());
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		// Only rows are reordered, so the row is mapped to the model and the column passes through
		// unchanged.
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelIndex(row), column);
	}

	/**
	 * Returns the row of the underlying model shown at the given view row.
	 */
	public int modelIndex(int viewIndex) {
		return getViewToModel()[viewIndex];
	}

	/**
	 * Returns the view row that shows the given row of the underlying model.
	 */
	public int viewIndex(int modelIndex) {
		// The inverse is derived from viewToModel; e.g. viewToModel {2, 0, 1} gives modelToView
		// {1, 2, 0}.
		if (modelToView == null) {
			int[] rows = getViewToModel();
			modelToView = new int[rows.length];
			for (int i = 0; i < rows.length; i++)
				modelToView[rows[i]] = i;
		}
		return modelToView[modelIndex];
	}

	public int getSortingStatus(int column) {
		int[] directive = getDirective(column);
		return (directive == null) ? NOT_SORTED : directive[1];
	}

	public void setSortingStatus(int column, int status) {
		// Removing and then appending moves a re-sorted column to the end, the lowest priority.
		int[] directive = getDirective(column);
		if (directive != null)
			sortingColumns.remove(directive);
		if (status != NOT_SORTED)
			sortingColumns.add(new int[] {column, status});
		sortingStatusChanged();
	}

	/**
	 * Sets the comparator used for the columns whose values are of the given class.
	 */
	public void setColumnComparator(Class type, Comparator comparator) {
		columnComparators.put(type, comparator);
	}

	/**
	 * Lets clicks on the header change the sorting, and shows the sorting in it.
	 */
	public void setTableHeader(JTableHeader tableHeader) {
		this.tableHeader = tableHeader;
		// The check keeps a second call from wrapping the renderer twice and adding a second click
		// listener.
		if (!(tableHeader.getDefaultRenderer() instanceof HeaderRenderer)) {
			tableHeader.setDefaultRenderer(new HeaderRenderer(tableHeader.getDefaultRenderer()));
			tableHeader.addMouseListener(new HeaderHandler());
		}
	}

	private int[] getDirective(int column) {
		for (Iterator it = sortingColumns.iterator(); it.hasNext();) {
			int[] directive = (int[])it.next();
			if (directive[0] == column)
				return directive;
		}
		return null;
	}

	private int[] getViewToModel() {
		if (viewToModel == null) {
			int rowCount = tableModel.getRowCount();
			// Arrays.sort with a Comparator needs objects. It is stable, so rows equal in every
			// sorted column keep model order, and with no sorted column the view is the model
			// order.
			Integer[] rows = new Integer[rowCount];
			for (int i = 0; i < rowCount; i++)
				rows[i] = Integer.valueOf(i);
			Arrays.sort(rows, new RowComparator());
			viewToModel = new int[rowCount];
			for (int i = 0; i < rowCount; i++)
				viewToModel[i] = rows[i].intValue();
		}
		return viewToModel;
	}

	private void sortingStatusChanged() {
		// Caches are cleared before the event fires, so listeners reading the table see the new
		// order.
		viewToModel = null;
		modelToView = null;
		fireTableDataChanged();
		if (tableHeader != null)
			tableHeader.repaint();
	}

	/**
	 * Compares two rows of the underlying model by the sorted columns.
	 */
	private class RowComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			int row1 = ((Integer)o1).intValue();
			int row2 = ((Integer)o2).intValue();
			for (Iterator it = sortingColumns.iterator(); it.hasNext();) {
				int[] directive = (int[])it.next();
				int column = directive[0];
				// The comparator is looked up by the column's declared class, exact key only, not
				// by the runtime class of the values.
				Comparator comparator = (Comparator)columnComparators.get(tableModel.getColumnClass(column));
				if (comparator == null)
					comparator = NATURAL_COMPARATOR;
				int result = comparator.compare(tableModel.getValueAt(row1, column), tableModel.getValueAt(row2, column));
				if (result != 0)
					return (directive[1] == DESCENDING) ? -result : result;
			}
			return 0;
		}
	}

	/**
	 * Passes on the changes of the underlying model.  An edit of one cell in a column
	 * that is not sorted keeps the order, and the table keeps its selection; a change
	 * of the columns is passed on as it is, and any other change sorts the rows anew.
	 */
	private class ModelHandler implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			int column = e.getColumn();
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				viewToModel = null;
				modelToView = null;
				fireTableStructureChanged();
			}
			else if (e.getType() == TableModelEvent.UPDATE && column != TableModelEvent.ALL_COLUMNS
					&& e.getFirstRow() == e.getLastRow() && getSortingStatus(column) == NOT_SORTED) {
				// The edited column is not sorted, so the row keeps its place; the event is moved
				// to the view row so the right row repaints and the selection stays.
				int viewRow = viewIndex(e.getFirstRow());
				fireTableChanged(new TableModelEvent(TableSorter.this, viewRow, viewRow, column));
			}
			else
				sortingStatusChanged();
		}
	}

	/**
	 * A click on a header makes its column the only sorted one; a Control-click keeps
	 * the other columns' sorting.  Either steps the column ascending, descending, not sorted.
	 */
	private static class HeaderHandler extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			JTableHeader header = (JTableHeader)e.getSource();
			int viewColumn = header.columnAtPoint(e.getPoint());
			if (viewColumn < 0)
				return;
			TableSorter sorter = (TableSorter)header.getTable().getModel();
			// Header clicks give view columns, which can differ from model columns once columns
			// are dragged.
			int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
			// The status is read before any clearing, so a plain click still steps on from the
			// column's old status.
			int status = sorter.getSortingStatus(column);

			sorter.mainFrame.tableWillSort();
			if (!e.isControlDown())
				sorter.sortingColumns.clear();
			// Cycle: ASCENDING to DESCENDING to NOT_SORTED and back to ASCENDING.
			sorter.setSortingStatus(column, (status == ASCENDING) ? DESCENDING : (status == DESCENDING) ? NOT_SORTED : ASCENDING);
			sorter.mainFrame.tableDidSort();
		}
	}

	/**
	 * Adds the direction arrow of a sorted column to the header's own renderer.
	 */
	private static class HeaderRenderer implements TableCellRenderer {
		private TableCellRenderer renderer;

		private HeaderRenderer(TableCellRenderer renderer) {
			this.renderer = renderer;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Renderers that are not JLabels are returned without an arrow.
			if (comp instanceof JLabel) {
				JLabel label = (JLabel)comp;
				// The renderer is given a view column; the status is kept by model column.
				int status = ((TableSorter)table.getModel()).getSortingStatus(table.convertColumnIndexToModel(column));
				label.setHorizontalTextPosition(JLabel.LEFT);
				// The component is reused for every column, so unsorted columns must clear the
				// icon or the last arrow would remain.
				label.setIcon((status == NOT_SORTED) ? null
						: UIManager.getIcon((status == ASCENDING) ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
			}
			return comp;
		}
	}
}
