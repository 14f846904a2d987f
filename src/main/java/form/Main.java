/*
 * Reads the session file first, since the window title, the TEF choice and the socket's token all
 * come from it. The printer table is filled once, then handed to ServiceImpressora with its model
 * before relacionar_from_api runs. The TEF checkboxes switch the socket's Stone and Getcard modes,
 * closing the window disconnects the socket, and conectar runs last, after the window is visible.
 */
package form;

import components.BtnEditarImpressora;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import model.DadosSessaoApp;
import model.DadosSessaoConta;

import service.ServiceDadosSessao;
import service.ServiceImpressora;
import service.ServiceTefGetcard;
import service.ServiceTefStone;
import service.SocketIOv051;

/**
 * The start: the printer window, kept in sync with the backend, and the socket that takes the
 * backend's print jobs and TEF transactions.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();
		DadosSessaoApp dadosApp = serviceDadosSessao.get_dados_app();
		DadosSessaoConta dadosConta = serviceDadosSessao.get_dados_conta();

		// Seven columns and no rows; the last two, with blank headers, carry the row buttons.
		final DefaultTableModel modelTabelaImpressora = new DefaultTableModel(new Object[]{"ID", "Nome", "Tipo", "Porta", "Última sincronia", "", ""}, 0);
		final JTable table = new JTable(modelTabelaImpressora);
		new BtnEditarImpressora(table, modelTabelaImpressora, 6);
		// Column 5, which holds the Imprimir and Remover buttons, gets 220 pixels of preferred
		// width.
		table.getColumnModel().getColumn(5).setPreferredWidth(220);
		ServiceImpressora serviceImpressora = new ServiceImpressora();
		serviceImpressora.carregar_lista_impressora(table, modelTabelaImpressora);
		serviceImpressora.setJTableImpressora(table);
		serviceImpressora.setJDefaultTableModelImpressora(modelTabelaImpressora);
		serviceImpressora.relacionar_from_api();

		final SocketIOv051 socketIO = new SocketIOv051();
		// Stone's service gets the socket so it can send its client's messages through it.
		socketIO.setServiceTefStone(new ServiceTefStone(socketIO)).setServiceTefGetcard(new ServiceTefGetcard());
		socketIO.set_token(dadosConta.getToken()).set_id_config_systembridge(dadosConta.getId_config_systembridge());

		JButton btnNovaImpressora = new JButton("Nova impressora");
		btnNovaImpressora.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DadosImpressora frmDadosImpressora = new DadosImpressora();
				frmDadosImpressora.inicializar(table, modelTabelaImpressora);
				frmDadosImpressora.setLocationRelativeTo(null);
				frmDadosImpressora.setVisible(true);
			}
		});
		final JCheckBox chkTefStone = new JCheckBox("TEF Stone");
		chkTefStone.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (chkTefStone.isSelected()) {
					socketIO.tef_stone_on();
				} else {
					socketIO.tef_stone_off();
				}
			}
		});
		final JCheckBox chkTefGetcard = new JCheckBox("TEF Getcard");
		chkTefGetcard.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (chkTefGetcard.isSelected()) {
					socketIO.tef_getcard_on();
				} else {
					socketIO.tef_getcard_off();
				}
			}
		});
		// The listeners are attached before these calls, so a box that becomes selected here
		// already calls tef_stone_on or tef_getcard_on, while a box left unselected fires no event
		// and no off call is made. With tef equal to "getcard", only tef_getcard_on runs.
		chkTefStone.setSelected("stone".equals(dadosApp.getTef()));
		chkTefGetcard.setSelected("getcard".equals(dadosApp.getTef()));

		JPanel panel = new JPanel();
		panel.add(btnNovaImpressora);
		panel.add(chkTefStone);
		panel.add(chkTefGetcard);
		JFrame frame = new JFrame(dadosApp.getName());
		frame.add(panel, BorderLayout.NORTH);
		frame.add(new JScrollPane(table), BorderLayout.CENTER);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// windowClosing listeners run before EXIT_ON_CLOSE ends the program, so the socket is
		// disconnected first.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				socketIO.desconectar();
			}
		});
		frame.setSize(900, 400);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

		// Connects last, on the main thread, once the token, the bridge id and the TEF services
		// are set.
		socketIO.conectar();
	}
}
