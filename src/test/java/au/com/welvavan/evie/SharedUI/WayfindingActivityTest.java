/*
 * Builds the route screen from start node 1 to end node 6 with wayfinding id wf-1 while no map is
 * held, then waits for the shared map to load and steps forward once. It then clears the map again
 * and recreates the activity. After recreation the same step text is expected and the previous
 * button is enabled, even though the map had to be downloaded again.
 */
package au.com.welvavan.evie.SharedUI;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.wayfinding.route.WayfindingMap;
import au.gov.qld.qfes.cgesdeploy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The route screen when the selector's map is gone: it downloads the map again, and a
 * rotation keeps the step shown.
 */
@RunWith(RobolectricTestRunner.class)
public class WayfindingActivityTest {

    @Test
    public void withoutTheMapItDownloadsItAndARotationKeepsTheStep() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.connect(context);
        // Clearing the shared map is what makes the activity download it.
        WayfindingMap.clearInstance();
        Intent intent = new Intent(context, WayfindingActivity.class)
                .putExtra("startNode", 1).putExtra("endNode", 6).putExtra("wayfindingId", "wf-1");
        ActivityController<WayfindingActivity> controller = Robolectric.buildActivity(WayfindingActivity.class, intent).setup();
        Backend.await(() -> WayfindingMap.getInstance() != null);
        controller.get().findViewById(R.id.wayfinding_route_next).performClick();
        // After one step forward the route text reads "Walk to Cafe".
        assertEquals("Walk to Cafe", text(controller.get()));

        // Clearing the map again makes the recreated activity download it a second time.
        WayfindingMap.clearInstance();
        controller.recreate();
        Backend.await(() -> WayfindingMap.getInstance() != null);

        assertEquals("Walk to Cafe", text(controller.get()));
        assertTrue(controller.get().findViewById(R.id.wayfinding_route_previous).isEnabled());
    }

    private static String text(WayfindingActivity route) {
        return ((TextView) route.findViewById(R.id.wayfinding_route_text)).getText().toString();
    }
}
