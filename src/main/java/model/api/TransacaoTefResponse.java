package model.api;

/**
 * A TEF client's answer to a TransacaoTef. Read and written with Gson.
 */
public class TransacaoTefResponse {

	private String id;
	/**
	 * A reply without aprovada leaves false, so it counts as declined.
	 */
	private boolean aprovada;
	private String mensagem;
	private String nsu;
	private String autorizacao;

	public boolean isAprovada() {
		return this.aprovada;
	}

	public String getMensagem() {
		return this.mensagem;
	}

}
