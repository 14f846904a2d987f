package stubs;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import service.ServiceUtil;

/**
 * Stand-in for the backend, which can't be had here: its socket.io server (namespace
 * /systembridge, TLS on 127.0.0.1:8000) and its API on localhost:8080, with the printers held in
 * memory and the token read from sessao.json. POST /emit/<event> sends that event, the body as its
 * one string, to the authenticated clients. main also starts the TEF clients' stand-ins and the
 * system printer's listener on 127.0.0.1:9100.
 */
public class Backend implements HttpHandler {

	public static Backend backend;
	public static Tef stone;
	public static Tef getcard;

	/** What the backend has taken, one line each, as its console shows it. */
	public final List<String> recebidos = new CopyOnWriteArrayList<String>();
	private final Map<String, JSONObject> impressoras = new ConcurrentHashMap<String, JSONObject>();
	private final AtomicInteger proximoId = new AtomicInteger(1);
	private final String token;
	private final SocketIONamespace namespace;

	public static void main(String[] args) throws Exception {
		iniciar(args.length > 0 ? args[0] : "stubs/sessao.json", args.length > 1 ? args[1] : "target/backend.p12", new File(args.length > 2 ? args[2] : "target/termica.out"));
	}

	/** Starts every stand-in once; later calls return the running backend. */
	public static synchronized Backend iniciar(String sessao, String keystore, File saidaImpressora) throws Exception {
		if (backend == null) {
			backend = new Backend(sessao, keystore);
			stone = new Tef(8091);
			getcard = new Tef(8092);
			ouvir_impressora(saidaImpressora);
		}
		return backend;
	}

	private Backend(String sessao, String keystore) throws Exception {
		token = new JSONObject(new String(Files.readAllBytes(Paths.get(sessao)), StandardCharsets.UTF_8)).getJSONObject("conta").getString("token");
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(8000);
		config.getSocketConfig().setReuseAddress(true);
		config.setKeyStoreFormat("PKCS12");
		config.setKeyStore(new FileInputStream(keystore));
		config.setKeyStorePassword("systembridge");
		SocketIOServer server = new SocketIOServer(config);
		namespace = server.addNamespace("/systembridge");
		namespace.addConnectListener(new ConnectListener() {
			@Override
			public void onConnect(SocketIOClient client) {
				client.sendEvent("conectado");
			}
		});
		namespace.addEventListener("autenticar_token", Map.class, new DataListener<Map>() {
			@Override
			public void onData(SocketIOClient client, Map dados, AckRequest ack) {
				boolean autenticado = token.equals(dados.get("token"));
				if (autenticado) {
					client.joinRoom("autenticados");
				}
				registrar(autenticado ? "autenticado" : "negado");
				client.sendEvent(autenticado ? "autenticado" : "negado");
			}
		});
		for (final String evento : new String[]{"tef_stone_on", "tef_stone_off", "tef_getcard_on", "tef_getcard_off", "tef_stone_msg"}) {
			namespace.addEventListener(evento, Object.class, new DataListener<Object>() {
				@Override
				public void onData(SocketIOClient client, Object dados, AckRequest ack) {
					if (client.getAllRooms().contains("autenticados")) {
						registrar(evento + (dados == null ? "" : " " + dados));
					}
				}
			});
		}
		server.start();
		HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		api.createContext("/", this);
		api.start();
	}

	private void registrar(String linha) {
		System.out.println("[" + ServiceUtil.getCurrentDateTime() + "] backend: " + linha);
		recebidos.add(linha);
	}

