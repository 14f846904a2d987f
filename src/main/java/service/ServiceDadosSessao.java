/*
 * Each call reads and parses sessao.json from the working folder again, then turns its "conta" or
 * "app" object into a model.
 */
package service;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import model.DadosSessaoApp;
import model.DadosSessaoConta;

import org.json.JSONObject;

/**
 * Reads sessao.json, which the login writes in the program's folder.
 */
public class ServiceDadosSessao {

	private JSONObject get_sessao(String chave) {
		try {
			String json = new ServiceJSON().get_from_file(new File(System.getProperty("user.dir"), "sessao.json").getPath());
			return new JSONObject(json).getJSONObject(chave);
		} catch (IOException e) {
			// An unreadable or missing file is rethrown unchecked, so callers need no throws
			// clause; a missing key fails in getJSONObject.
			throw new UncheckedIOException(e);
		}
	}

	public DadosSessaoConta get_dados_conta() {
		JSONObject conta = this.get_sessao("conta");
		// Missing strings become empty, except token and id_config_systembridge, which become
		// null.
		return new DadosSessaoConta().setProtocolo(conta.optString("protocolo")).setDominio(conta.optString("dominio"))
				.setToken(conta.optString("token", null)).setId_config_systembridge(conta.optString("id_config_systembridge", null));
	}

	public DadosSessaoApp get_dados_app() {
		JSONObject app = this.get_sessao("app");
		return new DadosSessaoApp().setId(app.optString("id")).setName(app.optString("name")).setTef(app.optString("tef"));
	}
}
