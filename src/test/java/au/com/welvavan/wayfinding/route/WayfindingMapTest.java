/*
 * Downloads map data from the StubServer through WayfindingMap.downloadData and checks routing,
 * step descriptions, drawing, name lookup and sorting on the loaded singleton. download() turns
 * the callback into a Boolean by waiting until it has fired, and nodeIds() flattens a route into
 * node ids with '|' after each step. Rendering returns null until the floor images are in storage,
 * which the first test arranges by fetching each floor's mapName from the server.
 */
package au.com.welvavan.wayfinding.route;

import android.content.Context;
import android.graphics.Bitmap;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.Models.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode gives the drawn bitmap real pixels, which getPixel reads below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WayfindingMapTest {

    private Context context;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = Backend.connect(context);
    }

    private Boolean download(String guid) throws Exception {
        // A one-element array lets the callback lambda set the result that the wait then polls.
        final Boolean[] result = new Boolean[1];
        WayfindingMap.downloadData(context, ok -> result[0] = ok, guid);
        Backend.await(() -> result[0] != null);
        return result[0];
    }

    /**
     * Ids are appended with no separator, so the output is only unambiguous while every id is a
     * single digit.
     */
    private static String nodeIds(ArrayList<RouteStep> steps) {
        StringBuilder out = new StringBuilder();
        for (RouteStep step : steps) {
            for (Node node : step.nodes) {
                out.append(node.id);
            }
            out.append('|');
        }
        return out.toString();
    }

    @Test
    public void routeAcrossTwoFloorsIsDescribedAndDrawn() throws Exception {
        assertTrue(download("wf-1"));
        WayfindingMap map = WayfindingMap.getInstance();

        ArrayList<RouteStep> steps = map.getRoute(1, 5);
        // "123|45|" means step one covers nodes 1, 2 and 3 and step two nodes 4 and 5.
        assertEquals("123|45|", nodeIds(steps));
        assertEquals("Take the Lift up to Level 1", WayfindingMap.describeStep(steps, 0));
        assertEquals("Walk to Room A", WayfindingMap.describeStep(steps, 1));
        // The same lift step read the other way, from node 6 to 1, is described as going down.
        assertEquals("Take the Lift down to Ground floor", WayfindingMap.describeStep(map.getRoute(6, 1), 0));

        // Null before the floor images exist in the storage directory.
        assertNull(steps.get(0).renderBitmap(context));
        for (int i = 0; i < map.floorsById.size(); i++) {
            String name = map.floorsById.valueAt(i).mapName;
            // Copies each floor's image by its mapName from Assets/wf-1 on the server into
            // storage.
            try (InputStream in = new URL(server.getBaseUrl() + "Assets/wf-1/" + name).openStream()) {
                Files.copy(in, new File(DeviceUtils.getStorageDir(context), name).toPath());
            }
        }
        Bitmap drawn = steps.get(0).renderBitmap(context);
        assertEquals(400, drawn.getWidth());
        // Checks one pixel of the drawn route against a fixed ARGB value.
        assertEquals(0xFF39B54A, drawn.getPixel(50, 250));
    }

    @Test
    public void oneWayLinksAndUnknownMaps() throws Exception {
        assertTrue(download("wf-1"));
        WayfindingMap map = WayfindingMap.getInstance();
        // Node 5 to 6 goes through 4 while 6 to 5 goes straight, so the direct link runs one way
        // only.
        assertEquals("546|", nodeIds(map.getRoute(5, 6)));
        assertEquals("65|", nodeIds(map.getRoute(6, 5)));
        // Looking up LIFT-1 finds the node whose searchName is lift-1.
        assertEquals("lift-1", map.findNodeByName("LIFT-1").searchName);
        assertEquals("Cafe", map.selectableNodes.get(0).label);
        // A number past the last code point is dropped from the sort key.
        Node first = map.selectableNodes.get(0), second = map.selectableNodes.get(1);
        first.label = "Room 1200000";
        second.label = "Room A";
        // 1200000 is past the highest code point 1114111, so the first key falls short of Room A
        // and sorts before it.
        assertTrue(new NodeNameComparator(map).compare(first, second) < 0);

        // An unknown map id makes the download report false.
        assertFalse(download("no-such-map"));
    }
}
