/*
 * Tests the registration lookup screen against the test server. open starts it as the home button
 * does, query types a number and taps send, and pickType works the document type picker; each test
 * then checks the toast left behind or the VerInscripcionesActivity the query started. One test
 * first posts a registration to the server so the lookup finds only an attendance section. Another
 * briefly points WsEventSuscription's static URL at a path that answers 404.
 */
package jalrevel.py.com.pontifex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalrevel.py.com.pontifex.util.WS.WsEventSuscription;

public class RegistrationCheckTest extends AppTestBase {

    /** The screen as the home button starts it, once the document types are in. */
    Activity open() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConsultaRegistroActivity.class);
        final Activity a = launch(i.putExtra("from", "HomeActivity"));
        // The result is asserted so a list of types that never loads fails here, instead of in a
        // later query made with no type chosen.
        assertTrue(idleUntil(() -> text(a, R.id.doc_type).equals("Cédula de Identidad")));
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the number, sends the query and waits for a toast or a started screen. */
    static void query(final Activity a, String number) throws Exception {
        // Without the reset, the wait below could end at once on a toast left by an earlier query
        // in the same test.
        ShadowToast.reset();
        ((TextView) a.findViewById(R.id.doc_number)).setText(number);
        a.findViewById(R.id.send_form).performClick();
        // The wait ends on either outcome, because a found registration opens another screen while
        // a refusal or an error only shows a toast. Its result is not asserted, so each caller
        // checks which outcome happened.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
    }

    static void pickType(Activity a, int position) {
        a.findViewById(R.id.doc_type).performClick();
        // The picker opens as a dialog whose rows sit in the listaMarcas ListView.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listaMarcas);
        // Without populateItems the list has no child views yet, and getChildAt(position) would
        // return null for the click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void queryShowsVolunteerPressDisabilityAndEvents() throws Exception {
        Activity a = open();
        query(a, "1234567");
        Activity ver = next(a);
        assertTrue(ver instanceof VerInscripcionesActivity);
        String shown = texts(ver.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Nombre(s): Juan Carlos\nApellido(s): Benítez Rojas"));
        assertTrue(shown, shown.contains("Cuerpo: 12\nLugar: Ñu Guasú\nMensaje: Presentarse a las 05:00"));
        // A second assignment with an empty place and message must still print all three labelled
        // lines.
        assertTrue(shown, shown.contains("Cuerpo: >\nLugar: \nMensaje: "));
        assertTrue(shown, shown.contains("Acreditado como Prensa"));
        assertEquals("* Misa en Ñu Guasú\n", text(ver, R.id.discapacidad_eventos));
        assertEquals("* Misa en Caacupé\n", text(ver, R.id.asistencia_eventos));
    }

    @Test
    public void onlyTheSectionsTheAnswerHoldsShow() throws Exception {
        // Registers document CI 8000001 for event 3 directly on the server, so the later lookup
        // finds exactly one attendance and nothing else.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "subscription/asistenciaEventos").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"nombre\": \"Ana\", \"apellido_paterno\": \"Pérez\", \"documento_tipo\": \"CI\","
                    + " \"documento_numero\": \"8000001\", \"evento_id\": \"3\"}").getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        Activity a = open();
        query(a, "8000001");
        Activity ver = next(a);
        assertEquals("* Encuentro con jóvenes\n", text(ver, R.id.asistencia_eventos));
        // Comparing the whole screen's text, not just one field, proves that no name, volunteer,
        // press or disability section is drawn for this answer.
        assertEquals("Inscripto a los eventos\n* Encuentro con jóvenes\n\nMis Inscripciones\n",
                texts(ver.getWindow().getDecorView()));
    }

    @Test
    public void emptyNumberNoneFoundAndFailedQueryToast() throws Exception {
        Activity a = open();
        query(a, "");
        assertEquals("Se deben completar todos los campos", ShadowToast.getTextOfLatestToast());
        query(a, "2345678");
        assertEquals("No posee ninguna inscripción", ShadowToast.getTextOfLatestToast());
        // The base address lives in a static field, so it is swapped by reflection for this query
        // only.
        Field url = WsEventSuscription.class.getDeclaredField("URL");
        url.setAccessible(true);
        Object was = url.get(null);
        url.set(null, server.base() + "gone/"); // the server answers 404 there
        try {
            query(a, "1234567");
        } finally {
            // Restoring in finally keeps the altered address out of later tests, which share the
            // static field, even when the query throws.
            url.set(null, was);
        }
        assertEquals("Ocurrió un error al consultar.", ShadowToast.getTextOfLatestToast());
        // A failed query must not open the results screen.
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void anotherTypeClearsTheNumberAndIsQueried() throws Exception {
        Activity a = open();
        ((TextView) a.findViewById(R.id.doc_number)).setText("1234567");
        // Position 0 is the type already chosen, so the typed number is kept.
        pickType(a, 0);
        assertEquals("1234567", text(a, R.id.doc_number));
        // Choosing a different type at position 1 clears the number field.
        pickType(a, 1);
        assertEquals("Pasaporte", text(a, R.id.doc_type));
        assertEquals("", text(a, R.id.doc_number));
        query(a, "1234567");
        // The same number under the passport type finds nothing, so the query uses the chosen type
        // and not only the number.
        assertEquals("No posee ninguna inscripción", ShadowToast.getTextOfLatestToast());
    }
}
