/*
 * Prints to a Daruma printer through the DUAL native API. The constructor loads the native
 * library, selects the DUAL product, sets the printer's port and 115200 speed and uploads the logo
 * bitmap; imprimir then sends tagged text. Any setup failure is swallowed, so an instance can
 * exist with nothing configured.
 */
package service;

import br.com.daruma.jna.DUAL;
import br.com.daruma.jna.UTIL;

import org.json.JSONObject;

public class ServiceDarumaDR700 {

	public ServiceDarumaDR700(String id_impressora) throws Exception{
		try{
			ServiceLogotipo serviceLogotipo = new ServiceLogotipo();
			ServiceImpressora serviceImpressora = new ServiceImpressora();
			// The logo name is read before the printer record, so if get_filename throws the
			// printer is not set up at all.
			String srcLogo = serviceLogotipo.get_filename();
			JSONObject jsonDadosImpressora = serviceImpressora.exibir(id_impressora);
			if(jsonDadosImpressora.length() > 0){
				System.load(new ServiceApp().getPathDarumaDLL() );
				String portaCOM = jsonDadosImpressora.getString("porta");
				UTIL.eDefinirProduto("DUAL");
				DUAL.regPortaComunicacao(portaCOM);
				DUAL.regVelocidade("115200" );
				if(srcLogo != null){
					DUAL.iEnviarBMP(srcLogo);
				}
			}
		}catch(Exception e){
			// falhas na configuracao da impressora sao ignoradas
		}
	}

	public void imprimir(String conteudo){
		DUAL.iImprimirTexto(conteudo, 0);
	}

	public void imprimir_teste() throws Exception {
		this.imprimir("<ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl>");
		this.imprimir("<sl>2</sl>");
		this.imprimir("<gui></gui>");
	}
}
