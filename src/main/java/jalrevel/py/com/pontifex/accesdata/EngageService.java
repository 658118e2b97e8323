/*
 * Builds Engage REST URLs for the application list, the home data or one category's data, and
 * downloads the response as text. The two downloadData overloads pick the URL from a type string,
 * getUrlData opens an HttpURLConnection with timeouts, and readIt collects the body. Any failure
 * yields null, which the download tasks treat as a failed download.
 */
package jalrevel.py.com.pontifex.accesdata;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class EngageService {

    public static String FILE_NAME = "jsonEngage.json";

    public static String DATA_APPS = "apps";
    public static String DATA_HOME = "home";
    public static String DATA_CATEGORY = "category";


    /**
     * The home screen is fetched as a category with this id, through the same "/data" path as
     * other categories.
     */
    public static String CATEGORY_HOME = "YOUR_HOME_APPLICATION_ID";

    /**
     * Each URL can be overridden by a system property that is read once when the class loads;
     * otherwise the default shown is used.
     */
    private static String APPS_URL      = System.getProperty("pontifex.engage.apps.url", "https://papa-engage.neosperience.com/api/rest/client/YOUR_CLIENT_ID/applications");
    private static String CATEGORY_URL  = System.getProperty("pontifex.engage.category.url", "https://papa-engage.neosperience.com/api/rest/client/applications/");

    /**
     * Handles only DATA_APPS and DATA_HOME, e.g. "home" gives CATEGORY_URL + CATEGORY_HOME +
     * "/data"; any other type, including DATA_CATEGORY or null, returns null because equals is
     * called on the constant.
     */
    public static String downloadData(String type) {
        String url;
        if (EngageService.DATA_APPS.equals(type)) {
            url = APPS_URL;
        } else if (EngageService.DATA_HOME.equals(type)) {
            url = CATEGORY_URL + CATEGORY_HOME + "/data";
        } else {
            return null;
        }
        return getUrlData(url);
    }

    /**
     * Handles only DATA_CATEGORY; the id is appended without encoding, e.g. "42" gives
     * ".../applications/42/data".
     */
    public static String downloadData(String type, String category) {
        String response = null;
        if (EngageService.DATA_CATEGORY.equals(type)) {
            String url = CATEGORY_URL + category + "/data";
            response = getUrlData(url);
        }
        return response;
    }

    private static String getUrlData(String url) {
        String response = null;
        try {
            Log.d("EngageService", "Downloading data from: " + url);
            HttpURLConnection httpurlConnection = (HttpURLConnection) new URL(url).openConnection();
            httpurlConnection.setRequestProperty("Content-Type", "application/json");
            // A read stall over 10 seconds or a connect over 15 seconds throws, and the catch
            // below turns that into a null result.
            httpurlConnection.setReadTimeout(10000);
            httpurlConnection.setConnectTimeout(15000);
            // For HTTP error statuses, getInputStream throws, so a 404 or 500 reply also ends as
            // null.
            InputStream in = httpurlConnection.getInputStream();
            response = readIt(in);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", e.getMessage());
        }
        Log.d("EngageService", "Data downloaded: " + response);
        return response;
    }

    private static String readIt(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets '\n', so a non-empty result always ends
                // with a newline.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
