/*
 * Lets a subclass attach a click handler to a table column: the constructor installs the object as
 * both renderer and editor of the given column, every cell is painted with one shared button, and
 * the cell being edited shows a second button wired to actionPerformed. The table and model are
 * kept for the subclass to use in its handler.
 */
package components;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Puts an "Editar" button in each cell of a column; a click on it calls actionPerformed, which
 * the subclass writes.
 */
public abstract class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

	protected JTable table;
	protected DefaultTableModel modelTabelaImpressora;
	private final JButton renderButton = new JButton("Editar");
	private final JButton editButton = new JButton("Editar");

	public ButtonColumn(JTable table, DefaultTableModel modelTabelaImpressora, int column) {
		this.table = table;
		this.modelTabelaImpressora = modelTabelaImpressora;
		// Only the edit button listens. The rendered one is only painted, so clicks reach the
		// handler through the editor.
		this.editButton.addActionListener(this);
		TableColumn tableColumn = table.getColumnModel().getColumn(column);
		tableColumn.setCellRenderer(this);
		tableColumn.setCellEditor(this);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return this.renderButton;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return this.editButton;
	}

	@Override
	public Object getCellEditorValue() {
		return null;
	}
}
