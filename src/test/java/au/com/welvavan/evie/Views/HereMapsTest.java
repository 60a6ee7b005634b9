/*
 * Robolectric tests of the HereMaps activity, each reached as a user would reach it. fromWebPage
 * opens a web screen, hands its WebView client a callback URL carrying a map command, and takes
 * the activity intent that results. The tests then answer the permission request by hand, since
 * Robolectric shows no permission dialog, and read the map fragment's view as text. setUp reports
 * an arm64 ABI so the map engine counts as supported, and one test overrides that with x86_64.
 */
package au.com.welvavan.evie.Views;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Core.activities.WebViewScreen;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screen, started by a web page's map commands: what it draws, a refused
 * permission, and a device that the map engine does not run on.
 */
@RunWith(RobolectricTestRunner.class)
public class HereMapsTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Backend.start returns a controller. get() gives the MainActivity from which fromWebPage
        // opens the web screen.
        main = Backend.start(app).get();
        // Supported ABIs are a static Build value, set in every setUp so each test begins from
        // arm64.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
    }

    @Test
    public void directionsShowTheDestinationRouteAndVenueOnceAllowed() throws Exception {
        Intent intent = fromWebPage("{\"type\":\"showdirections\",\"fromlatitude\":\"-27.4698\",\"fromlongitude\":\"153.0251\","
                + "\"tolatitude\":\"-27.4705\",\"tolongitude\":\"153.026\"}");
        // venueId and spaceId are added on top of the intent from the page and come back in the
        // Venue line of the drawn text.
        HereMaps map = Robolectric.buildActivity(HereMaps.class, intent.putExtra("venueId", "hall").putExtra("spaceId", "2")).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        // Only the permissions actually requested are granted below, and write access to external
        // storage must not be among them.
        assertFalse(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so this
        // reports every requested permission as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        map.onRequestPermissionsResult(130, asked.requestedPermissions, granted);
        // Lets work posted to the main looper run for 100 ms so the map is drawn before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        String drawn = ((TextView) map.getFragmentManager().findFragmentByTag("map").getView()).getText().toString();
        // Centre equals the destination, and coordinates print to five decimals, so -27.4705 shows
        // as -27.47050 and 153.026 as 153.02600. The route runs from the from-coordinates to the
        // to-coordinates.
        assertEquals("Centre: -27.47050, 153.02600\nDestination: -27.47050, 153.02600\n"
                + "Route: -27.46980, 153.02510 to -27.47050, 153.02600\nVenue: hall, space 2", drawn);
        // The first Back does not finish the activity; only the second does.
        map.onBackPressed();
        assertFalse(map.isFinishing());
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void aRefusedPermissionClosesTheMap() throws Exception {
        HereMaps map = Robolectric.buildActivity(HereMaps.class, fromWebPage("{\"type\":\"showmap\",\"latitude\":\"-27.47\",\"longitude\":\"153.02\"}")).setup().get();
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        // Every entry is marked denied, which the activity answers with a toast and by finishing.
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        map.onRequestPermissionsResult(130, asked, refused);
        assertEquals("Sorry, but all of the permissions are required to use this functionality.", ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
    }

    @Test
    public void aDeviceWithoutTheEngineSaysMapsAreUnavailable() throws Exception {
        // Overrides the arm64 value from setUp before the activity is built, so the engine check
        // sees an unsupported ABI.
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        HereMaps map = Robolectric.buildActivity(HereMaps.class, fromWebPage("{\"type\":\"showmap\",\"latitude\":\"-27.47\",\"longitude\":\"153.02\"}")).setup().get();
        assertTrue(Backend.findText(map.getWindow().getDecorView(), "Maps are not available on this device.") != null);
    }

    /** The intent that a web page's bridge command starts. */
    private Intent fromWebPage(String json) {
        WebViewScreen page = Backend.open(main, "Shift briefing");
        // The client must return true for a callback: URL, meaning it handles the URL itself
        // instead of letting the WebView load it. The map activity is started from that handling.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "callback:" + json));
        // The web screen's command starts its activity from main, so the intent is read from
        // main's started activities.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HereMaps.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
