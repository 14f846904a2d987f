package service;

import java.io.File;

public class ServiceLogotipo {

	/**
	 * logotipo.bmp in the program's folder, or null where there is none.
	 */
	public String get_filename() {
		// Resolved against the folder the program was started in.
		File arquivo = new File(System.getProperty("user.dir"), "logotipo.bmp");
		return arquivo.exists() ? arquivo.getAbsolutePath() : null;
	}
}
