package br.com.daruma.jna;

import com.sun.jna.Native;

/**
 * Stand-in for the Java side of Daruma's JNA wrapper: the UTIL call that this program makes,
 * mapped straight onto the DarumaFramework library.
 */
public class UTIL {

	static {
		Native.register("DarumaFramework");
	}

	public static native int eDefinirProduto(String produto);
}
