/*
 * Drives a thermal printer through the native calls on impressora. The constructor looks up the
 * printer record by id, selects model 7, opens its port and remembers the logo file path. Most
 * interface methods forward their arguments unchanged and return the native result code. imprimir
 * replays a JSON list of named commands against those methods, and imprimir_teste prints a fixed
 * sample page. Commands only reach the printer after construction opened the port, and the caller
 * closes it with FechaPorta, as ServiceImpressora does.
 */
package service;

import iface.Bematech4200TH;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBematech4200TH implements Bematech4200TH {

	/**
	 * Logo file path from ServiceLogotipo. It is null when no printer record was found or the
	 * lookup threw, and both the ImprimeBitmap command and imprimir_teste skip the logo while it
	 * is null.
	 */
	private String srcLogotipo;
	private String[] arrLogo;

	/**
	 * With an empty record (unknown id) nothing is configured and no port is opened, yet
	 * construction succeeds. A record whose porta is JSON null passes null to IniciaPorta. Errors
	 * reading the printers file in ServiceImpressora's constructor propagate from here.
	 */
	public ServiceBematech4200TH(String id_impressora) throws Exception {
		ServiceLogotipo serviceLogotipo = new ServiceLogotipo();
		ServiceImpressora serviceImpressora = new ServiceImpressora();
		JSONObject jsonDadosImpressora = serviceImpressora.exibir(id_impressora);
		if (jsonDadosImpressora.length() > 0) {
			String porta = (!jsonDadosImpressora.isNull("porta")) ? jsonDadosImpressora.getString("porta") : null;
			impressora.ConfiguraModeloImpressora(7);
			impressora.IniciaPorta(porta);
			try{
				this.srcLogotipo = serviceLogotipo.get_filename();
			}catch(Exception e){
				this.srcLogotipo = null;
			}
		}
	}

	ServiceBematech4200TH() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int ConfiguraModeloImpressora(int modelo) {
		return impressora.ConfiguraModeloImpressora(modelo);
	}

	@Override
	public int IniciaPorta(String porta) {
		return impressora.IniciaPorta(porta);
	}

	@Override
	public int FechaPorta() {
		return impressora.FechaPorta();
	}

	@Override
	public int FormataTX(String BufTras, int tipoletra, int italic, int sublin, int expand, int enfat) {
		return impressora.FormataTX(BufTras, tipoletra, italic, sublin, expand, enfat);
	}

	/**
	 * Both arguments are ignored: it calls PrintNVBitmap(1, 0), so the path passed in is never
	 * sent to the printer.
	 */
	@Override
	public int ImprimeBitmap(String bitmap, int orientacao) {
		return impressora.PrintNVBitmap(1, 0);
	}

	/**
	 * Only the bitmap path is passed on; width, height and orientation are replaced by 100, 100
	 * and 0.
	 */
	@Override
	public int ImprimeBmpEspecial(String bitmap, int width, int height, int orientacao) {
		return impressora.ImprimeBmpEspecial(bitmap, 100, 100, 0);
	}

	@Override
	public void ConfiguraTaxaSerial(int taxa) {
		impressora.ConfiguraTaxaSerial(taxa);
	}

	@Override
	public int BematechTX(String texto) {
		return impressora.BematechTX(texto);
	}

	@Override
	public int PrinterReset() {
		return impressora.PrinterReset();
	}

	@Override
	public int AjustaLarguraPapel(int largura) {
		return impressora.AjustaLarguraPapel(largura);
	}

	@Override
	public int HabilitaEsperaImpressao(int i) {
		return impressora.HabilitaEsperaImpressao(i);
	}

	@Override
	public int Le_Status() {
		return impressora.Le_Status();
	}

	@Override
	public int AcionaGuilhotina(int tipo) {
		return impressora.AcionaGuilhotina(tipo);
	}

	@Override
	public int ComandoTX(String comando, int tComando) {
		return impressora.ComandoTX(comando, tComando);
	}
	
	/**
	 * Sends one newline per requested line through ComandoTX with length 1. For example, linhas =
	 * 2 sends two newlines, and zero or a negative count sends nothing.
	 */
	public void avancoPapel(int linhas){
		for(int i=0;i<linhas;i++){
			this.ComandoTX("\n", 1);
		}
	}

	/**
	 * Each element must be an object with a name and an arrParam object, or JSONException is
	 * thrown and the remaining commands are not sent. Names outside the six cases are skipped
	 * silently. Commands run in array order, e.g. [{"name":"AvancoPapel","arrParam":{"avanco":3}}]
	 * sends three newlines.
	 */
	public void imprimir(JSONArray arrMetodos) throws JSONException {
		for (int i = 0; i < arrMetodos.length(); i++) {
			JSONObject json_data = arrMetodos.getJSONObject(i);
			String name = json_data.getString("name");
			JSONObject arrParam = json_data.getJSONObject("arrParam");
			switch (name) {
				case "FormataTX":
					String BufTras = arrParam.getString("BufTras");
					// Numeric parameters are read as text and go through Integer.parseInt. A value
					// like "2a" throws NumberFormatException and aborts the loop after the earlier
					// commands were already printed.
					Integer tipoletra = Integer.parseInt(arrParam.getString("tipoletra"));
					Integer italic = Integer.parseInt(arrParam.getString("italic"));
					Integer sublin = Integer.parseInt(arrParam.getString("sublin"));
					Integer expand = Integer.parseInt(arrParam.getString("expand"));
					Integer enfat = Integer.parseInt(arrParam.getString("enfat"));
					FormataTX(BufTras, tipoletra, italic, sublin, expand, enfat);
					break;
				case "AvancoPapel":
					avancoPapel(arrParam.getInt("avanco"));
					break;
				case "AcionaGuilhotina":
					Integer tipo = Integer.parseInt(arrParam.getString("tipo"));
					AcionaGuilhotina(tipo);
					break;
				case "ImprimeBitmap":
					// The arrParam of this command is not read; the logo prints only when the
					// constructor found a logo file.
					if (this.srcLogotipo != null) {
						this.ImprimeBitmap(this.srcLogotipo, 0);
					}
					break;
				case "ImprimeCodigoQRCODE":
					Integer errorCorrectionLevel = Integer.parseInt(arrParam.getString("errorCorrectionLevel"));
					Integer moduleSize = Integer.parseInt(arrParam.getString("moduleSize"));
					Integer codeType = Integer.parseInt(arrParam.getString("codeType"));
					Integer QRCodeVersion = Integer.parseInt(arrParam.getString("QRCodeVersion"));
					Integer encodingModes = Integer.parseInt(arrParam.getString("encodingModes"));
					String codeQr = arrParam.getString("codeQr");
					ImprimeCodigoQRCODE(errorCorrectionLevel, moduleSize, codeType, QRCodeVersion, encodingModes, codeQr);
					break;
				case "ConfiguraCodigoBarras":
					Integer Altura = Integer.parseInt(arrParam.getString("Altura"));
					Integer Largura = Integer.parseInt(arrParam.getString("Largura"));
					Integer PosicaoCaracteres = Integer.parseInt(arrParam.getString("PosicaoCaracteres"));
					Integer Fonte = Integer.parseInt(arrParam.getString("Fonte"));
					Integer Margem = Integer.parseInt(arrParam.getString("Margem"));
					ConfiguraCodigoBarras(Altura, Largura, PosicaoCaracteres, Fonte, Margem);
					break;
			}
		}
	}

	@Override
	public int DefineDLBitmap(String bitmap) {
		return impressora.DefineDLBitmap(bitmap);
	}

	@Override
	public int PrintDLBitmap(int parametro) {
		return impressora.PrintDLBitmap(parametro);
	}

	@Override
	public int PrintNVBitmap(int imagem, int modo) {
		return impressora.PrintNVBitmap(imagem, modo);
	}

	@Override
	public int SelectDithering(int int1) {
		return impressora.SelectDithering(int1);
	}

	@Override
	public int Define1NVBitmap(String bitmap) {
		return impressora.Define1NVBitmap(bitmap);
	}

	@Override
	public int DefineNVBitmap(int iQtde, String cImagem) {
		return impressora.DefineNVBitmap(iQtde, cImagem);
	}

	@Override
	public int SelecionaQualidadeImpressao(int iTipoQualidade) {
		return impressora.SelecionaQualidadeImpressao(iTipoQualidade);
	}

	@Override
	public int EsperaImpressao(int i) {
		return impressora.EsperaImpressao(i);
	}

	@Override
	public int ImprimeCodigoQRCODE(int errorCorrectionLevel, int moduleSize, int codeType, int QRCodeVersion, int encodingModes, String codeQr) {
		return impressora.ImprimeCodigoQRCODE(errorCorrectionLevel, moduleSize, codeType, QRCodeVersion, encodingModes, codeQr);
	}

	@Override
	public int ConfiguraCodigoBarras(int Altura, int Largura, int PosicaoCaracteres, int Fonte, int Margem) {
		return impressora.ConfiguraCodigoBarras(Altura, Largura, PosicaoCaracteres, Fonte, Margem);
	}

	/**
	 * Prints the logo if known, then five lines of test text in font type 2 with no styling, then
	 * feeds two lines and fires the cutter with tipo 1. The port is left open.
	 */
	public void imprimir_teste() {
		if (this.srcLogotipo != null) {
			this.ImprimeBitmap(this.srcLogotipo, 0);
		}
		this.FormataTX("Bematech - Impressao de Teste\n", 2, 0, 0, 0, 0);
		this.FormataTX("Bematech - Impressao de Teste\n", 2, 0, 0, 0, 0);
		this.FormataTX("Bematech - Impressao de Teste\n", 2, 0, 0, 0, 0);
		this.FormataTX("Bematech - Impressao de Teste\n", 2, 0, 0, 0, 0);
		this.FormataTX("Bematech - Impressao de Teste\n", 2, 0, 0, 0, 0);
		this.avancoPapel(2);
		this.AcionaGuilhotina(1);
	}

}
