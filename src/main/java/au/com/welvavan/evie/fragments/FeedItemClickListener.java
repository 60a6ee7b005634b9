package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.evie.Models.feed.NotificationItem;

/**
 * A tapped notification opens the profile of the one who wrote it.
 */
class FeedItemClickListener implements AdapterView.OnItemClickListener {

    final FeedFragment fragment;

    FeedItemClickListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every item in this list must be a NotificationItem, or the cast fails.
        fragment.openProfile(((NotificationItem) parent.getItemAtPosition(position)).profileId);
    }
}
