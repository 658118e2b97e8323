/*
 * Shows one content card. The card id comes from the intent and is handled in one of two ways:
 * when the launching extra marks the home screen, it goes to DownloadHomeCategory; otherwise
 * setLayoutContent looks it up in homeCards straight away. setLayoutContent fills the title,
 * subtitle, description, up to three link rows and the video button, and starts a background image
 * download. The downloaded image is kept in imagen, which both the tap-to-zoom dialog and sharing
 * read, so neither has an image until the download callback runs. The action bar gets a custom
 * layout with a title and a visible share button, and shareEvent sends the shown texts plus, when
 * it can be saved, a PNG copy of the image.
 */
package jalrevel.py.com.pontifex;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalrevel.py.com.pontifex.accesdata.DownloadHomeCategory;
import jalrevel.py.com.pontifex.accesdata.model.ContentModel;
import jalrevel.py.com.pontifex.util.DownLoadImage;
import jalrevel.py.com.pontifex.util.DownloadImageDelegate;
import jalrevel.py.com.pontifex.util.ImageFunctions;

public class DetailContentActivity extends BaseActivity implements DownloadImageDelegate {

	ImageView imageViewContent;
	TextView txtDetailContentTitle;
	TextView dcSubTitle;
	TextView dcDescription;
	ImageButton buttonVideo;
	String videoUrl;
	/**
	 * Rotated copy of the downloaded image. It stays null until the download callback runs, and
	 * the zoom dialog and sharing read it at tap time.
	 */
	Bitmap imagen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_content);
		// Kept so the zoom dialog's click listener has a Context to build the Dialog with.
		cxt = this;

		imageViewContent = (ImageView) findViewById(R.id.ivDetailContentImage);
		txtDetailContentTitle = (TextView) findViewById(R.id.txtDetailContentTitle);
		buttonVideo = (ImageButton) findViewById(R.id.buttonVideo);
		dcSubTitle = (TextView) findViewById(R.id.txtDetailContentSubtitle);
		dcDescription = (TextView) findViewById(R.id.txtDetailContentDescription);

		String cardId = getIntent().getStringExtra(ContentActivity.CARD_ID_MESSAGE);
		String from = getIntent().getStringExtra(HomeActivity.FROM_ACTIVITY_MSG);
		// The origin is compared as an exact string, so a missing or different value takes the
		// direct lookup in setLayoutContent.
		if(from != null && from.equals("HomeActivity")){
			// The activity and card id go to DownloadHomeCategory, so no views are filled on this
			// path here.
			new DownloadHomeCategory(this, cardId).execute();
		} else {
			setLayoutContent(cardId);
		}

		// The action bar is styled after the content call; when there is no action bar, the custom
		// title and share button are not shown at all.
		bar = getActionBar();
		if (bar != null) {
			bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
					R.color.classic_yellow)));
			bar.setDisplayHomeAsUpEnabled(false);
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayUseLogoEnabled(false);
			LayoutInflater inflator = getLayoutInflater();
			// Of the inflated action_bat_layout, only the title and share button are made visible;
			// the icon is removed from the layout.
			View lay = inflator.inflate(R.layout.action_bat_layout, null);
			TextView title_bar = (TextView) lay.findViewById(R.id.title);
			ImageView icon = (ImageView) lay.findViewById(R.id.icon_navbar);
			title_bar.setVisibility(View.VISIBLE);
			title_bar.setText(R.string.title_activity_detail_content);
			ImageButton bShare = (ImageButton) lay.findViewById(R.id.imgShare);
			bShare.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);

			
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

			bar.setCustomView(lay, layoutParams);
		}
		// Both listeners are attached while content may still be loading, so each reads its field
		// only when tapped.
		buttonImageListener();
		buttonVideoListener();
	}

	/**
	 * Fills the screen from the card with this id in homeCards. A missing card shows a toast, logs
	 * and finishes the activity instead.
	 */
	public void setLayoutContent(String cardId) {
		ContentModel content = homeCards.getContentById(cardId);
		if (content == null) {
			Toast.makeText(getApplicationContext(),"Contenido no encontrado", Toast.LENGTH_LONG).show();
			Log.e("DetailContent", "contenido no encontrado");
			finish();

		} else {
			// The image downloads asynchronously. The callback rotates it by -90 degrees, stores
			// it in imagen and fades it in, so zoom and share only see it after this runs.
			new DownLoadImage(this){
				@Override
				public void SetImg(Bitmap img,String idImage) {
					imagen = ImageFunctions.rotateImage(img, -90);
					imageViewContent.setImageBitmap(imagen);
					Animation fadeInAnimation = AnimationUtils.loadAnimation(DetailContentActivity.this, android.R.anim.fade_in);
					imageViewContent.startAnimation(fadeInAnimation);
				}
			}.execute(content.getImage());
			
			txtDetailContentTitle.setText(content.getTitle());
			dcSubTitle.setText(content.getSubtitle());
			dcDescription.setText(content.getDescription());

			// Opens the tapped link, dialing it when it looks like a phone number
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This listener is set only on the three link layouts below, so the tapped
					// view is always one of those ViewGroups.
					ViewGroup layout = (ViewGroup) v;
					// The first child of each link layout is the TextView holding the link's url.
					TextView text = (TextView) layout.getChildAt(0);
					String link = text.getText().toString();
					// The whole text must be the number: at least six characters, starting and
					// ending in digits, after an optional +country prefix and (area) group, so
					// "021 555 123" matches and "12345" or a web address with digits does not.
					Pattern phone = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]+[0-9]+[0-9])");
					Matcher m = phone.matcher(link);					
					// A match gets the tel: scheme so the view intent goes to the dialer; any
					// other text, such as a web address, is parsed as it stands.
					if(m.matches()) {
						link="tel:" + link;
					}
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(browserIntent);
				}
			};
			
			// if link1
			if (content.getLink1() != null) {
				LinearLayout linkLayout = (LinearLayout) findViewById(R.id.layoutLink1);				
				TextView linkTitle = (TextView) findViewById(R.id.txtLink1Title);
				linkTitle.setText(content.getLink1().getTitle());
				TextView linkContent = (TextView) findViewById(R.id.txtLink1Content);
				linkContent.setText(content.getLink1().getContent());
				linkLayout.setVisibility(View.VISIBLE);
				linkLayout.setOnClickListener(listener);
			}
			// if link2
			if (content.getLink2() != null) {
				LinearLayout linkLayout = (LinearLayout) findViewById(R.id.layoutLink2);				
				TextView linkTitle = (TextView) findViewById(R.id.txtLink2Title);
				linkTitle.setText(content.getLink2().getTitle());
				TextView linkContent = (TextView) findViewById(R.id.txtLink2Content);
				linkContent.setText(content.getLink2().getContent());
				linkLayout.setVisibility(View.VISIBLE);
				linkLayout.setOnClickListener(listener);
			}
			// if link3
			if (content.getLink3() != null) {
				LinearLayout linkLayout = (LinearLayout) findViewById(R.id.layoutLink3);				
				TextView linkTitle = (TextView) findViewById(R.id.txtLink3Title);
				linkTitle.setText(content.getLink3().getTitle());
				TextView linkContent = (TextView) findViewById(R.id.txtLink3Content);
				linkContent.setText(content.getLink3().getContent());
				linkLayout.setVisibility(View.VISIBLE);
				linkLayout.setOnClickListener(listener);
			}

			// if video
			if (content.getVideo() != null) {
				// When there is no video, videoUrl stays null and the button is hidden; until the
				// card has loaded, it is null too and a tap does nothing.
				videoUrl = content.getVideo();
			} else {
				buttonVideo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens a dialog with no title showing the image stretched to 700 by 700 pixels, so a 1200 by
	 * 800 image loses its proportions. With no image yet, the dialog shows only the layout's own
	 * content.
	 */
	private void buttonImageListener() {
		imageViewContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(cxt);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.zoom_image_event);
				ImageView img = (ImageView) dialog.findViewById(R.id.imageView4);
				if (imagen != null) {
					Bitmap scaled = Bitmap.createScaledBitmap(imagen, 700, 700,false);
					img.setImageBitmap(scaled);
				}
				dialog.show();
			}
		});
	}
	
	/**
	 * Opens the video url with a view intent, so the system picks the app that handles it.
	 */
	private void buttonVideoListener(){
		buttonVideo.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (videoUrl == null) {
					return;
				}
				Intent browserIntent1 = new Intent(Intent.ACTION_VIEW,Uri.parse(videoUrl));
				startActivity(browserIntent1);				
			}			
		});	
	}

	/**
	 * Has the View parameter of a click handler and only delegates to shareUsingIntent.
	 */
	public void shareEvent(View v) {
		shareUsingIntent();
	}

	public void shareUsingIntent() {
		String message = txtDetailContentTitle.getText().toString() + " - "
				+ dcSubTitle.getText().toString() + "\n"
				+ dcDescription.getText().toString();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		if (imagen != null) {
			File mFile = savebitmap(imagen);
			if (mFile != null) {
				Uri u = Uri.fromFile(mFile);
				share.putExtra(Intent.EXTRA_STREAM, u);
				share.setType("image/*");
			}
		}
		share.putExtra(Intent.EXTRA_TEXT, message + "\n\n http://link.example/evento");
		startActivity(Intent.createChooser(share, "Compartir con:"));
	}

	/**
	 * Writes the bitmap as CARD.png in the external storage root, replacing any earlier copy, so
	 * every share reuses one file. Any write failure returns null, and the caller then drops the
	 * attachment. The quality value 100 has no effect for PNG, which is lossless.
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
	 * Required by DownloadImageDelegate. Here it only logs, because the image arrives through
	 * SetImg.
	 */
	@Override
	public void processFinish(String output) {
		Log.e("DetalleContenido","Delegate de downloadImage");
	}
}
