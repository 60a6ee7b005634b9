/*
 * Handles both PointsFragment WebViews. When a load fails, it replaces the page with a built-in
 * offline notice, and it offers every navigation to the fragment's handleUrl before any default
 * handling.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Every finished or failed load removes the loading spinner from the fragment's page view.
 */
class PointsWebClient extends WebViewClient
{
    final PointsFragment fragment;

    PointsWebClient(PointsFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);

        // Both WebViews share the one spinner on pageView, so whichever page finishes removes it.
        this.fragment.removeSpinner(fragment.pageView);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // The older error callback: the failed page is replaced with an inline offline notice
        // loaded as text/html, so the user sees why nothing appeared.
        view.loadData("<html><head><meta http-equiv=Content-Type content='text/html; charset=utf-8'/><meta name=viewport content='width=device-width, initial-scale=1, maximum-scale=1 user-scalable=no'><title></title><style>body,html{font-family:Arial,Helvetica,sans-serif;font-size:medium;margin:0}.main-wrapper{width:94%;min-height:94%;margin:0 auto;padding:3%}</style></head><body><div class='main-wrapper'><div style='padding-top:20%; text-align:center;'><p>Unable to connect to the server.</p><p>Please check your internet connection and try again.</p></div></div></body><script type='text/javascript'>function applyPadding(ratio){ document.getElementsByTagName('body')[0].style.paddingTop = (window.innerWidth * ratio) + 'px'; }</script></html>", "text/html", null);

        // The spinner is removed on failure too, so it never spins on after an error.
        this.fragment.removeSpinner(fragment.pageView);
    }

    /**
     * Same offline page for the newer callback. This also fires for failed sub-resources, which
     * leave the page as it is.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        if (!request.isForMainFrame())
        {
            return;
        }
        // Only main-frame failures reach here, and they get the same inline notice as the older
        // callback.
        view.loadData("<html><head><meta http-equiv=Content-Type content='text/html; charset=utf-8'/><meta name=viewport content='width=device-width, initial-scale=1, maximum-scale=1 user-scalable=no'><title></title><style>body,html{font-family:Arial,Helvetica,sans-serif;font-size:medium;margin:0}.main-wrapper{width:94%;min-height:94%;margin:0 auto;padding:3%}</style></head><body><div class='main-wrapper'><div style='padding-top:20%; text-align:center;'><p>Unable to connect to the server.</p><p>Please check your internet connection and try again.</p></div></div></body><script type='text/javascript'>function applyPadding(ratio){ document.getElementsByTagName('body')[0].style.paddingTop = (window.innerWidth * ratio) + 'px'; }</script></html>", "text/html", null);

        this.fragment.removeSpinner(fragment.pageView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // handleUrl decides first. If it returns true, the WebView does not load the URL;
        // otherwise the default result applies.
        return this.fragment.handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
    }
}
