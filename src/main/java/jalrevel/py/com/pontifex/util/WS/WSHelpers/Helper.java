package jalrevel.py.com.pontifex.util.WS.WSHelpers;

import java.io.IOException;
import java.util.ArrayList;

import jalrevel.py.com.pontifex.util.WS.WsEventSuscription;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Clase Helper base de las clases Api para obtener los datos
 * (carga, procesamiento, y presentacion de datos)
 */
public abstract class Helper {
        /**
         * Stays null until loadDatos runs, so getDatos before that returns null.
         */
        ArrayList<DatosSuscription> results;
	    public JSONArray json = null;
	    protected String metodo="http://api.example/api/";
	    public void  loadDatos() throws JSONException {

	    }
    public void loadDatos(int datoSuscrip){
     }
	    /**
	     * Fetches once and caches; later calls reuse json until setJSONArray replaces it.
	     */
	    public JSONArray getJSONObject() throws IOException, JSONException {
	    	if(json==null) {
	    		// A status other than 200 throws IOException.
	    		json = new JSONArray(WsEventSuscription.getRequestFunctions(metodo, null, null));
	    }
	    	return json;
	    }
	    //sobre-escribiendo metodos
	    public abstract ArrayList<DatosSuscription> getDatos();
	    public void setJSONArray(JSONArray pj){
	    	json=pj;
	    }
}
