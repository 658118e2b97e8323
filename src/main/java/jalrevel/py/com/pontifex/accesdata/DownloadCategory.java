/*
 * Downloads one category's cards in the background and draws them as markers on the map.
 * onPreExecute shows the progress dialog, doInBackground fetches and parses the category JSON off
 * the UI thread, and onPostExecute builds EngageObjects, caches them in MapActivity.categoriesMap
 * under the category id and hands them to redrawMarkers. The context is cast to MapActivity
 * without a check, so the task must be created from that activity.
 */
package jalrevel.py.com.pontifex.accesdata;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import jalrevel.py.com.pontifex.MapActivity;
import jalrevel.py.com.pontifex.accesdata.model.EngageListObject;
import jalrevel.py.com.pontifex.accesdata.model.EngageObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCategory extends AsyncTask<String, Void, Void> {

    private Context context;
    private ProgressDialog dialog;
    private String categoryId;
    /**
     * Written in doInBackground on the worker thread and read in onPostExecute on the UI thread;
     * AsyncTask runs these in that order.
     */
    private JSONArray cards;

    public DownloadCategory(Context context, String categoryId) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Cargando...");
        this.categoryId = categoryId;
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // The category comes from the constructor; arguments passed to execute are not used.
        String data = EngageService.downloadData(EngageService.DATA_CATEGORY, categoryId);
        try {
            // If data is null (download failed) or can't be parsed, cards stays null.
            cards = data != null ? new JSONObject(data).getJSONArray("cards") : null;
        } catch (JSONException e) {
            e.printStackTrace();
            cards = null;
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A failed download draws nothing and is not cached, so the next selection tries again.
        if (cards != null) {
            ((MapActivity) context).redrawMarkers(setCards(cards));
        }
        dialog.dismiss();
    }

    /**
     * Only the first "commercio" entry and its first "sucs" branch of each card are read; a
     * missing key throws and ends the loop, so with five cards where the third lacks "config", the
     * list holds two.
     */
    private EngageListObject setCards(JSONArray datas) {
        ArrayList<EngageObject> list = new ArrayList<>();
        try {
            for (int i = 0; i < datas.length(); i++) {
                EngageObject content = new EngageObject();
                JSONObject json = datas.getJSONObject(i).getJSONArray("commercio").getJSONObject(0);
                content.setId(json.getString("id"));
                content.setName(json.getString("title"));
                JSONObject suc = json.getJSONObject("config").getJSONArray("sucs").getJSONObject(0);
                content.setLatitud(suc.getDouble("lt"));
                content.setLongitud(suc.getDouble("lg"));
                list.add(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ContentActivity", e.getMessage());
        }
        EngageListObject response = new EngageListObject(list);
        // A list cut short by a parse error is still cached here under the category id.
        MapActivity.categoriesMap.put(categoryId, response);
        return response;
    }
}
