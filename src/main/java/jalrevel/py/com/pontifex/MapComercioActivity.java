/*
 * Shows the detail screen for one map point chosen from the shared preview adapter. onCreate picks
 * the preview by list index or by id, shows the loading dialog and starts DownloadCategory with
 * the preview id. When the background download returns, onPostExecute parses the JSON through
 * ViewHolder, fills the text views, reveals up to three link rows, places a marker on the embedded
 * map and closes the dialog. The map position stored there is what the map button later hands to
 * abrirMaps, which opens an external maps app. onDestroy cancels a pending download and dismisses
 * the dialog.
 */
package jalrevel.py.com.pontifex;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalrevel.py.com.pontifex.accesdata.EngageService;
import jalrevel.py.com.pontifex.accesdata.model.AppPreview;
import jalrevel.py.com.pontifex.util.DownLoadImage;
import jalrevel.py.com.pontifex.util.DownloadImageDelegate;
import jalrevel.py.com.pontifex.util.ImageFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class MapComercioActivity extends MapBaseActivity implements DownloadImageDelegate {

    /**
     * Preview chosen in onCreate; ViewHolder reads its coordinates and distance, so it has to be
     * set before the download result is handled.
     */
    AppPreview appPreview;

    TextView txtComercioSubtitle;
    TextView txtComercioDistance;
    TextView txtComercioDescription;
    ImageView imageViewComercio;
    /**
     * Last rotated image shown in imageViewComercio, stored here by the image download callback.
     */
    public Bitmap imagen;
    /**
     * Set only in onPostExecute from the preview's coordinates; goToGooogleMap reads it, so the
     * map button depends on the download having finished.
     */
    private LatLng mapPosition;
    private TextView txtComercioTitle;
    private DownloadCategory downloadCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The position extra is a list index sent as a string. When it is present it wins over the
        // id extra, which is otherwise looked up with getItemByID.
        String index = intent.getStringExtra(MapActivity.POSITION_MESSAGE);
        String comId = intent.getStringExtra(MapActivity.COM_ID_MESSAGE);
        // The layout has to be set before the findViewById calls below and before the dialog and
        // download start filling views.
        setContentView(R.layout.activity_comercio);

        // The dialog stays up until onPostExecute cancels it, covering the wait for the download.
        loadingDialog.show();

        txtComercioTitle = (TextView) findViewById(R.id.txtComercioTitle);
        txtComercioSubtitle = (TextView) findViewById(R.id.txtComercioSubtitle);
        txtComercioDistance = (TextView) findViewById(R.id.txtComercioDistance);
        txtComercioDescription = (TextView) findViewById(R.id.txtComercioDescription);
        imageViewComercio = (ImageView) findViewById(R.id.imageViewComercio);
        Log.d("datosComercio", index + " - " + comId);
        if (index != null) {
            // Integer.valueOf turns an index such as "3" into 3 for getItem; text that is not a
            // number throws NumberFormatException.
            appPreview = mAdapterAppPreview.getItem(Integer.valueOf(index));
        } else {
            appPreview = mAdapterAppPreview.getItemByID(comId);
        }

        downloadCategory = new DownloadCategory();
        // The preview id arrives in doInBackground as params[0].
        downloadCategory.execute(appPreview.id);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(appPreview.name);
        }
    }

    public void goToGooogleMap(View v) {
        abrirMaps(mapPosition.latitude, mapPosition.longitude);
    }

    /**
     * Builds a geo URI with a q query of the coordinates, so lat -25.3 and lon -57.6 give
     * geo:0,0?q=-25.3,-57.6, and sends it only to the maps package set below. resolveActivity
     * guards startActivity, which would throw ActivityNotFoundException when no installed app
     * handles the intent; in that case an alert says the maps app is required.
     */
    public void abrirMaps(Double lat, Double lon) {
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + lat + "," + lon);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Es necesaria la aplicacion de Google Maps");
            dialog.show();
        }
    }

    @Override
    public void processFinish(String output) {

    }

    @Override
    protected void onDestroy() {
        // A closed screen takes no late download and leaves no loading dialog behind.
        downloadCategory.cancel(false);
        loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Turns the downloaded JSON into display strings. It reads the contents object of the first
     * element of the cards array: a front part holds the title, text and image url, and a back
     * part holds the description and optional link1 to link3, each with a caption and a url.
     */
    private class ViewHolder {

        private String title;
        private String image;
        private String subTitle;
        private String distance;
        private String description;
        private String link1Title;
        private String link1Value;
        private String link2Title;
        private String link2Value;
        private String link3Title;
        private String link3Value;
        private LatLng position;
        private JSONObject jsonObject;

        public ViewHolder(String json) {
            // Position and distance come from the selected preview, so they hold even when the
            // download failed (json null) or can't be parsed.
            position = new LatLng(appPreview.lat, appPreview.lon);
            // Distance is in metres and is shown in kilometres with one decimal and locale
            // grouping. For example, 1234 becomes 1.2 Km, and 1234567 becomes 1,234.6 Km in an
            // English locale.
            distance = String.format("%1$,.1f", appPreview.distance / 1000.0) + " Km";
            if (json == null) {
                return;
            }
            try {
                // Fields are assigned in order, so a missing key throws JSONException at that
                // point and every later field stays null. For example, a missing image url leaves
                // image and all links null, while title, subTitle and description keep their text.
                jsonObject = new JSONObject(json).getJSONArray("cards").getJSONObject(0).getJSONObject("contents");
                title = jsonObject.getJSONObject("front").getJSONObject("title").getString("text");
                subTitle = jsonObject.getJSONObject("front").getJSONObject("text").getString("text");
                description = jsonObject.getJSONObject("back").getJSONObject("description").getString("text");
                image = jsonObject.getJSONObject("front").getJSONObject("image").getString("url");
                // Each link is optional; an absent key leaves that link's title null, and
                // onPostExecute then leaves that row alone.
                if (jsonObject.getJSONObject("back").has("link1")) {
                    link1Title = jsonObject.getJSONObject("back").getJSONObject("link1").getString("caption");
                    link1Value = jsonObject.getJSONObject("back").getJSONObject("link1").getString("url");
                }
                if (jsonObject.getJSONObject("back").has("link2")) {
                    link2Title = jsonObject.getJSONObject("back").getJSONObject("link2").getString("caption");
                    link2Value = jsonObject.getJSONObject("back").getJSONObject("link2").getString("url");
                }
                if (jsonObject.getJSONObject("back").has("link3")) {
                    link3Title = jsonObject.getJSONObject("back").getJSONObject("link3").getString("caption");
                    link3Value = jsonObject.getJSONObject("back").getJSONObject("link3").getString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("MapComercioActivity", e.getMessage());
            }
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getDistance() {
            return distance;
        }

        public String getDescription() {
            return description;
        }

        public LatLng getPosition() {
            return position;
        }

        public String getLink1Title() {
            return link1Title;
        }

        public String getLink1Value() {
            return link1Value;
        }

        public String getLink2Title() {
            return link2Title;
        }

        public String getLink2Value() {
            return link2Value;
        }

        public String getLink3Title() {
            return link3Title;
        }

        public String getLink3Value() {
            return link3Value;
        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "title='" + title + '\'' +
                    ", subTitle='" + subTitle + '\'' +
                    ", distance='" + distance + '\'' +
                    ", description='" + description + '\'' +
                    ", link1Title='" + link1Title + '\'' +
                    ", link1Value='" + link1Value + '\'' +
                    ", link2Title='" + link2Title + '\'' +
                    ", link2Value='" + link2Value + '\'' +
                    ", link3Title='" + link3Title + '\'' +
                    ", link3Value='" + link3Value + '\'' +
                    '}';
        }
    }

    /**
     * Fetches the card JSON for one preview id off the main thread, then builds the whole screen
     * from it on the main thread.
     */
    private class DownloadCategory extends AsyncTask<String, Void, Void> {

        /**
         * Carries the downloaded text from doInBackground to onPostExecute, since the task's
         * result type is Void. Null or unparseable text still yields a ViewHolder with position
         * and distance.
         */
        private String jsonString;

        @Override
        protected Void doInBackground(String... params) {
            String appId = params[0];
            jsonString = EngageService.downloadData(EngageService.DATA_CATEGORY, appId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            final ViewHolder vh = new ViewHolder(jsonString);
            Log.d("Comercio viewholder", vh.toString());

            // The image download runs as its own task; SetImg is its callback, which rotates the
            // bitmap by -90 through ImageFunctions, shows it and fades it in.
            DownLoadImage downLoadImage = new DownLoadImage(MapComercioActivity.this) {
                @Override
                public void SetImg(Bitmap img, String idImage) {
                    imagen = ImageFunctions.rotateImage(img, -90);
                    imageViewComercio.setImageBitmap(imagen);
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(MapComercioActivity.this, android.R.anim.fade_in);
                    imageViewComercio.startAnimation(fadeInAnimation);
                }
            };
            downLoadImage.execute(vh.getImage());

            txtComercioTitle.setText(vh.getTitle());
            txtComercioSubtitle.setText(vh.getSubTitle());
            txtComercioDistance.setText(vh.getDistance());
            txtComercioDescription.setText(vh.getDescription());

            // Opens the link text; phone numbers are dialled via a tel: URI
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the text of the first child of the tapped row, so one listener serves
                    // all three link rows.
                    ViewGroup viewGroup = (ViewGroup) v;
                    TextView textView = (TextView) viewGroup.getChildAt(0);
                    String link = textView.getText().toString();
                    // The pattern accepts an optional +country part, an optional bracketed area
                    // part, then a digit, more digits or separators, and at least three trailing
                    // digits. So "021 555 0100" matches and becomes tel:021 555 0100, while text
                    // starting with http does not.
                    Matcher m = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?" + "(\\([0-9]+\\)[\\- \\.]*)?"
                            + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]+[0-9]+[0-9])").matcher(link);
                    // matches() needs the whole text to be the number, so a web address that
                    // merely contains a long digit run stays a web address.
                    if (m.matches()) {
                        link = "tel:" + link;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                }
            };

            // A row is filled, made visible and given the listener only when its caption exists;
            // rows without one keep the state the layout gives them.
            if (vh.getLink1Title() != null) {
                LinearLayout view = (LinearLayout) findViewById(R.id.layoutLink1);
                TextView textView = (TextView) findViewById(R.id.txtLink1Title);
                textView.setText(vh.getLink1Title());
                textView = (TextView) findViewById(R.id.txtLink1Content);
                textView.setText(vh.getLink1Value());
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(onClick);
            }

            if (vh.getLink2Title() != null) {
                LinearLayout view = (LinearLayout) findViewById(R.id.layoutLink2);
                TextView textView = (TextView) findViewById(R.id.txtLink2Title);
                textView.setText(vh.getLink2Title());
                textView = (TextView) findViewById(R.id.txtLink2Content);
                textView.setText(vh.getLink2Value());
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(onClick);
            }

            if (vh.getLink3Title() != null) {
                LinearLayout view = (LinearLayout) findViewById(R.id.layoutLink3);
                TextView textView = (TextView) findViewById(R.id.txtLink3Title);
                textView.setText(vh.getLink3Title());
                textView = (TextView) findViewById(R.id.txtLink3Content);
                textView.setText(vh.getLink3Value());
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(onClick);
            }

            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.comercioMap);
            GoogleMap googleMap = supportMapFragment.getMap();
            // Stored for goToGooogleMap; the marker itself uses the bundled map_marker drawable.
            mapPosition = vh.position;
            googleMap.addMarker(new MarkerOptions().position(vh.getPosition()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
            // The camera first jumps in close at zoom 25 on the point, then animateCamera zooms
            // out to level 10 over 2000 ms.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(vh.getPosition(), 25));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);

            // Closing the dialog last keeps it over the screen until every view and the map are
            // filled.
            loadingDialog.cancel();

        }
    }
}
