package service;

import com.google.gson.Gson;

import model.api.TransacaoTef;
import model.api.TransacaoTefResponse;

/**
 * The Stone TEF client, a local program reached over HTTP with JSON; its message goes on to the
 * backend through the socket.
 */
public class ServiceTefStone {

	private static final String URL_CLIENTE = "http://localhost:8091/";
	private final SocketIOv051 socketIO;

	public ServiceTefStone(SocketIOv051 _socketIO) {
		socketIO = _socketIO;
	}

	public TransacaoTefResponse proc_transacao(TransacaoTef transacaoTef) throws Exception {
		Gson gson = new Gson();
		String retorno = ServiceAPI.requisicao("POST", URL_CLIENTE + "transacao", null, "application/json", gson.toJson(transacaoTef));
		TransacaoTefResponse transacaoTefResponse = gson.fromJson(retorno, TransacaoTefResponse.class);
		// Every reply's message, approved or not, goes to the socket before the response returns
		// to the caller.
		socketIO.sendTefMsg(transacaoTefResponse.getMensagem());
		return transacaoTefResponse;
	}
}
