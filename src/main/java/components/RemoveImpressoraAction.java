/*
 * Swing action that deletes the printer in the table row being edited, once the user confirms. It
 * converts the editing row to a model index, reads the ID from column 0 and asks a yes/no question
 * naming that ID. On yes, ServiceImpressora deletes the record and refills the table's model.
 */
package components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import service.ServiceImpressora;

class RemoveImpressoraAction extends AbstractAction {
    private final JTable table;

    public RemoveImpressoraAction(JTable table) {
        super("Remover");
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {

        try {
            ServiceImpressora serviceImpressora = new ServiceImpressora();

            // Converting the view index to a model index keeps the ID right when the table is
            // sorted or filtered.
            int row = table.convertRowIndexToModel(table.getEditingRow());
            String id_impressora = table.getModel().getValueAt(row, 0).toString();
            int dialogResult = JOptionPane.showConfirmDialog(null, "Tem certeza que deseja remover a impressora de ID " + id_impressora + "?", "Remover Impressora", JOptionPane.YES_NO_OPTION);

            // Choosing No or closing the dialog returns something other than YES_OPTION, so
            // nothing is deleted.
            if (dialogResult == JOptionPane.YES_OPTION) {
                serviceImpressora.excluir(id_impressora);
                // Reloads the list only after a confirmed delete; a failure is shown to the user and
                // the table is left unchanged.
                serviceImpressora.carregar_lista_impressora(table, (DefaultTableModel) table.getModel());
            }

        } catch (Exception e1) {
            // The same dialog reports errors from the ID lookup, the delete or the reload.
            JOptionPane.showMessageDialog(null, e1.getMessage(), "Remover Impressora", JOptionPane.ERROR_MESSAGE);
        }

    }
}
