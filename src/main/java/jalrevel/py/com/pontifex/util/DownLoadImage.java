package jalrevel.py.com.pontifex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one image into the cache folder off the UI thread, then hands the bitmap to SetImg
 * and the saved file's path to the delegate. A failed download calls neither.
 */
public abstract class DownLoadImage extends AsyncTask<String, Void, Bitmap> {

    private DownloadImageDelegate delegate;
    private String idImage;
    private String path;

    public DownLoadImage(DownloadImageDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Runs on the UI thread; idImage is the url the image came from.
     */
    public abstract void SetImg(Bitmap img, String idImage);

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first url is used; any further arguments are ignored.
        idImage = urls[0];
        try {
            InputStream in = new URL(idImage).openStream();
            // java.io.tmpdir is the app's cache folder on Android; one file per url.
            File file = new File(System.getProperty("java.io.tmpdir"), "img" + idImage.hashCode());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            path = file.getAbsolutePath();
            // A file that is not an image decodes to null, so neither callback runs even though
            // the file was saved.
            return BitmapFactory.decodeFile(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            SetImg(bitmap, idImage);
            // SetImg always runs before the delegate gets the path.
            delegate.processFinish(path);
        }
    }
}
