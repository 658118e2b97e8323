/*
 * Runs the event lookup off the UI thread while the progress dialog is shown, parses the reply
 * into mJson and then, on the UI thread, either opens the detail screen or shows a not-found
 * toast.
 */
package jalrevel.py.com.pontifex.accesdata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import jalrevel.py.com.pontifex.DetalleEventoActivity;
import jalrevel.py.com.pontifex.util.WS.WsEventFacebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the details of the event whose id is params[0] and opens DetalleEventoActivity with the
 * JSON as the "jsonData" extra.
 */
public class GetEventDetalle extends AsyncTask<String, Void, Void> {

    /**
     * Stays null when the reply is null, on an IOException and on unparsable JSON; each of these
     * leads to the toast in onPostExecute.
     */
    JSONObject mJson = null;
    ProgressDialog dialog;
    Context context;

    public GetEventDetalle(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Cargando...");
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // At least one argument is required; calling execute with none throws
        // ArrayIndexOutOfBoundsException in the background.
        String eventId = params[0];

        try {
            String details = WsEventFacebook.getEventDetalle(eventId);
            // si hubo un problema
            if (details == null){
                mJson = null;
            } else {
                // The reply must be a JSON object; an array or other text throws JSONException and
                // leaves mJson null.
                mJson = new JSONObject(details);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IOException", e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mJson == null) {
            Toast.makeText(context, "Evento no encontrado", Toast.LENGTH_LONG).show();
            Log.e("DetailContent", "contenido no encontrado");
            dialog.dismiss();
        } else {
            Log.e("JSON", mJson.toString());
            Intent intent = new Intent(context, DetalleEventoActivity.class);
            // The JSON goes as text because Intent extras cannot carry a JSONObject; the receiving
            // activity must parse it again.
            intent.putExtra("jsonData", mJson.toString());
            context.startActivity(intent);
            dialog.dismiss();
        }
    }

}
