/*
 * Turns the server's country list into id/name pairs. The base class fetches the JSON array for
 * the "paises" path into json, then loadDatos reads each object's id and nombre fields into
 * results, which getDatos hands out.
 */
package jalrevel.py.com.pontifex.util.WS.WSHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CountriesHelper  extends Helper {
    private static final String TAG_MARCA_ID="id";
    private static final String TAG_MARCA_NAME="nombre";
    public CountriesHelper(){
        super();
        // Relative path that the base getJSONObject appends to the subscription service's base
        // URL.
        metodo = "paises";
    }

    /**
     * Precondition: json has been set by getJSONObject or setJSONArray before this runs.
     */
    public void loadDatos() throws JSONException {
        results = new ArrayList<>();
        try{
            for (int i = 0; i < json.length(); i++) {
                JSONObject c = json.getJSONObject(i);
                String id = c.getString(TAG_MARCA_ID);
                String name = c.getString(TAG_MARCA_NAME);
                DatosSuscription item_data = new DatosSuscription(id,name);
                results.add(item_data);

            }
        }catch (JSONException e) {
            // A malformed entry stops the loop, leaving results with only the entries parsed
            // before it, and the caller is told.
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * Returns null until loadDatos has run once.
     */
    public ArrayList<DatosSuscription> getDatos(){
        return results;
    }
}
