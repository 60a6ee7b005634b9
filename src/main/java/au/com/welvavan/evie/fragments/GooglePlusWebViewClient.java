/*
 * Keeps every link inside the WebView and toggles the fragment's shared progress bar as pages
 * start and finish; both the Google Plus and LinkedIn tabs use it.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GooglePlusWebViewClient extends WebViewClient
{
    final SocialMediaFragment fragment;

    GooglePlusWebViewClient(SocialMediaFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        fragment.progressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        fragment.progressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Returning true after loading the URL ourselves means the view handles it, so no link leaves
     * the app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Log.i("WELVAVAN", "Url:" + url);
        view.loadUrl(url);
        return true;
    }
}
