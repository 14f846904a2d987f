/*
 * Drives printing end to end in the environment that Ambiente prepares: four printers are
 * registered before each test, two writing to temporary files and two with no port, whose output
 * is read from Ambiente.SAIDA_IMPRESSORA. Two tests click the table's Imprimir button. The others
 * pass job lists to proc_retorno_retaguarda and check each port, including that an unknown printer
 * is skipped and a bad parameter stops the list.
 */
package components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import service.Ambiente;
import service.ServiceImpressora;

public class ImpressaoTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();
	private File portaBematech;
	private File portaDaruma;

	@Before
	public void preparar() throws Exception {
		Ambiente.preparar();
		// TemporaryFolder gives each test fresh empty files, so ler sees only that test's writes.
		portaBematech = pasta.newFile("bematech");
		portaDaruma = pasta.newFile("daruma");
		Ambiente.impressora("1", "1", "1", "MP-4200 TH", portaBematech.getPath());
		Ambiente.impressora("2", "1", "2", "DR700", portaDaruma.getPath());
		Ambiente.impressora("3", "3", "", "termica", "");
		Ambiente.impressora("4", "2", "", "termica", "");
	}

	/** Imprimir on the row, as the printer table's editor runs it. */
	private void imprimir_teste(int linha) throws Exception {
		DefaultTableModel model = new DefaultTableModel(new Object[]{"ID", "Nome", "Tipo", "Porta", "Última sincronia", "", ""}, 0);
		JTable table = new JTable(model);
		new ServiceImpressora().carregar_lista_impressora(table, model);
		// Editing column 5 makes the table create its editor panel; its first component is the
		// Imprimir button, and doClick runs the action at once on this thread.
		table.editCellAt(linha, 5);
		JButton imprimir = (JButton) ((JPanel) table.getEditorComponent()).getComponent(0);
		assertEquals("Imprimir", imprimir.getText());
		imprimir.doClick();
	}

	@Test
	public void impressaoDeTeste() throws Exception {
		imprimir_teste(0);
		String linha = "Bematech - Impressao de Teste\n";
		// The expected port text is five copies of the test line, two newlines, then the recorded
		// cut with argument 1.
		assertEquals(linha + linha + linha + linha + linha + "\n\n[AcionaGuilhotina 1]\n", Ambiente.ler(portaBematech));

		imprimir_teste(2);
		// The expected bytes are stored in base64 and compared as ISO-8859-1, one char per byte,
		// the same mapping PrintFunctionSB.append uses.
		byte[] teste = Base64.getDecoder().decode("G0AbYQEbZARUZXN0ZSBkZSBJbXByZXNzG3QCxm9UZXN0ZSBkZSBJbXByZXNzxm9UZXN0ZSBkZSBJbXByZXNzxm9UZXN0ZSBkZSBJbXByZXNzxm9UZXN0ZSBkZSBJbXByZXNzxm8bZAQdVkED");
		Ambiente.esperar(Ambiente.SAIDA_IMPRESSORA, new String(teste, "ISO-8859-1"));
	}

	@Test
	public void impressaoDeTesteSemCampoMostraOErro() throws Exception {
		// Printer 5 has an empty tipo and no modelo, and becomes row 4 after the four prepared
		// printers.
		new ServiceImpressora().adicionar_offline(new JSONObject().put("id", "5").put("nome", "Sem modelo").put("tipo", "").put("id_lib_impressora_tipo", "1"));
		// Without a display the error dialog throws HeadlessException, which shows the error
		// reached the user; a normal return fails the test.
		try {
			imprimir_teste(4);
			fail("o erro da impressao de teste nao chegou ao usuario");
		} catch (HeadlessException e) {
			// the error dialog, which can't open without a display
		}
	}

	private JSONObject trabalho(String id, String id_lib_impressora_tipo, String id_modelo, String comando_tipo, String comando) throws Exception {
		// Each job carries the printer's library type, model and command with its kind; library
		// command lists go with an empty comando_tipo.
		JSONObject trabalho = new JSONObject().put("impressora_tipo", "").put("id_lib_impressora_tipo", id_lib_impressora_tipo).put("id_modelo", id_modelo)
				.put("modelo", "termica").put("comando_tipo", comando_tipo).put("comando", comando);
		return new JSONObject().put("id_config_impressora", id).put("arrTrabalhosImpressao", trabalho);
	}

	private JSONObject formataTX(String texto, String tipoletra) throws Exception {
		JSONObject param = new JSONObject().put("BufTras", texto).put("tipoletra", tipoletra).put("italic", "0").put("sublin", "0").put("expand", "0").put("enfat", "0");
		return new JSONObject().put("name", "FormataTX").put("arrParam", param);
	}

	@Test
	public void trabalhosDoBackend() throws Exception {
		JSONArray bematech = new JSONArray().put(formataTX("Pedido 12\n", "2"))
				.put(new JSONObject().put("name", "AvancoPapel").put("arrParam", new JSONObject().put("avanco", 1)))
				.put(new JSONObject().put("name", "AcionaGuilhotina").put("arrParam", new JSONObject().put("tipo", "0")));
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument documento = new PDDocument()) {
			documento.addPage(new PDPage());
			documento.save(pdf);
		}
		// Six jobs over all four printers; printer 3 gets RAW, HTML and BASE64 in that order.
		JSONArray trabalhos = new JSONArray()
				.put(trabalho("1", "1", "1", "", bematech.toString()))
				.put(trabalho("2", "1", "2", "", "Pedido 13"))
				.put(trabalho("4", "2", "", "PDF", Base64.getEncoder().encodeToString(pdf.toByteArray())))
				.put(trabalho("3", "3", "", "RAW", "\u001b@Pedido RAW"))
				.put(trabalho("3", "3", "", "HTML", "<h1>Pedido HTML</h1>"))
				.put(trabalho("3", "4", "", "BASE64", Base64.getEncoder().encodeToString("Pedido BASE64".getBytes("UTF-8"))));
		new ServiceImpressora().proc_retorno_retaguarda(trabalhos);

		// The second newline is expected from the advance of 1, before the cut record.
		assertEquals("Pedido 12\n\n[AcionaGuilhotina 0]\n", Ambiente.ler(portaBematech));
		assertEquals("Pedido 13", Ambiente.ler(portaDaruma));
		Ambiente.esperar(Ambiente.SAIDA_IMPRESSORA, "\u001b@Pedido RAW");
		String saida = Ambiente.esperar(Ambiente.SAIDA_IMPRESSORA, "Pedido BASE64");
		// split with -1 keeps trailing empty pieces, so pieces minus one counts the headers: two
		// markers give three pieces.
		assertEquals(2, saida.split("%!PS-Adobe", -1).length - 1);
	}

	@Test
	public void trabalhoDeImpressoraForaDaListaNaoImprime() throws Exception {
		// Waiting for the second job's text shows the list went on past printer 99, and the output
		// must not contain the first job.
		new ServiceImpressora().proc_retorno_retaguarda(new JSONArray().put(trabalho("99", "3", "", "RAW", "Pedido perdido")).put(trabalho("3", "3", "", "RAW", "Pedido seguinte")));
		assertFalse(Ambiente.esperar(Ambiente.SAIDA_IMPRESSORA, "Pedido seguinte").contains("Pedido perdido"));
	}

	@Test
	public void parametroNaoNumericoParaORestoDaLista() throws Exception {
		// The middle command's tipoletra "x" cannot be parsed as a number.
		JSONArray comandos = new JSONArray().put(formataTX("linha 1\n", "2")).put(formataTX("linha 2\n", "x")).put(formataTX("linha 3\n", "2"));
		try {
			new ServiceImpressora().proc_retorno_retaguarda(new JSONArray().put(trabalho("1", "1", "1", "", comandos.toString())));
			fail("imprimiu com um parametro nao numerico");
		} catch (NumberFormatException e) {
			assertEquals("linha 1\n", Ambiente.ler(portaBematech));
		}
	}
}
