/*
 * Tests the event sign-up form in EventsSuscriptionActivity. loaded waits until the document type
 * picker has a click listener, the sign that the lists loaded. pick opens a field's picker dialog
 * and taps the row with the given text. leave types a document number and leaves the field. toast
 * and send run an action and return the toast it produced. Successful sign-ups are confirmed by
 * asking the server through WsEventSuscription.getSubscriptions.
 */
package jalrevel.py.com.pontifex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jalrevel.py.com.pontifex.util.WS.WSHelpers.DatosSuscription;
import jalrevel.py.com.pontifex.util.WS.WSHelpers.SubscriptionAdapter;
import jalrevel.py.com.pontifex.util.WS.WsEventSuscription;

/** Signing up for an event; new registrations use documents starting with 9. */
public class SubscriptionTest extends AppTestBase {

    static EventsSuscriptionActivity loaded(final EventsSuscriptionActivity a) throws Exception {
        // The server-error test shows that the pickers get no listener when loading fails, so a
        // listener here means the lists arrived.
        assertTrue(idleUntil(() -> a.doc_type.hasOnClickListeners()));
        return a;
    }

    static EventsSuscriptionActivity open() throws Exception {
        return loaded((EventsSuscriptionActivity) launch(new Intent(RuntimeEnvironment.getApplication(),
                EventsSuscriptionActivity.class).putExtra("from", "HomeActivity")));
    }

