package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the loading bar while a page loads, retries the map URL after an error up to the
 * fragment's maximum, and offers each URL to the fragment's bridge first.
 */
class MapWebClient extends WebViewClient
{
    final MapFragment fragment;

    MapWebClient(MapFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        fragment.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        fragment.loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // The null check and the attempt cap keep a page that keeps failing from reloading
        // forever; this client never resets loadAttempts.
        if (fragment.mapUrl != null && fragment.loadAttempts < fragment.maxLoadAttempts) {
            fragment.loadAttempts++;
            view.loadUrl(fragment.mapUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // A URL the fragment's bridge handles is kept out of the WebView; any other URL is left to
        // the default behaviour.
        return fragment.handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
    }
}
