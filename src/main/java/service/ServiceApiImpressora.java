package service;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceApiImpressora extends ServiceAPI {

	/**
	 * The printers that the backend lists for this bridge.
	 */
	public JSONArray listar() throws Exception {
		JSONObject jsonRetorno = new JSONObject(this.get("config-impressora"));
		// Throws JSONException when the reply lacks arr_dados or its impressoras list.
		return jsonRetorno.getJSONObject("arr_dados").getJSONArray("impressoras");
	}
}
