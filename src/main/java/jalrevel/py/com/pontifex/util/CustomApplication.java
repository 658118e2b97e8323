/*
 * Starts a background thread when the app process is created. The thread downloads a data set
 * through EngageService and writes it as UTF-8 to an app-private file.
 */
package jalrevel.py.com.pontifex.util;

import android.app.Application;

import java.io.IOException;
import java.io.OutputStream;

import jalrevel.py.com.pontifex.accesdata.EngageService;

public class CustomApplication extends Application {
    public String fb_request_pages;

    @Override
    public void onCreate() {
        super.onCreate();
        // Saves the Engage applications list that MapActivity reads; a failed download keeps the
        // file of the last start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download runs on this thread rather than the main thread, because Android
                // rejects network I/O on the main thread.
                String data = EngageService.downloadData(EngageService.DATA_APPS);
                if (data != null) {
                    try {
                        // MODE_PRIVATE replaces any existing content, so after a successful write
                        // the file holds only this download.
                        OutputStream out = openFileOutput(EngageService.FILE_NAME, MODE_PRIVATE);
                        out.write(data.getBytes("UTF-8"));
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
