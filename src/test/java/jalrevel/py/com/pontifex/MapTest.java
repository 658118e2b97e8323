/*
 * Drives the commerce map. A simulated GPS fix makes the map place one marker per commerce at its
 * nearest branch and list the commerces by distance, and a tapped row opens a commerce screen with
 * its details, link and map pin. Other tests cover a failing card or category download, an
 * unreadable applications file, closing before any fix arrives, the name filter and the category
 * spinner. Before each test the first-run flag and the category cache are reset, and the test
 * waits for the saved applications file that the map reads. Helpers render markers as title plus
 * coordinates and the list as its texts, so whole screens compare as one string.
 */
package jalrevel.py.com.pontifex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import jalrevel.py.com.pontifex.accesdata.EngageService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

public class MapTest extends AppTestBase {

    @Before
    public void firstRun() throws Exception {
        // The flag is private and static, so reflection sets it back to true; without that, a map
        // opened in an earlier test would make this one behave as a later visit.
        Field first = MapActivity.class.getDeclaredField("isFirstActivityRun");
        first.setAccessible(true);
        first.set(null, true);
        // Cleared so categories downloaded in an earlier test are fetched again.
        MapActivity.categoriesMap.clear();
        final Context app = RuntimeEnvironment.getApplication();
        // The map reads this file, so no test starts until the file has been written.
        assertTrue(idleUntil(() -> app.getFileStreamPath(EngageService.FILE_NAME).length() > 0));
    }

    static ShadowLocationManager locations(Activity a) {
        return shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
    }

    /** Gives the location, then waits for the timer's tick that takes it and stops the updates. */
    static MapActivity located(Activity a, double lat, double lng) throws Exception {
        final MapActivity map = (MapActivity) a;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        final ShadowLocationManager lm = locations(map);
        lm.simulateLocation(l);
        // Both must hold: no location listener still registered, and three markers, one per
        // commerce in the test data.
        assertTrue(idleUntil(() -> lm.getLocationUpdateListeners().isEmpty() && markers(map).size() == 3));
        return map;
    }

