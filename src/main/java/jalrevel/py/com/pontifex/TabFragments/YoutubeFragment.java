/*
 * Loads a list of YouTube videos and opens a clicked one through an ACTION_VIEW intent. Every
 * onCreateView finds the list and the empty-state text, then starts a getChannelList task. That
 * task shows a progress dialog, fetches and parses the channel JSON in the background, and fills
 * the list. onDestroyView cancels the task and closes its dialog, so each new view starts its own
 * load.
 */
package jalrevel.py.com.pontifex.TabFragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import jalrevel.py.com.pontifex.R;
import jalrevel.py.com.pontifex.adapters.YoutubeListAdapter;
import jalrevel.py.com.pontifex.util.WS.WsYoutubeRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeFragment extends Fragment {
    ListView list_youtube;
    /**
     * Stays visible until a list loads successfully.
     */
    TextView no_videos;
    YoutubeListAdapter mAdapter;
    getChannelList channelList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result=inflater.inflate(R.layout.youtube_list_lay, container, false);
        list_youtube = (ListView) result.findViewById(R.id.list_youtube);
        no_videos = (TextView) result.findViewById(R.id.no_videos);

        // The task starts here, after both views are found, because onPostExecute writes to them.
        channelList = new getChannelList();
        channelList.execute();
        return result;
    }

    @Override
    public void onDestroyView() {
        // A list still loading when the view goes is dropped with its progress dialog; the next
        // view starts its own.
        channelList.cancel(false);
        // dialogo was set when execute() ran onPreExecute, so it is non-null here.
        channelList.dialogo.dismiss();
        super.onDestroyView();
    }

    public class getChannelList extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialogo;
        /**
         * Stays null when the request or the parse throws, which sends onPostExecute to the error
         * toast.
         */
        JSONObject data = null;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                data = new JSONObject(WsYoutubeRequest.getChannelList());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("IOException", e.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            dialogo= ProgressDialog.show(getActivity(), "", "Cargando...", true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is closed before data is checked, so both outcomes dismiss it.
            dialogo.dismiss();
            if (data != null) {
                try {
                    Log.e("data", data.getJSONArray("items").toString());
                    // The response must have an array under "items". A missing key throws, the
                    // catch below runs, and the empty-state text stays visible with no toast.
                    mAdapter = new YoutubeListAdapter(getActivity(), data.getJSONArray("items"));
                    list_youtube.setAdapter(mAdapter);
                    no_videos.setVisibility(View.GONE);
                    list_youtube.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The system picks the app that handles the URL the adapter builds
                                // for position i.
                                intent.setData(Uri.parse(mAdapter.getVideoYoutubeUrl(i)));
                                startActivity(intent);
                            } catch (JSONException e) {
                                // Shown when the adapter cannot build a URL from the item's JSON.
                                Toast.makeText(getActivity(), "Error al intentar abrir el video", Toast.LENGTH_SHORT).show();
                                Log.e("error open video", e.getMessage());
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                // The channel list failed to load or parse.
                Toast.makeText(getActivity(), "No se pudieron cargar los videos", Toast.LENGTH_LONG).show();
            }
        }

    }
}
