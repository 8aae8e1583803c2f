package telvalor.blogto.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's last known position, as strings ready for the API's latitude and longitude
 * parameters.
 */
public class GetCurrentLocation {

    /**
     * Keys of the map returned by location.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    /**
     * Downtown Toronto, used when the device position is unknown.
     */
    public static final String TORONTO_LATITUDE = "43.653226";
    public static final String TORONTO_LONGITUDE = "-79.383184";

    /**
     * The newest last known position of the enabled providers, under LATITUDE and LONGITUDE as
     * decimal strings. Without location permission or any known position, the Toronto
     * coordinates are returned.
     */
    public static Map<String, Object> location(Context context) {
        Map<String, Object> location = new HashMap<>();
        location.put(LATITUDE, TORONTO_LATITUDE);
        location.put(LONGITUDE, TORONTO_LONGITUDE);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return location;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location lastKnown = null;
        for (String provider : locationManager.getProviders(true)) {
            Location providerLocation = locationManager.getLastKnownLocation(provider);
            if (providerLocation != null && (lastKnown == null || providerLocation.getTime() > lastKnown.getTime())) {
                lastKnown = providerLocation;
            }
        }

        if (lastKnown != null) {
            location.put(LATITUDE, String.valueOf(lastKnown.getLatitude()));
            location.put(LONGITUDE, String.valueOf(lastKnown.getLongitude()));
        }
        return location;
    }
}
