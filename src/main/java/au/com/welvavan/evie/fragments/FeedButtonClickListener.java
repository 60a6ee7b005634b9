/*
 * Tapping the Feed tab switches the feed to tab 0, the tab whose refresh reloads the threads.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;

/**
 * The feed's Feed tab.
 */
class FeedButtonClickListener implements View.OnClickListener {

    final FeedFragment fragment;

    FeedButtonClickListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.switchTab(0);
    }
}
