package service;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Paths of the files that the program keeps in the folder it is started in.
 */
public class ServiceApp {

	/**
	 * impressoras.json, written with an empty list when it is missing.
	 */
	public String getPathImpressoras() {
		File arquivo = new File(System.getProperty("user.dir"), "impressoras.json");
		// Written only when missing; on a write failure the path is still returned.
		if (!arquivo.exists()) {
			try (PrintWriter escritor = new PrintWriter(arquivo, "UTF-8")) {
				escritor.print("{\"impressoras\":[]}");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return arquivo.getPath();
	}

	/**
	 * The Daruma library in the folder from which JNA loads the printers' libraries.
	 */
	public String getPathDarumaDLL() {
		// Without jna.library.path this resolves in the working folder; the name becomes
		// DarumaFramework.dll on Windows.
		return new File(System.getProperty("jna.library.path", ""), System.mapLibraryName("DarumaFramework")).getAbsolutePath();
	}
}
