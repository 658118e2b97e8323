package jalrevel.py.com.pontifex.util;

import android.app.Application;

/**
 * Holds app-wide state for the process lifetime; the field is null until some caller assigns it.
 */
public class CustomApplication extends Application {
    public String fb_request_pages;

}
