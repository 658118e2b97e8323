/*
 * Collects one person's registration for an event. A background load fetches the event,
 * document-type and nationality lists, then wires each picker TextView to a searchable list
 * dialog; a choice writes its id into activity fields such as event_id, doctype, sexo and
 * id_nacionalities. Leaving the document-number field starts a duplicate check and, for "CI"
 * documents, a name lookup that fills and locks the name fields. The send button validates those
 * shared fields and starts registerToEvent, which checks for a duplicate again and then posts a
 * JSON record. No picker responds until getAllEventData has finished, because setListEvent is only
 * called from its onPostExecute.
 */
package jalrevel.py.com.pontifex;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalrevel.py.com.pontifex.util.WS.WSHelpers.CountriesHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.DocTypeHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.EventSubsHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.ExtranjeroHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.Helper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.NationalitiesHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.PlacesToEnterHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.SexoHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.SubscriptionAdapter;
import jalrevel.py.com.pontifex.util.WS.WsEventSuscription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsSuscriptionActivity extends BaseActivity {
    /**
     * Set only when an item is picked from the event list; while null, the send check fails and
     * VerificarDuplicidad skips the network call.
     */
    String event_id = null;
    /**
     * Id of the chosen document type; the value "CI" turns on the name lookup and the search icon.
     */
    String doctype = null;
    String dni_number = null;
    /**
     * Filled from the sex picker or from the "sexo" field of a CI lookup, whichever ran last;
     * registerToEvent sends "" while it is null.
     */
    String sexo = null;
    TextView event, doc_type;
    EditText doc_number, person_name, person_lastname;
    ImageView search_person;
    LinearLayout foreign_lay;
    TextView isForeign, person_nac, person_pais_emisor_doc, person_fecha_nac_cal, person_pais_residenc, person_sexo, paraguay_entrances;
    EditText person_email, person_lugar_nac, person_dep_est_prov, person_ciudad_resid, person_dir_en_py;
    /**
     * List sources for the pickers. getAllEventData fetches the first three from the server, and
     * every helper's loadDatos runs again each time its dialog opens.
     */
    EventSubsHelper eventsSuscription = new EventSubsHelper();
    DocTypeHelper docTypeHelper = new DocTypeHelper();
    SexoHelper sexoHelper = new SexoHelper();
    CountriesHelper countriesHelper = new CountriesHelper();
    NationalitiesHelper nationalitiesHelper = new NationalitiesHelper();
    PlacesToEnterHelper placesToEnterHelper = new PlacesToEnterHelper();
    ExtranjeroHelper extranjeroHelper = new ExtranjeroHelper();
    /**
     * Replaced each time any picker dialog opens; the filter watcher and item-click listener of
     * that dialog read this field rather than a local copy.
     */
    SubscriptionAdapter subscriptionAdapter;
    /**
     * Kept so onDestroy can cancel the first load and close its progress dialog.
     */
    getAllEventData firstLoad;
    CheckBox Acept_term_cond_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventos_suscripcion_activity_lay);
        // bar, cxt and from are not declared here; from is the caller name passed in the intent
        // and decides what the bible icon does.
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

            // Custom title view that replaces the hidden standard title, logo and home icon.
            View lay = getLayoutInflater().inflate(R.layout.action_bat_layout, null);
            TextView title_bar = (TextView) lay.findViewById(R.id.title);
            ImageView icon = (ImageView) lay.findViewById(R.id.icon_navbar);

            title_bar.setVisibility(View.VISIBLE);
            title_bar.setText(R.string.title_activity_subscription);
            icon.setVisibility(View.GONE);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            bar.setCustomView(lay, layoutParams);
        }

        event = (TextView) findViewById(R.id.event);
        doc_type = (TextView) findViewById(R.id.doc_type);
        doc_number = (EditText) findViewById(R.id.doc_number);
        person_name = (EditText) findViewById(R.id.person_name);
        person_lastname = (EditText) findViewById(R.id.person_lastname);
        // Leaving the field triggers the duplicate check and the CI lookup; entering it again
        // undoes names filled by an earlier lookup.
        doc_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { //on leave focus
                    // Captured on every focus loss, even when empty, so an empty string can reach
                    // the send check as a non-null number.
                    dni_number = doc_number.getText().toString();
                    if (!doc_number.getText().toString().equals("") && doctype != null){
                        Log.e("dni_number", "asasas: "+ dni_number);
                        // Runs for any document type; the task copies doctype, number and event_id
                        // at construction, so later picker changes do not affect it.
                        new VerificarDuplicidad(doctype, dni_number, event_id).execute();
                        // The name lookup runs only for document type "CI" with fewer than 8
                        // characters; a longer CI shows the length message instead of querying.
                        if (dni_number.length() < 8 && doctype.equals("CI"))
                            new getPersonData().execute();
                        else if (doctype.equals("CI"))
                            Toast.makeText(cxt, "La cédula paraguaya tiene una longitud máxima de 7 caracteres" , Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Disabled name fields mark a lookup result; with a number present they are
                    // cleared and unlocked so the next lookup or manual entry starts fresh.
                    if (!person_name.getText().equals("") && !person_name.isEnabled() && doctype != null && !doc_number.getText().toString().equals("")){
                        person_name.setText("");
                        person_lastname.setText("");
                        person_name.setEnabled(true);
                        person_lastname.setEnabled(true);
                    }
                    // For CI with no number yet, names stay locked until a lookup fills them.
                    if (doc_number.getText().toString().equals("") && doctype != null && doctype.equals("CI")){
                        person_name.setEnabled(false);
                        person_lastname.setEnabled(false);
                    }
                }
            }
        });

        foreign_lay = (LinearLayout) findViewById(R.id.foreign_lay);
        isForeign = (TextView) findViewById(R.id.isForeign);
        person_nac = (TextView) findViewById(R.id.person_nac);
        person_pais_emisor_doc = (TextView) findViewById(R.id.person_pais_emisor_doc);
        person_fecha_nac_cal = (TextView) findViewById(R.id.person_fecha_nac_cal);
        person_pais_residenc = (TextView) findViewById(R.id.person_pais_residenc);
        person_sexo = (TextView) findViewById(R.id.person_sexo);
        paraguay_entrances = (TextView) findViewById(R.id.paraguay_entrances);
        person_email = (EditText) findViewById(R.id.person_email);
        person_lugar_nac = (EditText) findViewById(R.id.person_lugar_nac);
        person_dep_est_prov = (EditText) findViewById(R.id.person_dep_est_prov);
        person_ciudad_resid = (EditText) findViewById(R.id.person_ciudad_resid);
        person_dir_en_py = (EditText) findViewById(R.id.person_dir_en_py);
        TextView term_cond_link = (TextView) findViewById(R.id.term_cond_link);
        Acept_term_cond_check = (CheckBox) findViewById(R.id.Acept_term_cond_check);
        term_cond_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Terms dialog without a title bar; its window size is changed only after show().
                final Dialog dialog = new Dialog(cxt);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.term_cond_diag_lay);
                dialog.show();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                // The current window attributes are copied first so that only width and height
                // change, making the dialog full width.
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                window.setAttributes(lp);
            }
        });

        // get actual date
        final Calendar myCalendar = Calendar.getInstance();
        // myCalendar is shared and updated in place, so reopening the picker starts from the last
        // chosen date instead of today.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateSalida();
            }

            private void updateSalida() {
                // Gives text such as 1990-03-07; the send check only requires the field to contain
                // "-", which this format always supplies.
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                person_fecha_nac_cal.setText(sdf.format(myCalendar.getTime()));
            }

        };
        person_fecha_nac_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(cxt, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        search_person = (ImageView) findViewById(R.id.search_person);
        search_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus fires the focus listener with hasFocus false, which runs the
                // lookup; when the field has no focus, nothing happens.
                doc_number.clearFocus();
            }
        });

        // Without a connection the first load never runs, so setListEvent is never called and no
        // picker on the screen gets a click listener.
        if (verificaConexion(cxt)) {
            firstLoad = new getAllEventData();
            firstLoad.execute();
        } else
            Toast.makeText(cxt, R.string.no_connt_msg, Toast.LENGTH_LONG).show();

        Button send_subscription = (Button) findViewById(R.id.send_subscription);
        send_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("datos inic", "event_id: "+ event_id +" doctype: "+ doctype +" dni_number: "+ dni_number + "person_name.: "+ person_name.getText().toString() +
                        "person_lastname: " + person_lastname.getText().toString());
                Log.e("datos", "id_nacionalities[0]: "+ id_nacionalities[0]+ " id_nacionalities[1]: "+ id_nacionalities[1]+ " id_nacionalities[2]: "+ id_nacionalities[2]+
                        "person_lugar_nac: "+ person_lugar_nac.getText().toString() +
                        "person_fecha_nac_cal: "+ person_fecha_nac_cal.getText().toString()+
                        "person_fecha_nac_cal: "+ person_fecha_nac_cal.getText().toString()+
                        "person_dep_est_prov: " + person_dep_est_prov.getText().toString() +
                        "person_ciudad_resid: " + person_ciudad_resid.getText().toString() +
                        "person_email: " + person_email.getText().toString() +
                        "paraguay_entrances: " + paraguay_entrances.getText().toString() + " isForeign: "+ isForeign.getText().toString());
                // A number typed in the field that still has the focus counts too.
                if (doc_number.hasFocus() && !doc_number.getText().toString().equals(""))
                    dni_number = doc_number.getText().toString();
                // The core fields are always required. The foreigner group, which includes the
                // terms checkbox, is skipped only when isForeign reads exactly "No". For example,
                // with "Si" an unset nationality slot ("" in id_nacionalities) or a date without
                // "-" fails the check.
                if (event_id != null && doctype != null && dni_number != null && !person_name.getText().toString().equals("") && !person_lastname.getText().toString().equals("")
                        && (isForeign.getText().toString().equals("No") || !id_nacionalities[0].equals("") && sexo != null && !id_nacionalities[1].equals("") && !id_nacionalities[2].equals("")
                        && !person_lugar_nac.getText().toString().equals("") && person_fecha_nac_cal.getText().toString().contains("-") &&
                        !person_dep_est_prov.getText().toString().equals("") && !person_ciudad_resid.getText().toString().equals("") &&
                        !person_email.getText().toString().equals("") && !paraguay_entrances.getText().toString().contains("?") && Acept_term_cond_check.isChecked())){
                    // The email pattern is applied only on the "Si" path; a format error stops the
                    // send before any network call.
                    if (isForeign.getText().equals("Si") && !isEmailValid(person_email.getText().toString()))
                        Toast.makeText(cxt, "el email es no válido" , Toast.LENGTH_LONG).show();
                    else if (verificaConexion(cxt))
                        new registerToEvent().execute();
                    else
                        Toast.makeText(cxt, R.string.no_connt_msg, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(cxt, "Se deben completar todos los campos", Toast.LENGTH_LONG).show();
            }
        });

        icon_bible_menu = (ImageView) findViewById(R.id.icon_bible_menu);
        icon_bible_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // from is the intent extra read in onCreate; coming from HomeActivity, finishing
                // simply returns to it.
                if (from.equals("HomeActivity"))
                    finish();
                else {
                    Intent i = new Intent(cxt, HomeActivity.class);
                    // CLEAR_TOP brings an existing HomeActivity back and removes the activities
                    // above it instead of stacking a new one.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        });

        icon_places_menu = (ImageView) findViewById(R.id.icon_places_menu);
        icon_places_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EventsSuscriptionActivity.this, MapActivity.class);
                startActivity(i);
            }
        });

        icon_pigeon_menu = (ImageView) findViewById(R.id.icon_pigeon_menu);
        icon_pigeon_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(cxt, MainActivity.class);
                startActivity(i);
                // This screen is closed so the back button does not return to it from
                // MainActivity.
                finish();
            }
        });
    }

    /**
     * view opens the dialog and txtBuscarXOpcion receives the chosen label; every call here passes
     * the same view for both. helper supplies the rows, and position_helper picks the nationality
     * slot 0, 1 or 2. Each click builds a new dialog and a new adapter.
     */
    private void createOnClickListerner(final TextView view, final TextView txtBuscarXOpcion, final Helper helper, final int position_helper){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(cxt);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.search_dialog);
                final ListView listaMarcas = (ListView) dialog.findViewById(R.id.listaMarcas);
                final EditText filterText = (EditText) dialog.findViewById(R.id.filterMarcas);
                final TextView filterNoMatch = (TextView) dialog.findViewById(R.id.filterNoMatch);
                final ImageView close = (ImageView) dialog.findViewById(R.id.carRangeCloseImg);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The title depends on the helper type; EventSubsHelper has no branch, so its
                // dialog keeps the layout's title.
                if (helper instanceof DocTypeHelper)
                    ((TextView) dialog.findViewById(R.id.carRangeName)).setText("Buscar Tipo Doc.");
                else if (helper instanceof SexoHelper)
                    ((TextView) dialog.findViewById(R.id.carRangeName)).setText("Seleccionar Sexo");
                else if (helper instanceof ExtranjeroHelper)
                    ((TextView) dialog.findViewById(R.id.carRangeName)).setText("Migraciones");
                else if (helper instanceof PlacesToEnterHelper)
                    ((TextView) dialog.findViewById(R.id.carRangeName)).setText("Lugares de Entrada");
                else if (helper instanceof CountriesHelper)
                    ((TextView) dialog.findViewById(R.id.carRangeName)).setText("Buscar Paises");
                else if (helper instanceof NationalitiesHelper){
                    TextView title = (TextView) dialog.findViewById(R.id.carRangeName);
                    // The three indexes match the slots of id_nacionalities that this dialog
                    // writes.
                    switch (position_helper){
                        case 0:
                            title.setText("Nacionalidades");
                            break;
                        case 1:
                            title.setText("País Emisor");
                            break;
                        case 2:
                            title.setText("País Residencia");
                            break;
                    }
                }

                Log.e("Cliente", "aki llega");

                try {
                    // A JSONException is only printed, and the adapter is built from whatever
                    // getDatos returns.
                    helper.loadDatos();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                subscriptionAdapter = new SubscriptionAdapter(cxt, helper.getDatos(), filterNoMatch);
                listaMarcas.setAdapter(subscriptionAdapter);
                filterText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Filters on each keystroke; filterNoMatch, given to the adapter, is its
                        // view for an empty result.
                        subscriptionAdapter.getFilter().filter(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                listaMarcas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The label goes into the TextView, and the id goes into the field chosen
                        // by helper type below.
                        txtBuscarXOpcion.setText((CharSequence) subscriptionAdapter.getItem(position));
                        view.setBackgroundColor(Color.YELLOW);

                        if (helper instanceof EventSubsHelper)
                            event_id = subscriptionAdapter.getData(position).getId();
                        else if (helper instanceof DocTypeHelper){
                            // Switching to a different type clears names filled for the old one;
                            // on the first choice doctype is null and nothing is cleared.
                            if (doctype != null && !doctype.equals(subscriptionAdapter.getData(position).getId())) {
                                person_name.setText("");
                                person_lastname.setText("");
                                person_name.setEnabled(true);
                                person_lastname.setEnabled(true);
                            }

                            doctype = subscriptionAdapter.getData(position).getId();
                            // Other types have no lookup, so the search icon hides and the names
                            // unlock for typing.
                            if (doctype != null && !doctype.equals("CI")) {
                                search_person.setVisibility(View.GONE);
                                person_name.setEnabled(true);
                                person_lastname.setEnabled(true);
                            }
                            else
                                search_person.setVisibility(View.VISIBLE);
                        } else if (helper instanceof ExtranjeroHelper){
                            // Only the id "S" shows the foreigner fields; the send check and
                            // registerToEvent read isForeign's label, not this id.
                            if (subscriptionAdapter.getData(position).getId().equals("S"))
                                foreign_lay.setVisibility(View.VISIBLE);
                            else
                                foreign_lay.setVisibility(View.GONE);
                        } else if (helper instanceof NationalitiesHelper)
                            id_nacionalities[position_helper] = subscriptionAdapter.getData(position).getId();
                        else if (helper instanceof SexoHelper)
                            sexo = subscriptionAdapter.getData(position).getId();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Called after the first load. The three server-fed pickers are wired only when their json was
     * set; the other three are wired in every case.
     */
    private void setListEvent(){
        if (eventsSuscription.json != null){
            createOnClickListerner(event, event, eventsSuscription, 0);
        }

        if (docTypeHelper.json != null)
            createOnClickListerner(doc_type, doc_type, docTypeHelper, 0);

        if (nationalitiesHelper.json != null) {
            // One helper serves three pickers; only the slot index differs.
            createOnClickListerner(person_nac, person_nac, nationalitiesHelper, 0);
            createOnClickListerner(person_pais_emisor_doc, person_pais_emisor_doc, nationalitiesHelper, 1);
            createOnClickListerner(person_pais_residenc, person_pais_residenc, nationalitiesHelper, 2);
        }

        createOnClickListerner(isForeign, isForeign, extranjeroHelper, 0);
        createOnClickListerner(person_sexo, person_sexo, sexoHelper, 0);
        createOnClickListerner(paraguay_entrances, paraguay_entrances, placesToEnterHelper, 0);

    }

    /**
     * Three ids, "" meaning not chosen yet; the send check looks for "" in each slot on the
     * foreigner path.
     */
    String[] id_nacionalities = {"", "", ""};

    @Override
    protected void onDestroy() {
        // A first load still running when the screen goes is dropped with its dialog.
        if (firstLoad != null) {
            // With cancel(false) a running doInBackground still finishes, but onPostExecute is
            // skipped, so its dialog is closed here and setListEvent never runs.
            firstLoad.cancel(false);
            firstLoad.dialogo.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Fetches the events, document types and nationalities off the UI thread. On failure the
     * helpers' json stays unset, so setListEvent leaves their pickers unwired, and Message tells
     * the user.
     */
    public class getAllEventData extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialogo;
        String Message = null;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                eventsSuscription.getJSONObject();
                docTypeHelper.getJSONObject();
                nationalitiesHelper.getJSONObject();
            } catch (IOException e){
                Message = "Problemas de conexión con el servidor, por favor, intente nuevamente";
                Log.e("IOException", e.getMessage());
            } catch (JSONException e) {
                Message = "Problemas de conexión con el servidor, por favor, intente nuevamente";
                Log.e("JSONException", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch; the dialog is indeterminate and is closed in
            // onPostExecute or onDestroy.
            dialogo = ProgressDialog.show(cxt, "", "Cargando...", true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialogo.dismiss();
            if (Message != null)
                Toast.makeText(cxt, Message, Toast.LENGTH_LONG).show();
            // Runs after a failure too; setListEvent checks each helper's json itself.
            setListEvent();
        }
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if(matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Checks again for a duplicate, then posts the form as JSON. Every path of doInBackground sets
     * either Message or data, and onPostExecute reports whichever was set.
     */
    public class registerToEvent extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialogo;
        JSONObject data = null;
        String Message = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Tabs and line breaks become spaces, then leading and trailing spaces go and each
                // space followed by another is removed. "  Ana \n María " becomes "  Ana   María "
                // and then "Ana María".
                String nombre_completo = person_name.getText().toString().replaceAll("[\\t\\n\\r]"," ").replaceAll("^ +| +$| (?= )", "");

                // Same trimming, then the remaining spaces become %20 for the request; "12 34"
                // becomes "12%2034".
                String temp_dni_number = dni_number.replaceAll("^ +| +$| (?= )", "").replaceAll(" ", "%20");
                String temp_data = WsEventSuscription.getAsistenciaUnEventoDuplicado(temp_dni_number, doctype, event_id);
                Log.e("temp_data", temp_data);
                // A duplicate is recognised by this substring in the response text, and nothing is
                // posted.
                if (temp_data.contains("Registro duplicado."))
                    Message = "Ya esta suscrito a este evento";
                else {
                    JSONObject tempObj = new JSONObject();
                    String temp_lastname = person_lastname.getText().toString().replaceAll("[\\t\\n\\r]"," ").replaceAll("^ +| +$| (?= )", "");
                    tempObj.put("nombre", nombre_completo);
                    tempObj.put("apellido_paterno", temp_lastname);
                    // The second surname is always sent empty; the whole last name goes into
                    // apellido_paterno.
                    tempObj.put("apellido_materno", "");
                    if (sexo == null)
                        tempObj.put("sexo", "");
                    else
                        tempObj.put("sexo", sexo);

                    tempObj.put("documento_tipo", doctype);
                    // The raw dni_number is sent here, not the %20 form used for the duplicate
                    // query.
                    tempObj.put("documento_numero", dni_number);
                    // The foreigner fields are added only when isForeign does not read "No";
                    // otherwise the flag alone is sent.
                    if (isForeign.getText().equals("No"))
                        tempObj.put("extranjero", false);
                    else {
                        tempObj.put("extranjero", true);
                        tempObj.put("nacionalidad_id", id_nacionalities[0]);
                        tempObj.put("pais_emisor_documento_id", id_nacionalities[1]);
                        tempObj.put("lugar_nacimiento", person_lugar_nac.getText().toString().replaceAll("[\\t\\n\\r]"," ").replaceAll("^ +| +$| (?= )", ""));
                        tempObj.put("fecha_nacimiento", person_fecha_nac_cal.getText().toString());
                        tempObj.put("pais_residencia_id", id_nacionalities[2]);
                        tempObj.put("departamento_otros", person_dep_est_prov.getText().toString().replaceAll("[\\t\\n\\r]"," ").replaceAll("^ +| +$| (?= )", ""));
                        tempObj.put("ciudad_otros", person_ciudad_resid.getText().toString().replaceAll("[\\t\\n\\r]"," ").replaceAll("^ +| +$| (?= )", ""));
                        tempObj.put("direccion_paraguay", person_dir_en_py.getText().toString().replaceAll("[\\t\\n\\r]"," ").replaceAll("^ +| +$| (?= )", ""));
                        tempObj.put("email", person_email.getText().toString());
                        tempObj.put("ingreso_pais", paraguay_entrances.getText().toString());
                    }
                    tempObj.put("evento_id", event_id);

                    Log.e("tempObj", tempObj.toString());
                    // A response that is not a JSON object throws JSONException and ends in the
                    // generic error message.
                    data = new JSONObject(WsEventSuscription.registerToEvent(tempObj.toString()));
                }
            } catch (IOException | JSONException e) {
                Message = "Error registrandole en el evento";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            dialogo = ProgressDialog.show(cxt, "", "Cargando...", true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialogo.dismiss();
            // Message wins over data, so a duplicate or a failure never reaches the success check.
            if (Message != null)
                Toast.makeText(cxt, Message, Toast.LENGTH_LONG).show();
            else if (data != null) {
                Log.e("data", data.toString());
                try {
                    String msg;
                    // Success means the response echoes the same evento_id; "12" against an
                    // event_id of "12" succeeds, and a missing key gives the retry message.
                    if (data.has("evento_id") && data.getString("evento_id").equals(event_id))
                        msg = "Su inscripción se ha realizado correctamente.";
                    else
                        msg = "No se pudo suscribir al evento, intente nuevamente o contacte a soporte";
                    Toast.makeText(cxt, msg, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Toast.makeText(cxt, "Error registrandole en el evento", Toast.LENGTH_LONG).show();
                    Log.e("JSONException OnPos", e.getMessage());
                }
            }
        }
    }
    /**
     * Checks for a duplicate while the user is still filling the form. It stays silent when
     * event_id was null or the request failed, because response then stays null.
     */
    private class VerificarDuplicidad extends AsyncTask<Void, Void, Void> {
        /**
         * These fields shadow the activity's event_id and doc_type, so the task always uses the
         * values captured in the constructor.
         */
        String doc_type, doc_num, event_id, response;

        public VerificarDuplicidad(String doc_type, String doc_num, String event_id){
            this.doc_type = doc_type;
            this.doc_num = doc_num;
            this.event_id = event_id;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            if (this.event_id != null)
                try {
                    String temp_dni_number = doc_num.replaceAll("^ +| +$| (?= )", "").replaceAll(" ", "%20");
                    response = WsEventSuscription.getAsistenciaUnEventoDuplicado(temp_dni_number, doc_type, event_id);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("EventsSuscription", e.getMessage());
                }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (response != null && response.contains("Registro duplicado."))
                new AlertDialog.Builder(cxt)
                        .setTitle("Aviso")
                        .setMessage("Ya esta suscrito a este evento")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            // The button only closes the alert; the form stays as it is.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
        }
    }
    /**
     * Looks up the person for a CI number and fills in the names and sex. data stays null after an
     * exception, which onPostExecute reports as a connection problem.
     */
    public class getPersonData extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialogo;
        JSONArray data = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Trims the shared dni_number in place, so a later send uses the trimmed number.
                dni_number = dni_number.replaceAll("^ +| +$| (?= )", "");
                Log.e("string ", dni_number);
                String temp_dni = dni_number.replaceAll(" ", "%20");
                Log.e("temp_dni ", temp_dni);

                data = new JSONArray(WsEventSuscription.getIdentification(temp_dni));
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
            dialogo = ProgressDialog.show(cxt, "", "Cargando...", true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialogo.dismiss();
            if (data != null) {
                Log.e("data", data.toString());
                // An empty array means the number is unknown; otherwise only the first element is
                // used.
                if (!data.toString().equals("[]")) {
                    try {
                        person_name.setText(data.getJSONObject(0).getString("nombres"));
                        person_lastname.setText(data.getJSONObject(0).getString("apellido"));
                        // Overwrites any sex chosen earlier in the picker.
                        sexo = data.getJSONObject(0).getString("sexo");
                        // Locking the names marks them as lookup results, which the focus listener
                        // relies on to clear them when the field is entered again.
                        person_name.setEnabled(false);
                        person_lastname.setEnabled(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(cxt, "No se encuentra la cédula en el sistema, revise los datos, por favor", Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(cxt, "Problemas de conexión con el servidor, por favor, intente nuevamente", Toast.LENGTH_LONG).show();
        }
    }
}
