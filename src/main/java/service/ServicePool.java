package service;

import com.google.gson.Gson;

import model.api.TransacaoTefResponse;

import org.json.JSONObject;

public class ServicePool extends ServiceAPI {

	private ServiceTefGetcard serviceTefGetcard;

	public ServicePool setServiceTefGetcard(ServiceTefGetcard _serviceTefGetcard) {
		serviceTefGetcard = _serviceTefGetcard;
		return this;
	}

	/**
	 * Sends the TEF response to the backend; a Getcard sale is confirmed at the client only once
	 * the backend has taken it and only when it was approved.
	 */
	public void enviar_retorno_transacao_tef(TransacaoTefResponse transacaoTefResponse) throws Exception {
		// The whole response travels as JSON text in one form field, transacao.
		String retorno = this.postQueryString("transacao-tef", new JSONObject().put("transacao", new Gson().toJson(transacaoTefResponse)));
		JSONObject jsonRetorno = new JSONObject(retorno);
		// Any status_code but 1 throws before the Getcard confirmation, so that sale stays
		// unconfirmed.
		if (jsonRetorno.getInt("status_code") != 1) {
			throw new Exception(jsonRetorno.getString("status"));
		}
		if (serviceTefGetcard != null && transacaoTefResponse.isAprovada()) {
			serviceTefGetcard.confirmar(transacaoTefResponse);
		}
	}
}
