package au.com.welvavan.evie.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A pull on the feed reloads the tab shown: the threads from the top, or the notifications.
 */
class FeedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final FeedFragment fragment;

    FeedRefreshListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Tab 0 is the Feed tab; any other tab reloads notifications.
        if (fragment.currentTab == 0) {
            fragment.loadThreads(null);
        } else {
            fragment.loadNotifications();
        }
    }
}
