/*
 * Carries the reply to a question request back to the fragment: it stops the spinner, then shows a
 * network error for a null reply or passes it to handleQuestionResponse.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

import org.json.JSONException;
import org.json.JSONObject;

class LoadQuestionTask extends JsonObjectTask {
	final VotingFragment fragment;

	LoadQuestionTask( VotingFragment fragment, String url ) {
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
				fragment.handleQuestionResponse( response );
			}
			catch ( JSONException e ) {
			}
	}
}
