/*
 * Holds the user's coordinates with a flag telling whether they came from a real fix. The
 * coordinates and the flag change independently.
 */
package jalrevel.py.com.pontifex.accesdata.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * The user's position; located stays false until a real fix replaces the starting coordinates.
 */
public class UserLocation {

    private double latitude;
    private double longitude;
    private boolean located;

    /**
     * located is left at its default of false here.
     */
    public UserLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public boolean getLocated() {
        return located;
    }

    public void setLocated(boolean located) {
        this.located = located;
    }

    /**
     * Leaves located unchanged; callers must call setLocated(true) themselves.
     */
    public void setLatLong(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Builds a new LatLng on each call, so an earlier result does not follow later setLatLong
     * calls.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
