/*
 * Holds one place from a lookup as three strings, filled through setData or its alias set and read
 * back by the getters; nothing is parsed or checked.
 */
package app.weather;

/** A place: its name or address and its coordinates. */
public class PlaceResult {
    private String address;
    private String lat;
    private String lng;

    public void setData(String address, String lat, String lng) {
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public void set(String address, String lat, String lng) {
        setData(address, lat, lng);
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
