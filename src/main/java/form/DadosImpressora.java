/*
 * A modal form whose fields are built from the CAMPOS table. setIdImpressora fills them from the
 * backend's record, setID marks the form as an edit, and salvar sends the fields as a map keyed by
 * the same JSON names. inicializar supplies the table and model that salvar reloads after a
 * successful add or edit, so it is called before the dialog is shown.
 */
package form;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.json.JSONException;
import org.json.JSONObject;

import service.ServiceImpressora;

/**
 * The printer form: with an id it edits that printer, without one it adds a new one; after a save
 * it reloads the table it was handed and closes.
 */
public class DadosImpressora extends JDialog {

	/**
	 * Each pair is the JSON key used for loading and saving, then the label shown beside its
	 * field.
	 */
	private static final String[][] CAMPOS = {{"nome", "Nome"}, {"modelo", "Modelo"}, {"porta", "Porta"}, {"rede", "Rede"}, {"ip", "IP"},
		{"id_lib_impressora_largura_rolo", "Largura do rolo"}, {"id_lib_impressora_tipo", "Tipo de biblioteca"}, {"id_modelo", "Modelo da biblioteca"}};

	/**
	 * Insertion order follows CAMPOS, so loading and saving walk the fields in form order.
	 */
	private final Map<String, JTextField> campos = new LinkedHashMap<String, JTextField>();
	private final JLabel lblId = new JLabel();
	/**
	 * An empty id makes salvar add a new printer; setID turns the save into an edit.
	 */
	private String id = "";
	private JTable table;
	private DefaultTableModel modelTabelaImpressora;

	public DadosImpressora() {
		setTitle("Dados da Impressora");
		setModal(true);
		// Zero rows with two columns lets the grid grow one row per label and field pair.
		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		panel.add(new JLabel("ID"));
		panel.add(lblId);
		for (String[] campo : CAMPOS) {
			JTextField txtCampo = new JTextField(25);
			campos.put(campo[0], txtCampo);
			panel.add(new JLabel(campo[1]));
			panel.add(txtCampo);
		}
		JButton btnSalvar = new JButton("Salvar");
		btnSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				salvar();
			}
		});
		panel.add(btnSalvar);
		setContentPane(panel);
		pack();
	}

	public void inicializar(JTable table, DefaultTableModel modelTabelaImpressora) {
		this.table = table;
		this.modelTabelaImpressora = modelTabelaImpressora;
	}

	public void setID(String id) {
		this.id = id;
		lblId.setText(id);
	}

	public void setIdImpressora(String id_impressora) throws JSONException, Exception {
		JSONObject jsonDadosImpressora = new ServiceImpressora().exibir(id_impressora);
		for (Map.Entry<String, JTextField> campo : campos.entrySet()) {
			// optString yields an empty string for a key the record lacks, so that field is
			// cleared rather than left with old text.
			campo.getValue().setText(jsonDadosImpressora.optString(campo.getKey()));
		}
	}

	private void salvar() {
		try {
			Map<String, String> arrImpressora = new HashMap<String, String>();
			for (Map.Entry<String, JTextField> campo : campos.entrySet()) {
				arrImpressora.put(campo.getKey(), campo.getValue().getText());
			}
			ServiceImpressora serviceImpressora = new ServiceImpressora();
			if (id.isEmpty()) {
				serviceImpressora.adicionar(arrImpressora);
			} else {
				arrImpressora.put("id", id);
				serviceImpressora.editar(arrImpressora);
			}
			serviceImpressora.carregar_lista_impressora(table, modelTabelaImpressora);
			dispose();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Dados da Impressora", JOptionPane.ERROR_MESSAGE);
		}
	}
}
