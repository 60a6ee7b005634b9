/*
 * Runs the Instagram tab's WebView. It toggles the fragment's progress bar around each page load
 * and sends store links out of the view while loading everything else in place.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.welvavan.evie.Models.ContactActions;

class InstagramWebViewClient extends WebViewClient
{
    final SocialMediaFragment fragment;

    InstagramWebViewClient(SocialMediaFragment fragment)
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

        // A URL containing "play.google" is handed to ContactActions.openUrl with the fragment's
        // activity instead of loading in the view; for example an app store badge link. Either way
        // true is returned, so the WebView does no default handling.
        if (url.contains("play.google"))
        {
            ContactActions.openUrl(fragment.getActivity(), url);
        }
        else
        {
            view.loadUrl(url);
        }

        return true;
    }
}
