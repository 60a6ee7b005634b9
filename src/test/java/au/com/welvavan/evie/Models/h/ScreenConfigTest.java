/*
 * Checks that ScreenConfig.fromJson reads a screen's id, password and tiles, filling in defaults
 * for tile fields the JSON leaves out, and that TileConfig.fromJson rejects a tile with no height.
 */
package au.com.welvavan.evie.Models.h;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreenConfigTest {

    @Test
    public void screenAndTilesAreReadWithDefaults() throws Exception {
        ScreenConfig screen = new ScreenConfig();
        screen.fromJson(new JSONObject("{\"id\":\"home\",\"password\":\"1234\",\"tiles\":["
                + "{\"type\":\"QR\",\"image\":\"qr.png\",\"id\":\"t1\",\"height\":120,\"alpha\":0.5,\"visible\":true},"
                + "{\"type\":\"banner\",\"image\":\"b.png\",\"id\":\"t2\",\"height\":80}]}"));

        assertEquals("home", screen.id);
        assertEquals("1234", screen.password);
        assertEquals(2, screen.tiles.size());
        TileConfig qr = screen.tiles.get(0);
        // The type string is mapped to a number: "QR" reads as 4 and "banner" as 1.
        assertEquals(4, qr.type);
        assertEquals(0.5f, qr.alpha, 0.001f);
        assertTrue(qr.visible);
        TileConfig other = screen.tiles.get(1);
        assertEquals(1, other.type);
        // With no alpha or visible in the JSON, alpha defaults to 1 and visible to false.
        assertEquals(1f, other.alpha, 0.001f);
        assertFalse(other.visible);
    }

    @Test(expected = JSONException.class)
    public void tileWithoutHeightIsRejected() throws Exception {
        // height is required even when every other field is present.
        new TileConfig().fromJson(new JSONObject("{\"type\":\"image\",\"image\":\"a.png\",\"id\":\"t\"}"));
    }
}
