/*
 * Robolectric test that taps the menu's scan tile without camera permission and expects a request
 * for the camera alone.
 */
package au.com.welvavan.evie.Core.activities;

import android.Manifest;
import android.content.Context;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncFragmentTest {

    @Test
    public void scanTileAsksForTheCamera() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = Backend.start(context).get();

        SyncFragment menu = (SyncFragment) main.getSupportFragmentManager().findFragmentByTag("MenuFragment");
        // The tile at index 2 is taken to be the scan tile; ScannerDialogTest finds the same tile
        // by content description instead.
        menu.content.getChildAt(2).performClick();

        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }
}
