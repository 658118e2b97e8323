/*
 * Tests TouchImageView in two places: a two-finger spread in ZoomActivity must raise its scale,
 * and tapping a detail image must open it in the zoom dialog as a 700x700 copy. fingers builds the
 * synthetic multi-touch events the pinch test dispatches.
 */
package jalrevel.py.com.pontifex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ZoomTest extends AppTestBase {

    /** Two fingers on a horizontal line through (180, 180), each at spread from the middle. */
    static MotionEvent fingers(int action, int count, float spread) {
        PointerProperties[] p = new PointerProperties[count];
        PointerCoords[] c = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            p[i] = new PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new PointerCoords();
            // Pointer 0 sits left of x=180 and the others sit right of it. With spread 100 the
            // fingers are at x=80 and x=280, a span of 200.
            c[i].x = 180 + (i == 0 ? -spread : spread);
            c[i].y = 180;
        }
        // Zero times, meta and button state, unit precision, device 0, no edge flags and no event
        // flags; only the source marks the events as touchscreen input.
        return MotionEvent.obtain(0, 0, action, count, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void zoomActivityZoomsWithAPinch() throws Exception {
        ZoomActivity zoom = (ZoomActivity) launch(new Intent(RuntimeEnvironment.getApplication(), ZoomActivity.class));
        TouchImageView image = (TouchImageView) zoom.findViewById(R.id.imageView4);
        // The scale is read only after layout gives the view a size.
        idleUntil(() -> image.getWidth() > 0);
        assertEquals(1f, image.getScale(), 0.01f);
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, 100));
        // The pointer index 1 is packed into the action's index bits, so this reports the second
        // finger going down.
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, 120));
        // Spans grow 200, 240, 320, a ratio of 1.6 overall; the check asks only for more than 1.2.
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, 160));
        assertTrue(image.getScale() > 1.2f);
    }

    @Test
    public void detailImageTapOpensItScaledInTheZoomDialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailContentActivity.class)
                .putExtra("com.opentechla.pontifex.ContentActivity.CARD_ID_MESSAGE", "card1")
                .putExtra(HomeActivity.FROM_ACTIVITY_MSG, "HomeActivity");
        DetailContentActivity detail = (DetailContentActivity) launch(intent);
        // imagen is set only once the card's image has loaded, so the tap waits for it.
        assertTrue(idleUntil(() -> detail.imagen != null));
        detail.findViewById(R.id.ivDetailContentImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TouchImageView zoom = (TouchImageView) dialog.findViewById(R.id.imageView4);
        Bitmap shown = ((BitmapDrawable) zoom.getDrawable()).getBitmap();
        assertEquals(700, shown.getWidth());
        assertEquals(700, shown.getHeight());
        // Robolectric records the source of a derived bitmap, which proves that the dialog shows a
        // scaled copy of the detail image.
        assertSame(detail.imagen, shadowOf(shown).getCreatedFromBitmap());
    }
}
