/*
 * Reads a whole file at once and decodes its bytes as UTF-8 text.
 */
package service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ServiceJSON {

	public String get_from_file(String filename) throws IOException {
		return new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8);
	}
}
