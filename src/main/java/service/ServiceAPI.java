/*
 * postQueryString, delete and get build a relative endpoint and pass it to the private requisicao,
 * which reads the session for the address and token. The static requisicao does the single HTTP
 * exchange and is also called directly, with no token, for the local TEF clients.
 */
package service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import model.DadosSessaoConta;

import org.json.JSONObject;

/**
 * Calls to the backend's API at protocolo + dominio + "/" + endpoint, with the session's token;
 * each returns the reply's body.
 */
public class ServiceAPI {

	/**
	 * Sends each key of the object as key=URL-encoded text in a form body.
	 */
	public String postQueryString(String endpoint, JSONObject jsonParam) throws IOException {
		StringBuilder corpo = new StringBuilder();
		for (String chave : jsonParam.keySet()) {
			// A separator goes before every pair but the first; keys are sent as they are and
			// values URL-encoded in UTF-8, so {"a":"x y"} gives a=x+y.
			corpo.append(corpo.length() > 0 ? "&" : "").append(chave).append("=").append(URLEncoder.encode(jsonParam.get(chave).toString(), "UTF-8"));
		}
		return this.requisicao("POST", endpoint, corpo.toString());
	}

	public String delete(String endpoint, String id) throws IOException {
		return this.requisicao("DELETE", endpoint + "/" + id, null);
	}

	public String get(String endpoint) throws IOException {
		return this.requisicao("GET", endpoint, null);
	}

	private String requisicao(String metodo, String endpoint, String corpo) throws IOException {
		DadosSessaoConta dadosConta = new ServiceDadosSessao().get_dados_conta();
		// Nothing is inserted between protocolo and dominio, so protocolo carries the scheme and
		// its separator.
		String url = dadosConta.getProtocolo() + dadosConta.getDominio() + "/" + endpoint;
		return requisicao(metodo, url, dadosConta.getToken(), "application/x-www-form-urlencoded", corpo);
	}

	/**
	 * One HTTP call; the body, when there is one, goes in UTF-8 with the given type.
	 */
	public static String requisicao(String metodo, String url, String token, String tipo, String corpo) throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		conexao.setRequestMethod(metodo);
		if (token != null) {
			conexao.setRequestProperty("token", token);
		}
		if (corpo != null) {
			conexao.setDoOutput(true);
			conexao.setRequestProperty("Content-Type", tipo);
			try (OutputStream saida = conexao.getOutputStream()) {
				saida.write(corpo.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream resposta = new ByteArrayOutputStream();
		// Replies of 400 and up are read from the error stream, so their body is returned as well,
		// not raised as an exception.
		try (InputStream entrada = conexao.getResponseCode() < 400 ? conexao.getInputStream() : conexao.getErrorStream()) {
			byte[] buffer = new byte[4096];
			// getErrorStream can give null, in which case nothing is read and the reply is empty;
			// try-with-resources skips closing a null resource.
			for (int lidos; entrada != null && (lidos = entrada.read(buffer)) > 0;) {
				resposta.write(buffer, 0, lidos);
			}
		}
		return new String(resposta.toByteArray(), StandardCharsets.UTF_8);
	}
}
