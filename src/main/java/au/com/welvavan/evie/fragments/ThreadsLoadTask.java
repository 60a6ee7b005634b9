package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

import org.json.JSONObject;

/**
 * Loads a page of the feed's threads and hands it to the feed, which may get null.
 */
class ThreadsLoadTask extends JsonObjectTask {

    final FeedFragment fragment;

    ThreadsLoadTask(FeedFragment fragment, String endpoint) {
        super(endpoint);
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // Both indicators are cleared before the handler runs, so they clear even when result is
        // null.
        fragment.setLoading(false);
        fragment.refreshLayout.setRefreshing(false);
        fragment.handleThreadsResponse(result);
    }
}
