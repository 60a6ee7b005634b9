/*
 * Exercises MainActivity's host-activity jobs under Robolectric, against the stub server that
 * Backend.start connects and syncs for every test. Pushes reach the running activity as new
 * intents with Type, Message and Data extras through the push helper. Each test then checks the
 * dialog, page, started activity or stored server row that the push type produces. Other tests
 * drive QR and access codes, the large-message overlay, template-module submission, the
 * double-back exit and a refused camera permission. The only state shared between tests is the
 * static AppConfig.networkEnabled flag, which tearDown restores.
 */
package au.com.welvavan.evie.Core.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.Core.CoreAchievementOverlay;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Views.ModuleDialog;
import au.com.welvavan.evie.fragments.AlertsFragment;
import au.com.welvavan.evie.fragments.MessagingFragment;
import au.com.welvavan.evie.fragments.WayfindingSelectorFragment;
import au.gov.qld.qfes.cgesdeploy.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ServerState;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host activity's jobs from the running main activity: each push type routed by handleIntent,
 * the access code, kiosk and badge tasks against the server stand-in, and the large-message
 * overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private Context context;
    private StubServer server;
    /**
     * Kept so that push can deliver new intents to this same running activity instead of starting
     * another one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The server is read only after start, because connect inside start is what creates it on
        // first use.
        controller = Backend.start(context);
        main = controller.get();
        server = Backend.server();
    }

    @After
    public void tearDown() {
        // networkEnabled is static, so without this reset the offline access-code test would leave
        // every later test in the JVM without a network.
        AppConfig.networkEnabled = true;
    }

    /**
     * controller.newIntent hands the intent to the live activity's onNewIntent. A null message or
     * data is put as a null extra, which is how the read, achievement and popup pushes send no
     * text.
     */
    private void push(String type, String message, String data) {
        controller.newIntent(new Intent(context, MainActivity.class)
                .putExtra("Type", type).putExtra("Message", message).putExtra("Data", data));
    }

    private static void click(Dialog dialog, int id) {
        // Idling after the click runs the work the click posted to the main looper before the test
        // inspects the result.
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The top page: the visible fragment other than the menu. */
    private Fragment top() {
        // Scans the support fragment manager and returns the first visible fragment that is not
        // the SyncFragment menu, or null if there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && !(fragment instanceof SyncFragment)) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void alertBroadcastViewOpensTheAlertsListFromTheServer() throws Exception {
        // The alert arrives as an ordered broadcast with the package-qualified ALERT action, not
        // as an intent to the activity; the idle lets the receiver show its dialog.
        Intent alert = new Intent(context.getPackageName() + ".ALERT")
                .putExtra("Type", "0").putExtra("Message", "Storm warning");
        context.sendOrderedBroadcast(alert, null);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New Alert", Backend.text(dialog, R.id.message_dialog_title));
        assertEquals("Storm warning", Backend.text(dialog, R.id.message_dialog_message));
        click(dialog, R.id.message_dialog_positive);

        assertTrue(top() instanceof AlertsFragment);
        // The list is taken as the third child of the fragment's root view, so this lookup depends
        // on the AlertsFragment layout order.
        ListView list = (ListView) ((ViewGroup) top().getView()).getChildAt(2);
        // The alerts load from the server asynchronously; the stub serves two, and the first is
        // the storm notice checked below.
        Backend.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Storm warning: the outdoor sessions move to Room A.", list.getAdapter().getItem(0));
        // Tapping the positive button also clears the activity's messageDialog reference.
        assertNull(main.messageDialog);
    }

    @Test
    public void messageViewOpensTheThreadAndAPushFromThatThreadIsNotShownAgain() throws Exception {
        // Type 5 is a message, and its Data carries the sender id; viewing it opens the
        // MessagingFragment thread with p2.
        push("5", "Are you on site?", "p2");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New Message", Backend.text(dialog, R.id.message_dialog_title));
        click(dialog, R.id.message_dialog_positive);
        assertEquals("p2", ((MessagingFragment) top()).getRecipientId());

        // While the p2 thread is open, a further push from p2 raises no dialog, but one from p1
        // does.
        push("5", "Second message", "p2");
        assertNull(main.messageDialog);
        push("5", "From someone else", "p1");
        assertEquals("From someone else", Backend.text(main.messageDialog, R.id.message_dialog_message));
    }

    @Test
    public void promptsShowOkAloneOrYesAndNo() {
        // Type 6 is a prompt with a single Ok button and the negative button hidden; type 7 is a
        // Yes/No prompt.
        push("6", "Please move to the assembly area", null);
        Dialog ok = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, ok.findViewById(R.id.message_dialog_negative).getVisibility());
        assertEquals("Ok", Backend.text(ok, R.id.message_dialog_positive));
        click(ok, R.id.message_dialog_positive);
        assertTrue(!ok.isShowing() && main.messageDialog == null);

        push("7", "Are you safe?", null);
        Dialog yesNo = ShadowDialog.getLatestDialog();
        // A distinct dialog object shows that the Yes/No prompt is built anew rather than the
        // dismissed Ok dialog being reused.
        assertNotSame(ok, yesNo);
        assertEquals("Yes", Backend.text(yesNo, R.id.message_dialog_positive));
        click(yesNo, R.id.message_dialog_negative);
        assertTrue(!yesNo.isShowing() && main.messageDialog == null);
    }

    @Test
    public void readPushMarksTheNotificationReadOnTheServer() throws Exception {
        // Type 100 carries only a notification id in Data, and the activity reports it as read to
        // the server.
        push("100", null, "2");

        // The request runs asynchronously, so the test waits until the stub has stored a read_cges
        // row.
        Backend.await(() -> ServerState.stored(server, "read_cges") != null);
        JSONObject row = ServerState.stored(server, "read_cges").getJSONObject(0);
        assertEquals("2", row.getString("notificationId"));
    }

    @Test
    public void reminderViewOpensTheModule() throws Exception {
        // Built by hand because a reminder's ids travel as int extras named TemplateId and
        // ModuleId, as SessionAlarmService posts them, rather than in Data.
        controller.newIntent(new Intent(context, MainActivity.class).putExtra("Type", "50")
                .putExtra("Message", "Walk the venue").putExtra("TemplateId", 160).putExtra("ModuleId", 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Reminder", Backend.text(dialog, R.id.message_dialog_title));

        click(dialog, R.id.message_dialog_positive);

        assertTrue(!dialog.isShowing() && top() instanceof WayfindingSelectorFragment);
        // Waits for the selector's map and floor downloads to finish, so none of them outlives
        // this test.
        Backend.awaitWayfinding(main);
    }

    @Test
    public void achievementPushShowsTheAchievementOverlay() {
        // Type 8 with Data "1" makes the activity start CoreAchievementOverlay rather than show a
        // dialog.
        push("8", null, "1");

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CoreAchievementOverlay.class.getName(), started.getComponent().getClassName());
        // Robolectric records the started intent without launching it, so the overlay is built
        // from that intent to check its title and that a tap finishes it.
        CoreAchievementOverlay overlay = Robolectric.buildActivity(CoreAchievementOverlay.class, started).setup().get();
        TextView title = (TextView) ((ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("First check-in", title.getText().toString());
        title.performClick();
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void nativePopupPushShowsTheModuleDialog() throws Exception {
        // Type 102 carries JSON with a payload of title and message plus an arguments object;
        // empty arguments are enough to show a ModuleDialog.
        JSONObject data = new JSONObject()
                .put("payload", new JSONObject().put("title", "Welcome").put("message", "Doors open at 9"))
                .put("arguments", new JSONObject());
        push("102", null, data.toString());

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof ModuleDialog && popup.isShowing());
    }

    @Test
    public void scannedAccessCodeIsAcceptedOrRefusedByTheServer() throws Exception {
        Backend.login(context, "p1");
        // The "sc~" prefix routes the scan to the access-code request; WELCOME1 is a code the stub
        // accepts for the logged-in profile.
        main.handleQrCode(main, "sc~WELCOME1");
        // A null progressDialog marks the end of the request, since the dialog is cleared only
        // after the server answers.
        Backend.await(() -> main.progressDialog == null);
        assertEquals("The code for Pat Lee has been accepted",
                Backend.text(ShadowDialog.getLatestDialog(), R.id.message_dialog_message));
        // The request names this device as the scanner through its device id.
        assertEquals(DeviceUtils.getDeviceId(context), server.lastRequest("/api/accesscode").getString("scannerId"));

        // submitScannedCode is called directly with a code the stub refuses, skipping the QR
        // prefix handling.
        main.submitScannedCode("NOPE", true);
        Backend.await(() -> main.progressDialog == null);
        assertEquals("The code entered is invalid", Backend.text(ShadowDialog.getLatestDialog(), R.id.message_dialog_message));
    }

    @Test
    public void accessCodeWithoutTheServerSaysSo() throws Exception {
        Backend.login(context, "p1");
        // Switching the network flag off makes the same valid code end in the unreachable-server
        // message instead of acceptance.
        AppConfig.networkEnabled = false;

        main.submitScannedCode("WELCOME1", true);

        Backend.await(() -> main.progressDialog == null);
        assertEquals("Unable to reach the server. Please try again.",
                Backend.text(ShadowDialog.getLatestDialog(), R.id.message_dialog_message));
    }

    @Test
    public void kioskCheckInShowsTheLargeMessageThatFadesByItself() throws Exception {
        Backend.login(context, "p1");
        // The "sk~" prefix routes the scan to a kiosk check-in, which answers with the
        // large-message overlay instead of a dialog.
        main.handleQrCode(main, "sk~K-REG");

        // The overlay is found by the fixed view id it is added to the window with.
        Backend.await(() -> main.getWindow().findViewById(136684) != null);
        View overlay = main.getWindow().findViewById(136684);
        assertEquals("Pat, you are checked in at Registration desk.",
                ((TextView) overlay.findViewById(R.id.portal_large_msg_message)).getText().toString());

        // After 3500 ms the overlay has removed itself, so its parent is null without any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(overlay.getParent());
    }

    @Test
    public void badgeCodeShowsTheLargeMessageUntilTapped() throws Exception {
        // No login is needed for a badge code; this overlay stays after 5000 ms, unlike the kiosk
        // one.
        main.handleQrCode(main, "BADGE-0042");

        Backend.await(() -> main.getWindow().findViewById(136684) != null);
        View overlay = main.getWindow().findViewById(136684);
        assertEquals("Safety champion",
                ((TextView) overlay.findViewById(R.id.portal_large_msg_title)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertSame(overlay, main.getWindow().findViewById(136684));

        // Only the tap dismisses it, and the 500 ms idle lets its removal finish.
        overlay.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(overlay.getParent());
    }

    @Test
    public void unknownBadgeCodeIsReported() throws Exception {
        main.handleQrCode(main, "BADGE-9999");

        // Both conditions are awaited, since the refusal dialog appears only after the progress
        // dialog is gone.
        Backend.await(() -> main.progressDialog == null && ShadowDialog.getLatestDialog() != null);
        assertEquals("This badge code is not recognised",
                Backend.text(ShadowDialog.getLatestDialog(), R.id.message_dialog_message));
    }

    @Test
    public void templateModuleSubmissionIsAcknowledged() throws Exception {
        Backend.login(context, "p1");
        // Submits module 1 of template 4 for profile p1 and expects the acknowledgement dialog.
        main.submitTemplateModule(4, 1);

        Backend.await(() -> main.progressDialog == null);
        assertEquals("Your response has been received", Backend.text(ShadowDialog.getLatestDialog(), R.id.message_dialog_message));
        JSONArray stored = ServerState.stored(server, "templatemodule_cges");
        // The last stored row is checked because the stub server lives for the whole test JVM, so
        // earlier tests may have stored rows too.
        assertEquals(1, stored.getJSONObject(stored.length() - 1).getInt("moduleId"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsButNotSecondsApart() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The first press only shows the toast. A press 5 s later is outside the two-second window
        // and does not finish, but it opens a new window, so the press 1 s after it finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.onBackPressed();
        assertTrue(!main.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedCameraPermissionSaysTheScannerCannotRun() {
        // Request code 5 with the camera denied must produce the scanner toast rather than open
        // the scanner.
        main.onRequestPermissionsResult(5, new String[] {android.Manifest.permission.CAMERA},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});

        assertEquals(context.getString(R.string.permission_unable_camera_scanner), ShadowToast.getTextOfLatestToast());
    }
}
