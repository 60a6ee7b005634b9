/*
 * Drives the messaging WebView: it shows the fragment's progress bar while a page loads and hides
 * it when the page finishes. It also intercepts every navigation, so that callback: URLs carrying
 * header JSON go to the fragment and all other URLs load in the same WebView.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.welvavan.evie.Models.Logger;

class MessagingWebClient extends WebViewClient
{
    final MessagingFragment fragment;

    MessagingWebClient(MessagingFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        if(this.fragment.firstPageLoad){
            this.fragment.firstPageLoad = false;
        }
        this.fragment.loadingBar.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        this.fragment.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Logger.log(url);
        if(url.startsWith("callback:")){
            String json = url.substring(("callback:").length());
            this.fragment.showDetails(json);
        }
        else
            view.loadUrl(url);
        // Returning true cancels the original navigation; other URLs were reloaded explicitly
        // above. For example, callback:{"name":"A"} passes {"name":"A"} to showDetails.
        return true;
    }
}
