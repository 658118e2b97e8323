/*
 * Holds one Engage application as plain fields, each set and read through its own accessor. The
 * coordinates are doubles, so they read 0.0 until setLatitud and setLongitud run, while the
 * strings stay null.
 */
package jalrevel.py.com.pontifex.accesdata.model;

import org.json.JSONArray;

/**
 * One Engage application: a commerce or a category, with the position shown on the map.
 */
public class EngageObject {

    private String id;
    private String name;
    private String iconURL;
    private String category;
    private double latitud;
    private double longitud;
    /**
     * Holds the same JSONArray object passed to setSucursales, not a copy, so later changes to
     * that array show through this field.
     */
    private JSONArray sucursales;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public void setSucursales(JSONArray sucursales) {
        this.sucursales = sucursales;
    }
}
