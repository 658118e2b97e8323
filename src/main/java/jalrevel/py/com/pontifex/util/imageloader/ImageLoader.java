package jalrevel.py.com.pontifex.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images off the UI thread and keeps them in memory by url. A view only gets the bitmap
 * if the url it asked for last is still the same, so recycled rows do not show stale images.
 */
public class ImageLoader {

    /**
     * Holds every loaded bitmap for as long as the loader lives; no entry is ever removed.
     */
    private Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
    /**
     * Weak keys, so a view that is no longer used can be collected; its pending load then finds no
     * entry and skips it.
     */
    private Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded first, even on a cache hit, so a slower load for this view's older url is not
        // shown over it.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The thread pool, not the serial queue, so many rows loading do not hold back other tasks
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    return bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // Cached even when the view has moved on, so the next request for this url is
                    // served at once.
                    memoryCache.put(url, bitmap);
                    if (url.equals(imageViews.get(imageView))) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
