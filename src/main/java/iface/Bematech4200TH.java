/*
 * Maps the named native functions of the mp2032 library through JNA. Callers use the shared
 * impressora instance, and each call goes straight to the library function with the same name and
 * argument order.
 */
package iface;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * The Bematech MP-4200 TH library (mp2032), loaded with JNA.
 */
public interface Bematech4200TH extends Library {

	/**
	 * Interface fields are static, so the library loads once, when the interface is first used,
	 * and a library that cannot be found makes that first use fail.
	 */
	Bematech4200TH impressora = Native.load("mp2032", Bematech4200TH.class);

	int ConfiguraModeloImpressora(int modelo);

	int IniciaPorta(String porta);

	int FechaPorta();

	int FormataTX(String BufTras, int tipoletra, int italic, int sublin, int expand, int enfat);

	int ImprimeBitmap(String bitmap, int orientacao);

	int ImprimeBmpEspecial(String bitmap, int width, int height, int orientacao);

	void ConfiguraTaxaSerial(int taxa);

	int BematechTX(String texto);

	int PrinterReset();

	int AjustaLarguraPapel(int largura);

	int HabilitaEsperaImpressao(int i);

	int Le_Status();

	int AcionaGuilhotina(int tipo);

	int ComandoTX(String comando, int tComando);

	int DefineDLBitmap(String bitmap);

	int PrintDLBitmap(int parametro);

	int PrintNVBitmap(int imagem, int modo);

	int SelectDithering(int int1);

	int Define1NVBitmap(String bitmap);

	int DefineNVBitmap(int iQtde, String cImagem);

	int SelecionaQualidadeImpressao(int iTipoQualidade);

	int EsperaImpressao(int i);

	int ImprimeCodigoQRCODE(int errorCorrectionLevel, int moduleSize, int codeType, int QRCodeVersion, int encodingModes, String codeQr);

	int ConfiguraCodigoBarras(int Altura, int Largura, int PosicaoCaracteres, int Fonte, int Margem);
}
