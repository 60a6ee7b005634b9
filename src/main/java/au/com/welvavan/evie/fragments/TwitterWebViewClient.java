/*
 * Runs the Twitter tab's WebView. It toggles the fragment's progress bar around each page load and
 * decides per link whether to stay in the view or leave the app.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.welvavan.evie.Models.ContactActions;

class TwitterWebViewClient extends WebViewClient
{
    final SocialMediaFragment fragment;

    TwitterWebViewClient(SocialMediaFragment fragment)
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

        // Deep links, store links, sign-up and compose pages leave the WebView; for example a URL
        // containing "signup?" is handed off, while an ordinary profile link loads in place.
        if (url.startsWith("twitter://") || url.contains("play.google") || url.contains("signup?") || url.contains("new?"))
        {
            // With the Twitter app installed, the configured profile is opened rather than the
            // tapped URL; without it, the tapped URL goes to ContactActions.openUrl. Returning
            // true in every case stops the WebView's default handling.
            if (fragment.hasTwitterApp)
                ContactActions.openTwitterProfile(fragment.getActivity(), fragment.twitterUrl);
            else
                ContactActions.openUrl(fragment.getActivity(), url);
        }
        else
        {
            view.loadUrl(url);
        }

        return true;
    }
}
