/*
 * Supplies a fixed list of six entry places without a network request. Each entry uses the place
 * name as both id and display name, so a selection yields the name itself. getJSONObject returns
 * null instead of fetching, so its result holds nothing to parse.
 */
package jalrevel.py.com.pontifex.util.WS.WSHelpers;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlacesToEnterHelper extends Helper {

    public PlacesToEnterHelper(){
        super();
        metodo = "";
    }

    public void loadDatos() throws JSONException {
        // The list is recreated on every call, so loading twice still yields six entries and no
        // duplicates.
        results = new ArrayList<>();
        //Pedro Juan Caballero
        DatosSuscription item_data = new DatosSuscription("Pedro Juan Caballero","Pedro Juan Caballero" );
        results.add(item_data);
        //Saltos del Guaira
        item_data = new DatosSuscription("Saltos del Guaira","Saltos del Guaira" );
        results.add(item_data);
        //Ciudad del Este
        item_data = new DatosSuscription("Ciudad del Este","Ciudad del Este" );
        results.add(item_data);
        //Encarnacion
        item_data = new DatosSuscription("Encarnación","Encarnación" );
        results.add(item_data);
        //Puerto Falcon
        item_data = new DatosSuscription("Puerto Falcon","Puerto Falcon" );
        results.add(item_data);
        //Aeropuerto Silvio Pettirossi
        item_data = new DatosSuscription("Aeropuerto Silvio Pettirossi","Aeropuerto Silvio Pettirossi" );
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
