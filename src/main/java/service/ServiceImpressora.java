/*
 * Manages the local printer list and sends print jobs to it. The constructor reads the list from
 * the printers JSON file into memory. adicionar and editar validate a printer map, post it to the
 * config-impressora API and merge the returned printer into the list; excluir deletes a printer
 * remotely, then locally. Every change to the list rewrites the whole file through gerar_arquivo.
 * carregar_lista_impressora and relacionar_from_api keep a Swing table in step with the file, and
 * proc_retorno_retaguarda dispatches incoming jobs to the Bematech, Daruma or PrintFunctionSB path
 * by library type and model.
 */
package service;

import components.ButtonsEditor;
import components.ButtonsRenderer;

import form.Main;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qz.PrintFunctionSB;

public class ServiceImpressora extends ServiceAPI {

	private String filename = new ServiceApp().getPathImpressoras();
	/**
	 * In-memory copy of the file's impressoras array. Each instance holds its own copy, so another
	 * instance only sees changes once it is rebuilt from the file.
	 */
	private JSONArray jsonArrayListaImpressora = new JSONArray();
	private JTable JTableImpressora;
	private DefaultTableModel modelTabelaImpressora;

	public ServiceBematech4200TH serviceBematech4200TH;
	public ServiceDarumaDR700 serviceDarumaDR700;
	public ServiceEpson serviceEpson;

	/**
	 * Throws JSONException if the file content is not an object with an impressoras array.
	 */
	public ServiceImpressora() throws JSONException, Exception {
		ServiceJSON serviceJson = new ServiceJSON();
		String json = serviceJson.get_from_file(this.filename);
		this.jsonArrayListaImpressora = new JSONObject(json).getJSONArray("impressoras");
	}

