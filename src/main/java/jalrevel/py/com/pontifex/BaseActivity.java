/*
 * Gives the app's screens a shared base: onCreate builds a title-less loading dialog that cannot
 * be cancelled, and subclasses add their own layout after calling it. The protected fields
 * (context, action bar, three bottom-menu icons, caller name, application) are left empty here and
 * are filled by each subclass in its own onCreate. The static homeCards list is shared by every
 * screen for the life of the process. verificaConexion is a static helper for checking
 * connectivity before network work.
 */
package jalrevel.py.com.pontifex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import jalrevel.py.com.pontifex.accesdata.model.ContentList;
import jalrevel.py.com.pontifex.util.CustomApplication;

public class BaseActivity extends Activity {

    protected Context cxt;
    protected ActionBar bar;
    protected ImageView icon_bible_menu, icon_places_menu, icon_pigeon_menu;
    protected Dialog loadingDialog;
    protected String from;
    protected CustomApplication app;
    /**
     * Static, so one list is shared by all activities for the whole process; ContentActivity reads
     * it when building its list adapter.
     */
    public static ContentList homeCards;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any subclass layout exists, so subclasses must call super.onCreate first
        // before touching loadingDialog.
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(false);
    }

    protected static boolean verificaConexion(Context ctx) {
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No sólo wifi, también GPRS
        NetworkInfo[] redes = connec.getAllNetworkInfo();
        // Only the first two entries of getAllNetworkInfo are examined, whatever their type; an
        // empty array gives false, and one CONNECTED entry among them is enough for true.
        for (int i = 0; i < 2 && i < redes.length; i++) {
            // ¿Tenemos conexión? ponemos a true
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                bConectado = true;
            }
        }
        return bConectado;
    }

}