	@Override
	public void handle(HttpExchange troca) throws IOException {
		String[] caminho = troca.getRequestURI().getPath().split("/");
		String corpo = ler(troca.getRequestBody());
		Map<String, String> formulario = formulario(corpo);
		JSONObject resposta = new JSONObject().put("status_code", 0);
		if (caminho.length > 2 && caminho[1].equals("emit")) {
			namespace.getRoomOperations("autenticados").sendEvent(caminho[2], corpo);
			resposta.put("status_code", 1).put("status", "Evento enviado");
		} else if (!token.equals(troca.getRequestHeaders().getFirst("token"))) {
			resposta.put("status", "Token inválido");
		} else if (caminho.length > 1 && caminho[1].equals("config-impressora")) {
			config_impressora(troca.getRequestMethod(), caminho.length > 2 ? caminho[2] : null, formulario, resposta);
		} else if (caminho.length > 1 && caminho[1].equals("transacao-tef") && formulario.containsKey("transacao")) {
			registrar("transacao-tef " + formulario.get("transacao"));
			resposta.put("status_code", 1).put("status", "Transação registrada");
		} else {
			resposta.put("status", "Requisição inválida");
		}
		byte[] bytes = resposta.toString().getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		troca.sendResponseHeaders(200, bytes.length);
		troca.getResponseBody().write(bytes);
		troca.close();
	}

	private void config_impressora(String metodo, String id, Map<String, String> formulario, JSONObject resposta) {
		if (metodo.equals("GET")) {
			resposta.put("status_code", 1).put("status", "OK").put("arr_dados", new JSONObject().put("impressoras", new JSONArray(impressoras.values())));
		} else if (metodo.equals("DELETE")) {
			boolean removida = id != null && impressoras.remove(id) != null;
			resposta.put("status_code", removida ? 1 : 0).put("status", removida ? "Impressora removida com sucesso" : "Impressora não encontrada");
		} else if (!formulario.containsKey("impressora")) {
			resposta.put("status", "Informe a impressora");
		} else {
			JSONObject impressora = new JSONObject(formulario.get("impressora"));
			id = (String) impressora.remove("id_config_impressora");
			if (id != null && !impressoras.containsKey(id)) {
				resposta.put("status", "Impressora não encontrada");
				return;
			}
			JSONObject registro = new JSONObject();
			for (String chave : new String[]{"nome", "modelo", "porta", "rede", "ip", "id_lib_impressora_largura_rolo", "id_lib_impressora_tipo", "id_modelo"}) {
				registro.put(chave, impressora.optString(chave));
			}
			String[] tipos = {"", "Biblioteca do fabricante", "PDF", "RAW", "RAW"};
			String tipo = registro.getString("id_lib_impressora_tipo");
			registro.put("id", id != null ? id : String.valueOf(proximoId.getAndIncrement()));
			registro.put("tipo", tipo.matches("[1-4]") ? tipos[Integer.parseInt(tipo)] : "");
			registro.put("ultima_sincronia", ServiceUtil.getCurrentDateTime());
			impressoras.put(registro.getString("id"), registro);
			resposta.put("status_code", 1).put("status", "Impressora salva").put("arr_dados", new JSONObject().put("impressora", registro));
		}
	}

	private static Map<String, String> formulario(String corpo) throws IOException {
		Map<String, String> campos = new HashMap<String, String>();
		for (String par : corpo.split("&")) {
			String[] chaveValor = par.split("=", 2);
			if (chaveValor.length == 2) {
				campos.put(URLDecoder.decode(chaveValor[0], "UTF-8"), URLDecoder.decode(chaveValor[1], "UTF-8"));
			}
		}
		return campos;
	}

	static String ler(InputStream entrada) throws IOException {
		ByteArrayOutputStream dados = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int lidos; (lidos = entrada.read(buffer)) > 0;) {
			dados.write(buffer, 0, lidos);
		}
		return new String(dados.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Stand-in for the system printer behind the CUPS queue: appends what arrives on 127.0.0.1:9100. */
	private static void ouvir_impressora(final File saida) throws IOException {
		final ServerSocket servidor = new ServerSocket(9100, 50, InetAddress.getLoopbackAddress());
		Thread ouvinte = new Thread() {
			@Override
			public void run() {
				while (true) {
					try (Socket conexao = servidor.accept(); OutputStream arquivo = new FileOutputStream(saida, true)) {
						byte[] buffer = new byte[4096];
						InputStream entrada = conexao.getInputStream();
						for (int lidos; (lidos = entrada.read(buffer)) > 0;) {
							arquivo.write(buffer, 0, lidos);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		ouvinte.setDaemon(true);
		ouvinte.start();
	}
}
