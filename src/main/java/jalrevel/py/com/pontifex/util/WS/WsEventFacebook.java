/*
 * Sends POST requests to an events service and returns the response body as text. The base URL
 * comes from a system property, with a built-in default. getRequestFunctions creates a fresh
 * client per call, sets its timeouts, attaches either form fields or a JSON body, and reads the
 * reply line by line. getAllEvent and getEventDetalle only supply the endpoint path.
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WsEventFacebook {

    /**
     * Read once when the class loads, so the property must be set before this class is first used.
     */
    static String URL = System.getProperty("pontifex.events.url", "http://203.0.113.10/odp/public/facebook/");
    /**
     * Milliseconds: 60000 ms is 60 s, applied to the connect, socket read and connection-manager
     * waits.
     */
    public static final int HTTP_time = 60000;

    public static String getRequestFunctions(String metodo,List<NameValuePair> nameValuePairs, String JsonObj) throws IOException {

        HttpClient httpClient = new DefaultHttpClient();
        HttpParams par= httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(par, HTTP_time);
        HttpConnectionParams.setSoTimeout(par, HTTP_time);
        ConnManagerParams.setTimeout(par, HTTP_time);
        HttpPost httppost = new HttpPost(URL + metodo);
        if (nameValuePairs != null)
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // When both form pairs and JsonObj are given, this JSON entity replaces the form entity,
        // because setEntity keeps only the last entity set.
        if (JsonObj != null){
            httppost.setEntity(new StringEntity(JsonObj,"UTF8"));
            httppost.setHeader("Content-type", "application/json");
        }

        HttpResponse httpResponse = httpClient.execute(httppost);
        // Only status 200 yields a body; any other status is logged and thrown as an IOException,
        // which the callers already handle as a failed request.
        if(httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
            //Get the data in the entity
            HttpEntity httpEntity = httpResponse.getEntity();
            //obtain the source of the response
            InputStream is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so one "\n" is added back per line; a non-empty
                // body therefore always ends with a newline.
                sb.append(line + "\n");
            }
            is.close();
            return sb.toString();
        }else{
            Log.e("Status line", "" + httpResponse.getStatusLine().getStatusCode());
        }
        throw new IOException("Status " + httpResponse.getStatusLine().getStatusCode());
    }

    public static String getAllEvent(String JsonObj) throws IOException {
        return getRequestFunctions("events.json",null,JsonObj);
    }

    public static String getEventDetalle(String id) throws IOException {
        // The id becomes a path segment as given, for example id "42" requests the base URL plus
        // "eventdetails.json/42".
        return getRequestFunctions("eventdetails.json/"+id,null,null);
    }

}
