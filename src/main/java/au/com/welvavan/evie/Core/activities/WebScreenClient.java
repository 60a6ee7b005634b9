/*
 * Connects the screen's WebView to the screen: links go first to the screen's JS bridge, page
 * start shows the loading state, and page finish lets the screen inject its padding script and
 * hide the loading state. Load errors from either error callback are ignored.
 */
package au.com.welvavan.evie.Core.activities;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebScreenClient extends WebViewClient {

    final WebViewScreen screen;

    WebScreenClient(WebViewScreen theScreen) {
        screen = theScreen;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // If the bridge handles the URL, the WebView is told the load is taken care of; otherwise
        // the default result decides.
        return screen.handleLink(url) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // The screen injects the header padding script and hides the loading state here.
        screen.onPageLoaded(view);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Called for each page start, including every reload triggered by loadPage.
        screen.showLoading();
    }

}
