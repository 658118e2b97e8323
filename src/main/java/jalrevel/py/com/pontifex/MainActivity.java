/*
 * Shows upcoming events from one JSON response and lets the user switch between two feeds, an
 * itinerary and a general events list. onCreate sets up the action bar, the two toggle buttons,
 * pull-to-refresh and item clicks, then starts getEvent. Both getEvent and refreshEvent fetch on a
 * background thread and pass the parsed JSON to setListEvent on the UI thread. setListEvent
 * refills the shared events and itinerary lists. It and the toggle buttons each build a list of
 * entries dated after now, sort it by start time with EventosComp and install a new
 * EventosAdapter. isItinerary records the selected feed, so a refresh redraws the same one.
 */
package jalrevel.py.com.pontifex;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jalrevel.py.com.pontifex.accesdata.GetEventDetalle;
import jalrevel.py.com.pontifex.accesdata.model.Event;
import jalrevel.py.com.pontifex.adapters.EventosAdapter;
import jalrevel.py.com.pontifex.util.AssetsPropertiesReader;
import jalrevel.py.com.pontifex.util.CustomApplication;
import jalrevel.py.com.pontifex.util.DownloadImageDelegate;
import jalrevel.py.com.pontifex.util.WS.WsEventFacebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownloadImageDelegate so that a finished image download can trigger a list redraw
 * through processFinish.
 */
public class MainActivity extends BaseActivity implements DownloadImageDelegate {

    LayoutInflater inflater;
    private SwipeRefreshLayout swipeRefreshLayout;
    ListView ListViewEvent;
    Button btnProx;
    Button btnPast;

    /**
     * Selects which feed setListEvent shows. It is true by default, so the first load lists the
     * itinerary. Each toggle button sets it, so later refreshes keep the user's choice.
     */
    Boolean isItinerary = true;

