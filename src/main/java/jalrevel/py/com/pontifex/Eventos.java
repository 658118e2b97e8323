/*
 * Holds one event's fields for listing. The constructor keeps the raw start string and parses it
 * with the yyyy-MM-dd'T'HH:mm:ssZ pattern, and setBitmap attaches the image later.
 */
package jalrevel.py.com.pontifex;

import android.graphics.Bitmap;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Eventos {

	public String location;
	public String nombre;
	public String end_time;
	public Date date_Time;
	public String date_Time_string;
	public String url;
	public String ident;
	public Bitmap bitmap;

	public Eventos(String plocation, String pnombre, String pdate_Time, String pident, String purl){
		location = plocation;
		nombre = pnombre;
		// This stays at the current time when the start string fails to parse.
		date_Time = new Date();
		date_Time_string = pdate_Time;
		url = purl;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		try {
			date_Time = format.parse(pdate_Time);
			Log.e("fecha", date_Time.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ident = pident;
	}

	public void setBitmap(Bitmap pbitmap){
		bitmap = pbitmap;
	}

}
