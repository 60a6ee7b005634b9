/*
 * Run from the BottomSheetButton set up in PointsFragment, it reads the URL of the WebView
 * currently shown and starts an ACTION_VIEW intent for it, leaving the choice of app to Android.
 */
package au.com.welvavan.evie.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import au.com.welvavan.evie.Models.webbridge.SheetAction;

// Opens the currently visible page in an external browser
class ShareLinkListener implements SheetAction
{
    final PointsFragment fragment;

    ShareLinkListener(PointsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        String url = null;
        // WebView visibility decides, not currentTab; the leaderboard is used whenever the
        // achievements view is hidden.
        if(fragment.achievementsWebView.getVisibility()==View.VISIBLE)
            url = fragment.achievementsWebView.getUrl();
        else
            url = fragment.leaderboardWebView.getUrl();

        // Link to open in external browser
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The intent is started from the fragment, so it goes through the fragment's host
        // activity.
        fragment.startActivity(browserIntent);
    }
}
