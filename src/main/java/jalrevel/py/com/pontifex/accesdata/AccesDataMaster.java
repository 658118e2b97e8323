/*
 * Fetches a URL over HTTP GET with one shared Apache HttpClient and returns the response body as
 * text. getHttpClient builds that client lazily on first use, executeHttpGet reuses it for every
 * request and reads the body line by line, and returnDataResours prefixes an action with the base
 * URL and turns any failure into a null result.
 */
package jalrevel.py.com.pontifex.accesdata;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AccesDataMaster {
	
	public static final int  HTTP_time = 30000;
	public static String     URL =  "https://api.example/ws/index.php/senso/";	
	public static String     URLHTTPVerific =  "api.example";
	private static HttpClient Client = null;	
	static Context context = null;
	static HostnameVerifier hostnameVerifier;
	private static String jsonConfigurado = null;
	private static JSONObject resulObjet = null;


	/**
	 * Creates the client only on the first call and keeps it in the static field, so the timeouts
	 * set here apply to every later request.
	 */
	private static HttpClient getHttpClient() {
		if (Client == null) {
			Client = new DefaultHttpClient();
			final HttpParams par = Client.getParams();
			// HTTP_time is in milliseconds, so 30000 gives 30 seconds each to connect, to wait for
			// data on the socket and to obtain a connection from the connection manager.
			HttpConnectionParams.setConnectionTimeout(par, HTTP_time);
			HttpConnectionParams.setSoTimeout(par, HTTP_time);
			ConnManagerParams.setTimeout(par, HTTP_time);
		}
		return Client;
	}
	
	@SuppressLint("NewApi")
	public static String executeHttpGet(Context con, String url, ArrayList<NameValuePair> postValores) throws Exception {
		BufferedReader in = null;
		context=con;


		try {
			HttpClient cliente = getHttpClient();

			HttpGet get = new HttpGet(url);

			HttpResponse repuesta = cliente.execute(get);
			in = new BufferedReader(new InputStreamReader(repuesta.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String linea = "";
			String NL = System.getProperty("line.separator");
			// Each line gets the platform line separator appended, so the original line endings
			// are normalised and a non-empty body ends with a separator, e.g. "a\r\nb" becomes
			// "a\nb\n" on Android.
			while ((linea = in.readLine()) != null) {
				sb.append(linea + NL);
			}
			in.close();

			return sb.toString();
		} finally {
			if (in != null) {
				try {
					in.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	

	/**
	 * Builds the full address by plain concatenation, e.g. Accion "users" gives ".../senso/users";
	 * every exception is swallowed, so a null return means the request failed.
	 */
	public String returnDataResours(Context context,String Accion){

		String jsonString = null;

		try {
			jsonString =  executeHttpGet(context,URL+Accion,null);
		} catch (Exception e) {
		}

		return jsonString;
	}



}
