package jalrevel.py.com.pontifex.util.WS.WSHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads nationalities from "nacionalidades", keyed by nation_code and nation_name instead of id
 * and nombre.
 */
public class NationalitiesHelper  extends Helper {
    private static final String TAG_MARCA_ID="nation_code";
    private static final String TAG_MARCA_NAME="nation_name";
    public NationalitiesHelper(){
        super();
        metodo = "nacionalidades";
    }

    /**
     * Requires json to be loaded beforehand; a parse failure keeps the partial list built so far
     * and is thrown on to the caller.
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
            e.printStackTrace();
            throw e;
        }
    }
    public ArrayList<DatosSuscription> getDatos(){
        return results;
    }
}
