/*
 * Shows a person's registrations from a JSON string passed in the intent under
 * ConsultaRegistroActivity.SUBSCRIPTION_DATA_MSG. Volunteer assignments appear when "servidores"
 * is "OK", and sections for press, disability and attendance appear when their keys are present.
 * Each section's parent layout stays hidden until its data is filled in. Any exception stops the
 * filling at that point, but the custom yellow action bar is set up either way.
 */
package jalrevel.py.com.pontifex;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerInscripcionesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_inscripciones);

        // bar and cxt are BaseActivity fields and are assigned before any parsing.
        bar = getActionBar();
        cxt = this;

        String data = getIntent().getStringExtra(ConsultaRegistroActivity.SUBSCRIPTION_DATA_MSG);
        try {
            JSONObject dataObj = new JSONObject(data);
            TextView listView;
            String list = "";

            // The section appears only when the value is exactly the text "OK".
            if (dataObj.has("servidores") && dataObj.getString("servidores").equals("OK")) {
                listView = (TextView) findViewById(R.id.voluntario_eventos);
                TextView nombreVoluntario = (TextView) findViewById(R.id.nombre_voluntario);
                TextView mensajeVoluntario = (TextView) findViewById(R.id.mensaje_voluntario);

                if (dataObj.has("tipoAsignacionLugarFecha")) {
                    list = "";
                    JSONArray array = dataObj.getJSONArray("tipoAsignacionLugarFecha");
                    // Name and surname come from the first row only. An empty array throws here,
                    // which also skips the press, disability and attendance sections.
                    JSONObject row = array.getJSONObject(0);
                    String nombre = "<b>Nombre(s):</b> " + row.getString("nombre");
                    nombre += "<br><b>Apellido(s):</b> " + row.getString("apellido_paterno");
                    nombreVoluntario.setText(Html.fromHtml(nombre));
                    nombreVoluntario.setVisibility(View.VISIBLE);

                    for (int i = 0; i < array.length(); i++) {
                        row = array.getJSONObject(i);

                        // A field equal to the text "null" becomes ">" for cuerpo, and an empty
                        // string for lugar and mensaje.
                        String cuerpo = (row.getString("numero_cuerpo").equals("null")) ? ">" : row.getString("numero_cuerpo");
                        String lugar = (row.getString("lugar").equals("null")) ? "" : row.getString("lugar");
                        String mensaje = (row.getString("mensaje").equals("null")) ? "" : row.getString("mensaje");
                        Log.wtf("attrs", cuerpo+lugar+mensaje);

                        // Each row adds one HTML paragraph. For example, cuerpo "3", lugar "A" and
                        // mensaje "" give "<p><b>Cuerpo:</b> 3<br><b>Lugar:</b>
                        // A<br><b>Mensaje:</b> </p>".
                        list += "<p><b>Cuerpo:</b> " + cuerpo + "<br>";
                        list += "<b>Lugar:</b> " + lugar + "<br>";
                        list += "<b>Mensaje:</b> " + mensaje + "</p>";
                    }
                    mensajeVoluntario.setText(Html.fromHtml("<b>Obs:</b> Si es voluntario y los datos: " +
                            "Tipo Asignación,Cuerpo,Lugar y Mensaje aparecen vacíos, <b>comuníquese con su coordinador. Los datos estan " +
                            "sujetos a cambiosde la Organización. Favor consultar constantemente.</b>"));
                } else {
                    // Without assignment rows, this fixed notice replaces the list. The name and
                    // note views are left unchanged.
                    list = "* Eventos a confirmar por la organización central<br>";
                }
                // The TextView's parent LinearLayout is the section container that is revealed
                // here.
                LinearLayout holder = (LinearLayout) listView.getParent();
                holder.setVisibility(View.VISIBLE);
                listView.setText(Html.fromHtml(list));
            }

            // Only the key's presence matters; its value is never read.
            if (dataObj.has("prensa")) {
                findViewById(R.id.es_prensa).setVisibility(View.VISIBLE);
            }
            if (dataObj.has("discapacidad")) {
                listView = (TextView) findViewById(R.id.discapacidad_eventos);
                JSONArray array = dataObj.getJSONArray("discapacidad");
                list = "";
                for (int i = 0; i < array.length(); i++) {
                    // Plain text with one "* name" line per entry, unlike the HTML used in the
                    // volunteer section.
                    list += "* " + array.getJSONObject(i).getString("nombre") + "\n";
                }
                LinearLayout holder = (LinearLayout) listView.getParent();
                holder.setVisibility(View.VISIBLE);
                listView.setText(list);
            }
            if (dataObj.has("asistencia")) {
                listView = (TextView) findViewById(R.id.asistencia_eventos);
                JSONArray array = dataObj.getJSONArray("asistencia");
                list = "";
                for (int i = 0; i < array.length(); i++) {
                    list += "* " + array.getJSONObject(i).getString("nombre") + "\n";
                }
                LinearLayout holder = (LinearLayout) listView.getParent();
                holder.setVisibility(View.VISIBLE);
                listView.setText(list);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("VerInscripciones", e.getMessage());
        }
        if(bar!=null) {

            // The action bar runs after the try block, so it is customised even when parsing
            // fails.
            bar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.classic_yellow)));
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayUseLogoEnabled(false);
            // Inflated without a parent; its layout comes from the params passed to setCustomView.
            View lay = getLayoutInflater().inflate(R.layout.action_bat_layout, null);
            TextView title_bar = (TextView)lay.findViewById(R.id.title);
            ImageView icon = (ImageView)lay.findViewById(R.id.icon_navbar);
            title_bar.setVisibility(View.VISIBLE);
            title_bar.setText(R.string.title_activity_ver_inscripciones);
            icon.setVisibility(View.GONE);
            // Fills the bar and centers the title.
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER );
            bar.setCustomView(lay,layoutParams);
        }
    }
}
