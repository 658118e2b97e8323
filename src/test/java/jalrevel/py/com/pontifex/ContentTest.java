/*
 * Drives ContentActivity, DetailContentActivity and HomeActivity under Robolectric against the
 * stub server's data. list() resets static state so each test downloads the cards anew, open() and
 * next() follow the activity a tap starts, and shown() and tap() read one view's visibility or the
 * intent its click starts. Tests compare visible text through texts(), which yields one line per
 * shown TextView. The last test points the service at a missing path and restores it afterwards.
 */
package jalrevel.py.com.pontifex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jalrevel.py.com.pontifex.accesdata.EngageService;
import jalrevel.py.com.pontifex.accesdata.model.ContentList;

/** The papal-visit content: the home cards list and a card's detail (cards in stubs/data/engage.json). */
public class ContentTest extends AppTestBase {

    /** ContentActivity as HomeActivity's VISITA PAPAL button starts it, made to download again. */
    static ListView list() throws Exception {
        // isFirstActivityRun and homeCards are static and outlive each test in the same JVM. They
        // are reset so the result does not depend on what an earlier test left there.
        Field first = ContentActivity.class.getDeclaredField("isFirstActivityRun");
        first.setAccessible(true);
        first.set(null, true);
        BaseActivity.homeCards = null;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        i.putExtra("from", "HomeActivity");
        final ListView list = (ListView) launch(i).findViewById(R.id.listViewContent);
        // idleUntil pumps the main looper until the adapter is set, and fails after about 10 s.
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        return list;
    }

    /** Taps the row and shows the detail it opens. */
    static Activity open(ListView list, int position) throws Exception {
        // No row view is passed; the position is also used as the id.
        list.performItemClick(null, position, position);
        // Launches whatever the list's activity started last, which is the detail for the tapped
        // row.
        return next((Activity) list.getContext());
    }

    static int shown(Activity a, int id) {
        // Returns View.VISIBLE or View.GONE for the assertions below.
        return a.findViewById(id).getVisibility();
    }

    static Intent tap(Activity a, int id) {
        // Returns null when the click started no activity.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void listsTheHomeCardsByTitleAndOpensOne() throws Exception {
        final ListView list = list();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row each time, so each row's
            // thumbnail loads on its own view.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(texts(row));
            final ImageView thumb = (ImageView) row.findViewById(R.id.imgContentThumb);
            // Waits until a bitmap 8 pixels wide is set, not merely any drawable or the cleared
            // image.
            assertTrue(idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null
                    && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 8));
        }
        // Three rows, each giving its title line then its subtitle line.
        assertEquals("Asunción\nLa ciudad\nConsejos al peregrino\nQué llevar\nVida del Papa\nBiografía\n",
                rows.toString());

        // Position 2 is the third row, Vida del Papa.
        Activity detail = open(list, 2);
        assertTrue(texts(detail.getWindow().getDecorView())
                .startsWith("Vida del Papa\nBiografía\nNació en Buenos Aires.\n"));
    }

    @Test
    public void linksAndVideoShowOnlyWhenTheCardHasThem() throws Exception {
        ListView list = list();
        // Vida del Papa has links 1 and 2 and a video but no link 3.
        Activity vida = open(list, 2);
        assertEquals(View.VISIBLE, shown(vida, R.id.layoutLink1));
        assertEquals(View.VISIBLE, shown(vida, R.id.layoutLink2));
        assertEquals(View.GONE, shown(vida, R.id.layoutLink3));
        assertEquals(View.VISIBLE, shown(vida, R.id.buttonVideo));
        assertEquals("http://www.example.org", tap(vida, R.id.layoutLink1).getDataString());
        // The second link's data is a tel: address.
        assertEquals("tel:021 000 000", tap(vida, R.id.layoutLink2).getDataString());
        assertEquals("http://www.youtube.com/watch?v=vid001", tap(vida, R.id.buttonVideo).getDataString());

        Intent share = tap(vida, R.id.imgShare);
        // The started intent carries the ACTION_SEND intent under EXTRA_INTENT, as a chooser does.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Vida del Papa - Biografía\nNació en Buenos Aires."));
        // Tapping the detail image opens a dialog holding imageView4.
        vida.findViewById(R.id.ivDetailContentImage).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing() && zoom.findViewById(R.id.imageView4) != null);

        // Consejos al peregrino has no links and no video, so all four are GONE.
        Activity consejos = open(list, 1);
        assertEquals(View.GONE, shown(consejos, R.id.layoutLink1));
        assertEquals(View.GONE, shown(consejos, R.id.layoutLink2));
        assertEquals(View.GONE, shown(consejos, R.id.layoutLink3));
        assertEquals(View.GONE, shown(consejos, R.id.buttonVideo));

        Activity asuncion = open(list, 0);
        assertEquals(View.VISIBLE, shown(asuncion, R.id.layoutLink3));
        // The third link here is a mail address, passed through as the intent's data.
        assertEquals("info@example.org", tap(asuncion, R.id.layoutLink3).getDataString());
        // a web address with a run of digits is opened, not dialled
        assertEquals("http://www.example.org/mapa/1234567", tap(asuncion, R.id.layoutLink2).getDataString());
    }

    /** HomeActivity opened with a notification message. */
    static Activity notified(String message) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // The message is "content," followed by a card id.
        i.putExtra("jalrevel.py.com.pontifex.services.GCmIntentService.notification_message", message);
        // HomeActivity starts the card's detail straight away; next launches it.
        return next(launch(i));
    }

    @Test
    public void aNotificationDownloadsTheCardsFirstAndAnUnknownIdCloses() throws Exception {
        // homeCards is empty rather than null, yet the card must still appear, so an empty list
        // has to lead to a download.
        BaseActivity.homeCards = new ContentList();
        final Activity card = notified("content,card3");
        // card3 is the Asunción card.
        assertTrue(idleUntil(() -> texts(card.getWindow().getDecorView()).startsWith("Asunción\nLa ciudad\n")));

        // An id not among the cards must close the detail and show the toast.
        final Activity unknown = notified("content,nope");
        assertTrue(idleUntil(() -> unknown.isFinishing()));
        assertEquals("Contenido no encontrado", ShadowToast.getTextOfLatestToast());
    }

    /** The home download fails: video and share tapped before it do nothing, then the card isn't found. */
    @Test
    public void tapsBeforeAFailedDownloadAndNotFound() throws Exception {
        String url = ReflectionHelpers.getStaticField(EngageService.class, "CATEGORY_URL");
        // Appending missing/ makes the home download fail. The static field is restored in finally
        // so later tests get the working url.
        ReflectionHelpers.setStaticField(EngageService.class, "CATEGORY_URL", url + "missing/");
        try {
            final DetailContentActivity card = (DetailContentActivity) notified("content,card1");
            // The video tap and the share call come before the download has failed; the test only
            // requires that they do not crash.
            card.findViewById(R.id.buttonVideo).performClick();
            card.shareEvent(null);
            assertTrue(idleUntil(() -> card.isFinishing()));
            assertEquals("Contenido no encontrado", ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(EngageService.class, "CATEGORY_URL", url);
        }
    }
}
