/*
 * Robolectric tests of the QR button on the wayfinding selector page: with camera permission the
 * page scanner opens, reads a generated QR frame and fills the selector's start; without it, only
 * a permission request is made. setUp clears the WayfindingMap instance and waits for wayfinding
 * to load before any test taps the button.
 */
package au.com.welvavan.evie.Core.activities;

import android.Manifest;
import android.content.Context;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.fragments.WayfindingSelectorFragment;
import au.com.welvavan.wayfinding.route.WayfindingMap;
import au.gov.qld.qfes.cgesdeploy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wayfinding selector's QR button: the page scanner reads a code and gives it to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PageScannerDialogTest {

    private MainActivity main;
    private WayfindingSelectorFragment selector;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the WayfindingMap instance so each test waits for a fresh load instead of reusing
        // one from an earlier test.
        WayfindingMap.clearInstance();
        main = Backend.start(context).get();
        Backend.openEntry(main, "Find your way");
        Backend.awaitWayfinding(context);
        selector = Backend.top(main);
    }

    @Test
    public void scannedCodeBecomesTheSelectorsStart() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        selector.getView().findViewById(R.id.wfs_button_qr).performClick();

        PageScannerDialog dialog = (PageScannerDialog) main.popupDialog;
        // The frame is drawn at the dialog's own frame size, so the preview callback gets a buffer
        // of the length it expects.
        shadowOf(dialog.camera).invokePreviewCallback(QrFrames.code("sm~wf-1~registration", dialog.frameWidth, dialog.frameHeight));
        Backend.await(() -> !dialog.isShowing());

        assertEquals("Registration desk", Backend.text(selector.getView(), R.id.wfs_start_text));
    }

    @Test
    public void withoutTheCameraItAsksInsteadOfShowing() {
        selector.getView().findViewById(R.id.wfs_button_qr).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        assertEquals(PageScannerDialog.CAMERA_REQUEST, request.requestCode);
        // The dialog object exists but is not showing while the permission is being asked for.
        assertFalse(main.popupDialog.isShowing());
    }
}
