/*
 * Shows a list of news items fetched as JSON from a web endpoint and opens each one in a
 * full-width dialog. A caller starts a load with getNews, which runs a GetNews task: onPreExecute
 * shows a progress dialog, doInBackground downloads and parses the response, and onPostExecute
 * fills the list and wires item clicks to showNewsDialog. When the load comes from a notification,
 * the matching item is opened as soon as the list is filled. The list view is created in
 * onCreateView, so getNews has to be called only after the view exists.
 */
package jalrevel.py.com.pontifex.TabFragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import jalrevel.py.com.pontifex.R;
import jalrevel.py.com.pontifex.adapters.NewsListAdapter;
import jalrevel.py.com.pontifex.util.WS.HTTPRequest;
import jalrevel.py.com.pontifex.util.imageloader.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    /**
     * The base comes from the system property "pontifex.news.url", with a default. The query asks
     * for 15 items from offset 0, newest publication date first. The field is public and static,
     * so any change affects every later load.
     */
    public static String URL = System.getProperty("pontifex.news.url", "https://events-portal.example/") + "fep/noticia/crud?max=15&first=0&sortField=fecha_publicacion&sortDir=desc";
    /**
     * Set in onCreateView and read by GetNews.onPostExecute.
     */
    private ListView list;
    /**
     * Replaced on each successful load. Both item clicks and notification lookups read it.
     */
    public NewsListAdapter adapter;
    /**
     * Holds the most recent task started by getNews and is null before the first call. onDetach
     * cancels only this one.
     */
    private GetNews getNews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View result=inflater.inflate(R.layout.news_list, container, false);
        list = (ListView) result.findViewById(R.id.list_news);
        return result;
    }

    /**
     * Fills the dialog from the fields "titulo" and "texto" (rendered as HTML with clickable
     * links) and from "foto". A null item, such as a notification id that matches nothing loaded,
     * only gives a toast and a log entry.
     */
    public void showNewsDialog(JSONObject item) {
        Log.d("newsDialog", "showing dialog");
        if (item == null) {
            Toast.makeText(getActivity().getApplicationContext(), "Noticia no encontrada", Toast.LENGTH_LONG).show();
            Log.e("NewsFragment", "Noticia no encontrada");
            return;
        }

        final Dialog dialog = new Dialog(getActivity());
        ImageLoader imageLoader = new ImageLoader(getActivity());
        Random rand = new Random();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.news_layout);
        dialog.setCancelable(true);

        TextView title = (TextView)dialog.findViewById(R.id.newsTitle);
        TextView content = (TextView)dialog.findViewById(R.id.newsContent);
        ImageView picture = (ImageView) dialog.findViewById(R.id.img_news);
        ImageView close = (ImageView)dialog.findViewById(R.id.carRangeCloseImg);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A missing field throws here and stops the filling, but the dialog is still shown with
        // whatever was already set.
        try {
            title.setText(item.getString("titulo"));
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(Html.fromHtml(item.getString("texto")));
            String imageUrl;
            // A "foto" value equal to the text "null" is treated the same as a missing field.
            if (item.has("foto") && !item.getString("foto").equals("null")) {
                // The photo is requested from the same base URL, with module "noticias" and the
                // photo code appended.
                imageUrl = System.getProperty("pontifex.news.url", "https://events-portal.example/").concat("fep/file?modulo=noticias&code=").concat(item.getString("foto"));
            }
            else {
                // No photo: pick one of the placeholder images nt1..nt6
                int randNum = rand.nextInt(6) + 1;
                // nextInt(6)+1 yields 1 to 6; for example, 4 gives "styles/img/nt4.jpg".
                imageUrl = System.getProperty("pontifex.news.url", "https://events-portal.example/").concat("styles/img/nt").concat(String.valueOf(randNum)).concat(".jpg");
            }
            imageLoader.DisplayImage(imageUrl, picture);
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.e("Json error", e.getMessage());
        }

        dialog.show();
        // These attributes are applied after show(). The current ones are copied first so that
        // only width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Each call starts a fresh load and overwrites the previous task field. With fromNotification
     * true, the news item whose id is newsId opens once the list is filled.
     */
    public void getNews(Boolean fromNotification, int newsId) {
        getNews = new GetNews(fromNotification, newsId);
        getNews.execute();
    }

    @Override
    public void onDetach() {
        // A download still running when the screen goes is dropped with its progress dialog.
        if (getNews != null) {
            // cancel(false) lets the request finish but skips onPostExecute, so the list and
            // dialogs are not touched after detach.
            getNews.cancel(false);
            // dialogo is set in onPreExecute, which runs inside execute(), so it is non-null here.
            getNews.dialogo.dismiss();
        }
        super.onDetach();
    }

    private class GetNews extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialogo;
        JSONObject data;
        private Boolean fromNotification;
        private int showNewsId;

        public GetNews(Boolean fromNotification, int showNewsId) {
            this.fromNotification = fromNotification;
            this.showNewsId = showNewsId;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate progress dialog, shown before the background work begins.
            dialogo= ProgressDialog.show(getActivity(), "", "Cargando...", true);
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs off the main thread. A parse failure leaves data null, so onPostExecute
                // skips the list and only closes the progress dialog.
                data = new JSONObject(HTTPRequest.get(URL));
            }
            catch (JSONException e) {
                e.printStackTrace();
                Log.e("News", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (data != null) {
                try {
                    // The response must carry its items as an array under "data"; if it doesn't,
                    // the catch below leaves the list empty.
                    adapter = new NewsListAdapter(getActivity(), data.getJSONArray("data"));
                    list.setAdapter(adapter);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The clicked position maps directly to the adapter's item at that
                            // index.
                            JSONObject item = adapter.getItem(i);
                            showNewsDialog(item);
                        }
                    });
                    if (fromNotification) {
                        // The id is looked up among the loaded items only. showNewsDialog handles
                        // a null result with a toast.
                        JSONObject item = adapter.getItemById(showNewsId);
                        showNewsDialog(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Closed on both success and failure.
            dialogo.dismiss();
        }
    }
}
