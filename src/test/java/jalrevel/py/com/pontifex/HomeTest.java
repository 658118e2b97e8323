/*
 * Exercises the home screen: its six pager cards and their buttons, the menu icons, a seventh tap
 * on the bible icon that opens a chooser, the pager's automatic advance, notification payloads
 * that go straight to a screen, and the saved applications file. The home screen keeps
 * once-per-process static state, so each test resets those statics before it runs. launcher()
 * builds the package's launch intent, home() adds a notification message to it, and started() pops
 * the next started intent and asserts which activity class it targets.
 */
package jalrevel.py.com.pontifex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jalrevel.py.com.pontifex.accesdata.EngageService;

public class HomeTest extends AppTestBase {

    @Before
    public void freshProcessState() {
        // the once-per-process statics, as at a fresh start
        ReflectionHelpers.setStaticField(HomeActivity.class, "mostrar_animacion", true);
        ReflectionHelpers.setStaticField(HomeActivity.class, "contentClickCount", 0);
        PostalActivity.bandera_mostrar_camara_inicio = true;
    }

    static Intent launcher() {
        // Looked up through the package manager, so the test starts whichever activity the
        // manifest declares as the package's launch entry.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("jalrevel.py.com.pontifex");
    }

    static Activity home(String message) throws Exception {
        return launch(launcher().putExtra("jalrevel.py.com.pontifex.services.GCmIntentService.notification_message", message));
    }

    static Intent started(Activity a, Class<?> type) {
        // Pops the intent, so each call checks the next start; if nothing was started, this fails
        // with a NullPointerException instead of an assertion message.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void launcherShowsSixCardsAndEachWayOutOpensItsScreen() throws Exception {
        HomeActivity home = (HomeActivity) launch(launcher());
        // Each expected card is the icon's resource entry name on the first line, then every text
        // the page shows, in order.
        String[] cards = {
                "icon_section_content\nVISITA PAPAL\nContenido sobre la venida del Papa Francisco a Paraguay\nVER MAS\n",
                "icon_section_subscription\nASISTIRE\nAyúdanos a organizarnos mejor inscribiendo tu asistencia a los eventos\nINSCRIBETE!\n",
                "icon_section_register_check\nCONSULTA\nVerifica tu inscripción como Servidor, Prensa y a los eventos principales\nVERIFICAR\n",
                "itinerario\nITINERARIO\nRecorrido, Eventos y Agenda durante la Visita Papal\nAGENDAR\n",
                "icon_map\nSITIOS DE INTERES\nLugares importantes, sitios históricos e información de interés general\nDESCUBRE\n",
                "redes_sociales\nNOTICIAS Y REDES\nEnterate de las últimas noticias y publicaciones sobre el Papa Francisco\nSEGUINOS\n"};
        Class<?>[] screens = {ContentActivity.class, EventsSuscriptionActivity.class,
                ConsultaRegistroActivity.class, MainActivity.class, MapActivity.class, SocialNetworkActivity.class};
        assertEquals(6, home.vpHome.getAdapter().getCount());
        for (int p = 0; p < 6; p++) {
            // The adapter builds each page into a throwaway parent, so the pages are checked
            // without scrolling the pager.
            View page = (View) home.vpHome.getAdapter().instantiateItem(new FrameLayout(home), p);
            // Maps the image's drawable back to the resource id it was loaded from, which the next
            // line turns into a name.
            int icon = shadowOf(((ImageView) page.findViewById(R.id.icon_home_circle)).getDrawable()).getCreatedFromResId();
            assertEquals(cards[p], home.getResources().getResourceEntryName(icon) + "\n" + texts(page));
            page.findViewById(R.id.button_home_circle).performClick();
            // Each card's button must start the screen at the same index and tag it as coming from
            // home.
            assertEquals("HomeActivity", started(home, screens[p]).getStringExtra("from"));
        }
        home.findViewById(R.id.icon_pigeon_menu).performClick();
        assertEquals("HomeActivity", started(home, MainActivity.class).getStringExtra("from"));
        home.findViewById(R.id.icon_places_menu).performClick();
        assertEquals("HomeActivity", started(home, MapActivity.class).getStringExtra("from"));

        // Six taps start nothing; only the seventh opens a chooser whose wrapped intent has the
        // subject GCM Reg ID.
        for (int i = 0; i < 6; i++)
            home.findViewById(R.id.icon_bible_menu).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.icon_bible_menu).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("GCM Reg ID", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_SUBJECT));

        PostalActivity.bandera_mostrar_camara_inicio = false;
        ((ViewGroup) home.vpHome.getParent()).getChildAt(1).performClick(); // onClick="showPostalDialog"
        // Launching the started intent runs the postcard screen, which must then show a dialog.
        launch(started(home, PostalActivity.class));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void autoAdvanceWalksThePagesOnceAndBackToTheFirst() throws Exception {
        // Only created at first, so the listener is attached before the pager starts advancing and
        // misses no page change.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, launcher()).create();
        List<Integer> shown = new ArrayList<>();
        c.get().vpHome.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                shown.add(position);
            }
        });
        c.start().resume().visible();
        // This wait's result is not asserted; the list comparison below is the check.
        idleUntil(() -> shown.size() >= 6);
        // Idles a further 1.5 s of wall-clock time, so any seventh page change would land in the
        // list and fail the comparison below.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
        // Pages 1 through 5, then back to 0 once, and no further moves.
        assertEquals("[1, 2, 3, 4, 5, 0]", shown.toString());
    }

    @Test
    public void notificationOpensTheEventCardOrNewsItNames() throws Exception {
        // The message is a type and a value separated by a comma: event with an id, content with a
        // card id, news with a news id.
        Activity home = home("event,100001");
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The event arrives as JSON, and the id in the message must select the matching record,
        // 100001 being the Caacupé mass.
        JSONObject event = new JSONObject(started(home, DetalleEventoActivity.class).getStringExtra("jsonData"));
        assertEquals("100001", event.getString("id"));
        assertEquals("Misa en Caacupé", event.getString("name"));

        Intent content = started(home("content,card2"), DetailContentActivity.class);
        assertEquals("card2", content.getStringExtra(ContentActivity.CARD_ID_MESSAGE));
        assertEquals("HomeActivity", content.getStringExtra(HomeActivity.FROM_ACTIVITY_MSG));

        Intent news = started(home("news,5"), SocialNetworkActivity.class);
        assertEquals("5", news.getStringExtra(SocialNetworkActivity.SHOW_NEWS_WITH_ID));
        // A news notification marks its origin as Notification, while the content card keeps
        // HomeActivity as its origin.
        assertEquals("Notification", news.getStringExtra(HomeActivity.FROM_ACTIVITY_MSG));
    }

    @Test
    public void startSavesTheEngageApplicationsFile() throws Exception {
        // No screen is launched in this test; it only waits for the applications file in the app's
        // files directory to become non-empty, then parses it.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), EngageService.FILE_NAME);
        assertTrue(idleUntil(() -> saved.length() > 0));
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // Index 1 is the second application in the saved array.
        assertEquals("com1", apps.getJSONArray("applications").getJSONObject(1).getString("id"));
    }
}
