/*
 * Serves one panel of two buttons, built once from the printing and removal actions, as the editor
 * component for every cell and row it is installed on.
 */
package components;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The Imprimir and Remover buttons of the row being edited: each runs its action for that row,
 * then ends the edit.
 */
public class ButtonsEditor extends AbstractCellEditor implements TableCellEditor {

	private final JPanel panel = new JPanel();

	public ButtonsEditor(JTable table) {
		panel.add(botao(new PrintImpressoraAction(table)));
		panel.add(botao(new RemoveImpressoraAction(table)));
	}

	private JButton botao(final Action action) {
		// The caption is the action's NAME value, so the action decides what the button says.
		JButton button = new JButton((String) action.getValue(Action.NAME));
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action.actionPerformed(e);
				// Cancelling rather than stopping ends the edit without JTable writing
				// getCellEditorValue's null back into the model.
				fireEditingCanceled();
			}
		});
		return button;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return panel;
	}

	@Override
	public Object getCellEditorValue() {
		return null;
	}
}
