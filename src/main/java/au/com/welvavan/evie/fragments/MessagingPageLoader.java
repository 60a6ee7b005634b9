/*
 * Builds the messaging URL from the fragment's recipient id and the app's URL parameters, then
 * loads it into the fragment's WebView; it is posted with a delay from onCreateView.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;

import java.util.Locale;

class MessagingPageLoader implements Runnable
{
    final MessagingFragment fragment;

    MessagingPageLoader(MessagingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        AppConfig.getInstance(fragment.getActivity());
        // Locale.ENGLISH keeps number formatting independent of the device locale.
        String url = String.format(Locale.ENGLISH, ApiEndpoints.MESSAGING_URL_FORMAT, fragment.recipientId, AppConfig.getUrlParameters(this.fragment.getActivity()));
        fragment.webView.loadUrl(url);
    }
}
