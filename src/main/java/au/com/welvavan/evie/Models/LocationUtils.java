package au.com.welvavan.evie.Models;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's location services and its last known position.
 */
public class LocationUtils {

    /**
     * True when the GPS or the network provider is switched on.
     */
    public static boolean isEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as switched off.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Puts the latitude in out[0] and the longitude in out[1] from the newest last known fix of any
     * provider; false when there is none or the location permission is refused.
     */
    public static boolean getLocation(Context context, double[] out) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and the newest fix by time wins whatever its
            // accuracy.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // A refused permission keeps any fix found before it, so the result may come from
            // fewer providers.
            Logger.warn("LocationUtils: " + e.getMessage());
        }
        if (best == null) {
            return false;
        }
        // The out array must hold at least two entries.
        out[0] = best.getLatitude();
        out[1] = best.getLongitude();
        return true;
    }
}
