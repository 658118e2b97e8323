/*
 * Base activity for the map screens: it builds a non-cancelable, untitled loading dialog and holds
 * static state that outlives any single instance, namely the list adapter, the parsed commerce and
 * category lists, and the user location.
 */
package jalrevel.py.com.pontifex;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import jalrevel.py.com.pontifex.accesdata.model.EngageListObject;
import jalrevel.py.com.pontifex.accesdata.model.UserLocation;
import jalrevel.py.com.pontifex.adapters.AppPreviewAdapter;

public abstract class MapBaseActivity extends AppCompatActivity {

    protected Dialog loadingDialog;
    public static AppPreviewAdapter mAdapterAppPreview;
    /**
     * Null until a parse succeeds; MapActivity checks this to decide whether the next visit must
     * load again.
     */
    protected static EngageListObject comercios;
    protected static UserLocation userLocation;
    protected static EngageListObject categorias;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadingDialog = new Dialog(MapBaseActivity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(false);
    }

}
