/*
 * Wraps the subscription web service. Each public method builds a relative path with URL-encoded
 * query values and passes it to getRequestFunctions (GET) or postRequestFunctions (POST). Both
 * join the path to a base URL from a system property and return the response text. The GET path
 * returns a body only for status 200, or for 500 on the duplicate-check path, and otherwise throws
 * IOException. The POST path returns the body whatever the status. The Helper subclasses call
 * getRequestFunctions with their metodo paths.
 */
package jalrevel.py.com.pontifex.util.WS;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WsEventSuscription {

    /**
     * Read once at class load; setting the property afterwards has no effect.
     */
    static String URL = System.getProperty("pontifex.subscription.url", "https://events.example/fep/");
    public static final int HTTP_time = 60000;

    /**
     * nameValuePairs and JsonObj are not used here, so every parameter must already be encoded
     * into metodo.
     */
    public static String getRequestFunctions(String metodo,List<NameValuePair> nameValuePairs, String JsonObj) throws IOException {

        HttpClient httpClient = new DefaultHttpClient();
        HttpParams par= httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(par, HTTP_time);
        HttpConnectionParams.setSoTimeout(par, HTTP_time);
        ConnManagerParams.setTimeout(par, HTTP_time);
        HttpGet httpget = new HttpGet(URL + metodo);
        HttpResponse httpResponse = httpClient.execute(httpget);
        // the duplicate check also returns its body with status 500
        if(httpResponse != null && ((httpResponse.getStatusLine().getStatusCode() == 200)||(httpResponse.getStatusLine().getStatusCode() == 500 && metodo.contains("asistenciaEventos/duplicado?cedula="))) ) {
            //Get the data in the entity
            HttpEntity httpEntity = httpResponse.getEntity();

            //obtain the source of the response
            InputStream is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
                Log.e("sb",sb.toString());
            }
            is.close();
            return sb.toString();
        }else{
            Log.e("Status line", "" + httpResponse.getStatusLine().getStatusCode());
        }
        // Callers parse the body, so any other status is a failed request.
        throw new IOException("Status " + httpResponse.getStatusLine().getStatusCode());
    }

    /**
     * No status check is made, so an error response's body is returned like any other, and callers
     * tell success from failure by its content. When both form pairs and JsonObj are given, the
     * JSON entity replaces the form entity.
     */
    public static String postRequestFunctions(String metodo,List<NameValuePair> nameValuePairs, String JsonObj) throws IOException {

        HttpClient httpClient = new DefaultHttpClient();
        HttpParams par= httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(par, HTTP_time);
        HttpConnectionParams.setSoTimeout(par, HTTP_time);
        ConnManagerParams.setTimeout(par, HTTP_time);
        HttpPost httppost = new HttpPost(URL + metodo);
        if (nameValuePairs != null)
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        if (JsonObj != null){
            httppost.setEntity(new StringEntity(JsonObj,"UTF8"));
            httppost.setHeader("Content-type", "application/json");
        }

        HttpResponse httpResponse = httpClient.execute(httppost);
        if(httpResponse != null ) {
            //Get the data in the entity
            HttpEntity httpEntity = httpResponse.getEntity();

            //obtain the source of the response
            InputStream is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
                Log.e("sb",sb.toString());
            }
            is.close();
            return sb.toString();
        }else{
            Log.e("Status line", "" + httpResponse.getStatusLine().getStatusCode());
        }
        return null;
    }

    // URL-encodes a query parameter value
    private static String encode(String value) throws UnsupportedEncodingException {
        // String.valueOf turns null into the text "null", so a null argument is sent as that word
        // rather than throwing. URLEncoder encodes a space as "+", for example "José Luis" becomes
        // "Jos%C3%A9+Luis".
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    public static String getIdentification(String dni) throws IOException {

        return getRequestFunctions("identificaciones?cedula="+encode(dni),null,null);
    }

    public static String getAsistenciaEventos(String name, String lastname) throws IOException {
        // Splits on single spaces. "Gómez López" gives paternal "Gómez" and maternal "López". A
        // single surname sends an empty maternal value, and any words after the second are not
        // sent.
        String[] lastname_array = lastname.split(" ");
        String second_lastname = lastname_array.length > 1 ? lastname_array[1] : "";
        // The page size is fixed at 10 starting from row 0, so only the first ten matches come
        // back.
        return getRequestFunctions("asistenciaEventos?nombre="+encode(name)+"&apellido_paterno="+encode(lastname_array[0])+"&apellido_materno="+encode(second_lastname)+"&page_size=10&first_row=0",null,null);
    }

    public static String getAsistenciaUnEventoDuplicado(String cedula, String tipo_doc, String evento_id) throws IOException {
        // The path must begin with the exact prefix that getRequestFunctions checks, or a 500
        // reply would throw instead of returning its body.
        String url ="asistenciaEventos/duplicado?cedula="+encode(cedula)+"&documento_tipo="+encode(tipo_doc)+"&evento_id="+encode(evento_id);
        Log.wtf("url",url);
        return getRequestFunctions(url,null,null);
    }
    public static String registerToEvent(String obj) throws IOException {
        // obj is JSON text sent as the request body with a JSON content type.
        return postRequestFunctions("asistenciaEventos",null,obj);
    }

    public static String getSubscriptions(String documento_tipo, String documento_numero) throws IOException {
        return getRequestFunctions("inscripciones?documento_tipo="+encode(documento_tipo)+"&documento_numero="+encode(documento_numero),null,null);
    }
}
