/*
 * Displays the zoom_image_event layout and keeps its TouchImageView in a field.
 */
package jalrevel.py.com.pontifex;

import android.app.Activity;
import android.os.Bundle;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ZoomActivity extends Activity {
    TouchImageView mImgView;
    PhotoViewAttacher mAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_image_event);

        // The view with id imageView4 must be a TouchImageView, or this cast throws.
        mImgView = (TouchImageView) findViewById(R.id.imageView4);
    }
}