    /** Opens the field's picker and taps the row with that text. */
    static void pick(TextView field, String text) {
        field.performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listaMarcas);
        // Rows match by their item's equals with the text. Each row view comes fresh from the
        // adapter, since the dialog's list may not be laid out.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        // A missing row fails the test at once instead of leaving the field unset.
        fail("no row " + text);
    }

    /** Types the number and leaves the field. */
    static void leave(EditText field, String text) {
        // Leaving the field is what starts the name lookup, so focus is taken and then cleared
        // around setText.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    static String toast(Runnable action) throws Exception {
        // Clearing old toasts first lets the wait end only on a toast this action produced.
        ShadowToast.reset();
        action.run();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String send(final EventsSuscriptionActivity a) throws Exception {
        return toast(() -> a.findViewById(R.id.send_subscription).performClick());
    }

    @Test
    public void signsUpFromHomeWithLookedUpNames() throws Exception {
        final HomeActivity home = (HomeActivity) launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Waits for more than one page, then taps every page button labelled "INSCRIBETE!".
        assertTrue(idleUntil(() -> home.vpHome.getChildCount() > 1));
        for (int i = 0; i < home.vpHome.getChildCount(); i++) {
            TextView b = (TextView) home.vpHome.getChildAt(i).findViewById(R.id.button_home_circle);
            if (b.getText().toString().equals("INSCRIBETE!"))
                b.performClick();
        }
        final EventsSuscriptionActivity a = loaded((EventsSuscriptionActivity) next(home));
        pick(a.event, "Misa en Ñu Guasú");
        pick(a.doc_type, "Cédula de Identidad");
        // 9000001 is a new number, and the lookup fills in Pedro Ramírez and locks the name field.
        leave(a.doc_number, "9000001");
        assertTrue(idleUntil(() -> a.person_name.getText().toString().equals("Pedro")));
        assertEquals("Ramírez", a.person_lastname.getText().toString());
        assertFalse(a.person_name.isEnabled());
        assertEquals("Su inscripción se ha realizado correctamente.", send(a));
        assertTrue(WsEventSuscription.getSubscriptions("CI", "9000001").contains("Misa en Ñu Guasú"));
    }

    @Test
    public void sendNeedsEveryFieldAndForeignersAValidEmail() throws Exception {
        final EventsSuscriptionActivity a = open();
        assertEquals("Se deben completar todos los campos", send(a));
        pick(a.event, "Misa en Caacupé");
        pick(a.doc_type, "Pasaporte");
        leave(a.doc_number, "P9000003");
        a.person_name.setText("Ana");
        a.person_lastname.setText("Silva");
        // Answering "Si" shows the foreign-visitor section, whose fields are required from then
        // on.
        pick(a.isForeign, "Si");
        assertTrue(a.foreign_lay.isShown());
        pick(a.person_sexo, "Femenino");
        pick(a.person_nac, "Argentina");
        pick(a.person_pais_emisor_doc, "Paraguaya");
        pick(a.person_pais_residenc, "Brasileña");
        // Nationality, issuing country and residence are stored as codes in that order: Argentina,
        // Paraguaya, Brasileña give AR, PY, BR.
        assertArrayEquals(new String[]{"AR", "PY", "BR"}, a.id_nacionalities);
        a.person_fecha_nac_cal.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 becomes March and the field shows
        // "1990-03-05".
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> a.person_fecha_nac_cal.getText().toString().equals("1990-03-05")));
        a.person_lugar_nac.setText("Rosario");
        a.person_dep_est_prov.setText("Santa Fe");
        a.person_ciudad_resid.setText("Rosario");
        a.person_dir_en_py.setText("Calle 1");
        a.person_email.setText("ana@mail");
        pick(a.paraguay_entrances, "Encarnación");
        // Every field is filled, but the terms box is not yet checked, so the form still counts as
        // incomplete.
        assertEquals("Se deben completar todos los campos", send(a));
        a.Acept_term_cond_check.setChecked(true);
        assertEquals("el email es no válido", send(a));
        a.person_email.setText("ana@mail.com");
        assertEquals("Su inscripción se ha realizado correctamente.", send(a));
        // The passport type is sent to the server as the code PAS.
        assertTrue(WsEventSuscription.getSubscriptions("PAS", "P9000003").contains("Misa en Caacupé"));
    }

    @Test
    public void warnsAndRefusesADuplicate() throws Exception {
        final EventsSuscriptionActivity a = open();
        pick(a.event, "Misa en Caacupé");
        pick(a.doc_type, "Cédula de Identidad");
        leave(a.doc_number, "1234567");
        // For a number already signed up to this event, the lookup shows an alert and still fills
        // in the names. Sending is then refused with the same message.
        assertTrue(idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && "Ya esta suscrito a este evento".equals(String.valueOf(shadowOf(d).getMessage()));
        }));
        assertTrue(idleUntil(() -> a.person_name.getText().toString().equals("Juan Carlos")));
        assertEquals("Ya esta suscrito a este evento", send(a));
    }

    @Test
    public void aServerErrorIsReportedAndLeavesThePickersShut() throws Exception {
        String url = ReflectionHelpers.getStaticField(WsEventSuscription.class, "URL");
        // The broken address makes the initial list load fail; finally restores it for the tests
        // that share the static field.
        ReflectionHelpers.setStaticField(WsEventSuscription.class, "URL", url + "missing/");
        try {
            ShadowToast.reset();
            EventsSuscriptionActivity a = (EventsSuscriptionActivity) launch(new Intent(RuntimeEnvironment.getApplication(),
                    EventsSuscriptionActivity.class).putExtra("from", "HomeActivity"));
            assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals("Problemas de conexión con el servidor, por favor, intente nuevamente", ShadowToast.getTextOfLatestToast());
            // After the failure the event picker never got its listener, so it stays shut.
            assertFalse(a.event.hasOnClickListeners());
        } finally {
            ReflectionHelpers.setStaticField(WsEventSuscription.class, "URL", url);
        }
    }

    /** Each picker's list keeps its own entries, also after another list is made. */
    @Test
    public void twoPickerListsDoNotMix() throws Exception {
        ArrayList<DatosSuscription> events = new ArrayList<>(Arrays.asList(new DatosSuscription("1", "Misa"), new DatosSuscription("2", "Vigilia")));
        ArrayList<DatosSuscription> types = new ArrayList<>(Arrays.asList(new DatosSuscription("CI", "Cédula")));
        TextView none = new TextView(RuntimeEnvironment.getApplication());
        SubscriptionAdapter first = new SubscriptionAdapter(RuntimeEnvironment.getApplication(), events, none);
        // Building a second adapter with other entries must leave the first one's two items
        // intact.
        new SubscriptionAdapter(RuntimeEnvironment.getApplication(), types, none);
        assertEquals(2, first.getCount());
        // getItem returns the entry's label, not its id.
        assertEquals("Vigilia", first.getItem(1));
    }

    @Test
    public void lookUpReportsUnknownAndTooLongNumbers() throws Exception {
        final EventsSuscriptionActivity a = open();
        pick(a.doc_type, "Cédula de Identidad");
        // An unknown number is reported and leaves the name empty.
        assertEquals("No se encuentra la cédula en el sistema, revise los datos, por favor",
                toast(() -> leave(a.doc_number, "9000009")));
        assertEquals("", a.person_name.getText().toString());
        // Eight digits exceeds the seven allowed for a Paraguayan cédula, so this is refused with
        // its own message.
        assertEquals("La cédula paraguaya tiene una longitud máxima de 7 caracteres",
                toast(() -> leave(a.doc_number, "12345678")));
    }
}
