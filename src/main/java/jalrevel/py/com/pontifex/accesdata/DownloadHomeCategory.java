/*
 * Downloads the home card set in the background, turns it into ContentModel items sorted by title
 * and publishes them in BaseActivity.homeCards. onPreExecute shows the progress dialog,
 * doInBackground only fetches and extracts the "cards" array, and onPostExecute parses the cards
 * on the UI thread, stores them and then notifies the caller. A ContentActivity caller refreshes
 * its list, while a DetailContentActivity caller shows the card whose id was given to the second
 * constructor.
 */
package jalrevel.py.com.pontifex.accesdata;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;

import jalrevel.py.com.pontifex.BaseActivity;
import jalrevel.py.com.pontifex.ContentActivity;
import jalrevel.py.com.pontifex.DetailContentActivity;
import jalrevel.py.com.pontifex.accesdata.model.ContentList;
import jalrevel.py.com.pontifex.accesdata.model.ContentModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHomeCategory extends AsyncTask<String, Void, Void> {

    private Context context;
    private ProgressDialog dialog;
    /**
     * Set only by the two-argument constructor and read only when the context is a
     * DetailContentActivity; otherwise it stays null.
     */
    private String cardId;
    private JSONArray cards;

    public DownloadHomeCategory(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Cargando...");
        this.context = context;
    }

    public DownloadHomeCategory(Context context, String cardId) {
        this(context);
        this.cardId = cardId;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // Always fetches the fixed home application id from EngageService; arguments passed to
        // execute are not used.
        String data = EngageService.downloadData(EngageService.DATA_HOME);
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
        // Runs even when the download failed, so homeCards is replaced by an empty list before the
        // activity callback runs.
        setHomeCards(cards);
        // For any other context type, only homeCards is updated and no screen is refreshed.
        if (context instanceof ContentActivity) {
            ((ContentActivity) context).setListAdapter();
        }
        // en caso de que se halla usado para ver contenido
        else if (context instanceof DetailContentActivity) {
            ((DetailContentActivity) context).setLayoutContent(cardId);
        }
        dialog.dismiss();
    }

    /**
     * Each card needs front title, text and image, back description and thumbnail; a missing one
     * throws and ends the loop, keeping only earlier cards. Video and the three links are
     * optional. A failed download (null) leaves no cards.
     */
    private void setHomeCards(JSONArray datas) {
        ContentList contentList = new ContentList();
        try {
            for (int i = 0; datas != null && i < datas.length(); i++) {
                ContentModel content = new ContentModel();
                JSONObject json = datas.getJSONObject(i);
                JSONObject jsonContent = json.getJSONObject("contents");
                content.setId(json.getString("id"));
                content.setTitle(jsonContent.getJSONObject("front").getJSONObject("title").getString("text"));
                content.setSubtitle(jsonContent.getJSONObject("front").getJSONObject("text").getString("text"));
                content.setDescription(jsonContent.getJSONObject("back").getJSONObject("description").getString("text"));
                // The thumbnail is read from the card object itself, not from "contents".
                content.setThumbnail(json.getJSONObject("thumbnail").getString("url"));
                content.setImage(jsonContent.getJSONObject("front").getJSONObject("image").getString("url"));

                // if it has a video set it
                if (jsonContent.getJSONObject("front").has("video")) {
                    content.setVideo(jsonContent.getJSONObject("front").getJSONObject("video").getString("url"));
                }
                // if it has link1
                if (jsonContent.getJSONObject("back").has("link1")) {
                    JSONObject link = jsonContent.getJSONObject("back").getJSONObject("link1");
                    content.setLink1(link.getString("caption"), link.getString("url"));
                }
                // if it has link2
                if (jsonContent.getJSONObject("back").has("link2")) {
                    JSONObject link = jsonContent.getJSONObject("back").getJSONObject("link2");
                    content.setLink2(link.getString("caption"), link.getString("url"));
                }
                // if it has link3
                if (jsonContent.getJSONObject("back").has("link3")) {
                    JSONObject link = jsonContent.getJSONObject("back").getJSONObject("link3");
                    content.setLink3(link.getString("caption"), link.getString("url"));
                }
                contentList.add(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ContentActivity", e.getMessage());
        }
        // Sorts ascending by String.compareTo, which compares by character code, so "Zeta" comes
        // before "alfa"; getString never returns null, so every title can be compared.
        Collections.sort(contentList, new Comparator<ContentModel>() {
            @Override
            public int compare(ContentModel c1, ContentModel c2) {
                return c1.getTitle().compareTo(c2.getTitle());
            }
        });
        // The static list is replaced as a whole, so readers see either the previous set or the
        // new one, never a partly built one.
        BaseActivity.homeCards = contentList;
    }
}
