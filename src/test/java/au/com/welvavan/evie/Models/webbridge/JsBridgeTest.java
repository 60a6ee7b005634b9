/*
 * Drives JsBridge with callback: URLs from a hosted page and checks the native effect of each
 * command type on a started main activity. Each payload is JSON after the callback: prefix, either
 * URL-encoded or raw. The bridge opens module screens, fragments, dialogs or activities, or it
 * hands a named callback back to the page through PageCallback. Results are read from the
 * activity's top fragment, the latest Robolectric dialog, the started-activity queue and the calls
 * PageCallback records.
 */
package au.com.welvavan.evie.Models.webbridge;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.Core.activities.ModuleScreen;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.SharedUI.FullImageActivity;
import au.com.welvavan.evie.Views.ActionSheet;
import au.com.welvavan.evie.Views.ModuleDialog;
import au.com.welvavan.evie.fragments.MessagingFragment;
import au.gov.qld.qfes.cgesdeploy.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web-page commands on the running main activity and the native popup.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * Filled only by PageCallback.runCallback, with one "name reference" string per call.
     */
    private final List<String> pageCalls = new ArrayList<>();
    private MainActivity main;
    private JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        main = Backend.start(RuntimeEnvironment.getApplication()).get();
        bridge = new JsBridge(main, 0, null, new PageCallback());
    }

    @Test
    public void contentOpensItsPageAndNavigateBackToRootClosesIt() throws Exception {
        String content = "{\"type\":\"content\",\"templateId\":4,\"moduleId\":2}";
        // This payload is URL-encoded while send() passes raw JSON, so both forms are accepted.
        assertTrue(bridge.handleCallbackUrl("callback:" + URLEncoder.encode(content, "UTF-8")));
        assertEquals(2, ((ModuleScreen) Backend.top(main)).moduleId);

        // A toroot value of "1" pops the whole back stack and leaves no entries.
        send("{\"type\":\"navigateback\",\"toroot\":\"1\"}");
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void messageThreadOpensForTheRecipient() throws Exception {
        send("{\"type\":\"messagethread\",\"publicprofileid\":\"def\"}");
        assertEquals("def", ((MessagingFragment) Backend.top(main)).getRecipientId());
    }

    @Test
    public void nativePopupButtonOpensItsTarget() throws Exception {
        JSONObject data = new JSONObject().put("title", "Find your way").put("message", "Pick a start")
                .put("buttons", new org.json.JSONArray().put(new JSONObject().put("label", "Go")
                        .put("templateId", 4).put("moduleId", 2)));
        // The popup's only button carries templateId 4 and moduleId 2, which is the module screen
        // expected on top after the tap.
        send(new JSONObject().put("type", "nativepopup").put("data", data)
                .put("arguments", "{\"values\":{\"start\":\"3\"}}").toString());

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof ModuleDialog && popup.isShowing());
        assertEquals("Find your way", Backend.text(popup, R.id.module_dialog_title));
        // One tap on the button both dismisses the popup and opens its target.
        Backend.tap(popup.getWindow().getDecorView(), "Go");

        assertFalse(popup.isShowing());
        assertEquals(2, ((ModuleScreen) Backend.top(main)).moduleId);
    }

    @Test
    public void callNumberEmailAndViewImageStartTheirActivities() throws Exception {
        send("{\"type\":\"callnumber\",\"phonenumber\":\"07 3000 1234\"}");
        send("{\"type\":\"email\",\"email\":\"ops@example.org\"}");
        send("{\"type\":\"viewimage\",\"url\":\"https://example.org/a.png\"}");

        // Robolectric hands the started activities back last first.
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("https://example.org/a.png", image.getStringExtra("imageUrl"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ops@example.org", mail.getDataString());
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // In the dial URI, each space in the number is encoded as %20.
        assertEquals("tel:07%203000%201234", dial.getDataString());
    }

    @Test
    public void bottomSheetRowCallsBackIntoThePageWithItsReference() throws Exception {
        send("{\"type\":\"bottomSheet\",\"reference\":\"r1\",\"buttons\":["
                + "{\"callback\":\"onShare\",\"title\":\"Share\",\"icon\":5},"
                + "{\"callback\":\"onDelete\",\"title\":\"Delete\",\"icon\":7}]}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ActionSheet);
        // Waits until the server has been asked for the Delete row's icon (icon 7), so the sheet's
        // image loading has reached the server before the tap.
        Backend.await(() -> Backend.server().lastRequest("/images/bi_7.png") != null);

        Backend.tap(sheet.getWindow().getDecorView(), "Delete");
        // The tapped row's callback name comes back paired with the sheet's reference, and the
        // sheet closes.
        assertEquals("[onDelete r1]", pageCalls.toString());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void displayPopupShowsTheServerPageInAPopup() throws Exception {
        send("{\"type\":\"displaypopup\",\"url\":\"/web/popup\"}");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof UrlPopup && popup.isShowing());
        WebView page = popup.findViewById(R.id.web_popup_page);
        // The leading slash of "/web/popup" is dropped when the path is joined to
        // ApiEndpoints.baseUrl.
        assertEquals(ApiEndpoints.baseUrl + "web/popup", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void badPayloadsDoNothing() throws Exception {
        // A URL without the callback: prefix is not handled, so the call returns false.
        assertFalse(bridge.handleCallbackUrl("https://example.org/"));
        // A callback URL with broken JSON is still claimed with true but has no effect.
        assertTrue(bridge.handleCallbackUrl("callback:{not json"));
        // A nativepopup with no message shows no dialog, and an unknown type is ignored. None of
        // these payloads shows a dialog or starts an activity.
        send("{\"type\":\"nativepopup\",\"data\":{\"title\":\"No message\"}}");
        send("{\"type\":\"whatever\"}");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Sends raw JSON and requires the bridge to claim the URL.
     */
    private void send(String json) {
        assertTrue(bridge.handleCallbackUrl("callback:" + json));
    }

    /** The hosting page: records the calls the bridge hands back to it. */
    private class PageCallback implements JsBridgeCallback {
        @Override public void onLogin(JSONObject obj) { }
        @Override public void refresh() { }
        @Override public void showDetails(JSONObject obj) { }
        @Override public void onUpload(JSONObject obj) { }
        @Override public void onLoggedIn(JSONObject obj) { }
        @Override public void onSuccess() { }
        @Override public void onCancel() { }
        /**
         * The other callback methods are left empty. Only this one records anything, which is all
         * the bottom sheet test reads.
         */
        @Override public void runCallback(String callbackName, String reference) {
            pageCalls.add(callbackName + " " + reference);
        }
    }
}
