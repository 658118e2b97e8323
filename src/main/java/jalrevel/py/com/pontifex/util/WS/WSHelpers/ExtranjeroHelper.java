/*
 * Supplies a fixed two-entry yes/no choice list without any network request. loadDatos fills
 * results directly, and getJSONObject is overridden to return null.
 */
package jalrevel.py.com.pontifex.util.WS.WSHelpers;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ExtranjeroHelper extends Helper {

    public ExtranjeroHelper(){
        super();
        metodo = "";
    }

    public void loadDatos() throws JSONException {
        // A new list is built on each call, so repeated loads keep exactly two entries.
        results = new ArrayList<>();
        //SI
        DatosSuscription item_data = new DatosSuscription("S","Si" );
        results.add(item_data);
        //NO
        item_data = new DatosSuscription("N","No" );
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
