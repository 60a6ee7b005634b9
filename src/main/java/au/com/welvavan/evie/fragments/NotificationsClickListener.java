/*
 * Tapping the Notifications tab switches the feed to tab 1; any tab other than 0 refreshes by
 * reloading the notifications.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;

/**
 * The feed's Notifications tab.
 */
class NotificationsClickListener implements View.OnClickListener {

    final FeedFragment fragment;

    NotificationsClickListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.switchTab(1);
    }
}
