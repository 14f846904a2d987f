package service;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;

import stubs.Backend;

/**
 * The program's folder for the tests (sessao.json of stubs/, an empty impressoras.json) and the
 * stand-ins, started once.
 */
public class Ambiente {

	public static final File SAIDA_IMPRESSORA = new File(System.getProperty("user.dir"), "termica.out");

	public static Backend preparar() throws Exception {
		Path base = Paths.get(System.getProperty("basedir"));
		Files.copy(base.resolve("stubs/sessao.json"), Paths.get(System.getProperty("user.dir"), "sessao.json"), StandardCopyOption.REPLACE_EXISTING);
		// The backend's printer listener appends to this file, so it is deleted for each test and
		// then holds only that test's output.
		SAIDA_IMPRESSORA.delete();
		Files.write(Paths.get(new ServiceApp().getPathImpressoras()), "{\"impressoras\":[]}".getBytes(StandardCharsets.UTF_8));
		// The backend starts only on the first call. Its printers and received lines carry over
		// between tests and test classes.
		return Backend.iniciar(base.resolve("stubs/sessao.json").toString(), base.resolve("target/backend.p12").toString(), SAIDA_IMPRESSORA);
	}

	/** A printer on the local list only, as the API gives it. */
	public static JSONObject impressora(String id, String id_lib_impressora_tipo, String id_modelo, String modelo, String porta) throws Exception {
		JSONObject impressora = new JSONObject().put("id", id).put("nome", "Impressora " + id).put("tipo", "").put("modelo", modelo)
				.put("porta", porta).put("id_lib_impressora_tipo", id_lib_impressora_tipo).put("id_modelo", id_modelo);
		new ServiceImpressora().adicionar_offline(impressora);
		return impressora;
	}

	public static String ler(File arquivo) throws Exception {
		// ISO-8859-1 turns each byte into one char, so raw printer bytes compare as they were
		// written. A missing file reads as "".
		return arquivo.exists() ? new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.ISO_8859_1) : "";
	}

	/** Waits up to 60 s for the file to hold the text. */
	public static String esperar(File arquivo, String texto) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (ler(arquivo).contains(texto)) {
				return ler(arquivo);
			}
			Thread.sleep(100);
		}
		fail("nao chegou a " + arquivo + ": " + texto);
		return null;
	}
}
