package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.view.View;

import au.com.welvavan.evie.Models.feed.Comment;
import au.com.welvavan.evie.Models.feed.FeedThread;
import au.com.welvavan.evie.Models.feed.ThreadAdapter;

/**
 * The feed's threads: a tap on the poster opens the poster's profile, a tap on the thread its
 * comments, above the feed.
 */
class FeedThreadAdapter extends ThreadAdapter {

    final FeedFragment fragment;

    FeedThreadAdapter(FeedFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Poster views carry a Comment tag and thread views a FeedThread. Any other tag fails the
        // cast.
        if (v.getTag() instanceof Comment) {
            fragment.openProfile(((Comment) v.getTag()).profileId);
        } else {
            FeedThread thread = (FeedThread) v.getTag();
            // The feed's page index is passed so that the comments open above the feed.
            fragment.getHostActivity().openComment(thread.templateId, thread.moduleId, fragment.pageIndex);
        }
    }
}
