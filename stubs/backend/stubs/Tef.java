package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stand-in for a TEF client (Stone on localhost:8091, Getcard on localhost:8092), which can't be
 * had here. POST /transacao: a sale above zero is approved with a new nsu and autorizacao; a
 * cancellation is approved once for a known, approved sale; anything else is refused with the
 * reason in mensagem. POST /confirmacao confirms an approved sale.
 */
public class Tef implements HttpHandler {

	public final Set<String> confirmadas = ConcurrentHashMap.newKeySet();
	private final Map<String, Boolean> vendas = new ConcurrentHashMap<String, Boolean>();
	private final AtomicInteger proximoNsu = new AtomicInteger(1000);

	Tef(int porta) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		servidor.createContext("/", this);
		servidor.start();
	}

	@Override
	public void handle(HttpExchange troca) throws IOException {
		JSONObject pedido = new JSONObject(Backend.ler(troca.getRequestBody()));
		JSONObject resposta = new JSONObject().put("id", pedido.optString("id")).put("aprovada", false);
		String nsu = pedido.optString("nsu");
		if (troca.getRequestURI().getPath().equals("/confirmacao") && vendas.containsKey(nsu)) {
			confirmadas.add(nsu);
			System.out.println("TEF: venda " + nsu + " confirmada");
			resposta.put("aprovada", true).put("nsu", nsu).put("mensagem", "Transação confirmada");
		} else if (pedido.optString("operacao").equals("venda") && new BigDecimal(pedido.optString("valor", "0")).signum() > 0) {
			resposta.put("nsu", aprovar(resposta, "Venda aprovada"));
			vendas.put(resposta.getString("nsu"), false);
		} else if (pedido.optString("operacao").equals("cancelamento") && Boolean.FALSE.equals(vendas.get(nsu))) {
			vendas.put(nsu, true);
			resposta.put("nsu", aprovar(resposta, "Cancelamento aprovado"));
		} else {
			resposta.put("mensagem", pedido.optString("operacao").equals("cancelamento") ? "Venda não encontrada ou já cancelada" : "Transação recusada: valor inválido");
		}
		byte[] bytes = resposta.toString().getBytes(StandardCharsets.UTF_8);
		troca.sendResponseHeaders(200, bytes.length);
		troca.getResponseBody().write(bytes);
		troca.close();
	}

	private String aprovar(JSONObject resposta, String mensagem) {
		resposta.put("aprovada", true).put("mensagem", mensagem).put("autorizacao", String.format("%06d", (int) (Math.random() * 1000000)));
		return String.valueOf(proximoNsu.getAndIncrement());
	}
}
