/*
 * Exercises ServiceImpressora against the running Backend: a printer added through the service
 * must appear in the local list, in the Swing table model and in the API list, and edits and
 * deletes must reach all three. Ambiente.preparar empties impressoras.json before each test, but
 * Backend.iniciar starts only once, so printers stored on the backend outlive a test. Each test
 * that saves one there deletes it again, which keeps the zero counts in the other tests true.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import components.BtnEditarImpressora;

public class ServiceImpressoraTest {

	/**
	 * The assertions read column 0 as the id the backend assigned, column 1 as the name and column
	 * 2 as the type.
	 */
	private final DefaultTableModel model = new DefaultTableModel(new Object[]{"ID", "Nome", "Tipo", "Porta", "Última sincronia", "", ""}, 0);
	private final JTable table = new JTable(model);

	@Before
	public void preparar() throws Exception {
		Ambiente.preparar();
		new BtnEditarImpressora(table, model, 6);
	}

	private Map<String, String> dados(String nome, String modelo) {
		Map<String, String> dados = new HashMap<String, String>();
		dados.put("nome", nome);
		dados.put("modelo", modelo);
		dados.put("porta", "COM1");
		// With type "3" the backend's tipos table gives "RAW", the value that column 2 must show.
		dados.put("id_lib_impressora_tipo", "3");
		dados.put("id_modelo", "");
		return dados;
	}

	private String arquivo() throws Exception {
		return new ServiceJSON().get_from_file(new ServiceApp().getPathImpressoras());
	}

	@Test
	public void adicionaEditaListaERemove() throws Exception {
		new ServiceImpressora().adicionar(dados("Cozinha", "termica"));
		new ServiceImpressora().carregar_lista_impressora(table, model);
		assertEquals(1, model.getRowCount());
		assertEquals("Cozinha", model.getValueAt(0, 1));
		assertEquals("RAW", model.getValueAt(0, 2));
		String id = (String) model.getValueAt(0, 0);
		// The row's id is the one the backend assigned, so it must match the first printer the API
		// lists.
		assertEquals(id, new ServiceApiImpressora().listar().getJSONObject(0).getString("id"));

		Map<String, String> edicao = dados("Bar", "termica");
		edicao.put("id", id);
		new ServiceImpressora().editar(edicao);
		new ServiceImpressora().carregar_lista_impressora(table, model);
		assertEquals(1, model.getRowCount());
		assertEquals("Bar", model.getValueAt(0, 1));
		assertEquals("Bar", new ServiceImpressora().exibir(id).getString("nome"));

		new ServiceImpressora().excluir(id);
		new ServiceImpressora().carregar_lista_impressora(table, model);
		assertEquals(0, model.getRowCount());
		assertEquals(0, new ServiceImpressora().listar().length());
		assertEquals(0, new ServiceApiImpressora().listar().length());
	}

	@Test
	public void validarRecusaSemNomeOuModelo() throws Exception {
		String[][] casos = {{"", "termica", "Por favor, informe o Nome da Impressora"}, {"Cozinha", "", "Por favor, informe o Modelo da Impressora"}};
		for (String[] caso : casos) {
			try {
				new ServiceImpressora().adicionar(dados(caso[0], caso[1]));
				fail("aceitou " + caso[2]);
			} catch (Exception e) {
				assertEquals(caso[2], e.getMessage());
			}
		}
		// The API list stays empty, so neither refused call stored a printer on the backend.
		assertEquals(0, new ServiceApiImpressora().listar().length());
	}

	@Test
	public void excluirDeIdDesconhecidoMantemOArquivo() throws Exception {
		// Ambiente.impressora writes id 77 only to the local file, so the backend's DELETE finds
		// no such id and answers "Impressora não encontrada".
		Ambiente.impressora("77", "3", "", "termica", "");
		String antes = arquivo();
		try {
			new ServiceImpressora().excluir("77");
			fail("excluiu um id que o backend nao conhece");
		} catch (Exception e) {
			assertEquals("Impressora não encontrada", e.getMessage());
		}
		// A refused delete must leave the text of impressoras.json as it was.
		assertEquals(antes, arquivo());
	}

	@Test
	public void relacionarRemoveSoAsQueAApiNaoLista() throws Exception {
		Ambiente.impressora("900", "3", "", "termica", "");
		Ambiente.impressora("901", "3", "", "termica", "");
		ServiceImpressora serviceImpressora = new ServiceImpressora();
		// With the API listing no printer yet, both local entries 900 and 901 survive this first
		// call.
		serviceImpressora.relacionar_from_api();
		assertEquals(2, new ServiceImpressora().listar().length());

		serviceImpressora.adicionar(dados("Cozinha", "termica"));
		serviceImpressora.setJTableImpressora(table);
		serviceImpressora.setJDefaultTableModelImpressora(model);
		// Now the API lists only Cozinha, so 900 and 901 go from the local list and the table
		// model keeps one row.
		serviceImpressora.relacionar_from_api();
		JSONArray lista = new ServiceImpressora().listar();
		assertEquals(1, lista.length());
		assertEquals("Cozinha", lista.getJSONObject(0).getString("nome"));
		assertEquals(1, model.getRowCount());
		// Removes Cozinha from the backend so the other tests start with an empty API list.
		new ServiceImpressora().excluir(lista.getJSONObject(0).getString("id"));
	}
}