    static MapActivity open(double lat, double lng) throws Exception {
        return located(launch(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)), lat, lng);
    }

    static List<Marker> markers(Activity a) {
        // getMap() on the map_container fragment gives the map whose markers the screen drew.
        return ((SupportMapFragment) ((MapActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.map_container)).getMap().getMarkers();
    }

    static String marked(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (Marker m : markers(a)) {
            // One line per marker: the title, a space, then latitude,longitude in double's default
            // text, so -57.5090 shows as -57.509.
            sb.append(m.getTitle()).append(' ').append(m.getPosition().latitude).append(',')
                    .append(m.getPosition().longitude).append('\n');
        }
        return sb.toString();
    }

    static String text(Activity a, int id) {
        return texts(a.findViewById(id));
    }

    static String rows(Activity a) {
        return texts(a.findViewById(R.id.lvApps));
    }

    @Test
    public void homeOpensMapOfNearestBranchesAndRowOpensCommerce() throws Exception {
        Activity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.icon_places_menu).performClick();
        // The fix at -25.3095,-57.2950 is about 0.0005° of latitude and 0.001° of longitude from
        // the hotel branch at -25.31,-57.296. At that latitude those are roughly 56 m and 101 m,
        // about 115 m in a straight line, which matches the 114.78 m row.
        MapActivity map = located(next(home), -25.3095, -57.2950);
        // Markers come out in commerce-id order, com1 to com3, while the rows below are sorted
        // nearest first.
        assertEquals("Farmacia Central@com1 -25.34,-57.509\nHotel del Lago@com2 -25.31,-57.296\n"
                + "Restaurante Caacupé@com3 -25.3866,-57.1406\n", marked(map));
        // Under a kilometre the list shows metres, above it kilometres, both with two decimals.
        assertEquals("Hotel del Lago\n114.78 m\nRestaurante Caacupé\n17.71 Km\nFarmacia Central\n21.76 Km\n", rows(map));
        ListView lv = (ListView) map.findViewById(R.id.lvApps);
        // Position 2 is the third and farthest row, Farmacia Central.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        final Activity com = next(map);
        // The distance field is filled in later, so non-empty text there marks the screen as
        // loaded.
        assertTrue(idleUntil(() -> text(com, R.id.txtComercioDistance).length() > 0));
        assertEquals("Farmacia Central\n", texts(com.findViewById(R.id.toolbar_actionbar)));
        // The detail shows the list's 21.76 Km rounded to one decimal, 21.8 Km.
        assertEquals("Farmacia Central\nAbierta 24 horas\n21.8 Km\nDescuentos para peregrinos.\n", text(com, R.id.txtComercioTitle)
                + text(com, R.id.txtComercioSubtitle) + text(com, R.id.txtComercioDistance) + text(com, R.id.txtComercioDescription));

        // a web address with a run of digits is opened, not dialled
        com.findViewById(R.id.layoutLink2).performClick();
        assertEquals("http://www.example.org/farmacia/123456", shadowOf(com).getNextStartedActivity().getDataString());
        // without the maps app the user is told so; with it, a pin at the branch
        ((MapComercioActivity) com).goToGooogleMap(null);
        assertNull(shadowOf(com).getNextStartedActivity());
        assertEquals("Es necesaria la aplicacion de Google Maps", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        installMaps();
        ((MapComercioActivity) com).goToGooogleMap(null);
        // The pin uses the branch's own coordinates from the marker, -25.34,-57.509.
        assertEquals("geo:0,0?q=-25.34,-57.509", shadowOf(com).getNextStartedActivity().getDataString());
    }

    /** The commerce's card fails to download: the screen still shows the branch's distance and pin. */
    @Test
    public void aCommerceWhoseCardFailsToDownload() throws Exception {
        MapActivity map = open(-25.3095, -57.2950);
        // Appending missing/ to the static base URL makes the card download fail; the finally
        // block restores it so later tests download normally.
        String url = ReflectionHelpers.getStaticField(EngageService.class, "CATEGORY_URL");
        ReflectionHelpers.setStaticField(EngageService.class, "CATEGORY_URL", url + "missing/");
        try {
            ListView lv = (ListView) map.findViewById(R.id.lvApps);
            lv.performItemClick(lv.getChildAt(2), 2, 2);
            final MapComercioActivity com = (MapComercioActivity) next(map);
            // The loading dialog closing means the failed download has been handled.
            assertTrue(idleUntil(() -> !com.loadingDialog.isShowing()));
            assertEquals("21.8 Km\n", text(com, R.id.txtComercioDistance));
            // Exactly one marker on the commerce screen's own map: the branch is still pinned
            // without the card.
            assertEquals(1, ((SupportMapFragment) com.getSupportFragmentManager().findFragmentById(R.id.comercioMap)).getMap().getMarkers().size());
        } finally {
            ReflectionHelpers.setStaticField(EngageService.class, "CATEGORY_URL", url);
        }
    }

    /** A commerce without branches makes the data unreadable: the map closes, and reads the file again next time. */
    @Test
    public void unreadableDataClosesTheMapAndIsReadAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = app.getFileStreamPath(EngageService.FILE_NAME);
        // The real file is kept so it can be written back after the broken one has been tried.
        byte[] data = Files.readAllBytes(file.toPath());
        // A single commerce whose branch list is empty.
        Files.write(file.toPath(), ("{\"applications\":[{\"id\":\"com9\",\"title\":\"Sin sucursales\","
                + "\"icon\":{\"url\":\"\"},\"config\":{\"type\":\"COMMERCIO\",\"sucs\":[]}}]}").getBytes("UTF-8"));
        final MapActivity map = (MapActivity) launch(new Intent(app, MapActivity.class));
        // The fix's coordinates are left unset; the test only checks that the screen closes and
        // the dialog is gone.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        locations(map).simulateLocation(l);
        assertTrue(idleUntil(() -> map.isFinishing()));
        assertFalse(map.loadingDialog.isShowing());

        // Restores the real bytes; open() must then draw all three markers, which fails if the
        // broken data were kept from before.
        Files.write(file.toPath(), data);
        open(-25.3095, -57.2950);
    }

    @Test
    public void closingBeforeALocationStopsWaitingAndTheNextVisitLoads() throws Exception {
        // Cleared so the commerce list is not already loaded from an earlier test.
        MapBaseActivity.comercios = null;
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity map = c.get();
        c.pause().stop().destroy();
        // Destroying the screen before any fix arrives must unregister the location listener.
        assertTrue(locations(map).getLocationUpdateListeners().isEmpty());
        // locationSecs is read before and after 1.5 s of real time and a drain of the main looper;
        // a timer that was still running would have changed it.
        int ticks = map.locationSecs;
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ticks, map.locationSecs);

        // A fresh visit afterwards still gets its fix and draws three markers.
        open(-25.3095, -57.2950);
    }

    @Test
    public void nearestBranchDistanceOrderAndFormat() throws Exception {
        MapActivity map = open(-25.2946, -57.5790);
        // From this point the Farmacia branch at -25.2937,-57.579 is the nearest, not the
        // -25.34,-57.509 branch of the first test, so each marker follows the user's position.
        assertEquals("Farmacia Central@com1 -25.2937,-57.579\nHotel del Lago@com2 -25.312,-57.385\n"
                + "Restaurante Caacupé@com3 -25.3866,-57.1406\n", marked(map));
        // The two points differ by 0.0009° of latitude at the same longitude, about 100 m, shown
        // as 100.00 m.
        assertEquals("Farmacia Central\n100.00 m\nHotel del Lago\n19.58 Km\nRestaurante Caacupé\n45.19 Km\n", rows(map));
    }

    @Test
    public void nameFilterAlsoOnSecondVisit() throws Exception {
        // The first visit is finished, and the second launch runs without a first-run reset in
        // between.
        open(-25.3095, -57.2950).finish();
        final MapActivity map = (MapActivity) launch(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
        final View none = map.findViewById(R.id.txtNoResultBuscar);
        EditText search = (EditText) map.findViewById(R.id.editTextBuscar);
        // Upper-case LAGO still matches Hotel del Lago.
        search.setText("LAGO");
        assertTrue(idleUntil(() -> rows(map).equals("Hotel del Lago\n114.78 m\n")));
        search.setText("zzz");
        // With no match, the empty-result text appears and the list has no rows.
        assertTrue(idleUntil(() -> none.getVisibility() == View.VISIBLE));
        assertEquals("", rows(map));
        search.setText("");
        assertTrue(idleUntil(() -> none.getVisibility() == View.GONE));
        // Clearing the filter brings back the full list, nearest first.
        assertTrue(rows(map).startsWith("Hotel del Lago\n114.78 m\nRestaurante"));
    }

    /** One pick of an entry, as a user makes it (a programmatic setSelection can reach the listener twice). */
    static void select(Spinner spinner, int position) {
        // Calls the listener directly, with no view and the position as id, so it runs exactly
        // once.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    @Test
    public void categorySpinnerDrawsThatCategorysMarkers() throws Exception {
        final MapActivity map = open(-25.3095, -57.2950);
        Spinner spinner = (Spinner) map.findViewById(R.id.spinner_toolbar);
        assertEquals(3, spinner.getCount());
        // Entry 0 gives back all three markers, as the last step checks; entries 1 and 2 each draw
        // a single commerce.
        assertEquals("Sitios de Interés Farmacias Hospedaje",
                spinner.getItemAtPosition(0) + " " + spinner.getItemAtPosition(1) + " " + spinner.getItemAtPosition(2));
        select(spinner, 1);
        // The category draws Farmacia Central at -25.2867,-57.647, a point other than the branch
        // picked by distance.
        assertTrue(idleUntil(() -> marked(map).equals("Farmacia Central@com1 -25.2867,-57.647\n")));
        select(spinner, 2);
        assertTrue(idleUntil(() -> marked(map).equals("Hotel del Lago@com2 -25.31,-57.296\n")));
        select(spinner, 0);
        assertTrue(idleUntil(() -> markers(map).size() == 3));
    }

    @Test
    public void aCategoryThatFailsToDownloadDrawsNothingAndIsTriedAgain() throws Exception {
        final MapActivity map = open(-25.3095, -57.2950);
        Spinner spinner = (Spinner) map.findViewById(R.id.spinner_toolbar);
        String url = ReflectionHelpers.getStaticField(EngageService.class, "CATEGORY_URL");
        // The same failing base URL as in the card test, restored in finally.
        ReflectionHelpers.setStaticField(EngageService.class, "CATEGORY_URL", url + "missing/");
        try {
            select(spinner, 1);
            // The latest dialog is the loading dialog that the selection put up.
            final Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(idleUntil(() -> !loading.isShowing()));
            // A failed category leaves the map with no markers at all.
            assertTrue(markers(map).isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(EngageService.class, "CATEGORY_URL", url);
        }
        // With the URL restored, the same category loads, so the failure was not stored in place
        // of the data.
        select(spinner, 1);
        assertTrue(idleUntil(() -> marked(map).equals("Farmacia Central@com1 -25.2867,-57.647\n")));
    }
}
