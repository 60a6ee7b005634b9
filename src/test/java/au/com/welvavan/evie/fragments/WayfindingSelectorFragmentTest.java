/*
 * Opens the wayfinding selector from the menu, waits for the map data through
 * Backend.awaitWayfinding, and drives its start, destination, current-events and continue buttons.
 * Picks go through the DestinationListPopup dialog: names() reads each row's WayfindingListItem
 * tag and pick() clicks the row whose text matches. The route test builds WayfindingActivity from
 * the intent the selector started and checks its first step and floor image. The map singleton is
 * cleared before each start so every test loads the map anew; one location test sets a last known
 * GPS position, the refusal test sets none.
 */
package au.com.welvavan.evie.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.SharedUI.WayfindingActivity;
import au.com.welvavan.evie.Views.DestinationListPopup;
import au.com.welvavan.evie.Views.MessageDialog;
import au.com.welvavan.wayfinding.route.WayfindingListItem;
import au.com.welvavan.wayfinding.route.WayfindingMap;
import au.gov.qld.qfes.cgesdeploy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wayfinding selector: opened from the menu, it loads the map and its floor
 * images, picks a start and a destination (all, filtered or current events) and opens the route
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WayfindingSelectorFragmentTest {

    private Context context;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Cleared before the activity starts, so no map loaded by an earlier test is reused.
        WayfindingMap.clearInstance();
        main = Backend.start(context).get();
    }

    @Test
    public void menuOpensTheSelectorWhoseRouteScreenShowsTheFirstStep() throws Exception {
        WayfindingSelectorFragment selector = openFromMenu();
        // Opening the selector also saves both floor images into the storage directory.
        assertTrue(floor("wf1_ground.png").exists() && floor("wf1_level1.png").exists());

        click(selector, R.id.wfs_button_start);
        pick("Main entrance");
        click(selector, R.id.wfs_button_dest);
        pick("Cafe");
        click(selector, R.id.wfs_continue_arrow);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WayfindingActivity.class.getName(), started.getComponent().getClassName());
        // Main entrance is node 1 and Cafe node 6 in this map, sent with the map id wf-1.
        assertEquals(1, started.getIntExtra("startNode", 0));
        assertEquals(6, started.getIntExtra("endNode", 0));
        assertEquals("wf-1", started.getStringExtra("wayfindingId"));

        // The route screen is built from the started intent, so it reads the same node and map
        // extras.
        WayfindingActivity route = Robolectric.buildActivity(WayfindingActivity.class, started).setup().get();
        assertEquals("Take the Lift up to Level 1", ((TextView) route.findViewById(R.id.wayfinding_route_text)).getText().toString());
        Bitmap floor = ((BitmapDrawable) ((ImageView) route.findViewById(R.id.wayfinding_route_image)).getDrawable()).getBitmap();
        // The first step's floor image is drawn at the 400 px width of the floor bitmap.
        assertEquals(400, floor.getWidth());
    }

    @Test
    public void destinationFilterNarrowsOnlyTheDestinationList() throws Exception {
        WayfindingSelectorFragment selector = openFromMenu();

        click(selector, R.id.wfs_button_dest);
        // The destination list is filtered to two places while the start list keeps all four.
        assertEquals(Arrays.asList("Cafe", "Conference room A"), names());
        click(selector, R.id.wfs_button_start);
        assertEquals(Arrays.asList("Cafe", "Main entrance", "Registration desk", "Conference room A"), names());
    }

    @Test
    public void currentEventsAtTheVenueListTheEventsAtMapNodes() throws Exception {
        // Permission, an enabled GPS provider and a last known position are all set before the
        // selector opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-27.4770);
        here.setLongitude(153.0170);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        WayfindingSelectorFragment selector = openFromMenu();

        click(selector, R.id.wfs_button_dest_event);
        // The events popup appears after a wait, not at once.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof DestinationListPopup);
        assertEquals(Arrays.asList("Opening keynote", "Morning tea"), names());
        pick("Morning tea");

        assertEquals("Morning tea", selector.destText.getText().toString());
        // Picking Morning tea fills the destination text and sets endNode to 6, the Cafe node.
        assertEquals(6, selector.endNode);
    }

    @Test
    public void currentEventsAwayFromTheVenueAreRefused() throws Exception {
        WayfindingSelectorFragment selector = openFromMenu();

        click(selector, R.id.wfs_button_dest_event);

        // Without a location the current-events button shows a MessageDialog instead of the list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog);
        assertEquals("You must be at the venue to view current events",
                ((TextView) dialog.findViewById(R.id.message_dialog_message)).getText().toString());
    }

    @Test
    public void continueShakesAMissingStartOrADestinationEqualToIt() throws Exception {
        WayfindingSelectorFragment selector = openFromMenu();
        View root = selector.getView();

        // Continue with no start sets an animation on the start box.
        click(selector, R.id.wfs_continue_arrow);
        assertNotNull(root.findViewById(R.id.wfs_start_box).getAnimation());

        click(selector, R.id.wfs_button_start);
        pick("Cafe");
        click(selector, R.id.wfs_button_dest);
        pick("Cafe");
        click(selector, R.id.wfs_continue_arrow);
        // A destination equal to the start shakes the destination box, and no activity is started.
        assertNotNull(root.findViewById(R.id.wfs_dest_box).getAnimation());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private WayfindingSelectorFragment openFromMenu() throws Exception {
        Backend.openEntry(main, "Find your way");
        // Waits for the map data before the fragment on top is taken as the selector.
        Backend.awaitWayfinding(context);
        return Backend.top(main);
    }

    private File floor(String name) {
        return new File(DeviceUtils.getStorageDir(context), name);
    }

    private static void click(WayfindingSelectorFragment selector, int id) {
        selector.getView().findViewById(id).performClick();
    }

    private static ListView popupList() {
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof DestinationListPopup);
        // The popup's first ListView in its decor view holds the rows.
        return Backend.all(popup.getWindow().getDecorView(), ListView.class).get(0);
    }

    private static List<String> names() {
        ListView list = popupList();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's tag is its WayfindingListItem; the name comes from there, not from the
            // row's text.
            names.add(((WayfindingListItem) list.getAdapter().getView(i, null, list).getTag()).name);
        }
        return names;
    }

    /** Clicks the popup row showing the name; the listener reads the item from the row's tag. */
    private static void pick(String name) {
        ListView list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are TextViews, so the shown text is compared with the name.
            if (((TextView) row).getText().toString().equals(name)) {
                // Passing the row itself lets the listener read the item from its tag.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // No matching row fails the test with the missing name.
        throw new AssertionError("no row " + name);
    }
}
