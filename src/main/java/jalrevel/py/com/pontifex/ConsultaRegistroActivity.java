/*
 * Looks up a person's event registrations by document type and number. On start, if the device is
 * connected, GetDocTypes loads document types in the background, preselects the first one and
 * makes the type field open a searchable picker. The send button checks both fields and runs
 * GetEventSubscriptions, which queries with the chosen type id and a cleaned number. A hit opens
 * VerInscripcionesActivity with the raw JSON as an extra; otherwise a toast is shown. The doctype
 * field is the shared state: GetDocTypes and the picker write it, and the query reads it.
 */
package jalrevel.py.com.pontifex;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import jalrevel.py.com.pontifex.util.WS.WSHelpers.CountriesHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.DocTypeHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.ExtranjeroHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.Helper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.NationalitiesHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.PlacesToEnterHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.SexoHelper;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.SubscriptionAdapter;
import jalrevel.py.com.pontifex.util.WS.WsEventSuscription;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultaRegistroActivity extends BaseActivity {

    DocTypeHelper docTypeHelper = new DocTypeHelper();
    GetDocTypes docTypesLoad;
    SubscriptionAdapter subscriptionAdapter;
    TextView doc_type;
    EditText doc_number;
    /**
     * Intent extra key under which the query result is passed to VerInscripcionesActivity as a
     * JSON string.
     */
    public static String SUBSCRIPTION_DATA_MSG = "jalrevel.py.com.pontifex.subscription_data_msg";
    /**
     * Id of the selected document type; null until GetDocTypes preselects one or the user picks
     * one.
     */
    String doctype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_registro);

        doc_type = (TextView) findViewById(R.id.doc_type);
        doc_number = (EditText) findViewById(R.id.doc_number);

        bar = getActionBar();
        cxt = this;

        // Name of the calling screen; the bible-menu handler compares it to decide between
        // finishing and restarting HomeActivity.
        from = getIntent().getStringExtra("from");

        // Without a connection no load starts, so docTypesLoad stays null and doc_type never gets
        // the picker listener.
        if(verificaConexion(cxt)){
            docTypesLoad = new GetDocTypes();
            docTypesLoad.execute();
        }else{
            Toast.makeText(cxt, R.string.no_connt_msg, Toast.LENGTH_LONG).show();
        }

        findViewById(R.id.send_form).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the visible texts are checked; doc_type's text comes from GetDocTypes or
                // the picker, not from typing.
                if(doc_type.getText().toString().equals("") || doc_number.getText().toString().equals("")){
                    Toast.makeText(cxt, "Se deben completar todos los campos", Toast.LENGTH_LONG).show();
                }else{
                    new GetEventSubscriptions().execute();
                }
            }
        });

        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(
                    getResources().getColor(R.color.classic_yellow)));
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayUseLogoEnabled(false);

            // A custom view replaces the standard title: the title text is shown, the icon is
            // hidden, and it fills the bar, centered.
            View lay = this.getLayoutInflater().inflate(
                    R.layout.action_bat_layout, null);
            TextView title_bar = (TextView) lay.findViewById(R.id.title);
            ImageView icon = (ImageView) lay.findViewById(R.id.icon_navbar);
            title_bar.setVisibility(TextView.VISIBLE);
            title_bar.setText(R.string.title_activity_consulta_registro);
            icon.setVisibility(ImageView.GONE);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            bar.setCustomView(lay, layoutParams);
        }

        icon_bible_menu = (ImageView)findViewById(R.id.icon_bible_menu);
        icon_bible_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from HomeActivity, finishing returns to it; otherwise HomeActivity
                // is started with CLEAR_TOP, so an existing instance in the back stack is reused
                // and the activities above it are removed.
                if(from.equals("HomeActivity")){
                    finish();
                }else{
                    Intent i = new Intent(cxt, HomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }

            }
        });

        icon_places_menu = (ImageView)findViewById(R.id.icon_places_menu);
        icon_places_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ConsultaRegistroActivity.this, MapActivity.class);
                startActivity(i);
            }
        });

        icon_pigeon_menu = (ImageView)findViewById(R.id.icon_pigeon_menu);
        icon_pigeon_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the places icon, this finishes the screen, so Back from MainActivity does
                // not return here.
                Intent i = new Intent(cxt, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Makes view open a search dialog listing the helper's data, and writes the chosen item's text
     * into txtBuscarXOpcion. position_helper only affects the title for NationalitiesHelper (0, 1,
     * 2; other values keep the layout's title). Here it is called only with doc_type as both
     * trigger and target.
     */
    private void createOnClickListerner(final TextView view, final TextView txtBuscarXOpcion, final Helper helper, final int position_helper) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(cxt);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.search_dialog);
                final ListView listaMarcas = (ListView) dialog.findViewById(R.id.listaMarcas);
                final EditText filterText = (EditText) dialog.findViewById(R.id.filterMarcas);
                final TextView filterNoMatch = (TextView) dialog.findViewById(R.id.filterNoMatch);
                ImageView close = (ImageView) dialog.findViewById(R.id.carRangeCloseImg);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The dialog title is chosen by the helper's runtime type; a type not listed keeps
                // the title from the layout.
                if (helper instanceof DocTypeHelper) {
                    TextView title = (TextView) dialog.findViewById(R.id.carRangeName);
                    title.setText("Buscar Tipo Doc.");
                } else if (helper instanceof SexoHelper) {
                    TextView title = (TextView) dialog.findViewById(R.id.carRangeName);
                    title.setText("Seleccionar Sexo");
                } else if (helper instanceof ExtranjeroHelper) {
                    TextView title = (TextView) dialog.findViewById(R.id.carRangeName);
                    title.setText("Migraciones");
                } else if (helper instanceof PlacesToEnterHelper) {
                    TextView title = (TextView) dialog.findViewById(R.id.carRangeName);
                    title.setText("Lugares de Entrada");
                } else if (helper instanceof CountriesHelper) {
                    TextView title = (TextView) dialog.findViewById(R.id.carRangeName);
                    title.setText("Buscar Paises");
                } else if (helper instanceof NationalitiesHelper) {
                    TextView title = (TextView) dialog.findViewById(R.id.carRangeName);
                    switch (position_helper) {
                        case 0:
                            title.setText("Nacionalidades");
                            break;
                        case 1:
                            title.setText("País Emisor");
                            break;
                        case 2:
                            title.setText("País Residencia");
                            break;
                        default:
                            break;
                    }
                }

                // Data is reloaded each time the dialog opens; a JSON error is only printed, and
                // the adapter is then built from whatever getDatos returns.
                try {
                    helper.loadDatos();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each opening replaces the subscriptionAdapter field, and the filter and click
                // listeners read that field, so they always act on the adapter of the open dialog.
                subscriptionAdapter = new SubscriptionAdapter(cxt, helper.getDatos(), filterNoMatch);
                listaMarcas.setAdapter(subscriptionAdapter);

                filterText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each edit refilters with the whole current text, not just the changed
                        // part.
                        subscriptionAdapter.getFilter().filter(s.toString());

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                listaMarcas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position is within the filtered list, so getItem and getData must both
                        // be resolved through the same adapter.
                        txtBuscarXOpcion.setText((CharSequence) subscriptionAdapter.getItem(position));
                        view.setBackgroundColor(Color.YELLOW);
                        if (helper instanceof DocTypeHelper) {
                            // Picking a different type clears the typed number; re-picking the
                            // same type keeps it. For example, with doctype "A" and a chosen id
                            // "B", the number is cleared and doctype becomes "B".
                            if (doctype != null && !doctype.equals(subscriptionAdapter.getData(position).getId()))
                                doc_number.setText("");
                            doctype = subscriptionAdapter.getData(position).getId();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A first load still running when the screen goes is dropped with its dialog.
        if (docTypesLoad != null) {
            // cancel(false) does not interrupt the background thread, but a cancelled AsyncTask
            // skips onPostExecute. The dialog is therefore dismissed here, and dialogo is set
            // because execute() runs onPreExecute synchronously.
            docTypesLoad.cancel(false);
            docTypesLoad.dialogo.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Fetches document types into docTypeHelper.json on a worker thread. On an IO or JSON error,
     * Message holds the text shown to the user.
     */
    private class GetDocTypes extends AsyncTask<Void, Void, Void>{

        ProgressDialog dialogo;
        String Message = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                docTypeHelper.getJSONObject();
            } catch (IOException e) {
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
            // Runs on the UI thread before doInBackground: an indeterminate progress dialog with
            // no title, dismissed in onPostExecute or onDestroy.
            dialogo = ProgressDialog.show(cxt, "", "Cargando...", true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialogo.dismiss();
            // json stays null when the fetch fails; the field is then left empty and never becomes
            // clickable, and Message tells the user.
            if (Message != null)
                Toast.makeText(cxt, Message, Toast.LENGTH_LONG).show();
            if(docTypeHelper.json != null){
                try {
                    // The first entry is preselected, with its "nombre" shown and its "id" stored.
                    // An empty array throws JSONException here, which is logged and leaves the
                    // field blank, but the listener below is still attached.
                    JSONObject obj = docTypeHelper.json.getJSONObject(0);
                    doc_type.setText(obj.getString("nombre"));
                    doctype = obj.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("ConsultaRegistro", e.getMessage());
                }
                // Position 0 is irrelevant for DocTypeHelper; it only selects titles for
                // NationalitiesHelper.
                createOnClickListerner(doc_type, doc_type, docTypeHelper, 0);
            }

        }
    }

    /**
     * A new instance runs for each send click; its fields hold that query's result or error text.
     */
    private class GetEventSubscriptions extends AsyncTask<Void, Void, Void>{

        String Message;
        ProgressDialog dialogo;
        JSONObject data;

        @Override
        protected void onPreExecute() {
            dialogo = ProgressDialog.show(cxt, "", "Cargando...", true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Trims leading and trailing spaces, drops any space followed by another space so runs
            // collapse to one, then encodes the remaining spaces. For example, "  12 3  4 "
            // becomes "12 3 4", then "12%203%204".
            String temp_dni_number = doc_number.getText().toString().replaceAll("^ +| +$| (?= )", "").replaceAll(" ", "%20");
            try {
                // Any failure, network or parse, sets Message and leaves data null.
                data = new JSONObject(WsEventSuscription.getSubscriptions(doctype, temp_dni_number));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ConsultaRegistro", "message: " + e.getMessage());
                Message = "Ocurrió un error al consultar.";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialogo.dismiss();
            // Checking Message first means data is never read after a failure.
            if(Message != null){
                Toast.makeText(cxt, Message, Toast.LENGTH_LONG).show();
            }else if(data.has("id") || data.has("servidores") || data.has("prensa")){
                    Intent intent = new Intent(cxt, VerInscripcionesActivity.class);
                    intent.putExtra(SUBSCRIPTION_DATA_MSG, data.toString());
                    startActivity(intent);
            }else{
                Toast.makeText(cxt, "No posee ninguna inscripción", Toast.LENGTH_LONG).show();
            }
        }
    }
}
