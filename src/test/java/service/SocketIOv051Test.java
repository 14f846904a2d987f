/*
 * Drives one SocketIOv051, connected once for the whole class, against Backend and checks its
 * behaviour through backend.recebidos, the lines the backend logged. Events reach the client
 * through emitir, which posts to the backend's /emit endpoint, and TEF results come back as
 * transacao-tef lines. Because recebidos only grows and the tests share one connection in no fixed
 * order, most tests count a line before acting and then wait for that count plus one.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import model.DadosSessaoConta;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Backend;

public class SocketIOv051Test {

	private static Backend backend;
	private static SocketIOv051 socketIO;
	private static DadosSessaoConta dadosConta;

	/** Connected as form.Main connects it, with both TEF flags on before the connection. */
	@BeforeClass
	public static void conectar() throws Exception {
		backend = Ambiente.preparar();
		dadosConta = new ServiceDadosSessao().get_dados_conta();
		socketIO = new SocketIOv051();
		// The TEF services are set and both flags turned on before conectar, so tef_stone_on and
		// tef_getcard_on are issued while the client is still disconnected.
		socketIO.setServiceTefStone(new ServiceTefStone(socketIO)).setServiceTefGetcard(new ServiceTefGetcard());
		socketIO.set_token(dadosConta.getToken()).set_id_config_systembridge(dadosConta.getId_config_systembridge());
		socketIO.tef_stone_on();
		socketIO.tef_getcard_on();
		socketIO.conectar();
		// Exactly one authentication must have been logged by now; esperar fails on a higher count
		// as well.
		esperar("autenticado", 1);
		// the flags that the authentication sends again, and those emitted before the connection
		// when the server takes them, which may come late: waits for the lines to settle
		for (int i = 0, vistas = -1; i < 20 && (vistas != backend.recebidos.size() || contar("tef_getcard_on") == 0); i++) {
			// Stops once a one-second sleep adds no line and at least one tef_getcard_on has
			// arrived, or after 20 rounds; vistas starts at -1, so the first round always sleeps.
			vistas = backend.recebidos.size();
			Thread.sleep(1000);
		}
	}

	/** Waits up to 20 s for the backend to have taken the line n times, and gives the last. */
	private static String esperar(String inicio, int vezes) throws Exception {
		for (int i = 0; i < 200; i++) {
			String ultima = null;
			int achadas = 0;
			for (String linha : backend.recebidos) {
				if (linha.startsWith(inicio)) {
					ultima = linha;
					achadas++;
				}
			}
			if (achadas >= vezes) {
				// Reaching the count is not enough: it must equal vezes, so with vezes 1 a second
				// matching line fails the test.
				assertEquals(inicio, vezes, achadas);
				return ultima;
			}
			Thread.sleep(100);
		}
		fail("o backend nao recebeu " + inicio);
		return null;
	}

	private static int contar(String inicio) {
		int achadas = 0;
		for (String linha : backend.recebidos) {
			achadas += linha.startsWith(inicio) ? 1 : 0;
		}
		return achadas;
	}

	private static void emitir(String evento, JSONObject dados) throws Exception {
		// The backend handles the /emit path before it checks the token header, and it sends the
		// body text to the clients in room autenticados as the event's one argument.
		ServiceAPI.requisicao("POST", "http://localhost:8080/emit/" + evento, null, "text/plain", dados.toString());
	}

	/** The backend's record of the TEF response for the transaction id. */
	private static JSONObject transacao(String id) throws Exception {
		// The prefix matches only a record whose JSON starts with the id member; the substring
		// drops the "transacao-tef " label and leaves the JSON.
		return new JSONObject(esperar("transacao-tef {\"id\":\"" + id + "\"", 1).substring("transacao-tef ".length()));
	}

	@Test
	public void impressoraSpoolImprimeNaPortaDaImpressora() throws Exception {
		File porta = File.createTempFile("bematech", ".txt");
		// Type "1", model "MP-4200 TH" and a temp file as porta; the job built below names the
		// same id "10", and its text must land in that file and nothing else.
		Ambiente.impressora("10", "1", "1", "MP-4200 TH", porta.getPath());
		JSONObject formataTX = new JSONObject().put("name", "FormataTX").put("arrParam", new JSONObject().put("BufTras", "Pedido 20\n")
				.put("tipoletra", "2").put("italic", "0").put("sublin", "0").put("expand", "0").put("enfat", "0"));
		JSONObject trabalho = new JSONObject().put("id_config_impressora", "10").put("arrTrabalhosImpressao", new JSONObject().put("impressora_tipo", "")
				.put("id_lib_impressora_tipo", "1").put("id_modelo", "1").put("modelo", "").put("comando", new JSONArray().put(formataTX).toString()));
		emitir("impressora_spool", new JSONObject().put("arr_dados", new JSONObject().put("impressora", new JSONArray().put(trabalho))));
		Ambiente.esperar(porta, "Pedido 20\n");
		assertEquals("Pedido 20\n", Ambiente.ler(porta));
		porta.delete();
	}

	@Test
	public void tefLigadoAntesDaConexaoChegaESegundoOnNaoEnvia() throws Exception {
		int stone = contar("tef_stone_on");
		int getcard = contar("tef_getcard_on");
		int getcard_off = contar("tef_getcard_off");
		assertTrue(stone > 0 && getcard > 0);
		socketIO.tef_stone_on();
		socketIO.tef_getcard_on();
		socketIO.tef_getcard_off();
		esperar("tef_getcard_off", getcard_off + 1);
		// The second on calls, for flags that are already on, must send nothing: the counts stay
		// as they were taken before.
		assertEquals(stone, contar("tef_stone_on"));
		assertEquals(getcard, contar("tef_getcard_on"));
		socketIO.tef_getcard_on();
		esperar("tef_getcard_on", getcard + 1);
	}

	@Test
	public void tokenErradoENegadoEDesconectado() throws Exception {
		int negados = contar("negado");
		int autenticados = contar("autenticado");
		// The prefix counts tef_getcard_on and tef_getcard_off alike, so the last wait holds
		// whichever state the other tests left the flag in.
		int status_getcard = contar("tef_getcard_o");
		socketIO.desconectar();
		socketIO.set_token("token-errado").conectar();
		esperar("negado", negados + 1);
		// Polls up to 5 s (50 × 100 ms) for the socket to report that it is disconnected after the
		// refusal.
		for (int i = 0; i < 50 && socketIO.socket.connected(); i++) {
			Thread.sleep(100);
		}
		assertFalse(socketIO.socket.connected());
		socketIO.set_token(dadosConta.getToken()).conectar();
		esperar("autenticado", autenticados + 1);
		// the flags that each authentication sends again
		esperar("tef_getcard_o", status_getcard + 1);
	}

	@Test
	public void protocoloDesconhecidoNaSessao() throws Exception {
		Path sessao = Paths.get(System.getProperty("user.dir"), "sessao.json");
		byte[] original = Files.readAllBytes(sessao);
		Files.write(sessao, new String(original, StandardCharsets.UTF_8).replace("http://", "ftp://").getBytes(StandardCharsets.UTF_8));
		try {
			new SocketIOv051();
			fail("criou o socket sem protocolo");
		} catch (IllegalStateException e) {
			assertEquals("Não foi possível obter o Protocolo definido no momento do Login!", e.getMessage());
		} finally {
			// Restores the exact bytes even when the assertion fails, so later constructions read
			// the session as before.
			Files.write(sessao, original);
		}
	}

	@Test
	public void vendaECancelamentoStone() throws Exception {
		emitir("tef_stone", new JSONObject().put("id", "s1").put("operacao", "venda").put("valor", "12.50"));
		JSONObject venda = transacao("s1");
		assertTrue(venda.getBoolean("aprovada"));
		assertFalse(venda.getString("autorizacao").isEmpty());
		// The Stone client's mensagem, "Venda aprovada" for an approved sale, must come back to
		// the backend as a tef_stone_msg line.
		esperar("tef_stone_msg " + venda.getString("mensagem"), 1);

		emitir("tef_stone_cancelamento", new JSONObject().put("id", "s2").put("operacao", "cancelamento").put("nsu", venda.getString("nsu")));
		// Tef stores the nsu as false on the sale and as true on the first cancellation, which is
		// approved.
		assertTrue(transacao("s2").getBoolean("aprovada"));

		emitir("tef_stone_cancelamento", new JSONObject().put("id", "s3").put("operacao", "cancelamento").put("nsu", venda.getString("nsu")));
		JSONObject segundo = transacao("s3");
		// The second cancellation of the same nsu finds it already true and is refused.
		assertFalse(segundo.getBoolean("aprovada"));
		assertEquals("Venda não encontrada ou já cancelada", segundo.getString("mensagem"));
	}

	@Test
	public void vendaGetcardConfirmada() throws Exception {
		emitir("tef_getcard", new JSONObject().put("id", "g1").put("operacao", "venda").put("valor", "30.00"));
		JSONObject venda = transacao("g1");
		assertTrue(venda.getBoolean("aprovada"));
		// The confirmation may be logged after the transaction record, so the test polls Getcard's
		// confirmadas for up to 5 s for the sale's nsu.
		for (int i = 0; i < 50 && !Backend.getcard.confirmadas.contains(venda.getString("nsu")); i++) {
			Thread.sleep(100);
		}
		assertTrue(Backend.getcard.confirmadas.contains(venda.getString("nsu")));
	}

	@Test
	public void vendaDeValorZeroRecusada() throws Exception {
		emitir("tef_getcard", new JSONObject().put("id", "g2").put("operacao", "venda").put("valor", "0"));
		JSONObject venda = transacao("g2");
		// Tef approves a sale only when the sign of valor is positive; "0" has sign 0, so it is
		// refused with the invalid-value message.
		assertFalse(venda.getBoolean("aprovada"));
		assertEquals("Transação recusada: valor inválido", venda.getString("mensagem"));
	}
}
