package components;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the Imprimir and Remover buttons in the cells of the printer table's actions column.
 */
public class ButtonsRenderer extends JPanel implements TableCellRenderer {

	public ButtonsRenderer() {
		add(new JButton("Imprimir"));
		add(new JButton("Remover"));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The same panel serves every cell; value, selection and row are ignored, so all rows show
		// both buttons.
		return this;
	}
}
