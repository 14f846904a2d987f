package br.com.daruma.jna;

import com.sun.jna.Native;

/**
 * Stand-in for the Java side of Daruma's JNA wrapper: the DUAL calls that this program makes,
 * mapped straight onto the DarumaFramework library.
 */
public class DUAL {

	static {
		Native.register("DarumaFramework");
	}

	public static native int regPortaComunicacao(String porta);

	public static native int regVelocidade(String velocidade);

	public static native int iEnviarBMP(String bitmap);

	public static native int iImprimirTexto(String texto, int tamanho);
}
