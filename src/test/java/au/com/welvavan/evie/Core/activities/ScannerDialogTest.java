/*
 * Robolectric tests that open the QR scanner from the menu's scan tile, feed its camera a frame
 * built by QrFrames, and check which page or message the decoded text leads to. setUp grants
 * camera permission so every openScanner call gets a live camera, and each scan waits until the
 * dialog closes before the top page is checked. Codes that lead to wayfinding also wait for it to
 * load. Two tests follow the camera itself: a frame without a code leaves the scanner running, and
 * closing the dialog or pausing the activity releases the camera.
 */
package au.com.welvavan.evie.Core.activities;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.view.View;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR scanner from the menu's scan tile: a ZXing-encoded code in a camera frame reaches
 * handleQrCode, which opens what it names (its server codes: BaseActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerDialogTest {

    private Context context;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears the wayfinding instance so codes that open wayfinding load it again in each test.
        WayfindingMap.clearInstance();
        controller = Backend.start(context);
        main = controller.get();
        // Granted up front so opening the scanner starts the camera instead of asking for
        // permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps the menu's scan tile; the scanner opens on the camera. */
    private ScannerDialog openScanner() {
        SyncFragment menu = (SyncFragment) main.getSupportFragmentManager().findFragmentByTag("MenuFragment");
        for (int i = 0; i < menu.content.getChildCount(); i++) {
            View tile = menu.content.getChildAt(i);
            // Tiles are matched by content description, so the loop does not depend on the scan
            // tile's position.
            if ("scan".equals(String.valueOf(tile.getContentDescription()))) {
                tile.performClick();
            }
        }
        ScannerDialog scanner = (ScannerDialog) main.popupDialog;
        // The scanner is held in popupDialog and must be showing with a camera before any frame is
        // fed.
        assertTrue(scanner.isShowing() && scanner.camera != null);
        return scanner;
    }

    /** Shows the code to the camera of a newly opened scanner. */
    private void scan(String text) throws Exception {
        ScannerDialog scanner = openScanner();
        shadowOf(scanner.camera).invokePreviewCallback(QrFrames.code(text, scanner.frameWidth, scanner.frameHeight));
        Backend.await(() -> !scanner.isShowing());
    }

    @Test
    public void menuHeaderCodeOpensTheHeadersPage() throws Exception {
        scan("sa~cges~3~6,1");

        assertTrue(Backend.top(main) instanceof WayfindingSelectorFragment);
        Backend.awaitWayfinding(main);
        // The header code opens the wayfinding selector with module id 1.
        assertEquals(1, Backend.top(main).getArguments().getInt("moduleId"));
    }

    @Test
    public void wayfindingCodeOpensTheSelectorAtItsStart() throws Exception {
        scan("sm~wf-1~registration");

        Backend.awaitWayfinding(main);
        assertEquals("Registration desk", Backend.text(Backend.top(main).getView(), R.id.wfs_start_text));
    }

    @Test
    public void moduleCodeOpensTheModule() throws Exception {
        scan("sp~160,1~{\"values\":{\"from\":\"poster\"}}");

        assertTrue(Backend.top(main) instanceof WayfindingSelectorFragment);
        Backend.awaitWayfinding(main);
        assertEquals(1, Backend.top(main).getArguments().getInt("moduleId"));
    }

    @Test
    public void unsupportedCodeIsReported() throws Exception {
        scan("https://example.com/not-a-code-of-ours");

        assertEquals("Unsupported QR Code", ShadowToast.getTextOfLatestToast());
        // An unsupported code closes the scanner and clears popupDialog, leaving only the toast.
        assertNull(main.popupDialog);
    }

    @Test
    public void aFrameWithoutACodeKeepsScanning() throws Exception {
        ScannerDialog scanner = openScanner();
        Camera camera = scanner.camera;

        shadowOf(camera).invokePreviewCallback(QrFrames.blank(scanner.frameWidth, scanner.frameHeight));
        // A count of two added callback buffers means one was queued again after the blank frame,
        // so the scanner is waiting for the next frame.
        Backend.await(() -> shadowOf(camera).getAddedCallbackBuffers().size() == 2);
        assertTrue(scanner.isShowing() && !shadowOf(camera).isReleased());

        shadowOf(camera).invokePreviewCallback(QrFrames.code("sa~cges~3~6,1", scanner.frameWidth, scanner.frameHeight));
        Backend.await(() -> Backend.top(main) instanceof WayfindingSelectorFragment);
        // A decoded code releases the camera as the next page opens.
        assertTrue(shadowOf(camera).isReleased());
        Backend.awaitWayfinding(main);
    }

    @Test
    public void closingTheScannerOrLeavingTheAppReleasesTheCamera() throws Exception {
        ScannerDialog scanner = openScanner();
        Camera camera = scanner.camera;
        scanner.cancel();
        assertTrue(shadowOf(camera).isReleased());

        camera = openScanner().camera;
        // Pausing the activity with the scanner open stops the preview and releases the camera.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
    }
}
