// Stand-in for the map engine behind Models.MapHelper (a renderer, not served): a fragment that
// lists as text what the map would draw.
package mapengine;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A map that starts asynchronously and then shows, one line each, its centre, markers, route,
 * the user's position and the open indoor venue. Its native part is built for ARM devices only.
 */
public class MapFragment extends Fragment {

    private final ArrayList<String> lines = new ArrayList<>();
    private TextView canvas;
    private boolean started;

    /** Whether the engine runs on this device. */
    public static boolean isSupported() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        canvas = new TextView(getActivity());
        canvas.setPadding(32, 32, 32, 32);
        canvas.setBackgroundColor(0xFFE8F0E0);
        canvas.setTextColor(0xFF2D2D2D);
        return canvas;
    }

    /** Starts the engine; onStarted runs on the main thread once the map can be drawn. */
    public void start(final Runnable onStarted) {
        new Handler(Looper.getMainLooper()).post(() -> {
            started = true;
            onStarted.run();
        });
    }

    public void clear() {
        draw(null);
    }

    public void setCenter(double lat, double lng) {
        draw("Centre: " + point(lat, lng));
    }

    public void addMarker(String label, double lat, double lng) {
        draw(label + ": " + point(lat, lng));
    }

    public void addRoute(double fromLat, double fromLng, double toLat, double toLng) {
        draw("Route: " + point(fromLat, fromLng) + " to " + point(toLat, toLng));
    }

    /** The device's last known position, or null when none is known or it may not be read. */
    public double[] getPosition() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return new double[] {fix.getLatitude(), fix.getLongitude()};
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }

    /** Shows the position indicator, at the last known position. */
    public void showPosition() {
        double[] position = getPosition();
        draw("Your position: " + (position == null ? "unknown" : point(position[0], position[1])));
    }

    public void openVenue(String venueId, String spaceId) {
        draw("Venue: " + venueId + ", space " + spaceId);
    }

    private void draw(String line) {
        if (!started) {
            throw new IllegalStateException("The map engine has not started");
        }
        if (line == null) {
            lines.clear();
        } else {
            lines.add(line);
        }
        canvas.setText(String.join("\n", lines));
    }

    private static String point(double lat, double lng) {
        return String.format(Locale.ENGLISH, "%.5f, %.5f", lat, lng);
    }
}
