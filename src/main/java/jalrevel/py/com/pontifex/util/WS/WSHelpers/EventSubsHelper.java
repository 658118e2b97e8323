package jalrevel.py.com.pontifex.util.WS.WSHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads events from "evento" as id and nombre pairs.
 */
public class EventSubsHelper  extends Helper {
    private static final String TAG_MARCA_ID="id";
    private static final String TAG_MARCA_NAME="nombre";
    public EventSubsHelper(){
        super();
        metodo = "evento";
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
