/*
 * Shows commerces from a locally stored applications file as markers on a Google map and in a
 * filterable list, with a toolbar spinner that narrows the markers to one category. On the first
 * creation in the process it shows a loading dialog and polls once a second for a GPS fix, giving
 * up after eight ticks. It then parses the file into the static comercios and categorias lists of
 * the base class, and later creations go straight to initMap with those lists. initMap fills the
 * list, draws one marker per commerce titled "name@id" and wires the info window and the spinner.
 * Tapping a row or an info window opens MapComercioActivity.
 */
package jalrevel.py.com.pontifex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jalrevel.py.com.pontifex.accesdata.DownloadCategory;
import jalrevel.py.com.pontifex.accesdata.EngageService;
import jalrevel.py.com.pontifex.accesdata.model.EngageListObject;
import jalrevel.py.com.pontifex.accesdata.model.EngageObject;
import jalrevel.py.com.pontifex.accesdata.model.UserLocation;
import jalrevel.py.com.pontifex.adapters.AppPreviewAdapter;
import jalrevel.py.com.pontifex.util.GPSTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends MapBaseActivity
{

    /**
     * Static, so it survives the activity and only the first onCreate in the process (or the
     * first after a load that did not finish) waits for a location fix and parses the data file;
     * later creations reuse the static lists and go straight to initMap.
     */
    private static boolean isFirstActivityRun = true;

    /**
     * Intent extra key for the tapped list row index, sent as a string from the list click
     * handler.
     */
    public static final String POSITION_MESSAGE = "jalrevel.py.com.pontifex.POSITION";
    /**
     * Intent extra key for the commerce id cut from a marker title, sent from the info window
     * click handler.
     */
    public static final String COM_ID_MESSAGE = "jalrevel.py.com.pontifex.com_id_message";

    /**
     * Static cache of commerce lists keyed by category id, read by downloadByCategory; nothing in
     * this class puts entries into it.
     */
    public static Map<String,EngageListObject>  categoriesMap= new HashMap<String, EngageListObject>();

    private ListView lvApps;
    private LinearLayout listAppContent;

    public GPSTracker gpsTracker;
    /**
     * Counts timer ticks. The first tick runs at once and one follows each second, so the count
     * reaches 8 about seven seconds after the timer starts.
     */
    public int locationSecs = 0;
    public Timer locationTimer;

    private GoogleMap map;
    /**
     * Every marker added by DrawNewMarker is appended here.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * The "from" intent extra; the value "HomeActivity" makes the bible icon finish this screen
     * instead of starting a new HomeActivity.
     */
    protected String from;
    private EditText editTextBuscar;
    /**
     * Static, so it can be reached without an instance of this activity; it holds the view of the
     * most recently created instance.
     */
    public static TextView txtNoResultBuscar;

    protected ImageView icon_bible_menu, icon_pigeon_menu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_map);
        from = getIntent().getStringExtra("from");
        // Replaces the loading dialog that the base onCreate already built with one set up the
        // same way.
        loadingDialog = new Dialog(MapActivity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(false);

        listAppContent = (LinearLayout)findViewById(R.id.listAppContent);
        lvApps = (ListView)findViewById(R.id.lvApps);
        txtNoResultBuscar = (TextView)findViewById(R.id.txtNoResultBuscar);
        editTextBuscar = (EditText)findViewById(R.id.editTextBuscar);

        // Inicializando Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // evitar que se muestre el titulo por defecto de la app
        if(actionBar != null)
        {
            actionBar.setTitle(null);

            findViewById(R.id.actionBarImgSearch).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Toggles the list panel between shown and gone.
                    int visibilidadActual = listAppContent.getVisibility();
                    if(visibilidadActual == View.VISIBLE)
                        listAppContent.setVisibility(View.GONE);
                    else
                        listAppContent.setVisibility(View.VISIBLE);
                }
            });
        }
        findViewById(R.id.buttonOcultarMostrar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ocultarLista();
            }
        });

        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                {
                    Intent intent = new Intent(MapActivity.this,MapComercioActivity.class);
                    // The row index is sent as a string, not an int.
                    intent.putExtra(POSITION_MESSAGE, String.valueOf(position)) ;
                    startActivity(intent);
                }
            });

        editTextBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Pequeño truco: forzar el foco y simular un toque para abrir el teclado
                editTextBuscar.setFocusable(true);
                // The reset button turns focusability off, so this handler turns it back on before
                // asking for focus.
                editTextBuscar.setFocusableInTouchMode(true);
                editTextBuscar.requestFocus();
                editTextBuscar.requestFocusFromTouch();
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis();
                int action = MotionEvent.ACTION_UP;
                float x = 0.0f;
                float y = 0.0f;
                int metaState = 0;
                // A synthetic ACTION_UP at (0, 0) with equal down and event times, sent to the
                // field itself.
                MotionEvent motionEvent = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        action,
                        x,
                        y,
                        metaState
                );

                // Dispatch touch event to view
                editTextBuscar.dispatchTouchEvent(motionEvent);
            }
        });

        findViewById(R.id.imgResetBuscar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden while the field still has its window token, before
                // focusability is dropped.
                imm.hideSoftInputFromWindow(editTextBuscar.getWindowToken(), 0);

                // Clearing the text fires onTextChanged with an empty string, which clears the
                // adapter filter.
                editTextBuscar.setText("");
                editTextBuscar.setFocusable(false);
                editTextBuscar.setFocusableInTouchMode(false);
            }
        });

        editTextBuscar.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count)
            {
                // Filters the static adapter built in initEngageDatas; Android filters run
                // asynchronously, so the list updates a moment after typing.
                mAdapterAppPreview.getFilter().filter(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        icon_bible_menu = (ImageView)findViewById(R.id.icon_bible_menu);
        icon_bible_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Came from HomeActivity: finishing returns to it instead of stacking another
                // copy.
                if (from != null && from.equals("HomeActivity")) {
                    MapActivity.this.finish();
                } else {
                    Intent i = new Intent(MapActivity.this, HomeActivity.class);
                    // If a HomeActivity is already in the task, CLEAR_TOP removes the activities
                    // above it instead of adding a new one.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    MapActivity.this.startActivity(i);
                }
            }
        });

        icon_pigeon_menu = (ImageView)findViewById(R.id.icon_pigeon_menu);
        icon_pigeon_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MapActivity.this, MainActivity.class);
                // Starts MainActivity on top of this screen with no flags.
                MapActivity.this.startActivity(i);
            }
        });

        if (MapActivity.isFirstActivityRun)
        {
            loadingDialog.show();
            // Default position, used if no fix arrives within the wait; distances, the adapter and
            // the camera then use it.
            userLocation = new UserLocation(-25.2968527,-57.5980891);
            initUserLocation();
            // Cleared at once; onDestroy and the failure paths in initEngageDatas set it back so a
            // later visit loads again.
            MapActivity.isFirstActivityRun = false;
        }
        else
            initMap();
    }

    /**
     * Starts a one-second timer that ends the wait for a location and then loads the data.
     */
    public void initLocationTimer() {
        locationTimer = new Timer();
        locationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so the check and the calls after it are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        locationSecs++;
                        if ((MapBaseActivity.userLocation.getLocated()) || (locationSecs >= 8)) {
                            // gpsTracker is set in initUserLocation right after this timer is
                            // created. Because that code runs on the UI thread and each tick is
                            // posted to it, the first tick can only run after the assignment.
                            gpsTracker.stopUsingGPS();
                            locationTimer.cancel();
                            initEngageDatas();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void initUserLocation(){
        initLocationTimer();
        // Each location callback marks the user as located and stores the coordinates, but only
        // for a non-null location. It calls initEngageDatas either way, so a null callback loads
        // with the default position.
        gpsTracker = new GPSTracker(MapActivity.this){
            @Override
            public void callBackLocation(Location location) {
                super.callBackLocation(location);
                if (location != null) {
                    MapBaseActivity.userLocation.setLocated(true);
                    MapBaseActivity.userLocation.setLatLong(location.getLatitude(), location.getLongitude());
                }
                initEngageDatas();

            }
        };
        // Without a location source the user is offered the system settings. The timer keeps
        // running, so after eight ticks the data loads with the default position.
        if(!gpsTracker.canGetLocation()){
            AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
            builder.setTitle(R.string.app_name);
            builder.setMessage("Necesitamos obtener tu ubicaci\u00f3n para ofrecerte los sitios de inter\u00e9s m\u00e1s cercanos. Recomendamos que actives \"ubicaci\u00f3n\"");
            builder.setPositiveButton("Ir a configuraci\u00f3n", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    @Override
    protected void onDestroy() {
        // Closed while waiting for a location: the timer and the updates stop, and a visit before
        // the data was loaded leaves the next one to wait and load again.
        if (locationTimer != null) {
            locationTimer.cancel();
            // gpsTracker is non-null here, since initUserLocation sets it right after creating
            // locationTimer.
            gpsTracker.stopUsingGPS();
            loadingDialog.dismiss();
            // comercios stays null until the first parse succeeds.
            if (comercios == null) {
                MapActivity.isFirstActivityRun = true;
            }
        }
        super.onDestroy();
    }

    /**
     * Parses the stored applications file into comercios (type "COMMERCIO") and categorias (every
     * other type except the home category). It then builds the list adapter and the map. A file
     * that cannot be read closes the activity, and the next visit reads it again.
     */
    private void initEngageDatas(){
        // Null when the file cannot be opened, read or parsed as JSON.
        JSONArray engageApps = loadEngageAppsFromAsset();
        if (engageApps == null) {
            loadingDialog.cancel();
            MapActivity.isFirstActivityRun = true;
            finish();
            return;
        }
        ArrayList<EngageObject> comerciosList = new ArrayList<EngageObject>();
        ArrayList<EngageObject> categoriasList = new ArrayList<EngageObject>();
        try
        {
            for(int i=0;i<engageApps.length();i++)
            {
                JSONObject currentJson = engageApps.getJSONObject(i);
                // A missing "config", "title", "id", "icon" or "type" throws JSONException, which
                // drops the whole load into the catch below.
                JSONObject currentConfig = currentJson.getJSONObject("config");
                EngageObject currentApp = new EngageObject();

                currentApp.setName(currentJson.getString("title"));
                currentApp.setId(currentJson.getString("id"));

                currentApp.setIconURL(currentJson.getJSONObject("icon").getString("url"));
                currentApp.setCategory(currentConfig.getString("type"));

                // Only the exact type "COMMERCIO" is treated as a commerce; every other type goes
                // to the category branch.
                if(currentApp.getCategory().equals("COMMERCIO"))
                {
                    JSONArray sucs;
                    // The position comes from the "sucs" branch list, or else from "lat"/"lng", or
                    // else it defaults to 0,0.
                    if (currentConfig.has("sucs")) {
                        sucs = currentConfig.getJSONArray("sucs");
                        currentApp.setSucursales(sucs);
                        double lt;
                        double lg;
                        // "sucs" must hold at least one entry: getJSONObject(0) on an empty array
                        // throws and the whole load fails.
                        lt = sucs.getJSONObject(0).getDouble("lt");
                        lg = sucs.getJSONObject(0).getDouble("lg");
                        double tLt;
                        double tLg;
                        // se queda con la sucursal mas cercana al usuario
                        double dist1 = AppPreviewAdapter.distance(userLocation.getLatLng(),new LatLng(lt, lg));
                        double dist2;
                        for(int j=0;j<sucs.length();j++) {

                            tLt = sucs.getJSONObject(j).getDouble("lt");
                            tLg = sucs.getJSONObject(j).getDouble("lg");
                            dist2 = AppPreviewAdapter.distance(userLocation.getLatLng(),new LatLng(tLt, tLg));
                            // Only a strictly smaller distance replaces the pick, so ties keep the
                            // earlier branch; distances 5, 2, 2 pick index 1.
                            if (dist2 < dist1) {
                                dist1 = dist2;
                                lt = tLt;
                                lg = tLg;
                            }
                        }
                        currentApp.setLatitud(lt);
                        currentApp.setLongitud(lg);
                    }else if (currentConfig.has("lat") && currentConfig.has("lng")) {
                        // Here lat and lng are read as strings and parsed into doubles.
                        currentApp.setLatitud(Double.valueOf(currentConfig.getString("lat")));
                        currentApp.setLongitud(Double.valueOf(currentConfig.getString("lng")));
                        // Wraps the single position in a one-entry branch array so every commerce
                        // carries sucursales in the same shape.
                        sucs = new JSONArray();
                        JSONObject suc = new JSONObject();
                        suc.put("lt",currentApp.getLatitud());
                        suc.put("lg",currentApp.getLongitud());
                        suc.put("n","");
                        sucs.put(suc);
                        currentApp.setSucursales(sucs);
                    } else {
                        // No position at all: the commerce is placed at 0,0 with one blank-named
                        // branch.
                        sucs  = new JSONArray();
                        JSONObject suc = new JSONObject();
                        suc.put("lt",0.0);
                        suc.put("lg",0.0);
                        suc.put("n","");
                        currentApp.setLatitud(0.0);
                        currentApp.setLongitud(0.0);
                        sucs.put(suc);
                        currentApp.setSucursales(sucs);
                    }

                    comerciosList.add(currentApp);
                }else{
                    currentApp.setLatitud(0.0);
                    currentApp.setLongitud(0.0);
                    // Non-commerce entries become spinner categories, except the entry whose id is
                    // EngageService.CATEGORY_HOME.
                    if (!currentApp.getId().equals(EngageService.CATEGORY_HOME))
                    {
                        categoriasList.add(currentApp);
                    }
                }
            }
            // Assigned only after every entry parsed, so an exception leaves the previous lists in
            // place (null on a first run).
            comercios   = new EngageListObject(comerciosList);
            categorias  = new EngageListObject(categoriasList);

            Log.d("MapActivity", comercios.size() + " comercios asignados");
            Log.d("MapActivity", categorias.size() + " categorias asignadas");

            // Distances in the adapter are measured from the user position as it is at this
            // moment.
            mAdapterAppPreview = new AppPreviewAdapter(this, R.layout.map_back_item, comercios,new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));

            // Sets up the list and the map before the loading dialog goes away.
            initMap();

            loadingDialog.cancel();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            Log.e("error initEngageDatas",e.getMessage());
            // Data that can't be read closes the activity, as a missing file does.
            loadingDialog.cancel();
            MapActivity.isFirstActivityRun = true;
            finish();
        }
    }

    /**
     * Reads the whole file that openFileInput opens from the app's private storage into one
     * buffer, decodes it as UTF-8 and returns its "applications" array. It returns null on any
     * IOException or JSONException.
     */
    private JSONArray loadEngageAppsFromAsset(){
        JSONArray data = null;
        try {
            InputStream is = openFileInput(EngageService.FILE_NAME);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONObject jObject = new JSONObject(json);
            data = jObject.getJSONArray("applications");

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void initMap(){
        Log.d("MapActivity","Initialazing map");
        // The adapter is attached before the map check, so the list still works when the map is
        // unavailable.
        lvApps.setAdapter(mAdapterAppPreview);
        SupportMapFragment     mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_container);
        LatLng userPos             = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        // getMap() can return null, for example when Play Services is missing. In that case the
        // Play Services error dialog is shown.
        map                        = mapFragment.getMap();
        if(map == null){
            Log.e("map","is null");
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if(resultCode != 0){
                Log.e("map","is null "+resultCode);
                // Shows the Play Services error dialog for that result code, with request code 0.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();
            }


        }else{

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Log.d("marker click",marker.getId());
                    // Marker titles are "name@id" (see below). The text after the last "@" is the
                    // commerce id, so a name may contain "@" too.
                    int position = marker.getTitle().lastIndexOf("@");
                    Intent intent = new Intent(MapActivity.this,MapComercioActivity.class);
                    // Example: title "Bar@Sur@42" gives comId "42".
                    String comId = marker.getTitle().substring(position+1,marker.getTitle().length());
                    Log.d("comId",marker.getTitle()+" - "+comId);
                    intent.putExtra(COM_ID_MESSAGE,comId);
                    startActivity(intent);

                }
            });

            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null keeps the default info window frame and makes the map call
                    // getInfoContents for the body.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View v = getLayoutInflater().inflate(R.layout.info_map_marker, null);
                    TextView title = (TextView)v.findViewById(R.id.markInfoTitle);
                    TextView comId = (TextView)v.findViewById(R.id.markInfoComId);
                    int position = marker.getTitle().lastIndexOf("@");
                    // Text before the last "@" is shown as the name, and the part after it as the
                    // id; "Bar@Sur@42" shows "Bar@Sur" and "42".
                    title.setText(marker.getTitle().substring(0,position));
                    comId.setText(marker.getTitle().substring(position+1,marker.getTitle().length()));

                    return v;
                }
            });

            // Draws one marker per commerce, at the nearest or only branch position chosen during
            // parsing.
            for(EngageObject c :comercios){
                String title = c.getName()+"@"+c.getId();

                Log.d("MarkerTitle",title);
                DrawNewMarker(c.getLatitud(),c.getLongitud(),title);
            }

            Spinner spinner = (Spinner) findViewById(R.id.spinner_toolbar);
            List<String> mNavigationItems = new ArrayList<String>();
            // Entry 0 is the screen title and stands for all commerces, so spinner position p maps
            // to categorias index p - 1; position 3 selects categorias.get(2).
            mNavigationItems.add(getResources().getString(R.string.title_activity_map));
            for(EngageObject c : categorias){
                mNavigationItems.add(c.getName());
            }

            ArrayAdapter<String> mArrayAdapter;
            mArrayAdapter = new ArrayAdapter<String>(this, R.layout.actionbar_spinner_dropdown_item, R.id.itemText, mNavigationItems);
            AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                {
                    // la posicion 0 muestra todos los comercios
                    String idCat = null;
                    if(position>0){
                        Log.wtf("item",categorias.get(position-1).getName() + " - "+ categorias.get(position-1).getId());
                        idCat = categorias.get(position-1).getId();
                    }
                    // A null id redraws every commerce; otherwise the markers of that category are
                    // drawn.
                    filterMarkers(idCat);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView){}
            };
            spinner.setOnItemSelectedListener(listener);
            // Setting the adapter makes the spinner report its initial selection at position 0, so
            // the map is cleared and every commerce is drawn again.
            spinner.setAdapter(mArrayAdapter);

            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setMyLocationEnabled(true);
            // Zoom 25 is above the map's maximum and is clamped. The camera starts fully zoomed in
            // on the user, then animates out to zoom 11 over 2000 ms.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(userPos, 25));
            map.animateCamera(CameraUpdateFactory.zoomTo(11), 2000, null);

        }
    }

    private void ocultarLista()
    {
        listAppContent.setVisibility(View.GONE);
    }

    /**
     * Needs a non-null map. It adds a marker with the app icon and the snippet "Ver detalles",
     * records it in markers and returns it.
     */
    private Marker DrawNewMarker(double lat, double lon,String title)
    {

        LatLng newPos           = new LatLng(lat,lon);
        MarkerOptions mOption   = new MarkerOptions();

        mOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
        mOption.snippet("Ver detalles");
        Log.d("MapMarker", "Marker added: " + title);
        Marker add = map.addMarker(mOption.position(newPos).title(title));
        markers.add(add);
        return add;
    }

    private void filterMarkers(String categoryId){
        // clear() removes every marker from the map before the chosen set is drawn.
        map.clear();
        if(categoryId == null){
            redrawMarkers(comercios);
        }else{
            EngageListObject list = downloadByCategory(categoryId);
            // Null on a cache miss, so the map stays empty for this selection.
            if(list != null){
                redrawMarkers(list);
            }
        }
    }

    /**
     * Draws one "name@id" marker for each commerce in the list, the same way initMap does.
     */
    public void redrawMarkers(EngageListObject list){
        for(EngageObject c :list){
            String title = c.getName()+"@"+c.getId();

            Log.d("MarkerTitle",title);
            DrawNewMarker(c.getLatitud(),c.getLongitud(),title);
        }
    }

    /**
     * Returns the cached list for the id. On a miss it starts a DownloadCategory for this activity
     * and the id and returns null.
     */
    public EngageListObject downloadByCategory(String categoryId){
        EngageListObject object = null;
        if(categoriesMap.get(categoryId) != null){
            object = categoriesMap.get(categoryId);
        }else{
            DownloadCategory d = new DownloadCategory(this,categoryId);
            d.execute();
        }
        return object;
    }
}
