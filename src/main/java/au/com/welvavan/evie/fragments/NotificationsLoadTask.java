package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

import org.json.JSONObject;

/**
 * Loads the feed's notifications from the given URL and hands the result to the feed.
 */
class NotificationsLoadTask extends JsonObjectTask {
	final FeedFragment fragment;

	NotificationsLoadTask( FeedFragment fragment, String url ) {
		super( url );
		this.fragment = fragment;
	}

	/**
	 * Clears the loading spinner and the pull-to-refresh indicator before handing on the response,
	 * which may be null.
	 */
	@Override
	public void onLoaded( JSONObject response ) {
		fragment.setLoading(false);
		fragment.refreshLayout.setRefreshing( false );
		fragment.handleNotificationsResponse( response );
	}
}
