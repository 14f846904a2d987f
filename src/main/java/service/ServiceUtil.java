/*
 * Formats the current local time as day/month/year with 24-hour time.
 */
package service;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceUtil {

	public static String getCurrentDateTime() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}
}
