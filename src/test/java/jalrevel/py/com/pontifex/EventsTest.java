/*
 * Drives the itinerary list and the event detail screen under Robolectric, checking the rendered
 * text, the intents each action starts and what a load does when its screen closes. Each test
 * first pins the default time zone to a fixed -04:00 offset, so formatted hours and date-only
 * midnights come out the same on any host. list() opens the list from the home screen's menu icon.
 * detail() loads one event by id and returns the detail screen it starts. sent() pops a screen's
 * next started intent, so successive calls see successive intents.
 */
package jalrevel.py.com.pontifex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalrevel.py.com.pontifex.accesdata.GetEventDetalle;

/** The itinerary and events list and the event detail (events 100001-100004, 200001-200002). */
public class EventsTest extends AppTestBase {

    TimeZone zone = TimeZone.getDefault();

    @Before
    public void paraguay() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-04:00"));
    }

    @After
    public void restore() {
        // Puts the captured zone back so later tests in the same JVM don't inherit the -04:00
        // offset.
        TimeZone.setDefault(zone);
    }

    static MainActivity list() throws Exception {
        Activity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.icon_pigeon_menu).performClick();
        final MainActivity main = (MainActivity) next(home);
        // Returns only once at least one row is on screen; the assert fails the test if that never
        // happens.
        assertTrue(idleUntil(() -> main.ListViewEvent.getChildCount() > 0));
        return main;
    }

    /** Loads the event as the list's tap does and opens what it starts. */
    static DetalleEventoActivity detail(final Activity from, String id) throws Exception {
        new GetEventDetalle(from).execute(id);
        // The start is only peeked while waiting, which leaves it queued for next() to take.
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return (DetalleEventoActivity) next(from);
    }

    static Intent sent(Activity a) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the
        // following start, or null when nothing else was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void itineraryRowOpensTheEventDetail() throws Exception {
        final MainActivity main = list();
        assertEquals(" 10\n JUL\nLlegada al aeropuerto\n 18:00\nAeropuerto Silvio Pettirossi\n"
                + " 12\n JUL\nEncuentro con jóvenes\n 17:00\nCostanera de Asunción\n", texts(main.ListViewEvent));
        // Position 1 is the second row, the 12 July meeting, so the detail must show that event
        // and not the first.
        main.ListViewEvent.performItemClick(main.ListViewEvent.getChildAt(1), 1, 0);
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        DetalleEventoActivity d = (DetalleEventoActivity) next(main);
        assertEquals("Encuentro con jóvenes", d.txtTlEventos.getText().toString());
        assertEquals("Costanera de Asunción", d.txtDireccion.getText().toString());
        assertEquals("Friday, 12 July 2030 17:00", d.txtHorario.getText().toString());
        assertEquals("Encuentro en la Costanera.", d.txtDescripcion.getText().toString());
    }

    /** Past button: the other page, only what is still to come, by start; a date-only start is midnight -0400; cuts at 25/35. */
    @Test
    public void pastButtonListsUpcomingEventsSortedAndPullReloadsIt() throws Exception {
        MainActivity main = list();
        main.btnPast.performClick();
        final String rows = " 09\n JUL\nEncuentro con la sociedad...\n 19:00\nEstadio León Condou del Colegio San...\n"
                + " 11\n JUL\nMisa en Caacupé\n 10:00\nBasílica de Caacupé\n"
                + " 12\n JUL\nVigilia de oración\n 00:00\nCostanera de Asunción\n";
        final ListView lv = main.ListViewEvent;
        assertTrue(idleUntil(() -> texts(lv).equals(rows)));

        // Emptying the list first means the wait below can pass only if the pull reloads the rows,
        // not by finding the old ones.
        lv.setAdapter(null);
        View swipe = main.findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
        // 100 dp in pixels, so the drag has the same physical length at any screen density.
        float pull = 100 * swipe.getResources().getDisplayMetrics().density;
        // A press near the top, then a downward move by that distance with no release, is the drag
        // that must trigger the reload.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10 + pull, 0));
        assertTrue(idleUntil(() -> texts(lv).equals(rows)));
    }

    @Test
    public void eventDetailActions() throws Exception {
        MainActivity main = list();
        DetalleEventoActivity d = detail(main, "200001");
        // The first map marker must sit at the event's latitude, to within 1e-9.
        assertEquals(-25.24, d.map.getMarkers().get(0).getPosition().latitude, 1e-9);

        d.findViewById(R.id.imgCal).performClick();
        Intent cal = sent(d);
        assertEquals(Intent.ACTION_EDIT, cal.getAction());
        // End minus begin is 1909954800000 - 1909951200000 = 3,600,000 ms, a one-hour slot in the
        // calendar intent.
        assertEquals(1909951200000L, cal.getLongExtra("beginTime", 0));
        assertEquals(1909954800000L, cal.getLongExtra("endTime", 0));
        assertEquals("Llegada al aeropuerto", cal.getStringExtra("title"));

        d.shareEvent(null);
        // The started intent carries the actual share intent under EXTRA_INTENT; only the start of
        // the text is fixed, so whatever follows it may vary.
        Intent share = sent(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Llegada al aeropuerto - Aeropuerto Silvio Pettirossi (Wednesday, 10 July 2030 18:00 )"));

        // without the maps app the user is told so; with it, a pin at the place
        d.goToGooogleMap(null);
        // Null because the earlier sent() calls already took the calendar and share intents.
        assertNull(sent(d));
        assertEquals("Es necesaria la aplicación de Google Maps", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        installMaps();
        d.goToGooogleMap(null);
        // The place goes out as a geo query on latitude,longitude.
        assertEquals("geo:0,0?q=-25.24,-57.519", sent(d).getDataString());

        // already begun: no calendar button
        d = detail(main, "100003");
        assertEquals(View.GONE, d.findViewById(R.id.imgCal).getVisibility());
    }

    /** A date-only end is midnight -0400 too; an event without description or place still shows its date and cover. */
    @Test
    public void eventsWithPartialData() throws Exception {
        MainActivity main = list();
        DetalleEventoActivity d = detail(main, "100002");
        d.findViewById(R.id.imgCal).performClick();
        Intent cal = sent(d);
        // Here end minus begin is 86,400,000 ms, exactly 24 hours, as two midnights a day apart
        // give.
        assertEquals(1910059200000L, cal.getLongExtra("beginTime", 0));
        assertEquals(1910145600000L, cal.getLongExtra("endTime", 0));

        final DetalleEventoActivity past = detail(main, "100003");
        assertEquals("Saturday, 11 July 2015 09:00", past.txtHorario.getText().toString());
        // The event with no place hides the whole map section.
        assertEquals(View.GONE, past.findViewById(R.id.map_lay).getVisibility());
        // The cover arrives after the screen opens, so the test waits for the field to be set.
        assertTrue(idleUntil(() -> past.imagen != null));
    }

    @Test
    public void closingDuringTheFirstLoadDropsIt() throws Exception {
        // The latch is released only after the screen is destroyed, so the first load can't
        // complete while the screen is still open.
        CountDownLatch go = holdTasks();
        // setup() creates, starts, resumes and shows the activity, which puts up the loading
        // dialog.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = c.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        c.pause().stop().destroy();
        assertFalse(loading.isShowing());
        go.countDown();
        // Waiting for FINISHED makes sure the load has completed before the adapter is checked, so
        // a null adapter means the result was dropped and not merely late.
        assertTrue(idleUntil(() -> main.firstLoad.getStatus() == AsyncTask.Status.FINISHED));
        assertNull(main.ListViewEvent.getAdapter());
    }

    @Test
    public void unknownEventIsNotFound() throws Exception {
        final MainActivity main = list();
        // Clears toasts from earlier steps so only this load's toast can satisfy the wait.
        ShadowToast.reset();
        new GetEventDetalle(main).execute("999999");
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Evento no encontrado", ShadowToast.getTextOfLatestToast());
        // Peeked, not popped: nothing at all was started for the unknown id.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