	/**
	 * Checks nome before modelo, so a map missing both reports the nome message. A non-empty id is
	 * moved to the key id_config_impressora in the caller's own map. Values must be Strings, or
	 * the cast throws and only its message is passed on.
	 */
	private void validar(Map arrImpressora) throws Exception {
		try {
			String id = (String) (arrImpressora.containsKey("id") ? arrImpressora.get("id") : "");
			String modelo = (String) (arrImpressora.containsKey("modelo") ? arrImpressora.get("modelo") : "");
			String nome = (String) (arrImpressora.containsKey("nome") ? arrImpressora.get("nome") : "");

			if (!id.isEmpty()) {
				arrImpressora.remove("id");
				arrImpressora.put("id_config_impressora", id);
			}
			if (nome.equals("")) {
				throw new Exception("Por favor, informe o Nome da Impressora");
			}
			if (modelo.equals("")) {
				throw new Exception("Por favor, informe o Modelo da Impressora");
			}

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * validar has already moved a non-empty id, so this remove only drops an empty one. For
	 * example, {id:"5", nome:"A", modelo:"B"} is posted as {impressora:{id_config_impressora:"5",
	 * nome:"A", modelo:"B"}}.
	 */
	public void adicionar(Map arrImpressora) throws Exception {
		JSONObject jsonPost = new JSONObject();
		// validar os dados da impressora
		this.validar(arrImpressora);
		arrImpressora.remove("id");
		jsonPost.put("impressora", arrImpressora);
		String retorno = this.postQueryString("config-impressora", jsonPost);
		this.api_callback(retorno);
	}

	/**
	 * Same request as adicionar, except that an empty id is left in the map and posted.
	 */
	public void editar(Map arrImpressora) throws Exception {
		JSONObject jsonPost = new JSONObject();
		// validar os dados da impressora
		this.validar(arrImpressora);
		jsonPost.put("impressora", arrImpressora);
		String retorno = this.postQueryString("config-impressora", jsonPost);
		this.api_callback(retorno);
	}

	/**
	 * Linear search by id: entries without an id are skipped and the first match wins. An empty
	 * JSONObject means not found, which callers test with length() or has("id").
	 */
	public JSONObject exibir(String id) throws JSONException {
		for (int i = 0; i < this.jsonArrayListaImpressora.length(); i++) {
			JSONObject jsonTemp = this.jsonArrayListaImpressora.getJSONObject(i);
			if(jsonTemp.has("id")){
				if (jsonTemp.getString("id").equals(id)) {
					return jsonTemp;
				}
			}
		}
		return new JSONObject();
	}

	public JSONObject exibir_modelo(String id_modelo) throws JSONException {
		for (int i = 0; i < this.jsonArrayListaImpressora.length(); i++) {
			JSONObject jsonTemp = this.jsonArrayListaImpressora.getJSONObject(i);
			if(jsonTemp.has("id_modelo")){
				if (jsonTemp.getString("id_modelo").equals(id_modelo)) {
					return jsonTemp;
				}
			}
		}
		return new JSONObject();
	}

	/**
	 * Returns the held array itself, so a caller that modifies it changes this instance's list.
	 */
	public JSONArray listar() throws JSONException {
		return this.jsonArrayListaImpressora;
	}

	/**
	 * Replaces any entry with the same id by the given one, appended at the end, then rewrites the
	 * file. An entry without an id makes getString throw, and the exception is rethrown with only
	 * its message.
	 */
	public boolean adicionar_offline(JSONObject jsonDadosImpressora) throws Exception {
		try {
			for (int i = 0; i < this.jsonArrayListaImpressora.length(); i++) {
				JSONObject jsonTemp = this.jsonArrayListaImpressora.getJSONObject(i);
				if (jsonTemp.getString("id").equals(jsonDadosImpressora.getString("id"))) {
					this.jsonArrayListaImpressora.remove(i);
				}
			}
			this.jsonArrayListaImpressora.put(jsonDadosImpressora);
			System.out.println(this.jsonArrayListaImpressora.toString());
			this.gerar_arquivo(new JSONObject().put("impressoras", this.jsonArrayListaImpressora).toString());
			return true;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

	}

	/**
	 * Expects the API answer to hold arr_dados.impressora; an answer without it throws, leaving
	 * the list and file unchanged. The returned printer replaces the entry with its id (moving it
	 * to the end) or is appended, and the file is rewritten in both cases.
	 */
	private boolean api_callback(String retorno) throws Exception {
		try {
			JSONObject jsonAPI = new JSONObject(retorno);
			JSONObject jsonArrDados = jsonAPI.getJSONObject("arr_dados");
			JSONObject jsonDadosImpressora = jsonArrDados.getJSONObject("impressora");
			for (int i = 0; i < this.jsonArrayListaImpressora.length(); i++) {
				JSONObject jsonTemp = this.jsonArrayListaImpressora.getJSONObject(i);
				if (jsonTemp.getString("id").equals(jsonDadosImpressora.getString("id"))) {
					this.jsonArrayListaImpressora.remove(i);
					this.jsonArrayListaImpressora.put(jsonDadosImpressora);
					this.gerar_arquivo(new JSONObject().put("impressoras", this.jsonArrayListaImpressora).toString());
					return true;
				}
			}

			this.jsonArrayListaImpressora.put(jsonDadosImpressora);
			this.gerar_arquivo(new JSONObject().put("impressoras", this.jsonArrayListaImpressora).toString());
			return true;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

	}

	/**
	 * The PrintWriter creates or truncates the file, so strConteudo must be the complete document,
	 * written as UTF-8.
	 */
	public void gerar_arquivo(String strConteudo) throws FileNotFoundException, UnsupportedEncodingException, JSONException {
		PrintWriter arquivo = new PrintWriter(this.filename, "UTF-8");
		arquivo.print(strConteudo);
		arquivo.close();
	}

	/**
	 * Fills the table from a new instance, so it shows what is on disk rather than this instance's
	 * list. Rows hold id, nome, tipo, porta and ultima_sincronia, and a null porta or sync value
	 * is shown as empty text. The button renderer and editor go on column index 5 and are
	 * installed only when at least one row exists.
	 */
	public void carregar_lista_impressora(JTable JTableImpressora, DefaultTableModel modelTabelaImpressora) throws Exception {
		try {
			final ServiceImpressora serviceImpressora = new ServiceImpressora();
			JSONArray jsonArrayImpressoras = serviceImpressora.listar();
			modelTabelaImpressora.setRowCount(0);
			for (int i = 0; i < jsonArrayImpressoras.length(); i++) {
				JSONObject jsonDadosImpressora = (JSONObject) jsonArrayImpressoras.get(i);
				String impressora_id = jsonDadosImpressora.getString("id");
				String impressora_nome = jsonDadosImpressora.getString("nome");
				String impressora_tipo = jsonDadosImpressora.getString("tipo");
				String impressora_porta = (!jsonDadosImpressora.isNull("porta")) ? jsonDadosImpressora.getString("porta") : "";
				String ultima_sincronia = (!jsonDadosImpressora.isNull("ultima_sincronia")) ? jsonDadosImpressora.getString("ultima_sincronia") : "";
				modelTabelaImpressora.addRow(new Object[]{impressora_id, impressora_nome, impressora_tipo, impressora_porta, ultima_sincronia});
				// RENDER AND EDITOR IN LAST COLUMN

				TableColumn column = JTableImpressora.getColumnModel().getColumn(5);
				column.setCellRenderer(new ButtonsRenderer());
				column.setCellEditor(new ButtonsEditor(JTableImpressora));
				JTableImpressora.setRowHeight(35);
			}
			JTableImpressora.setModel(modelTabelaImpressora);
			modelTabelaImpressora.fireTableDataChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A status_code other than 1 turns the API status text into the thrown message. On 1 the
	 * printer is removed locally and the status is shown to the user.
	 */
	public boolean excluir(String id_impressora) throws Exception {
		try {
			String retorno = this.delete("config-impressora", id_impressora);
			JSONObject jsonRetorno = new JSONObject(retorno);
			String status = jsonRetorno.getString("status");
			Integer status_code = jsonRetorno.getInt("status_code");
			if (status_code != 1) {
				throw new Exception(status);
			} else {
				this.excluir_local(id_impressora, status);
				return true;
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Removes the first entry with this id and rewrites the file, showing a dialog only when
	 * status is non-empty. Returns true even when no entry matches, and false only when an
	 * exception occurred.
	 */
	public boolean excluir_local(String id_impressora, String status) {
		try {
			for (int i = 0; i < this.jsonArrayListaImpressora.length(); i++) {
				JSONObject jsonTemp = this.jsonArrayListaImpressora.getJSONObject(i);
				if (jsonTemp.getString("id").equals(id_impressora)) {
					this.jsonArrayListaImpressora.remove(i);
					this.gerar_arquivo(new JSONObject().put("impressoras", this.jsonArrayListaImpressora).toString());
					if(status != null && status.length()>0){
						JOptionPane.showMessageDialog(null, status, "Sucesso", JOptionPane.INFORMATION_MESSAGE);
					}
					return true;
				}
			}
		} catch (Exception e) {

			return false;
		}
		return true;
	}

	/**
	 * Removes local printers whose id is missing from the API list, comparing ids as text so
	 * numeric and string ids match. An empty API list removes nothing. Set the table and model
	 * fields through the two setters first, since each removal reloads that table.
	 */
	public void relacionar_from_api() {
		try {
			ServiceApiImpressora impressora_api = new ServiceApiImpressora();
			JSONArray jsonArrLocal = this.listar();
			if (jsonArrLocal.length() > 0) {
				JSONArray jsonArrAPI = impressora_api.listar();
				for (int i = 0; i < jsonArrLocal.length(); i++) {
					String id_impressora_local = jsonArrLocal.getJSONObject(i).get("id").toString();
					Boolean excluir_impressora = true;
					if (jsonArrAPI.length() > 0) {//Lista API
						for (int z = 0; z < jsonArrAPI.length(); z++) {
							String id_impressora_ret = jsonArrAPI.getJSONObject(z).get("id").toString();
							if (id_impressora_local.equals(id_impressora_ret)) {
								excluir_impressora = false;
							}
						}
						if (excluir_impressora) {
							this.excluir_local(id_impressora_local, null);
							// The removal shifts the next entry into index i, so the index steps
							// back to check it.
							i--;
							this.carregar_lista_impressora(JTableImpressora, modelTabelaImpressora);
						}
					}

				}
			}
		} catch (Exception ex) {
			Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void setJTableImpressora(JTable JTableImpressora) {
		this.JTableImpressora = JTableImpressora;
	}

	public void setJDefaultTableModelImpressora(DefaultTableModel modelTabelaImpressora) {
		this.modelTabelaImpressora = modelTabelaImpressora;
	}

	/**
	 * Each item needs id_config_impressora and an arrTrabalhosImpressao object with
	 * impressora_tipo, id_lib_impressora_tipo, id_modelo, modelo and comando; a missing key throws
	 * and stops the remaining jobs. Jobs for a printer not in the local list are only logged and
	 * dropped, and unmatched type or model codes do nothing.
	 */
	public void proc_retorno_retaguarda(JSONArray jsonArrayRetorno) throws JSONException, Exception {
		PrintFunctionSB printFunction = new PrintFunctionSB();
		for (int i = 0; i < jsonArrayRetorno.length(); i++) {
			JSONObject jsonItem = jsonArrayRetorno.getJSONObject(i);
			JSONObject jsonArrTrabalhoImpressao = jsonItem.getJSONObject("arrTrabalhosImpressao");
			String impressora_tipo = jsonArrTrabalhoImpressao.getString("impressora_tipo");
			String impressora_id = jsonItem.getString("id_config_impressora");
			String id_lib_impressora_tipo = jsonArrTrabalhoImpressao.getString("id_lib_impressora_tipo");
			String id_modelo = jsonArrTrabalhoImpressao.getString("id_modelo");
			String modelo = jsonArrTrabalhoImpressao.getString("modelo");
			String comando = jsonArrTrabalhoImpressao.getString("comando");
			JSONObject jsonDadosImpressora = this.exibir(impressora_id);
			if (jsonDadosImpressora.has("id")) {
				switch (id_lib_impressora_tipo) {
					case "1":
						switch (id_modelo) {
							case "1":
								// For this model, comando is a JSON array of named commands. The
								// port opened by the constructor is closed after the whole array
								// is sent.
								JSONArray arr_comando = new JSONArray(comando);
								this.serviceBematech4200TH = new ServiceBematech4200TH(jsonDadosImpressora.getString("id"));
								this.serviceBematech4200TH.imprimir(arr_comando);
								this.serviceBematech4200TH.FechaPorta();
								break;
							case "2":
								this.serviceDarumaDR700 = new ServiceDarumaDR700(jsonDadosImpressora.getString("id"));
								this.serviceDarumaDR700.imprimir(comando);
								break;
						}
						break;

					// These library types share one PrintFunctionSB. init runs once per job, the
					// printer is chosen by the lower-cased model name, comando_tipo picks how
					// comando is appended and printed, and stop ends the job. An unknown
					// comando_tipo prints nothing.
					case "2":
					case "3":
					case "4":
						String comando_tipo = jsonArrTrabalhoImpressao.getString("comando_tipo");
						printFunction.init();
						printFunction.findPrinter(modelo.toLowerCase());
						switch (comando_tipo) {
							case "PDF":
								printFunction.appendPDF(comando);
								// PDF jobs are laid out on A4 paper, 8.27 by 11.69 inches, and
								// scaled to fit.
								printFunction.setPaperSize("8.27in", "11.69in");
								printFunction.setAutoSize(true);
								printFunction.printPS();
								break;
							case "RAW":
								printFunction.append(comando);
								printFunction.print();
								break;
							case "HTML":
								printFunction.appendHTML(comando);
								printFunction.printHTML();
								break;
							case "BASE64":
								printFunction.append64(comando);
								printFunction.print();

								break;
						}
						printFunction.stop();
						break;
				}
			} else {
				System.out.println("Descartamos o comando de impressao para impressora: " + impressora_id);
			}
		}
	}

}
