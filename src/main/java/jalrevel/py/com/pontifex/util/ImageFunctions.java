package jalrevel.py.com.pontifex.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageFunctions {

    /**
     * Returns a new bitmap turned by the given degrees (clockwise for positive values).
     */
    public static Bitmap rotateImage(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the pixels when the angle is not a multiple of 90.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
