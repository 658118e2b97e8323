package jalrevel.py.com.pontifex;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * An image view that zooms and pans with the fingers (PhotoView does the work).
 */
public class TouchImageView extends PhotoView {

    public TouchImageView(Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the view is declared in an XML layout.
     */
    public TouchImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
