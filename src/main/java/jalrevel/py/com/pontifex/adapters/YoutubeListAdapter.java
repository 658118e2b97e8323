/*
 * Shows a JSON array of video entries, each row taking its title and medium thumbnail URL from the
 * entry's snippet. The thumbnail is loaded through ImageLoader. getVideoYoutubeUrl builds a watch
 * URL from an entry's id.videoId. getItem returns null and getItemId 0, so callers identify rows
 * by position through getVideoYoutubeUrl, and the context must be an Activity for row inflation.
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

import jalrevel.py.com.pontifex.R;
import jalrevel.py.com.pontifex.util.imageloader.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class YoutubeListAdapter extends BaseAdapter {

    Context contexto;
    JSONArray data;
    LayoutInflater inflater;
    public ImageLoader imageLoader;

    public YoutubeListAdapter(Context cnt, JSONArray data){
        contexto = cnt;
        inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        imageLoader = new ImageLoader(contexto.getApplicationContext());
    }

    public String getVideoYoutubeUrl(int position) throws JSONException {
        // Returns the fixed watch prefix followed by the videoId; a missing id or videoId throws
        // JSONException to the caller.
        return "http://www.youtube.com/watch?v=" + this.data.getJSONObject(position).getJSONObject("id").getString("videoId");
    }

    @Override
    public int getCount() {
        return this.data.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("getView", "Invocando metodo getView del EventosAdapter");
        ViewHolder view;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) contexto).getLayoutInflater();
            convertView = inflater.inflate(R.layout.youtube_list_item, parent, false);

            view = new ViewHolder();
            view.bg_image = (ImageView) convertView.findViewById(R.id.bg_image);
            view.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        try {
            // Entries without a snippet are skipped, so a recycled row keeps its previous title
            // and image.
            if(this.data.getJSONObject(position).has("snippet")){
                // This log reads id.videoId first, so an entry lacking it throws before the title
                // is set, and the catch leaves the row as it was.
                Log.e("test",this.data.getJSONObject(position).getJSONObject("id").getString("videoId"));
                view.title.setText(this.data.getJSONObject(position).getJSONObject("snippet").getString("title"));
                imageLoader.DisplayImage(this.data.getJSONObject(position).getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url"), view.bg_image);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView bg_image;
    }
}
