package au.com.welvavan.evie.Core.activities;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.SessionStore;
import au.com.welvavan.evie.Views.MessageDialog;
import au.com.welvavan.evie.fragments.WayfindingSelectorFragment;
import au.com.welvavan.wayfinding.route.WayfindingMap;
import au.gov.qld.qfes.cgesdeploy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR scanner from the menu's scan tile: a ZXing-encoded code in a camera frame takes each
 * route of handleQrCode.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerDialogTest {

    private Context context;
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SessionStore session = new SessionStore();
        session.profileId = "p1";
        session.save(context);
        server = Backend.connect(context);
        Backend.sync(context);
        WayfindingMap.clearInstance();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps the menu's scan tile; the scanner opens on the camera. */
    private ScannerDialog openScanner() {
        SyncFragment menu = (SyncFragment) main.getSupportFragmentManager().findFragmentByTag("MenuFragment");
        for (int i = 0; i < menu.content.getChildCount(); i++) {
            View tile = menu.content.getChildAt(i);
            if ("scan".equals(String.valueOf(tile.getContentDescription()))) {
                tile.performClick();
            }
        }
        ScannerDialog scanner = (ScannerDialog) main.popupDialog;
        assertTrue(scanner.isShowing() && scanner.camera != null);
        return scanner;
    }

    /** Shows the code to the camera of a newly opened scanner. */
    private void scan(String text) throws Exception {
        ScannerDialog scanner = openScanner();
        shadowOf(scanner.camera).invokePreviewCallback(QrFrames.code(text, scanner.frameWidth, scanner.frameHeight));
        Backend.await(() -> !scanner.isShowing());
    }

    private Fragment top() {
        return (Fragment) main.getFragmentManager().findFragmentById(R.id.main_content);
    }

    private static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_message)).getText().toString();
    }

    @Test
    public void menuHeaderCodeOpensTheHeadersPage() throws Exception {
        scan("sa~cges~3~6,1");

        assertTrue(top() instanceof WayfindingSelectorFragment);
        Backend.awaitWayfinding(main);
        assertEquals(1, top().getArguments().getInt("moduleId"));
    }

    @Test
    public void wayfindingCodeOpensTheSelectorAtItsStart() throws Exception {
        scan("sm~wf-1~registration");

        Backend.awaitWayfinding(main);
        TextView start = (TextView) top().getView().findViewById(R.id.wfs_start_text);
        assertEquals("Registration desk", start.getText().toString());
    }

    @Test
    public void moduleCodeOpensTheModule() throws Exception {
        scan("sp~160,1~{\"values\":{\"from\":\"poster\"}}");

        assertTrue(top() instanceof WayfindingSelectorFragment);
        Backend.awaitWayfinding(main);
        assertEquals(1, top().getArguments().getInt("moduleId"));
    }

    @Test
    public void accessCodeIsAcceptedByTheServer() throws Exception {
        scan("sc~WELCOME1");

        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("The code for Pat Lee has been accepted", latestMessage());
        assertEquals("WELCOME1", server.lastRequest("/api/accesscode").getString("accessCode"));
    }

    @Test
    public void kioskCodeChecksInAtTheServer() throws Exception {
        scan("sk~K-REG");

        Backend.await(() -> main.getWindow().findViewById(136684) != null);
        TextView message = (TextView) main.getWindow().findViewById(R.id.portal_large_msg_message);
        assertEquals("Pat, you are checked in at Registration desk.", message.getText().toString());
        assertEquals("p1", server.lastRequest("/api/kiosk").getString("profileId"));
    }

    @Test
    public void badgeCodeIsSentToTheServer() throws Exception {
        scan("BADGE-0042");

        Backend.await(() -> main.getWindow().findViewById(136684) != null);
        TextView title = (TextView) main.getWindow().findViewById(R.id.portal_large_msg_title);
        assertEquals("Safety champion", title.getText().toString());
        assertEquals("BADGE-0042", server.lastRequest("/api/badge").getString("badgeRefCode"));
    }

    @Test
    public void unsupportedCodeIsReported() throws Exception {
        scan("https://example.com/not-a-code-of-ours");

        assertEquals("Unsupported QR Code", ShadowToast.getTextOfLatestToast());
        assertNull(main.popupDialog);
    }

    @Test
    public void aFrameWithoutACodeKeepsScanning() throws Exception {
        ScannerDialog scanner = openScanner();
        Camera camera = scanner.camera;

        shadowOf(camera).invokePreviewCallback(QrFrames.blank(scanner.frameWidth, scanner.frameHeight));
        Backend.await(() -> shadowOf(camera).getAddedCallbackBuffers().size() == 2);
        assertTrue(scanner.isShowing() && !shadowOf(camera).isReleased());

        shadowOf(camera).invokePreviewCallback(QrFrames.code("sa~cges~3~6,1", scanner.frameWidth, scanner.frameHeight));
        Backend.await(() -> top() instanceof WayfindingSelectorFragment);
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
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
    }
}
