/*
 * Adapts a ContentList to a ListView. Each row shows the card's title and subtitle and starts an
 * asynchronous thumbnail load through one shared ImageLoader. Rows are recycled with a ViewHolder
 * kept in the view's tag, so findViewById runs only when a row is first inflated.
 */
package jalrevel.py.com.pontifex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jalrevel.py.com.pontifex.R;
import jalrevel.py.com.pontifex.accesdata.model.ContentList;
import jalrevel.py.com.pontifex.accesdata.model.ContentModel;
import jalrevel.py.com.pontifex.util.imageloader.ImageLoader;

/**
 * Rows of the content list: each card's title, subtitle and thumbnail.
 */
public class ContentAdapter extends BaseAdapter {

    Context contexto;
    ContentList data;
    LayoutInflater inflater;
    public ImageLoader imageLoader;

    public ContentAdapter(Context cnt, ContentList data) {
        contexto = cnt;
        inflater = LayoutInflater.from(contexto);
        this.data = data;
        // Gets the application context rather than the one passed in; one loader serves every row,
        // so its memory cache is shared across them.
        imageLoader = new ImageLoader(contexto.getApplicationContext());
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the row position. The card's own id comes from getContentId.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder view;
        // A null convertView means no row can be reused. The row is inflated and its holder stored
        // as the tag, which the else branch reads back on later calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.content_list_item, parent, false);
            view = new ViewHolder();
            view.title = (TextView) convertView.findViewById(R.id.txtContentTitle);
            view.subtitle = (TextView) convertView.findViewById(R.id.txtContentSubtitle);
            view.thumb = (ImageView) convertView.findViewById(R.id.imgContentThumb);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        ContentModel content = this.data.get(position);
        view.title.setText(content.getTitle());
        view.subtitle.setText(content.getSubtitle());
        // Clears a recycled row's picture while the new one loads.
        view.thumb.setImageBitmap(null);
        // DisplayImage records this url as the view's latest request. A slower load started
        // earlier for the same recycled view then finds a different url and does not overwrite the
        // new image.
        imageLoader.DisplayImage(content.getThumbnail(), view.thumb);
        return convertView;
    }

    /**
     * Looks the card up by list position, so it must be called with a position below getCount.
     */
    public String getContentId(int position) {
        return this.data.get(position).getId();
    }

    static class ViewHolder {
        TextView title, subtitle;
        ImageView thumb;
    }
}
