/*
 * Abstract fragment screen that shows its content in a full-size WebView with JavaScript enabled
 * and talks to the page through a JS bridge. populateLayout builds the view, attaches the client,
 * sets up header parallax and a one-shot measurement of the header, then calls loadPage. Links are
 * routed to the bridge, and the bridge calls back into this screen for login. Login submits an
 * access code through AccessCodeRequest, which may retry up to three attempts in total and reloads
 * the page on success. runCallback sends results back to named page functions, with both name and
 * data quoted as JavaScript strings.
 */
package au.com.welvavan.evie.Core.activities;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.WebCallbacks;
import au.com.welvavan.evie.Models.webbridge.JsBridge;
import au.com.welvavan.evie.Models.webbridge.JsBridgeCallback;
import au.com.welvavan.evie.Views.ObservableWebView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply loadPage; refresh also calls it.
 */
public abstract class WebViewScreen extends CoreLayoutFragment
        implements WebCallbacks, JsBridgeCallback {

    /**
     * Created in populateLayout; onDestroyView blanks it before the view is torn down.
     */
    public ObservableWebView webView;

    /**
     * Created lazily on the first link the WebView client reports.
     */
    protected JsBridge bridge;
    /**
     * Header height divided by header width, set by WebScreenPreDrawListener; it is 0 until that
     * listener has run.
     */
    protected float titleHeightRatio;
    /**
     * Number of access code submissions since the last onLogin; reset to 0 there.
     */
    protected int loadAttempts = 0;

    /**
     * Builds a javascript: URL that sets the page body's top padding to window.innerWidth times
     * the ratio. Locale.ENGLISH keeps the decimal point a '.', which JavaScript requires.
     */
    private String buildPaddingScript() {
        return String.format(
                Locale.ENGLISH,
                "javascript:(function () { document.getElementsByTagName('body')[0].style.paddingTop = (window.innerWidth * %f) + 'px'; })()",
                titleHeightRatio
        );
    }

    /**
     * Called on first layout, on refresh and after a successful access code login.
     */
    public abstract void loadPage();

    /**
     * The WebView must be created before initHeaderParallax, which attaches a scroll listener to
     * it.
     */
    @Override
    public void populateLayout(RelativeLayout layout) {

        AppConfig.getInstance(getActivity());

        // Web view containing all content
        webView = new ObservableWebView(getActivity(), this);
        RelativeLayout.LayoutParams contentParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setBackgroundColor(Color.WHITE);
        // Starts the page at 50% scale; with wide viewport and zoom enabled the user can zoom from
        // there.
        webView.setInitialScale(50);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUserAgentString(DeviceUtils.getUserAgent(webView));
        // Keeps the web view above a banner when a positive banner id is set; otherwise it aligns
        // to the parent's bottom.
        if (bannerId > 0) {
            contentParams.addRule(RelativeLayout.ABOVE, bannerId);
        } else {
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        webView.setLayoutParams(contentParams);

        // Other androidy things
        webView.setWebViewClient(new WebScreenClient(this));
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is set explicitly only below KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = "/data/data/" + webView.getContext().getPackageName() + "/databases/";
            webView.getSettings().setDatabasePath(databasePath);
        }

        // Enable Chrome inspector in debuggable builds only
        ObservableWebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Enable cookies
        try {
            // A failure to enable cookies is swallowed so the screen still builds.
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (Exception ce) {
        }

        this.initHeaderParallax();

        // Inject above other content
        layout.addView(webView, 0);

        // Runs after the WebView and its client are in place, so the page-start and page-finish
        // callbacks reach this screen.
        this.loadPage();

        addRefreshButton(webView, null);

    }

    @Override
    public void refresh() {
        // Reloading repeats loadPage, and the client injects the padding script again when the
        // page finishes.
        this.loadPage();
    }

    /**
     * Adds the fade strip, scroll listener and header measurement. Unlike the other screens it
     * runs regardless of status bar translucency.
     */
    protected void initHeaderParallax() {

        int bottomPadding = 0;
        // The strip is as tall as the navigation bar when there is one and the host is not full
        // screen; otherwise it is 0.
        if (DeviceUtils.hasNavBar() && getHostActivity().isFullScreen() == false) {
            bottomPadding = DeviceUtils.getNavBarHeight(getActivity());
        }

        final View fadeView = new View(getActivity());
        RelativeLayout.LayoutParams fadeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                bottomPadding);
        fadeView.setLayoutParams(fadeParams);
        fadeView.setBackgroundColor(
                AppConfig.getInstance(getActivity()).getColor(8)
        );
        fadeView.setAlpha(0f);
        // A zero-height strip is not added to the layout.
        if (bottomPadding > 0) {
            contentLayout.addView(fadeView);
        }

        // The strip height doubles as the distance at which WebScreenScrollListener pins the
        // sub-header.
        webView.setScrollingListener(new WebScreenScrollListener(this, bottomPadding, fadeView));

        final ViewTreeObserver vto = contentLayout.getViewTreeObserver();
        // Sets titleHeightRatio before the first draw; the padding script uses it.
        vto.addOnPreDrawListener(new WebScreenPreDrawListener(this));
    }

    /**
     * Returns true when the bridge recognises the URL as a callback, which stops the WebView from
     * loading it.
     */
    protected boolean handleLink(String url) {
        if (this.bridge == null) {
            this.bridge = new JsBridge(getActivity(), pageIndex, this, this);
        }
        return this.bridge.handleCallbackUrl(url);
    }

    /**
     * Example: name "done" and data "{\"a\":1}" produce window["done"]("{\"a\":1}"), so the page
     * receives the data as a string, not as an object.
     */
    @Override
    public void runCallback(String function_name, String data) {
        String cmd = String.format(
                Locale.ENGLISH,
                "javascript:(function () { window[%s](%s); })()",
                jsStringLiteral(function_name),
                jsStringLiteral(data)
        );
        webView.loadUrl(cmd);
    }

    private static String jsStringLiteral(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    @Override
    public void onSuccess() { }

    @Override
    public void onCancel() { }

    @Override
    public void onFinish() { }

    @Override
    public void onError() { }

    @Override
    public void onLogin(JSONObject data) {

        // A missing or non-string code leaves this empty, which makes the call a no-op.
        String accessCode = "";
        try {
            accessCode = data.getString("code");
        } catch (JSONException jse) {
            Logger.log(jse.getMessage());
        }

        if (!TextUtils.isEmpty(accessCode)) {
            // Only the presence of "silent" matters; even "silent": false suppresses the progress
            // dialog.
            boolean silent = data.has("silent");

            if (!silent) {
                AppConfig config = AppConfig.getInstance(getActivity());
                showProgress(config.getString(7));
            }

            // Each new login starts with a fresh allowance of attempts.
            this.loadAttempts = 0;
            this.submitAccessCode(accessCode);
        }
    }

    @Override
    public void onLoggedIn(JSONObject callbackData) { }

    @Override
    public void showDetails(JSONObject profile) { }

    @Override
    public void onBack() { }

    @Override
    public void onUpload(JSONObject upload) { }

    @Override
    public void onClose() { }

    /**
     * Example: onLogin resets the count and this call makes it 1; two null replies retry at 2 and
     * 3; a fourth call reaches 4, which only dismisses progress.
     */
    void submitAccessCode(String accessCode) {

        this.loadAttempts ++;
        if (this.loadAttempts > 3) {
            dismissProgress();
        } else {
            // The base request body comes from AppConfig, with the code added under "accessCode".
            JSONObject body = AppConfig.buildRequest(getActivity());
            try {
                body.put("accessCode", accessCode);
                AccessCodeRequest request = new AccessCodeRequest(this, ApiEndpoints.ACCESS_CODE, accessCode);
                request.execute(body);
            } catch (JSONException je) {
                dismissProgress();
            }
        }
    }

    /**
     * Called by the client on every finished page, including reloads after login and refresh.
     */
    protected void onPageLoaded(WebView webView) {
        // Inject script that sets the body top padding for the screen size...
        try {

            // If the page finishes before the pre-draw measurement, the ratio is still 0 and the
            // padding is 0.
            webView.loadUrl(buildPaddingScript());

            // Any exception here is swallowed, and in that case the loading state stays visible.
            hideLoading();
        } catch (Exception nre) {

        }
    }

    @Override
    public void onDestroyView () {
        try {
            if (this.webView != null) {
                // Loading about:blank replaces the current page before the view is destroyed;
                // exceptions are ignored so teardown continues.
                webView.loadUrl("about:blank");
            }
        } catch (Exception e) { }
        super.onDestroyView();
    }

}
