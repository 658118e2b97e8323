/*
 * Tests SocialNetworkActivity's three tabs against the stub server: news, tweets and YouTube
 * videos. open launches it either as from the home screen or as from a notification carrying a
 * news id. tab switches the TabHost and waits for the expected text to appear. The tests check
 * which news items show and in what order, the detail dialog opened by a tap or by a notification
 * id, the video list and the intent a row sends, and that tasks still running at destroy leave the
 * adapters empty.
 */
package jalrevel.py.com.pontifex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jalrevel.py.com.pontifex.TabFragments.NewsFragment;
import jalrevel.py.com.pontifex.TabFragments.YoutubeFragment;

public class SocialTest extends AppTestBase {

    static SocialNetworkActivity open(String newsId) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SocialNetworkActivity.class);
        // A null id means an ordinary open from home; otherwise the extras mark the start as a
        // notification and name the news item to open.
        if (newsId == null) {
            i.putExtra("from", "HomeActivity");
        } else {
            i.putExtra(HomeActivity.FROM_ACTIVITY_MSG, "Notification");
            i.putExtra(SocialNetworkActivity.SHOW_NEWS_WITH_ID, newsId);
        }
        return (SocialNetworkActivity) launch(i);
    }

    /** Shows tab n and waits until its content shows the text. */
    static String tab(SocialNetworkActivity a, int n, final String text) throws Exception {
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(n);
        // Every tab renders into this one container, so the wait looks for content text rather
        // than trusting the tab switch alone.
        final View content = a.findViewById(R.id.realtabcontent);
        idleUntil(() -> texts(content).contains(text));
        return texts(content);
    }

    @Test
    public void socialNetworksShowNewsTweetsAndVideos() throws Exception {
        SocialNetworkActivity a = open(null);
        // Each news row prints its title, day and month, e.g. "Voluntarios\n5\nJUL", and the rows
        // run newest first.
        assertTrue(tab(a, 0, "Llega el Papa").startsWith("Voluntarios\n5\nJUL\nHorarios de misas\n15\nJUN\nLlega el Papa\n1\nJUN\n"));

        String tweets = tab(a, 1, "Recen por mí.");
        assertTrue(tweets, tweets.contains("Papa Francisco\nPronto en Paraguay."));
        // Tweets by accounts other than the followed one are left out of the list.
        assertFalse(tweets.contains("Otro usuario."));

        // the channel's newest videos first; vid900 is another channel's
        assertTrue(tab(a, 2, "Himno oficial").startsWith("Preparativos de la visita\nHimno oficial\n"));
        // Exactly three rows show, so the other channel's vid900 is left out.
        assertEquals(3, ((ListView) a.findViewById(R.id.list_youtube)).getAdapter().getCount());

        // back on the news tab the loaded list is still there
        assertTrue(tab(a, 0, "Voluntarios").contains("Voluntarios"));
    }

    @Test
    public void onlyPublishedNewsShowNewestFirstAndATapOpensThatItem() throws Exception {
        SocialNetworkActivity a = open(null);
        // Tab fragments are reached through the tab manager's map, keyed by tab tag.
        final NewsFragment news = (NewsFragment) a.mTabManager.mTabs.get("News").fragment;
        idleUntil(() -> news.adapter != null);
        // 3 (draft) and 4 (deleted) are left out
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < news.adapter.getCount(); i++) {
            titles.append(news.adapter.getItem(i).getString("titulo")).append(';');
        }
        assertEquals("Voluntarios;Horarios de misas;Llega el Papa;", titles.toString());

        ListView list = (ListView) a.findViewById(R.id.list_news);
        // By the order checked above, position 2 is "Llega el Papa".
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("Llega el Papa", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.newsTitle)).getText().toString());
    }

    @Test
    public void notificationOpensItsNewsOrSaysItIsNotFound() throws Exception {
        // Id 3 is the draft item, which is not listed, so the lookup reports it as not found.
        open("3");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Noticia no encontrada", ShadowToast.getTextOfLatestToast());
        // The count stays at one, so no news dialog opened for the missing item.
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // only the progress dialog

        open("5");
        // The progress dialog has no newsTitle, so the wait lasts until the news dialog is the
        // latest one.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.newsTitle) != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Voluntarios", ((TextView) dialog.findViewById(R.id.newsTitle)).getText().toString());
        TextView content = (TextView) dialog.findViewById(R.id.newsContent);
        assertEquals("Gracias a los voluntarios.", content.getText().toString().trim());
        // The content is parsed as HTML, so the link becomes a URLSpan; LinkMovementMethod makes
        // it tappable.
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
        assertEquals("http://www.example.org", links[0].getURL());
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        final ImageView photo = (ImageView) dialog.findViewById(R.id.img_news);
        // card.png, 8x8
        assertTrue(idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 8));
    }

    @Test
    public void closingWhileNewsAndVideosLoadDropsThem() throws Exception {
        // The latch is released only after destroy; the test relies on it to keep both loads from
        // finishing while the activity is alive.
        CountDownLatch go = holdTasks();
        ActivityController<SocialNetworkActivity> c = Robolectric.buildActivity(SocialNetworkActivity.class,
                new Intent().putExtra("from", "HomeActivity")).setup();
        SocialNetworkActivity a = c.get();
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        final NewsFragment news = (NewsFragment) a.mTabManager.mTabs.get("News").fragment;
        final YoutubeFragment videos = (YoutubeFragment) a.mTabManager.mTabs.get("Youtube").fragment;
        final AsyncTask<?, ?, ?> newsTask = ReflectionHelpers.getField(news, "getNews");
        final AsyncTask<?, ?, ?> videosTask = ReflectionHelpers.getField(videos, "channelList");
        // Runs the full teardown; the loop after it checks that no dialog, progress included,
        // stays showing.
        c.pause().stop().destroy();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        // The tasks may complete only now, after the activity is gone.
        go.countDown();
        assertTrue(idleUntil(() -> newsTask.getStatus() == AsyncTask.Status.FINISHED
                && videosTask.getStatus() == AsyncTask.Status.FINISHED));
        // Both adapters stay null, so the late results were dropped and not applied to the
        // destroyed screens.
        assertNull(news.adapter);
        assertNull(ReflectionHelpers.getField(videos, "mAdapter"));
    }

    @Test
    public void aVideoRowOpensItsWatchAddress() throws Exception {
        SocialNetworkActivity a = open(null);
        tab(a, 2, "Himno oficial");
        ListView list = (ListView) a.findViewById(R.id.list_youtube);
        // Row 1 is the second video, "Himno oficial"; its id goes into the YouTube watch address,
        // sent as an ACTION_VIEW intent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent watch = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("http://www.youtube.com/watch?v=vid003", watch.getDataString());
    }
}
