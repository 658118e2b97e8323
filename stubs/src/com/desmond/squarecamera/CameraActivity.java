// Stand-in for SquareCamera's CameraActivity: no device camera here; answers with the photo file named by the setting squarecamera.photo, else cancels.
package com.desmond.squarecamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String photo = System.getProperty("squarecamera.photo");
        if (photo != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
