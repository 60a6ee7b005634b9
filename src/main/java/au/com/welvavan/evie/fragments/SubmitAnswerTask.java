/*
 * Carries the reply to an answer submission back to the fragment: it stops the spinner, then shows
 * a network error for a null reply or passes it to handleVoteResponse.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

import org.json.JSONException;
import org.json.JSONObject;

class SubmitAnswerTask extends JsonObjectTask {
	final VotingFragment fragment;

	SubmitAnswerTask( VotingFragment fragment, String url ) {
		super( url );
		this.fragment = fragment;
	}

	@Override
	public void onLoaded( JSONObject response ) {
		fragment.stopLoading();
		if ( response == null )
			fragment.showNetworkError();
		else
			try {
				fragment.handleVoteResponse( response );
			}
			catch ( JSONException e ) {
			}
	}
}
