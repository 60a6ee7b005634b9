/*
 * Full-screen map activity. onCreate reads a focus point, route start, destination, fallback
 * position and venue from intent extras. initMap then passes each one that is set to MapHelper.
 * Map setup waits on runtime permissions: checkPermissions requests what is missing and initMap
 * stops, then onRequestPermissionsResult either finishes the screen or calls initMap again. Back
 * presses, pause and resume reach MapHelper only while MapHelper.isAvailable() is true.
 */
package au.com.welvavan.evie.Views;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import au.com.welvavan.evie.Models.MapHelper;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;
import java.util.List;

public class HereMaps extends FragmentActivity {

    /**
     * A coordinate pair whose values are both exactly 0.0 is treated as unset; initMap skips it.
     */
    private double lat;
    private double lng;
    private double startLat;
    private double startLng;
    private double destLat;
    private double destLng;
    /**
     * These replace lat and lng when startAtUserPos is true.
     */
    private double backupLat;
    private double backupLng;
    private boolean startAtUserPos = false;
    private boolean addMarkerAtFocusPoint = false;
    private boolean routeFromUserPosition = false;
    private String venueId = "";
    /**
     * The venue is shown only when both venueId and spaceId are non-empty.
     */
    private String spaceId = "";

    // Required Permissions Request
    private String[] requiredPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_WIFI_STATE
    };

    private MapHelper mapHelper;

    /**
     * Creates a fresh MapHelper on every call, including the second call made after permissions
     * are granted.
     */
    public void initMap() {
        mapHelper = new MapHelper();
        if (MapHelper.isAvailable()) {
            if (checkPermissions()) {
                mapHelper.initialize(this);
                // With startAtUserPos, the position is shown even when lat and lng are both zero,
                // using the backup pair instead.
                if (lat != 0.0 || lng != 0.0 || startAtUserPos) {
                    if (startAtUserPos) {
                        lat = backupLat;
                        lng = backupLng;
                    }
                    mapHelper.showPosition(lat, lng, startAtUserPos, addMarkerAtFocusPoint);
                }
                if (destLat != 0.0 || destLng != 0.0) {
                    mapHelper.showDestination(destLat, destLng);
                }
                if (startLat != 0.0 || startLng != 0.0) {
                    mapHelper.showRoute(startLat, startLng, routeFromUserPosition);
                }
                if (!TextUtils.isEmpty(venueId) && !TextUtils.isEmpty(spaceId)) {
                    mapHelper.showVenue(venueId, spaceId);
                }
            }
        } else {
            // The unavailable path runs without any permission check.
            mapHelper.showUnavailable(this);
        }
    }

    /**
     * Returns true only when every listed permission is already granted, leaving out storage on
     * API 29 and above. Otherwise it requests just the missing ones with request code 130 and
     * returns false, and map setup waits for onRequestPermissionsResult.
     */
    public boolean checkPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : requiredPermissions) {
            // Storage is asked for only below Android 10; later versions never grant it here.
            if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT >= 29) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (permissionsToRequest.size() > 0) {
            String[] missing = new String[permissionsToRequest.size()];
            permissionsToRequest.toArray(missing);
            ActivityCompat.requestPermissions(this, missing, 130);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: when maps are unavailable, handleBackPressed is never called. Otherwise
        // MapHelper gets the press first, and the default back runs only if it returns false.
        if (!MapHelper.isAvailable() || !mapHelper.handleBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.here_maps_interface);

        // Lock orientation based on the is_tablet flag.
        setRequestedOrientation(getResources().getBoolean(R.bool.is_tablet) ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        );

        // We can pull all the necessary data out of the intent.
        lat = getIntent().getExtras().getDouble("lat", 0);
        // Extra keys differ from field names, such as "long" for lng. The launching intent must
        // carry an extras bundle, and absent doubles read as 0, which initMap treats as unset.
        lng = getIntent().getExtras().getDouble("long", 0);
        startLat = getIntent().getExtras().getDouble("startLat", 0);
        startLng = getIntent().getExtras().getDouble("startLong", 0);
        destLat = getIntent().getExtras().getDouble("destLat", 0);
        destLng = getIntent().getExtras().getDouble("destLong", 0);
        backupLat = getIntent().getExtras().getDouble("backupLat", 0);
        backupLng = getIntent().getExtras().getDouble("backupLong", 0);
        startAtUserPos = getIntent().getExtras().getBoolean("startAtUserPos", false);
        addMarkerAtFocusPoint = getIntent().getExtras().getBoolean("addMarkerAtFocusPoint", false);
        routeFromUserPosition = getIntent().getExtras().getBoolean("routeFromUserPosition", false);
        venueId = getIntent().getExtras().getString("venueId", "");
        spaceId = getIntent().getExtras().getString("spaceId", "");

        // Set up the map.
        initMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MapHelper.isAvailable())
            mapHelper.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If any permission was denied, tell the user and close this screen.
        boolean fail = false;
        // One denied entry fails the whole request. An empty grantResults leaves fail false, so
        // initMap runs again and checks the permissions once more.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                fail = true;
            }
        }

        if (fail) {
            Toast.makeText(this, "Sorry, but all of the permissions are required to use this functionality.", Toast.LENGTH_SHORT).show();
            finish(); // Quits Here Maps as the permissions weren't accepted
        } else {
            // After grants, initMap runs again and this time checkPermissions returns true.
            initMap();
        }
    }

    @Override
    protected void onResume() {
        // resume is forwarded before super.onResume, while pause is forwarded after super.onPause.
        if (MapHelper.isAvailable())
            mapHelper.resume();
        super.onResume();
    }
}
