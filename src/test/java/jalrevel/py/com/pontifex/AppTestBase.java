package jalrevel.py.com.pontifex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.StubServer;

/** Shared by the tests and the start command: one stub server, pointed at by the app's settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // server is static, so it starts once per test run and every later test class reuses it.
        if (server == null) {
            // The pontifex.data system property picks the data folder; stubs/data is used when it
            // is not set.
            server = new StubServer(new File(System.getProperty("pontifex.data", "stubs/data")));
            server.start();
            server.pointAppHere();
        }
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds (10 s at most). */
    static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep gives 200 × 50 = 10 000 ms of waiting, plus the time spent
        // idling.
        for (int i = 0; i < 200; i++) {
            // Runs the main-thread work that is already queued, such as a finished task's
            // onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Holds back the app's background tasks, which run one after another, until the latch is counted down. */
    static CountDownLatch holdTasks() {
        final CountDownLatch go = new CountDownLatch(1);
        // The serial executor runs one task at a time, so this blocking task keeps every later
        // execute() waiting. Tasks sent to THREAD_POOL_EXECUTOR, like ImageLoader's, are not held.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                go.await();
            } catch (InterruptedException e) {
                // Runnable cannot throw checked exceptions, so an interrupt becomes an unchecked
                // error.
                throw new RuntimeException(e);
            }
        });
        return go;
    }

    /** Installs an activity of the maps app that views geo: addresses. */
    static void installMaps() throws Exception {
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Added only if it is absent, so a second call does not add a duplicate activity.
        pm.addActivityIfNotPresent(maps);
        pm.addIntentFilterForActivity(maps, geo);
    }

    /** Creates, starts and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly; getComponent() is null for an implicit
        // intent.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last. */
    static Activity next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // launched only once.
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /** The texts of the shown views below v, one per line. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A hidden view hides its children too, so the whole branch is skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty texts are left out so they add no blank lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
