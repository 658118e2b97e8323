/*
 * Supplies a fixed sex choice list with codes "M" and "F" and their display names. No request is
 * made: getJSONObject returns null, so data comes only from loadDatos followed by getDatos.
 */
package jalrevel.py.com.pontifex.util.WS.WSHelpers;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SexoHelper extends Helper {

    public SexoHelper(){
        super();
        metodo = "";
    }

    public void loadDatos() throws JSONException {
        // Rebuilt on each call, so it always holds the same two entries.
        results = new ArrayList<>();
        //MASCULINO
        DatosSuscription item_data = new DatosSuscription("M","Masculino" );
        results.add(item_data);
        //FEMENINO
        item_data = new DatosSuscription("F","Femenino" );
        results.add(item_data);

    }


    public ArrayList<DatosSuscription> getDatos(){
        return results;
    }

    @Override
    public JSONArray getJSONObject() throws IOException, JSONException {
        return null;
    }
}
