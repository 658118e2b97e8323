/*
 * stack mirrors the app's own back stack, and every step works on its top activity. start launches
 * the launcher activity, then each step passes through act and then settle. settle pushes any
 * in-app screen the top one started, prints intents aimed at other packages, and pops a finishing
 * screen that set a result, handing that result down. Lookups search the latest showing dialog
 * first, then the top activity. After each step show prints the texts and saves a PNG of that same
 * root view.
 */
package jalrevel.py.com.pontifex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts the app's launcher activity against the stub server, does the
 * steps of -Dpontifex.do (separated by ';': a text or #id to tap, #id=text to type, pager:N, wait:ms,
 * back), and after each prints the texts the screen shows and saves target/screen-N.png.
 */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    /**
     * The top is the activity that steps act on; entries are pushed by start and settle and popped
     * by back or by a returned result.
     */
    Deque<Activity> stack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("jalrevel.py.com.pontifex");
        String notification = System.getProperty("pontifex.notification");
        if (notification != null) {
            launch.putExtra("jalrevel.py.com.pontifex.services.GCmIntentService.notification_message", notification);
        }
        stack.push(launch(launch));
        show(0, "launch");
        String steps = System.getProperty("pontifex.do", "");
        int n = 1;
        // Blank steps are skipped without using a number, so "a;;b" saves screen-1 and screen-2
        // only.
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                act(step.trim());
                show(n++, step.trim());
            }
        }
    }

    void act(String step) throws Exception {
        Activity top = stack.peek();
        // back pops without delivering any result to the screen below.
        if (step.equals("back")) {
            top.finish();
            stack.pop();
        } else if (step.startsWith("wait:")) {
            // A wait step gets the fixed settle at the end as well: "wait:3000" idles 3000 ms and
            // then another 1500 ms.
            settle(Integer.parseInt(step.substring(5)));
        } else if (step.startsWith("pager:")) {
            ViewPager pager = find(root(), ViewPager.class, null);
            // The first visible ViewPager found depth-first is moved to page N without animation.
            pager.setCurrentItem(Integer.parseInt(step.substring(6)), false);
        } else if (step.startsWith("#") && step.contains("=")) {
            // The split is at the first '=', so the typed text may itself hold '=':
            // "#doc_number=a=b" types "a=b" into doc_number.
            int eq = step.indexOf('=');
            View v = byId(step.substring(1, eq));
            // Gaining and then losing focus around setText lets any focus-change listener see the
            // field being left, as after real typing.
            v.requestFocus();
            ((TextView) v).setText(step.substring(eq + 1));
            v.clearFocus();
        } else {
            // A plain step matches the first visible TextView whose trimmed text equals it
            // exactly.
            View v = step.startsWith("#") ? byId(step.substring(1)) : find(root(), View.class, step);
            if (v == null) {
                throw new IllegalStateException("nothing to tap: " + step);
            }
            tap(v);
        }
        settle(1500);
    }

    void tap(View v) {
        // Climbs from v toward the window root; the first view whose parent is an AdapterView is a
        // row, and clicking it through the list fires the item listener that a plain click would
        // skip.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    void settle(int millis) throws Exception {
        // end is fixed once, so each screen launched below extends the wait to two seconds past
        // it.
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
        Intent started;
        // After a push, peek returns the new screen, so the loop then drains that screen's own
        // started intents and follows chains of screens.
        while ((started = shadowOf(stack.peek()).getNextStartedActivity()) != null) {
            // Intents with no component, or aimed at another package such as a browser view, are
            // only printed and never launched.
            if (started.getComponent() != null
                    && started.getComponent().getPackageName().equals("jalrevel.py.com.pontifex")) {
                stack.push(launch(started));
                locate();
                idleUntil(() -> System.currentTimeMillis() > end + 2000);
            } else {
                System.out.println("  [intent sent out] " + started + " " + started.getExtras());
            }
        }
        Activity done = stack.peek();
        // Only a finishing screen with a result intent is popped here. Its own launch intent is
        // passed so that the caller's matching request receives the code and data.
        if (done.isFinishing() && shadowOf(done).getResultIntent() != null) { // hand its result back
            stack.pop();
            shadowOf(stack.peek()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
    }

    /** -Dpontifex.location=lat,lng: the fix the location providers give a screen that asks for one. */
    void locate() {
        String at = System.getProperty("pontifex.location");
        if (at != null) {
            // The property splits at commas: "1.5,2.5" gives latitude 1.5 and longitude 2.5.
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(Double.parseDouble(at.split(",")[0]));
            l.setLongitude(Double.parseDouble(at.split(",")[1]));
            shadowOf((LocationManager) stack.peek().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        }
    }

    View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest, so it is used only while it still shows.
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return stack.peek().getWindow().getDecorView();
    }

    View byId(String name) {
        // Ids are resolved by name in the app's package. The activity is searched as a fallback,
        // so its ids still work while a dialog is open.
        int id = stack.peek().getResources().getIdentifier(name, "id", "jalrevel.py.com.pontifex");
        View v = root().findViewById(id);
        return v != null ? v : stack.peek().findViewById(id);
    }

    <T extends View> T find(View v, Class<T> type, String text) {
        // Depth-first pre-order: a parent that matches wins before its children, and a null text
        // matches by type alone.
        if (v.getVisibility() == View.VISIBLE && type.isInstance(v) && (text == null
                || v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void show(int n, String step) throws Exception {
        Activity top = stack.peek();
        System.out.println("== " + n + ": " + step + " -> " + top.getClass().getSimpleName());
        System.out.print(texts(top.getWindow().getDecorView()));
        // When a showing dialog is the root, its texts print apart from the activity beneath it.
        if (root() != top.getWindow().getDecorView()) {
            System.out.print("-- dialog --\n" + texts(root()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        View decor = root();
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid root still yields a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Files are named by step number, so a later run overwrites screens with the same numbers.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + n + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
