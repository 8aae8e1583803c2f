package telvalor.blogto.utilities;

import android.content.Context;
import android.location.Location;

import java.util.Locale;
import java.util.Map;

/**
 * Distance from the device to a place, as a short label.
 */
public class DistanceCalculator {

    /**
     * The great-circle distance from the device (see GetCurrentLocation) to the given
     * coordinates, for example "350 m" or "1.2 km".
     *
     * @return the label, or "" when a coordinate is missing or not a number
     */
    public static String distance(Context context, String latitude, String longitude) {
        if (latitude == null || longitude == null) {
            return "";
        }
        Map<String, Object> device = GetCurrentLocation.location(context);
        float[] results = new float[1];
        try {
            Location.distanceBetween(
                    Double.parseDouble((String) device.get(GetCurrentLocation.LATITUDE)),
                    Double.parseDouble((String) device.get(GetCurrentLocation.LONGITUDE)),
                    Double.parseDouble(latitude),
                    Double.parseDouble(longitude),
                    results);
        } catch (NumberFormatException e) {
            return "";
        }
        float meters = results[0];
        if (meters < 1000) {
            return String.format(Locale.getDefault(), "%d m", Math.round(meters));
        }
        return String.format(Locale.getDefault(), "%.1f km", meters / 1000);
    }
}
