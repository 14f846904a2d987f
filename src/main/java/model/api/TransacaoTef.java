package model.api;

/**
 * A TEF transaction pushed by the backend: operacao is "venda" or "cancelamento", and for a
 * cancellation nsu names the sale it undoes. Read and written with Gson.
 */
public class TransacaoTef {

	/**
	 * Gson uses the field names as JSON keys; renaming one changes the message.
	 */
	private String id;
	private String operacao;
	private String valor;
	private String nsu;

}
