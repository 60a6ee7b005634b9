/*
 * Fetches JSON from the given endpoint through JsonObjectTask and passes the result to the
 * fragment's handleResponse.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

import org.json.JSONObject;

class LeaderboardLoadTask extends JsonObjectTask {
	final LeaderboardFragment owner;
	LeaderboardLoadTask(LeaderboardFragment owner, String endpoint) { super(endpoint); this.owner = owner; }
	/**
	 * Process the json received 
	 */
	@Override
	public void onLoaded(JSONObject result) {
		owner.handleResponse(result);
	}
}
