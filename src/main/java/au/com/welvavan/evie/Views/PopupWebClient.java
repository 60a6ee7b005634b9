/*
 * Tells the WebPopupDialog once about its first page load through the shared loaded flag. The same
 * flag, with closeOnNav, decides whether a link closes the popup.
 */
package au.com.welvavan.evie.Views;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports the popup's first load, good or failed, and closes the popup on navigation when asked.
 */
class PopupWebClient extends WebViewClient {

    final WebPopupDialog owner;

    PopupWebClient(WebPopupDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Before the first load ends, navigation such as redirects goes ahead; after it, with
        // closeOnNav set, the link is not opened and the popup closes.
        if (owner.closeOnNav && owner.loaded) {
            owner.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        report(true);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            report(false);
        }
    }

    private void report(boolean ok) {
        // Whichever comes first, finish or main-frame error, is the one reported; an error
        // followed by onPageFinished is reported only as a failure.
        if (!owner.loaded) {
            owner.loaded = true;
            owner.onLoaded(ok);
        }
    }
}
