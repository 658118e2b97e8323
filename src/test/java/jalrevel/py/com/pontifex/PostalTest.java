/*
 * Checks the postcard screen opened from the home screen's postal control. A photo returned by the
 * camera screen is scaled into the square card, a frame picked from the thumbnail strip is laid
 * over it, and sharing saves the card as a PNG in the public Pictures folder and sends it. The
 * other tests check that a card which can't be written is not shared and that the intro dialog
 * appears only once.
 */
package jalrevel.py.com.pontifex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.desmond.squarecamera.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PostalTest extends AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Taps the home screen's postal control and returns the postcard screen it starts. */
    static PostalActivity openFromHome() throws Exception {
        Activity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ((ViewGroup) home.findViewById(R.id.pagerHome).getParent()).getChildAt(1).performClick();
        return (PostalActivity) next(home);
    }

    @Test
    public void photoUnderChosenFrameIsShared() throws Exception {
        // An 800x600 PNG in landscape with a 4:3 ratio, so the scaling below can be checked.
        File photo = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo's path is set in the squarecamera.photo system property before the camera
        // screen is launched.
        System.setProperty("squarecamera.photo", photo.getPath());
        PostalActivity postal = openFromHome();
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());

        intro.findViewById(R.id.btnTakePhoto).performClick();
        assertFalse(intro.isShowing());
        Intent camera = shadowOf(postal).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen is run, and its result code and intent are handed back to the postcard
        // screen as an activity result.
        Activity cam = launch(camera);
        shadowOf(postal).receiveResult(camera, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        Bitmap shown = ((BitmapDrawable) postal.imViewAndroid.getDrawable()).getBitmap();
        int side = postal.layoutContent.getLayoutParams().height;
        assertEquals(side, shown.getWidth());
        // The width fits the square's side and the height keeps the 4:3 ratio with integer
        // division; a side of 1000 px gives 750 px.
        assertEquals(side * 600 / 800, shown.getHeight());

        // a tap on the fourth thumbnail of the strip puts frame z3 over the photo
        View strip = postal.findViewById(R.id.rvEfects);
        // Touches only land once the strip has been laid out.
        idleUntil(() -> strip.getWidth() > 0);
        float dp = postal.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // With 64 dp thumbnails, x = 3 × 64 dp + 32 dp is the centre of the fourth one and y = 32
        // dp is its vertical middle; at density 1 that is x 224, y 32.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 3 * 64 * dp + 32 * dp, 32 * dp, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 3 * 64 * dp + 32 * dp, 32 * dp, 0));
        assertEquals(R.drawable.z3, shadowOf(postal.imgMarco.getDrawable()).getCreatedFromResId());

        // The Pictures folder is created so the share step can write the card into it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        ArrayList<View> shareButton = new ArrayList<>();
        // findViewsWithText appends matches by content description, so the loop ends as soon as a
        // view described as Share exists.
        idleUntil(() -> {
            postal.getWindow().getDecorView().findViewsWithText(shareButton, "Share", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !shareButton.isEmpty();
        });
        shareButton.get(0).performClick();
        Intent share = shadowOf(postal).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The stream's path is the saved card file, which must sit directly in public Pictures.
        File png = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), png.getParentFile());
        Bitmap card = BitmapFactory.decodeFile(png.getPath());
        assertEquals(postal.layoutContent.getWidth(), card.getWidth());
        // The card is the content area's width by the square's side, not the photo's size.
        assertEquals(side, card.getHeight());
    }

    @Test
    public void aCardThatCannotBeSavedIsNotShared() throws Exception {
        final PostalActivity postal = openFromHome();
        idleUntil(() -> postal.layoutContent.getWidth() > 0);
        // folders where the card's files would go (named by the second, else postalshare.png): it can't be written
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Ten consecutive seconds starting now are blocked, so a save that runs a few seconds
        // later still finds its name taken.
        SimpleDateFormat second = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 10; i++) {
            new File(pictures, second.format(new Date(now + i * 1000)) + ".png").mkdirs();
        }
        new File(pictures, "postalshare.png").mkdirs();
        // Called directly, without a tap on the share button, to run the save.
        postal.Share();
        assertNull(shadowOf(postal).getNextStartedActivity());
        // The user gets a toast instead of a share sheet.
        assertEquals("No se pudo guardar la postal", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void introDialogShowsOnce() throws Exception {
        PostalActivity postal = openFromHome();
        // Shown-dialog records accumulate over the test, so a count that stays at 1 after the
        // second launch means the second screen showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        launch(postal.getIntent());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
