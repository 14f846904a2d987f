/*
 * Carries the account part of the session: protocolo and dominio build the backend's address,
 * token goes with API calls, and id_config_systembridge is given to the socket.
 */
package model;

/**
 * Plain holder of the account's session fields; each setter returns this, as in DadosSessaoApp.
 */
public class DadosSessaoConta {

	private String protocolo;
	private String dominio;
	private String token;
	private String id_config_systembridge;

	/**
	 * Fields stay null until set; ServiceDadosSessao sets token and id_config_systembridge to null
	 * when sessao.json lacks them.
	 */
	public String getProtocolo() {
		return this.protocolo;
	}

	public String getDominio() {
		return this.dominio;
	}

	public String getToken() {
		return this.token;
	}

	public String getId_config_systembridge() {
		return this.id_config_systembridge;
	}

	public DadosSessaoConta setProtocolo(String s) {
		this.protocolo = s;
		return this;
	}

	public DadosSessaoConta setDominio(String s) {
		this.dominio = s;
		return this;
	}

	public DadosSessaoConta setToken(String s) {
		this.token = s;
		return this;
	}

	public DadosSessaoConta setId_config_systembridge(String s) {
		this.id_config_systembridge = s;
		return this;
	}

}
