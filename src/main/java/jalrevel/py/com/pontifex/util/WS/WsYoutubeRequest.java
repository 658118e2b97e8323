/*
 * Fetches the YouTube Data API search results for one channel. The URL is built once at class load
 * from an overridable base plus a fixed query asking for the snippet and id parts, newest first,
 * at most 30 results. getChannelList issues a GET for it with an empty suffix. getRequestFunctions
 * returns the body for any status code, so an API error body comes back just like a result.
 */
package jalrevel.py.com.pontifex.util.WS;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WsYoutubeRequest {

    /**
     * The query string is already complete, so any metodo is appended right after "maxResults=30".
     * The empty string that getChannelList passes leaves the query unchanged.
     */
    static String URL = System.getProperty("pontifex.youtube.url", "https://www.googleapis.com/youtube/v3/") + "search?key=YOUR_API_KEY&channelId=YOUR_CHANNEL_ID&part=snippet,id&order=date&maxResults=30";
    public static final int HTTP_time = 60000;

    /**
     * nameValuePairs and JsonObj are not used; the GET sends only the URL.
     */
    public static String getRequestFunctions(String metodo,List<NameValuePair> nameValuePairs, String JsonObj) throws IOException {

        HttpClient httpClient = new DefaultHttpClient();
        HttpParams par= httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(par, HTTP_time);
        HttpConnectionParams.setSoTimeout(par, HTTP_time);
        ConnManagerParams.setTimeout(par, HTTP_time);
        HttpGet httpget = new HttpGet(URL + metodo);
        HttpResponse httpResponse = httpClient.execute(httpget);
        if(httpResponse != null ) {
            //Get the data in the entity
            HttpEntity httpEntity = httpResponse.getEntity();

            //obtain the source of the response
            InputStream is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so "\n" is added back after each line before the
                // text is returned for JSON parsing.
                sb.append(line + "\n");
            }
            is.close();
            return sb.toString();
        }else{
            Log.e("Status line", "" + httpResponse.getStatusLine().getStatusCode());
        }
        return null;
    }

    public static String getChannelList() throws IOException {
        return getRequestFunctions("",null,null);
    }

}
