package jalrevel.py.com.pontifex.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks for location updates from the enabled providers (GPS and network) as soon as it is
 * created; each update goes to callBackLocation until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

    private LocationManager locationManager;
    private boolean canGetLocation = false;

    public GPSTracker(Context context) {
        // Registering for updates needs location permission; without it requestLocationUpdates
        // throws SecurityException.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is on. It does not mean a location has arrived yet.
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        // At most one update a second, and only after moving 10 m
        if (isNetworkEnabled) {
            // Both providers feed this same listener, so callBackLocation may get updates from
            // either, in any order.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, this);
        }
        if (isGPSEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
        }
    }

    /**
     * Overridden by callers to receive each new location; does nothing here.
     */
    public void callBackLocation(Location location) {
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * Removes this listener from every provider it was registered with.
     */
    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        callBackLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
