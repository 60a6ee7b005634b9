package au.com.welvavan.evie.fragments;

import android.view.View;

/**
 * The feed's "Load more" footer: loads the threads after those shown.
 */
class LoadMoreListener implements View.OnClickListener {

    final FeedFragment fragment;

    LoadMoreListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Passing referenceDate asks for the page of threads that follows those already loaded.
        fragment.loadThreads(fragment.referenceDate);
    }
}
