package jalrevel.py.com.pontifex.accesdata.model;

import android.content.Context;
import android.widget.ImageView;

/**
 * One row of the map's commerce list; url is the icon the row shows and distance is in metres.
 */
public class AppPreview {

    public String id;
    public String name;
    public String url;
    public double lat;
    public double lon;
    public double distance;
    /**
     * The constructor never sets this; it stays null until a caller assigns it.
     */
    public ImageView mView;

    /**
     * ctx and pCategory are accepted but not stored.
     */
    public AppPreview(Context ctx, String pId, String pName, String pCategory, String pIconURL, double pLat, double pLon, double pDistance){
        this.id = pId;
        this.name = pName;
        this.url = pIconURL;
        this.lat = pLat;
        this.lon = pLon;
        this.distance = pDistance;
    }
}
