package au.com.welvavan.evie.Models;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.TextView;

import au.gov.qld.qfes.cgesdeploy.R;

import mapengine.MapFragment;

/**
 * Drives the map engine for Views.HereMaps: finds its fragment in here_maps_interface, starts
 * it, and draws the position, destination, route and venue asked for. What is asked before the
 * engine has started is kept and drawn once it has.
 */
public class MapHelper {

    private MapFragment engine;
    private boolean ready;
    private boolean paused;
    private double[] position;
    private boolean followUser;
    private boolean marker;
    private double[] destination;
    private double[] routeStart;
    private boolean routeFromUser;
    private String venueId;
    private String spaceId;

    public MapHelper() {
    }

    public static boolean isAvailable() {
        return MapFragment.isSupported();
    }

    public void initialize(FragmentActivity activity) {
        engine = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("map");
        // The activity must hold a fragment tagged "map". The engine calls back through
        // MapReadyRunnable once it is up.
        engine.start(new MapReadyRunnable(this));
    }

    void onEngineStarted() {
        // Until now every show call only stored its state, and this draws all of it at once.
        ready = true;
        draw();
    }

    /** Centres on the point, or on the user's position when known and startAtUserPos is set. */
    public void showPosition(double lat, double lng, boolean startAtUserPos, boolean addMarkerAtFocusPoint) {
        // Each call replaces the earlier point.
        position = new double[] {lat, lng};
        followUser = startAtUserPos;
        marker = addMarkerAtFocusPoint;
        draw();
    }

    public void showDestination(double lat, double lng) {
        destination = new double[] {lat, lng};
        draw();
    }

    /** A route to the destination from the start, or from the user's position when known. */
    public void showRoute(double startLat, double startLng, boolean routeFromUserPosition) {
        routeStart = new double[] {startLat, startLng};
        routeFromUser = routeFromUserPosition;
        draw();
    }

    public void showVenue(String venueId, String spaceId) {
        this.venueId = venueId;
        this.spaceId = spaceId;
        draw();
    }

    /** Says in place of the map that maps cannot be shown on this device. */
    public void showUnavailable(Activity activity) {
        TextView message = new TextView(activity);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.map_unavailable);
        activity.setContentView(message);
    }

    /** Back first leaves an open venue; true when it did. */
    public boolean handleBackPressed() {
        if (venueId == null) {
            return false;
        }
        // spaceId is kept, but it is only used together with a venue.
        venueId = null;
        draw();
        return true;
    }

    /** Stops showing the user's position while the screen is away. */
    public void pause() {
        paused = true;
        draw();
    }

    public void resume() {
        paused = false;
        draw();
    }

    private void draw() {
        if (!ready) {
            return;
        }
        // Every draw clears the map and rebuilds it from the stored fields, so the show calls may
        // come in any order.
        engine.clear();
        // The user's position is asked for only when an option needs it, and it may be null while
        // unknown.
        double[] user = followUser || routeFromUser ? engine.getPosition() : null;
        // The centre is the user's position when following and known, else the shown point, else
        // the destination.
        double[] centre = followUser && user != null ? user : position != null ? position : destination;
        if (centre != null) {
            engine.setCenter(centre[0], centre[1]);
        }
        if (position != null && marker) {
            engine.addMarker("Marker", position[0], position[1]);
        }
        if (destination != null) {
            engine.addMarker("Destination", destination[0], destination[1]);
            // A route needs a destination, so a start alone draws nothing.
            if (routeStart != null) {
                double[] from = routeFromUser && user != null ? user : routeStart;
                engine.addRoute(from[0], from[1], destination[0], destination[1]);
            }
        }
        // While paused only the user's position is hidden, and the rest is still drawn.
        if ((followUser || routeFromUser) && !paused) {
            engine.showPosition();
        }
        if (venueId != null) {
            engine.openVenue(venueId, spaceId);
        }
    }
}
