package service;

import com.google.gson.Gson;

import model.api.TransacaoTef;
import model.api.TransacaoTefResponse;

/**
 * The Getcard TEF client, a local program reached over HTTP with JSON; a sale it never sees
 * confirmed is not final.
 */
public class ServiceTefGetcard {

	private static final String URL_CLIENTE = "http://localhost:8092/";

	public TransacaoTefResponse proc_transacao(TransacaoTef transacaoTef) throws Exception {
		Gson gson = new Gson();
		// An error reply from the client is parsed too; fields it lacks stay at their defaults,
		// with aprovada false.
		String retorno = ServiceAPI.requisicao("POST", URL_CLIENTE + "transacao", null, "application/json", gson.toJson(transacaoTef));
		return gson.fromJson(retorno, TransacaoTefResponse.class);
	}

	public void confirmar(TransacaoTefResponse transacaoTefResponse) throws Exception {
		// The client's reply is ignored; only a failed connection throws.
		ServiceAPI.requisicao("POST", URL_CLIENTE + "confirmacao", null, "application/json", new Gson().toJson(transacaoTefResponse));
	}
}
