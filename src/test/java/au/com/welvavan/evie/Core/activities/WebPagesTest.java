/*
 * Robolectric tests of web module pages and the pull-to-refresh roster page, each run against the
 * server that Backend provides. Messages from a page's script are replayed through bridge(), which
 * hands a callback: URL carrying JSON to the page's WebViewClient. Their effects are read from the
 * last URL the WebView loaded, the dialogs shown or the pages pushed. Server round trips are
 * waited for with Backend.await, and top() idles the looper briefly so a newly opened page is on
 * the stack before it is read.
 */
package au.com.welvavan.evie.Core.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Views.MessageDialog;
import au.gov.qld.qfes.cgesdeploy.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServerState;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages and the pull-to-refresh page, opened from the menu against the server stand-in: the
 * module's web page and the web profile, what the page's bridge calls reach, the photo upload,
 * log-in by access code, the options button, and the refresh of a pulled page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private Context context;
    private StubServer server;
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        controller = Backend.start(context);
        main = controller.get();
        server = Backend.server();
    }

    @Test
    public void webPageShowsItsServerPageAndOpensAProfileOnTheWebProfilePage() throws Exception {
        Backend.login(context, "p1");
        WebContentScreen page = Backend.open(main, "Shift briefing");
        // The page's URL is built under the API base, with a query string appended.
        assertTrue(loaded(page).startsWith(ApiEndpoints.baseUrl + "web/pages/briefing?"));
        // Fetching the loaded URL shows that the page knows the profile logged in above.
        assertTrue(Backend.fetch(loaded(page)).contains("Logged in as Pat Lee"));

        bridge(page, "{\"type\":\"profilegeneric\",\"profileId\":\"def\"}");
        WebContentScreen profile = (WebContentScreen) top();
        assertEquals(3, profile.pageIndex);
        assertTrue(Backend.fetch(loaded(profile)).contains("<h1>Sam Park</h1>"));
    }

    @Test
    public void bridgeCallsReachThePage() throws Exception {
        WebContentScreen page = Backend.open(main, "Shift briefing");
        String url = loaded(page);
        // Loading a blank page first shows that refresh reloads the page's own URL, not whatever
        // the WebView last showed.
        page.webView.loadUrl("about:blank");
        bridge(page, "{\"type\":\"refresh\"}");
        assertEquals(url, loaded(page));

        bridge(page, "{\"type\":\"bottomSheet\",\"reference\":\"r1\",\"buttons\":[{\"callback\":\"onShare\",\"title\":\"Share\",\"icon\":5}]}");
        Backend.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share");
        // Tapping the sheet's button calls the named window function with the sheet's reference as
        // its argument.
        assertEquals("javascript:(function () { window[\"onShare\"](\"r1\"); })()", loaded(page));

        bridge(page, "{\"type\":\"embeddedweb\",\"title\":\"Radar\",\"url\":\"https://example.org/radar\"}");
        WebContentScreen embedded = (WebContentScreen) top();
        assertEquals("https://example.org/radar", loaded(embedded));
        assertEquals(2, embedded.pageIndex);
        assertNotNull(Backend.findText(embedded.getView(), "Radar"));
    }

    @Test
    public void uploadSendsThePickedPhotoAndTellsThePage() throws Exception {
        WebContentScreen page = Backend.open(main, "Shift briefing");
        bridge(page, "{\"type\":\"upload\",\"url\":\"api/upload\",\"callback\":\"photoSent\"}");
        // The negative button of the dialog the upload opens starts the gallery pick checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_negative).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/8");
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(1600, 1200)));
        // Returns the registered 1600 by 1200 PNG as the picked image.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Backend.await(() -> loaded(page).contains("photoSent"));
        JSONArray uploads = ServerState.stored(server, "uploads/cges");
        JSONObject kept = uploads.getJSONObject(uploads.length() - 1);
        // The stored upload is 1024 by 768: the 1600 by 1200 photo scaled by 0.64, with its 4:3
        // ratio kept.
        assertEquals(1024, kept.getInt("width"));
        assertEquals(768, kept.getInt("height"));
        assertTrue(loaded(page).contains(kept.getString("file")));
    }

    @Test
    public void refusedCodeShowsTheErrorAndAnAcceptedOneLogsInAndReloadsThePage() throws Exception {
        WebContentScreen page = Backend.open(main, "Shift briefing");
        bridge(page, "{\"type\":\"login\",\"code\":\"NOPE\"}");
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // A refused code ends in a message dialog with this text.
        assertEquals("The code entered is invalid", Backend.text(ShadowDialog.getLatestDialog(), R.id.message_dialog_message));

        bridge(page, "{\"type\":\"login\",\"code\":\"WELCOME1\"}");
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        WebView popup = ShadowDialog.getLatestDialog().findViewById(R.id.web_popup_page);
        // An accepted code opens a loading dialog whose web popup loads the profile path for this
        // device's id.
        assertEquals(ApiEndpoints.PROFILE_PATH + DeviceUtils.getDeviceId(context), shadowOf(popup).getLastLoadedUrl());
        assertTrue(Backend.fetch(shadowOf(popup).getLastLoadedUrl()).contains("Welcome, Pat Lee"));
        // Fetching the page's URL now shows the profile that the code logged in.
        assertTrue(Backend.fetch(loaded(page)).contains("Logged in as Pat Lee"));

        // The kiosk check-in sends the profile that logged in.
        main.handleQrCode(main, "sk~K-REG");
        Backend.await(() -> main.getWindow().findViewById(136684) != null);
        // The kiosk request carries p1, the profile the accepted code logged in.
        assertEquals("p1", server.lastRequest("/api/kiosk").getString("profileId"));
    }

    @Test
    public void optionsButtonStaysOnScreenWhenThePageIsRestoredAndOpensThePageInTheBrowser() throws Exception {
        Backend.open(main, "Shift briefing");
        // Recreating the activity restores the web page, so the page is looked up again on the new
        // instance.
        controller.recreate();
        main = controller.get();
        WebContentScreen page = (WebContentScreen) top();
        // The options button is the first child of the content layout's last child.
        View button = ((ViewGroup) page.contentLayout.getChildAt(page.contentLayout.getChildCount() - 1)).getChildAt(0);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Both edges of the button must lie inside the content layout's width after the restore.
        assertTrue(at[0] > 0 && at[0] + button.getWidth() < page.contentLayout.getWidth());

        button.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(Backend.findText(sheet.getWindow().getDecorView(), "Refresh View"));
        Backend.tap(sheet.getWindow().getDecorView(), "Open content in browser");
        // Open content in browser starts an intent for the URL the page last loaded.
        assertEquals(loaded(page), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void pulledRosterSyncsAndShowsItsRowsAgain() throws Exception {
        RefreshModuleScreen page = Backend.open(main, "Crew roster");
        View row = Backend.findText(page.scrollContent, "Day crew");
        // Keeps the last sync request so that a new one can be told apart after the pull.
        JSONObject sync = server.lastRequest("/api/init");
        Backend.pull(page.swipeRefresh);
        assertTrue(page.swipeRefresh.isRefreshing());

        Backend.await(() -> !page.swipeRefresh.isRefreshing());
        assertNotSame(sync, server.lastRequest("/api/init"));
        // A new view for the same row, plus a row not shown before, shows the list was rebuilt
        // after the sync.
        assertNotSame(row, Backend.findText(page.scrollContent, "Day crew"));
        assertNotNull(Backend.findText(page.scrollContent, "Night crew"));
    }

    private android.app.Fragment top() {
        // 300 ms of looper time lets a page opened by the previous step reach the top of the
        // stack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return Backend.top(main);
    }

    private static void bridge(WebContentScreen page, String json) {
        // The client must return true, consuming the callback URL instead of loading it.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "callback:" + json));
    }

    private static String loaded(WebContentScreen page) {
        // This includes javascript: URLs, so callbacks run in the page show up here too.
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the size matters; the default TYPE_INT_RGB pixels are all black.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
