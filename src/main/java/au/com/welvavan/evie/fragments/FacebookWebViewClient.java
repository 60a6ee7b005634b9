/*
 * Keeps Facebook pages inside the fragment's WebView, showing the fragment's progress bar while
 * each page loads and hiding it when loading finishes.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class FacebookWebViewClient extends WebViewClient
{
    final SocialMediaFragment fragment;

    FacebookWebViewClient(SocialMediaFragment fragment)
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

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Log.i("WELVAVAN", "Url:" + url);

        // Both branches load the URL in this view and return true, so every link tapped on the
        // Facebook tab stays in the WebView and each URL is logged first.
        if (url.contains("v=timeline"))
        {
            view.loadUrl(url);
        }
        else
        {
            if (fragment.hasFacebookApp)
            {
            }
            view.loadUrl(url);
        }

        return true;
    }
}
