/*
 * Drives the points page and the place and map pages through the main activity's menu under
 * Robolectric, checking which URLs or HTML their WebViews load and how they react to taps and load
 * errors. Each test starts from Backend.start, opens a menu entry by its label and inspects the
 * returned fragment's views. The points tests check that the leaderboard and achievements tabs
 * show one WebView at a time, that only a main-frame error swaps in the offline HTML, and that the
 * options sheet hands the shown tab's URL to the browser. One test edits the local database before
 * the page is built, and the map test triggers a reload through the WebView client's URL callback.
 */
package au.com.welvavan.evie.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.gov.qld.qfes.cgesdeploy.R;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The points page and the place and map pages, each opened from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsAndMapTest {

    private Context context;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // get() hands back the started MainActivity, so every test begins with a running activity
        // whose menu can be opened.
        main = Backend.start(context).get();
    }

    @Test
    public void pointsPageSwitchesTabsAndOpensTheShownPageInTheBrowser() {
        PointsFragment points = Backend.openEntry(main, "Points and achievements");
        View indicator = points.getView().findViewById(R.id.page_indicator);
        // Runs the tasks queued on the main thread; the indicator's visibility is only checked
        // after them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals("Leaderboard", Backend.text(points.getView(), R.id.page_name));
        // The expected URLs are built from AppConfig's own parameters, so they read baseUrl +
        // "web/leaderboard?" + those parameters.
        String query = "?" + AppConfig.getUrlParameters(context);
        assertEquals(ApiEndpoints.baseUrl + "web/leaderboard" + query, shadowOf(points.leaderboardWebView).getLastLoadedUrl());
        assertEquals(View.GONE, points.achievementsWebView.getVisibility());
        // A failed image or script leaves the page; a failed page gives the offline page.
        WebView board = points.leaderboardWebView;
        // The request helper with false reports a sub-resource failure; the error argument is left
        // null.
        shadowOf(board).getWebViewClient().onReceivedError(board, request(false), null);
        // No loadData call has happened, so the leaderboard page stays as it was.
        assertNull(shadowOf(board).getLastLoadData());
        shadowOf(board).getWebViewClient().onReceivedError(board, request(true), null);
        // With a main-frame failure the client replaces the page through loadData with HTML
        // carrying the offline message.
        assertTrue(shadowOf(board).getLastLoadData().data.contains("Unable to connect to the server."));

        // Switching tabs loads the achievements URL and hides the leaderboard view.
        points.achievementsButton.performClick();
        assertEquals(ApiEndpoints.baseUrl + "web/achievements" + query, shadowOf(points.achievementsWebView).getLastLoadedUrl());
        assertEquals(View.GONE, points.leaderboardWebView.getVisibility());
        // The tab change starts an animation on the page indicator.
        assertTrue(indicator.getAnimation() != null);

        // The options offer no refresh, which needs the page's WebView, only the browser.
        points.getView().findViewById(R.id.web_fragment_refresh_external_settings).performClick();
        // The options button opens a dialog; the newest dialog is taken as that sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNull(Backend.findText(sheet.getWindow().getDecorView(), "Refresh View"));
        Backend.tap(sheet.getWindow().getDecorView(), "Open content in browser");
        // The browser entry starts an ACTION_VIEW intent whose data is the achievements URL,
        // because that tab was the one shown.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ApiEndpoints.baseUrl + "web/achievements" + query, browser.getDataString());

        // Going back to the leaderboard restores the first state: leaderboard visible,
        // achievements hidden.
        points.leaderboardButton.performClick();
        assertEquals(View.VISIBLE, points.leaderboardWebView.getVisibility());
        assertEquals(View.GONE, points.achievementsWebView.getVisibility());
    }

    /**
     * Every method of the proxy answers mainFrame, so it only serves calls that return a boolean,
     * such as isForMainFrame.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void achievementsTabIsOffWithoutAchievementPages() {
        // The database is opened, changed and closed before the page opens, so the page is built
        // from the edited res_module table.
        SQLiteDatabase db = DeviceUtils.openDatabase(context);
        db.execSQL("DELETE FROM res_module WHERE template_id = 236");
        db.close();
        PointsFragment points = Backend.openEntry(main, "Points and achievements");
        // With those rows gone the achievements button is disabled, and a click must still leave
        // its WebView hidden.
        assertFalse(points.achievementsButton.isEnabled());
        points.achievementsButton.performClick();
        assertEquals(View.GONE, points.achievementsWebView.getVisibility());
    }

    @Test
    public void placeAndMapPagesShowTheirContentAndTheMapReloadsThroughTheBridge() {
        // A place entry shows its name and its HTML, loaded with a base URL, wrapped in the page's
        // style block and main-wrapper div.
        MapFragment place = Backend.openEntry(main, "Registration desk");
        assertEquals("Registration desk", Backend.text(place.getView(), R.id.mapping_name));
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(place.webView).getLastLoadDataWithBaseURL();
        assertTrue(html.data.contains("<style>body,html{") && html.data.contains("h1{color:#1B3A5C}</style>"));
        assertTrue(html.data.contains("<div class='main-wrapper'><h1>Registration</h1><p>Open from 8:00 in the main hall.</p></div>"));

        // Back returns to the menu so the next entry can be opened from it.
        main.onBackPressed();
        MapFragment map = Backend.openEntry(main, "Venue map");
        String url = ApiEndpoints.baseUrl + "images/venue_map.png";
        assertEquals(url, shadowOf(map.webView).getLastLoadedUrl());
        WebView view = map.webView;
        // Loading about:blank first changes the last loaded URL, so finding the map URL again
        // afterwards proves the callback reloaded it.
        view.loadUrl("about:blank");
        // A callback: URL with type refresh is consumed by the client (returns true) and reloads
        // the map image URL.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "callback:{\"type\":\"refresh\"}"));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }
}
