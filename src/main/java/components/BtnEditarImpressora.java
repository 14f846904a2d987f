/*
 * Table button column that opens the printer data form for the clicked row, passing that row's ID
 * to the form under both of its ID setters before showing it centred on screen.
 */
package components;

import form.DadosImpressora;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.json.JSONException;

public class BtnEditarImpressora extends ButtonColumn {
    public BtnEditarImpressora(JTable table, DefaultTableModel modelTabelaImpressora, int column) {
        super(table, modelTabelaImpressora, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Stops the cell edit before the form opens, so the button cell does not stay in editing
        // state behind the form.
        fireEditingStopped();
        try {
            DadosImpressora frmDadosImpressora = new DadosImpressora();

            // Reads column 0 of the selected view row; the cast needs that cell to hold a String,
            // or the error dialog below is shown.
            String id_impressora = (String) table.getValueAt(table.getSelectedRow(), 0);

            frmDadosImpressora.inicializar(table, modelTabelaImpressora);
            frmDadosImpressora.setID(id_impressora);
            frmDadosImpressora.setIdImpressora(id_impressora);

            frmDadosImpressora.setLocationRelativeTo(null);
            frmDadosImpressora.setVisible(true);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            JOptionPane.showMessageDialog(null, e1.getMessage(), "Dados da Impressora", JOptionPane.ERROR_MESSAGE);
        }

    }
}
