/*
 * Lets the user compose a square postcard: a photo from the square camera screen sits in a square
 * content area, with a selectable frame overlay on top, and the composed area can be shared as a
 * PNG. The horizontal effects strip passes the tapped position to changeMarco to swap the frame
 * drawable. The camera opens from the menu or from a first-launch dialog, and its result returns
 * through onActivityResult. Share captures layoutContent, writes it to the public Pictures folder
 * and sends it with ACTION_SEND. mSize, read in onCreate, sizes both the square area and the
 * decoded photo.
 */
package jalrevel.py.com.pontifex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.desmond.squarecamera.CameraActivity;
import com.desmond.squarecamera.ImageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jalrevel.py.com.pontifex.adapters.PostalEffectsAdapter;
import jalrevel.py.com.pontifex.listeners.RecyclerItemClickListener;

public class PostalActivity extends Activity {

    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private static final int TAKE_PICTURE = 1;
    /**
     * Static, so once the start dialog has been shown it stays off for every later PostalActivity
     * in the same process.
     */
    public static Boolean bandera_mostrar_camara_inicio = true;
    private RecyclerView rvEfects;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Screen size in pixels; only the width x is used, as the side of the square.
     */
    private Point mSize;
    private Dialog postalDialog;
    ImageView imViewAndroid;
    ImageView imgMarco;
    View layoutContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postal);

        rvEfects = (RecyclerView) findViewById(R.id.rvEfects);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        rvEfects.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvEfects.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new PostalEffectsAdapter(this);
        rvEfects.setAdapter(mAdapter);

        rvEfects.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                changeMarco(position);
            }
        }));

        Display display = getWindowManager().getDefaultDisplay();
        mSize = new Point();
        display.getSize(mSize);

        layoutContent = findViewById(R.id.layoutConten);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutContent.getLayoutParams();
        // The content area is made as tall as the screen is wide, giving a square; on a screen
        // 1080 pixels wide it is 1080 by 1080.
        params.height = mSize.x;
        layoutContent.setLayoutParams(params);

        imViewAndroid = (ImageView) findViewById(R.id.imViewAndroid);
        imgMarco = (ImageView) findViewById(R.id.imgMarco);
        String from = getIntent().getStringExtra(HomeActivity.FROM_ACTIVITY_MSG);
        // The camera prompt appears only when HomeActivity opened this screen and the static flag
        // is still true.
        if (from != null && from.equals("HomeActivity")) {
            if (bandera_mostrar_camara_inicio) {
                postalDialog = new Dialog(this);
                postalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                postalDialog.setContentView(R.layout.dialog_postal);
                //Add event on close dialog button click
                postalDialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postalDialog.dismiss();
                    }
                });
                //add listener for btnTakePhoto
                postalDialog.findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        takePhoto(null);
                        postalDialog.dismiss();
                    }
                });
                //show dialog
                postalDialog.show();
                // Cleared right after showing, whether or not the user then takes a photo.
                bandera_mostrar_camara_inicio = false;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Submenu titles double as identifiers, because onOptionsItemSelected tells the two
        // actions apart by title.
        SubMenu submenu1 = menu.addSubMenu("camara");
        SubMenu submenu2 = menu.addSubMenu("Share");


        MenuItem item1 = submenu1.getItem();
        item1.setIcon(R.mipmap.ic_action_camara);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem item2 = submenu2.getItem();
        item2.setIcon(R.mipmap.ic_action_share);
        item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any selected item whose title is not exactly Share opens the camera.
        if (menuItem.getTitle().equals("Share")) {
            Share();
        } else {
            takePhoto(null);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void Share() {
        Bitmap bitmap = ScreenShot();
        File mFile = savebitmap(bitmap);
        if (mFile == null) {
            Toast.makeText(this, "No se pudo guardar la postal", Toast.LENGTH_LONG).show();
            return;
        }
        Uri u = Uri.fromFile(mFile);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
        sendIntent.putExtra(Intent.EXTRA_STREAM, u);
        sendIntent.setType("image/*");
        startActivity(sendIntent);

    }

    private File savebitmap(Bitmap bmp) {
        String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        // The file name is the current time to the second plus .png.
        File file = new File(extStorageDirectory, dateFormat.format(date) + ".png");
        // Two saves in the same second would clash, so the existing file is deleted and the fixed
        // name postalshare.png is used instead.
        if (file.exists()) {
            file.delete();
            file = new File(extStorageDirectory, "postalshare" + ".png");
        }
        try (OutputStream outStream = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // On a write failure null is returned, and Share then tells the user instead of sharing.
            file = null;
        }

        return file;
    }

    public Bitmap ScreenShot() {

        // The copy has to be made while the drawing cache is on, because switching the cache off
        // discards the cached bitmap.
        layoutContent.setDrawingCacheEnabled(true);
        Bitmap bm = Bitmap.createBitmap(layoutContent.getDrawingCache());
        layoutContent.setDrawingCacheEnabled(false);
        return bm;
    }

    /**
     * The View parameter lets this serve as a layout click handler; calls from code pass null.
     * Nothing happens when the camera activity does not resolve.
     */
    public void takePhoto(View view) {
        // Check if any application exists that can handle our intent
        Intent intent = new Intent(this, CameraActivity.class);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, TAKE_PICTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.wtf("verif", "test");
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            // The returned URI's path is read as a file path and decoded to fit a square with the
            // screen width as its side.
            Uri photoUri = data.getData();
            Bitmap selectedImage = ImageUtility.decodeSampledBitmapFromPath(photoUri.getPath(), mSize.x, mSize.x);
            // Load the selected image into a preview
            imViewAndroid.setImageBitmap(selectedImage);
        }
    }

    public void changeMarco(int position) {
        // Frames are drawables named z plus the tapped position, so position 3 loads z3;
        // getIdentifier returns 0 when no drawable has that name.
        int idImg = getResources().getIdentifier("z" + position,
                "drawable", getApplicationContext().getPackageName());
        imgMarco.setImageResource(idImg);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }
}
