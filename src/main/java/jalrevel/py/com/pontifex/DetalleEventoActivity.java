/*
 * Shows one event passed as a JSON string in the jsonData extra. onCreate reads the event's name,
 * times, description, place and cover, fills the text views, puts a marker on the map and starts
 * the cover download. Parsing also fills the fields the later handlers use: mapPos for opening the
 * maps app, startTime and endTime in milliseconds for the calendar intent, and imagen for the zoom
 * dialog and sharing. A missing place hides only the map. A missing id or name jumps to the final
 * catch and skips the remaining JSON work, while a missing cover skips only the image download.
 * The other methods open the maps app, share, add to the calendar or open a page, reading what
 * onCreate stored.
 */
package jalrevel.py.com.pontifex;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jalrevel.py.com.pontifex.util.DownLoadImage;
import jalrevel.py.com.pontifex.util.DownloadImageDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class DetalleEventoActivity extends FragmentActivity implements DownloadImageDelegate{

	JSONObject data;
	String eventId;
	String id;
	String title;
	private Context cxt;

	TextView txtDireccion;
	TextView txtHorario;
	TextView txtTlEventos;
	TextView txtDescripcion;
	ImageView imageViewEvent;
	ImageButton bCal;
	ImageButton bShare;
	ArrayList<Eventos> events = new ArrayList<Eventos>();
	/**
	 * Downloaded cover image. It stays null until the download callback runs, and the zoom dialog
	 * and sharing read it.
	 */
	Bitmap imagen = null;
	/**
	 * Event position from place.location; it stays null when the event has no location.
	 */
	LatLng mapPos = null;
	
	/**
	 * The activity itself, handed to the image download as its delegate.
	 */
	private DownloadImageDelegate downloadImageDelegate = this;

	/**
	 * Start and end in epoch milliseconds for the calendar intent; 0 means missing or unparsable.
	 */
	long startTime;
	long endTime;

	GoogleMap map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_evento);
		ActionBar actionBar = getActionBar();

		txtTlEventos = (TextView) findViewById(R.id.txtTlEventos);
		txtHorario = (TextView) findViewById(R.id.txtHorario);
		txtDireccion = (TextView) findViewById(R.id.txtDireccion);
		// The event description is shown in the view with id txtTelefono.
		txtDescripcion = (TextView) findViewById(R.id.txtTelefono);	
		imageViewEvent = (ImageView) findViewById(R.id.imageViewEvent);
		bCal = (ImageButton) findViewById(R.id.imgCal);
		// The zoom listener is attached before the data is parsed, since it reads imagen only when
		// tapped.
		buttonImageListener();
		cxt = this;

		// get event data as JSON
		String jsonData = getIntent().getExtras().getString("jsonData");

		// A JSONException in this block, outside the nested place try, jumps to the final catch
		// and leaves the views not yet filled at their layout defaults.
		try {
			data = new JSONObject(jsonData);
			id = data.getString("id");

			// These locals shadow the millisecond fields, which is why the fields are later
			// written through this.
			String startTime = null;
			String endTime = null;

			if (data.has("start_time")) {
				startTime = data.getString("start_time");
				// A date-only value such as yyyy-MM-dd gets midnight at a fixed -0400 offset so it
				// fits the full pattern below.
				if(!startTime.contains("T")) {
					startTime+="T00:00:00-0400";
				}

				Date now = new Date();
				Date date_Time = null;

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				try {
					date_Time = format.parse(startTime);
					Log.e("fecha", date_Time.toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// ocultar add to calendar button
				if (date_Time != null && now.after(date_Time)) {
					bCal.setVisibility(View.GONE);
				}
			} else {
				// Without a start the schedule text is cleared; the code below clears it again
				// because date stays null.
				txtHorario.setText("");
			}
			txtTlEventos.setText(data.getString("name"));
			if (data.has("end_time")) {
				endTime = data.getString("end_time");
				// A date-only end_time gets the same midnight as a date-only start_time.
				if(!endTime.contains("T")) {
					endTime+="T00:00:00-0400";
				}
			}

			FrameLayout f_map = (FrameLayout) findViewById(R.id.map_lay);			
			txtDescripcion.setText(data.optString("description"));

			// get event location ========================================
			try {
				Log.e("lat, lng",
						data.getJSONObject("place").getJSONObject("location").getDouble("latitude")
						+", "
						+data.getJSONObject("place").getJSONObject("location").getDouble("longitude")
						);
				mapPos = new LatLng(data.getJSONObject("place").getJSONObject("location").getDouble("latitude"),
						data.getJSONObject("place").getJSONObject("location").getDouble("longitude"));

				SupportMapFragment supportmapfragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
				map = supportmapfragment.getMap();
				map.addMarker(new MarkerOptions().position(mapPos).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
				// The camera jumps to zoom 25 and then animates out to zoom 15 over 2000 ms.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapPos, 25));            
				map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
				final ScrollView scrollForm1 = (ScrollView) findViewById(R.id.scrollView2);

				// keeps the scroll view from stealing touches meant for the map
				ImageView imgMapBugFix = (ImageView) findViewById(R.id.imgMapBugFix);
				imgMapBugFix.setOnTouchListener(new View.OnTouchListener() {

					// On down and move, the scroll view is told not to intercept, and returning
					// false lets the touch pass on to the map under this image. On up, the block
					// is lifted and the event is consumed.
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							scrollForm1.requestDisallowInterceptTouchEvent(true);
							return false;

						case MotionEvent.ACTION_UP:
							scrollForm1.requestDisallowInterceptTouchEvent(false);
							return true;

						case MotionEvent.ACTION_MOVE:
							scrollForm1.requestDisallowInterceptTouchEvent(true);
							return false;

						default: 
							return true;
						}
					}
				});



			} catch (JSONException e) {
				f_map.setVisibility(View.GONE);
			}

			// set date/time strings and timestamps (for calendar)
			SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			Date date = null;
			try {
				date = startTime != null ? incomingFormat.parse( startTime ) : null;
				Date dataEnd = endTime != null ? incomingFormat.parse(endTime) : null;
				this.startTime = date != null ? date.getTime() : 0;
				this.endTime = dataEnd != null ? dataEnd.getTime() : 0;
			}catch(ParseException e){
				e.printStackTrace();
				Log.e("error", e.getMessage());
			}

			// outgoing formatter (where you going to and what is it going to look like)
			SimpleDateFormat outgoingFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm", Locale.getDefault());
			String fecha = date != null ? outgoingFormat.format( date ) : "";
			txtHorario.setText(fecha);

			// get event location name
			// "place" is optional, as in the events list.
			txtDireccion.setText(data.has("place") ? data.getJSONObject("place").optString("name") : "");
			txtTlEventos.setText(data.getString("name"));
			eventId = data.getString("id");

			// get event image
			String url = data.getJSONObject("cover").getString("source");
			Log.e("url...", url);
			// The callback stores the bitmap unrotated for zoom and sharing, then fades it into
			// view.
			new DownLoadImage(downloadImageDelegate){
				@Override
				public void SetImg(Bitmap img,String idImage) {
					imagen = img;					
					imageViewEvent.setImageBitmap(img);					
					Animation fadeInAnimation = AnimationUtils.loadAnimation(DetalleEventoActivity.this, android.R.anim.fade_in);
					imageViewEvent.startAnimation(fadeInAnimation);
				}
			}.execute(url);

		}catch(JSONException e){
			e.printStackTrace();
			Log.e("error", e.getMessage());
		}

		// actionBar style
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.classic_yellow)));
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			LayoutInflater inflator = getLayoutInflater();
			View lay = inflator.inflate(R.layout.action_bat_layout, null);
			TextView title_bar = (TextView) lay.findViewById(R.id.title);
			ImageView icon = (ImageView) lay.findViewById(R.id.icon_navbar);
			title_bar.setVisibility(View.VISIBLE);
			title_bar.setText(R.string.title_activity_detalle_evento);
			// bShare is assigned only here, from the custom action bar view, and
			// shareButtonListener relies on it.
			bShare = (ImageButton) lay.findViewById(R.id.imgShare);
			bShare.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

			actionBar.setCustomView(lay, layoutParams);
		}
	}

	/**
	 * Opens a dialog with no title showing the cover stretched to 700 by 700 pixels without
	 * filtering. With no image yet, the dialog shows only the layout's own content.
	 */
	public void buttonImageListener(){
		imageViewEvent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				final Dialog dialog = new Dialog(cxt);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.zoom_image_event);

				ImageView img = (ImageView) dialog.findViewById(R.id.imageView4);
				if (imagen!=null){
					Bitmap scaled = Bitmap.createScaledBitmap(imagen, 700, 700, false);
					img.setImageBitmap(scaled);
				}
				dialog.show();
			}
		});
	}

	/**
	 * Binds taps on the share button to shareUsingIntent only once this method is called; its View
	 * argument is not used.
	 */
	public void shareButtonListener(View v) {		
		bShare.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				shareUsingIntent();				
			}
		});
	}

	/**
	 * Opens the marker position parsed in onCreate in the maps app.
	 */
	public void goToGooogleMap(View v){
		abrirMaps(mapPos.latitude, mapPos.longitude);	
	}

	public void abrirMaps(Double lat, Double lon){
		//Abrir en el google maps
		Uri gmmIntentUri = Uri.parse("geo:0,0?q="+lat+","+lon);
		Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		// The intent is limited to one maps package. When nothing resolves it, an alert asking for
		// that app is shown instead of starting anything.
		intent.setPackage("com.google.android.apps.maps");
		if(intent.resolveActivity(getPackageManager()) != null)
			startActivity(intent);
		else {
			AlertDialog.Builder dialog  = new AlertDialog.Builder(this);
			dialog.setMessage("Es necesaria la aplicación de Google Maps");
			dialog.show();
		}		
	}

	public void shareEvent(View v) {	
		shareUsingIntent();			
	}

	public void shareUsingIntent(){
		String message = txtTlEventos.getText().toString();
		String mssg = txtDireccion.getText().toString();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		if(imagen!=null){
			File mFile = savebitmap(imagen);
			if (mFile != null) {
				Uri u = Uri.fromFile(mFile);
				share.putExtra(Intent.EXTRA_STREAM, u);
				share.setType("image/*");
			}
		}
		// The text reads "name - place (date ) link".
		share.putExtra(Intent.EXTRA_TEXT, message + " - " + mssg + " (" + txtHorario.getText().toString() + " ) http://link.example/evento");
		startActivity(Intent.createChooser(share, "Compartir con:"));
	}

	/**
	 * Overwrites CARD.png in the external storage root and returns null if writing fails, which
	 * makes the share text only.
	 */
	private File savebitmap(Bitmap bmp) {
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File file = new File(extStorageDirectory, "CARD.png");
		if(file.exists()){
			file.delete();
			file = new File(extStorageDirectory, "CARD.png");
		}			
		try (OutputStream outStream = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	/**
	 * Builds a calendar edit intent with the start in epoch milliseconds, 0 when unknown, and a
	 * yearly repeat rule. endTime is added only when it is known, and the title comes from the
	 * shown event name.
	 */
	public void agregarAlCalendario(View v){
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");        
		intent.putExtra("beginTime", startTime);        
		intent.putExtra("allDay", false);
		intent.putExtra("rrule", "FREQ=YEARLY");		
		if (endTime != 0){
			intent.putExtra("endTime", endTime);
		}
		intent.putExtra("title", txtTlEventos.getText().toString());
		startActivity(intent);		
	}

	/**
	 * Tries the app URI first. When no activity handles it, the same intent switches to the web
	 * address before starting; the Context argument is not used.
	 */
	public void getOpenFacebookIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("fb://page/sample.page"));
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);	
		if (list.size() == 0) {
			intent.setData(Uri.parse("https://www.facebook.com/page/sample.page"));
		}
		startActivity(intent);
	}

	/**
	 * Required by DownloadImageDelegate; it only logs, since the bitmap arrives through SetImg.
	 */
	@Override
	public void processFinish(String output) {
		Log.e("DetalleEvento","Delegate de downloadImage");
		
	}

}