    /**
     * Raw entries from the general events feed and the itinerary feed. setListEvent clears and
     * refills both on every fetch that returns data; the button handlers only read them.
     */
    ArrayList<Eventos> events = new ArrayList<Eventos>();
    ArrayList<Eventos> itinerary = new ArrayList<Eventos>();
    EventosAdapter adapterListEvent;
    /**
     * Kept so onDestroy can cancel the initial fetch and close its progress dialog.
     */
    getEvent firstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below; otherwise those lookups
        // return null.
        setContentView(R.layout.fragment_main);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        bar = getActionBar();
        cxt = this;
        from = getIntent().getStringExtra("from");

        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.classic_yellow)));
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayUseLogoEnabled(false);

            // Replaces the standard action bar title with a custom view that shows only the title
            // text, with the icon in that layout hidden.
            View lay = getLayoutInflater().inflate(R.layout.action_bat_layout, null);
            TextView title_bar = (TextView) lay.findViewById(R.id.title);
            ImageView icon = (ImageView) lay.findViewById(R.id.icon_navbar);
            title_bar.setVisibility(View.VISIBLE);
            title_bar.setText(R.string.title_activity_main);
            icon.setVisibility(View.GONE);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            bar.setCustomView(lay, layoutParams);
        }
        btnProx = (Button) findViewById(R.id.btnProx);
        btnPast = (Button) findViewById(R.id.btnPast);

        buttonProxListener();
        buttonPastListener();

        /*Cargar fb_request_pages*/
        String fb_rqst_pages = new AssetsPropertiesReader(cxt).getProperties("config.properties").
                getProperty("fb_request_pages");
        app = (CustomApplication) cxt.getApplicationContext();
        // Stored on the application object, where both fetch tasks read it in doInBackground, so
        // it must be set before firstLoad starts.
        app.fb_request_pages = fb_rqst_pages;
        Log.e("pages",fb_rqst_pages);

        /*-- Cargar acion refresh de la lista --*/
        ListViewEvent = (ListView) findViewById(R.id.listViewEventos);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task is created for each pull because an AsyncTask instance can execute
                // only once. Its onPostExecute stops the spinner.
                new refreshEvent().execute();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.classic_yellow);

        /*-- Definir acion click de la lista --*/
        ListViewEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position refers to the adapter currently installed, which holds the filtered
                // and sorted list, not the raw events or itinerary lists.
                String eventID = adapterListEvent.getEventId(position);
                GetEventDetalle mGetEventDetalle = new GetEventDetalle(MainActivity.this);
                mGetEventDetalle.execute(eventID);
            }
        });

        // Started after the list listeners are set up. Results arrive later on the UI thread
        // through onPostExecute.
        firstLoad = new getEvent();
        firstLoad.execute();

        /*-- Setting Bible Icon --*/
        icon_bible_menu = (ImageView) findViewById(R.id.icon_bible_menu);
        icon_bible_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this screen was opened from HomeActivity, finishing it returns there.
                // Otherwise HomeActivity is started with CLEAR_TOP, which brings an existing
                // instance forward and removes the activities above it.
                if (from != null && from.equals("HomeActivity"))
                    finish();
                else {
                    Intent i = new Intent(cxt, HomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        });
        /*-- Setting Places Icon --*/
        icon_places_menu = (ImageView) findViewById(R.id.icon_places_menu);
        icon_places_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, MapActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A first load still running when the screen goes is dropped with its dialog.
        firstLoad.cancel(false);
        firstLoad.dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void processFinish(String output) {
        Log.e("DetalleEvento", "Delegate de downloadImage");
        // Called when an image download finishes. Notifying the adapter makes the list rebind its
        // rows so the new image appears.
        ListViewEvent.destroyDrawingCache();
        ListViewEvent.refreshDrawableState();
        adapterListEvent.notifyDataSetChanged();
    }


    public void buttonProxListener() {
        btnProx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps backgrounds and text colors so the pressed button appears active and the
                // other inactive.
                BTNInactivo(btnPast);
                BTNActivo(btnProx);
                btnProx.setTextColor(Color.parseColor("#FFFFFF"));
                btnPast.setTextColor(Color.parseColor("#000000"));
                // Set so that a later pull-to-refresh redraws the itinerary feed.
                isItinerary = true;
                ArrayList<Event> listEvent = new ArrayList<Event>();
                Date now = new Date();
                // Rebuilds the visible list from the itinerary already in memory, without a
                // network call, keeping only entries whose date_Time is after now.
                for (int x = 0; x < itinerary.size(); x++) {
                    Log.e("date", itinerary.get(x).date_Time.toString());
                    if (now.before(itinerary.get(x).date_Time)) {
                        Event current = new Event();
                        current.setId(itinerary.get(x).ident);
                        current.setName(itinerary.get(x).nombre);
                        current.setStart_time(itinerary.get(x).date_Time_string);
                        current.setLocation(itinerary.get(x).location);
                        current.setUrl(itinerary.get(x).url);
                        listEvent.add(current);
                    }
                }
                Collections.sort(listEvent, new EventosComp());
                // When no entry matches, the previous adapter stays installed, so the list keeps
                // showing what it showed before.
                if (listEvent.size() > 0) {
                    adapterListEvent = new EventosAdapter(cxt, listEvent);
                    ListViewEvent.setAdapter(adapterListEvent);
                    Log.e("setAdapter", "buttonProxListener");
                } else {
                    Log.e("no hay eventos (Prox)", "no hay");
                }
            }
        });
    }

    public void buttonPastListener() {
        btnPast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTNInactivo(btnProx);
                BTNActivo(btnPast);
                // Set so that a later pull-to-refresh redraws the events feed.
                isItinerary = false;
                btnProx.setTextColor(Color.parseColor("#000000"));
                btnPast.setTextColor(Color.parseColor("#FFFFFF"));

                ArrayList<Event> listEvent = new ArrayList<Event>();
                Date now = new Date();
                // Applies the same after-now filter and start-time sort as the other button, but
                // to the events list.
                for (int x = 0; x < events.size(); x++) {
                    Log.e("date", events.get(x).date_Time.toString());
                    if (now.before(events.get(x).date_Time)) {
                        Event current = new Event();
                        current.setId(events.get(x).ident);
                        current.setName(events.get(x).nombre);
                        current.setStart_time(events.get(x).date_Time_string);
                        current.setLocation(events.get(x).location);
                        current.setUrl(events.get(x).url);
                        listEvent.add(current);
                    }
                }
                Collections.sort(listEvent, new EventosComp());
                if (listEvent.size() > 0) {
                    adapterListEvent = new EventosAdapter(cxt, listEvent);
                    ListViewEvent.setAdapter(adapterListEvent);
                    Log.e("setAdapter", "buttonProxListener");
                } else {
                    Log.e("no hay eventos (Past)", "no hay");
                }

            }
        });
    }

    public void BTNActivo(Button btn) {
        // Any button other than btnProx gets the past drawables.
        if (btn.getId() == R.id.btnProx) {
            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.prox_activo));
        } else {
            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.past_activo));
        }
    }

    public void BTNInactivo(Button btn) {
        if (btn.getId() == R.id.btnProx) {
            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.prox_inactivo));
        } else {
            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.past_inactivo));
        }
    }


    public void setListEvent(JSONObject Json) {
        try {
            // The response is an object keyed by source, and each key holds a data array. The
            // events come from the numeric key here, and the itinerary comes from the named key
            // further down.
            JSONArray data = Json.getJSONObject("1831484053744068").getJSONArray("data");
            Log.e("data", "data: " + data.toString());

            // Cleared before refilling, so a refresh replaces the entries rather than appending to
            // them.
            events.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject tObj = data.getJSONObject(i);
                // Every entry must have picture.data.url. If it is missing, a JSONException ends
                // parsing for all remaining entries.
                Log.e("evento", "evento: " + tObj.getJSONObject("picture").getJSONObject("data").getString("url"));
                String tstart_time = tObj.getString("start_time");
                // A start time without a T gets midnight at offset -0400 appended. For example, a
                // yyyy-MM-dd value becomes yyyy-MM-ddT00:00:00-0400, which is the shape
                // EventosComp parses. A value that already contains T is kept as is.
                if (!tstart_time.contains("T"))
                    tstart_time += "T00:00:00-0400";
                String tlocation;
                // Place is optional; when it is absent, the location is an empty string.
                if (tObj.has("place")) {
                    tlocation = tObj.getJSONObject("place").getString("name");
                } else {
                    tlocation = "";
                }
                Eventos eventos = new Eventos(
                        tlocation,
                        tObj.getString("name"),
                        tstart_time,
                        tObj.getString("id"),
                        tObj.getJSONObject("picture").getJSONObject("data").getString("url")
                );
                events.add(eventos);
            }

            //data de Itinerario
            data = Json.getJSONObject("ItinerarioPapaFranciscoPy").getJSONArray("data");
            Log.e("dataIti", "dataIti: " + data.toString());
            // Cleared and refilled the same way as events. It is only reached if the events loop
            // finished without an exception.
            itinerary.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject tObj = data.getJSONObject(i);
                Log.e("itinerario", "itinerario: " + tObj.getJSONObject("picture").getJSONObject("data").getString("url"));
                String tstart_time = tObj.getString("start_time");
                if (!tstart_time.contains("T"))
                    tstart_time += "T00:00:00-0400";
                String tlocation;
                if (tObj.has("place")) {
                    tlocation = tObj.getJSONObject("place").getString("name");
                } else {
                    tlocation = "";
                }
                Eventos eventos = new Eventos(
                        tlocation,
                        tObj.getString("name"),
                        tstart_time,
                        tObj.getString("id"),
                        tObj.getJSONObject("picture").getJSONObject("data").getString("url")
                );
                itinerary.add(eventos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("events", e.getMessage());
        }


        ArrayList<Event> listEvent = new ArrayList<Event>();
        Date now = new Date();
        ArrayList<Eventos> tempEventList;
        // Picks the feed the user last selected with the toggle buttons.
        if (!isItinerary) {
            tempEventList = events;
        } else {
            tempEventList = itinerary;
        }
        for (int x = 0; x < tempEventList.size(); x++) {
            Log.e("date", tempEventList.get(x).date_Time.toString());
            // Only entries whose start is after the current time are shown.
            if (now.before(tempEventList.get(x).date_Time)) {
                Event current = new Event();
                current.setId(tempEventList.get(x).ident);
                current.setName(tempEventList.get(x).nombre);
                current.setStart_time(tempEventList.get(x).date_Time_string);
                current.setLocation(tempEventList.get(x).location);
                current.setUrl(tempEventList.get(x).url);
                listEvent.add(current);
            }
        }
        // Sorted in ascending order, so the earliest start comes first.
        Collections.sort(listEvent, new EventosComp());
        if (listEvent.size() > 0) {
            adapterListEvent = new EventosAdapter(this, listEvent);
            ListViewEvent.setAdapter(adapterListEvent);
            Log.e("setAdapter", "setListEvent");
        } else {
            Log.e("No hay eventos (Main)", "no hay");
        }
    }

    /*-- Classes to obtain event --*/
    public class getEvent extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null if the request or the JSON parsing fails. onPostExecute checks for null to
         * skip setListEvent.
         */
        JSONObject data;

        private ProgressDialog dialog;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the UI thread. It reads the page list that onCreate stored on the
                // application object.
                data = new JSONObject(WsEventFacebook.getAllEvent(app.fb_request_pages));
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
            super.onPreExecute();
            // Shown on the UI thread before the fetch. onPostExecute dismisses it whether or not
            // data arrived.
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Cargando...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (data != null) {
                setListEvent(data);
            }
            dialog.dismiss();
        }

    }

    /**
     * Performs the same fetch as getEvent but without a dialog; pull-to-refresh uses it.
     */
    public class refreshEvent extends AsyncTask<Void, Void, Void> {
        JSONObject data;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                data = new JSONObject(WsEventFacebook.getAllEvent(app.fb_request_pages));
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
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (data != null) {
                setListEvent(data);
            }
            // Always stops the refresh spinner, even when the fetch failed and the list was left
            // unchanged.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public class EventosComp implements Comparator<Event> {
        @Override
        public int compare(Event o1, Event o2) {
            String startTimeo1 = o1.getStart_time();
            String startTimeo2 = o2.getStart_time();
            // The pattern matches the normalized start times, and Z accepts numeric offsets such
            // as -0400.
            SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date dateo1 = null;
            Date dateo2 = null;
            try {
                dateo1 = incomingFormat.parse(startTimeo1);
                dateo2 = incomingFormat.parse(startTimeo2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A negative result places the first event earlier. For example, 10:00 against 12:00
            // on the same day sorts the 10:00 entry first.
            return dateo1.compareTo(dateo2);
        }
    }
}
