/*
 * Shows news entries from a JSON array, keeping at construction only those whose estado is "P" and
 * whose borrado is false. Each row shows titulo, plus the day of month and upper-case short month
 * name from fecha_publicacion. That field is read as epoch milliseconds in the device's default
 * zone and locale. Entries can be fetched by position or by their integer id.
 */
package jalrevel.py.com.pontifex.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import jalrevel.py.com.pontifex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListAdapter extends BaseAdapter {

    Context contexto;
    private JSONArray data;

    public NewsListAdapter(Context ctx, JSONArray data) {
        JSONArray filterData = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject item = data.getJSONObject(i);
                // An entry missing estado or borrado, or whose borrado can't be read as a boolean,
                // throws JSONException; it is logged and skipped while the loop goes on.
                if (item.getString("estado").equals("P") && !item.getBoolean("borrado") ){
                    filterData.put(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSON", e.getMessage());
            }
        }

        this.data = filterData;
        contexto = ctx;
    }

    @Override
    public int getCount() {
        return this.data.length();
    }

    @Override
    public JSONObject getItem(int i) {
        // Returns null when the entry at i can't be read as a JSON object, including an index out
        // of range.
        JSONObject jsonObject = null;
        try {
            jsonObject = this.data.getJSONObject(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Finds the first entry whose id equals the argument. The try wraps the whole loop, so one
     * unreadable entry ends the search and null is returned.
     */
    public JSONObject getItemById(int id) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = this.data.getJSONObject(i);
                if(jsonObject.getInt("id") == id) {
                    return jsonObject;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(NewsListAdapter.class.getSimpleName(), e.getMessage());
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as row ids.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder view;
        final Calendar calendar = Calendar.getInstance();
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) contexto).getLayoutInflater();
            convertView = inflater.inflate(R.layout.news_item, viewGroup, false);

            view = new ViewHolder();
            view.title = (TextView) convertView.findViewById(R.id.title);
            view.day = (TextView) convertView.findViewById(R.id.text_day);
            view.month = (TextView) convertView.findViewById(R.id.text_month);
            view.image = (ImageView) convertView.findViewById(R.id.img_news);
            convertView.setTag(view);

        } else {
            view = (ViewHolder) convertView.getTag();
        }

        // On any read failure the row keeps whatever title and date a recycled view already
        // showed.
        try {
            JSONObject item = this.data.getJSONObject(position);
            long timestamp = item.getLong("fecha_publicacion");
            calendar.setTimeInMillis(timestamp);

            view.title.setText(item.getString("titulo"));
            // Day of month without zero padding, e.g. 7.
            view.day.setText(String.valueOf(calendar.get(Calendar.DATE)));
            view.month.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("JSONError", "Descripcion: " + e.getMessage());
        }

        return convertView;
    }

    static class ViewHolder {
        TextView title, day, month;
        ImageView image;
    }
}
