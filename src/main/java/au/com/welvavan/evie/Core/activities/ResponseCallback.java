/*
 * Posts a response to an endpoint and, once the answer arrives, replaces the progress indicator
 * with an Ok dialog reporting the result.
 */
package au.com.welvavan.evie.Core.activities;

import org.json.JSONObject;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

/**
 * Reports the submission of a template/module in a dialog.
 */
class ResponseCallback extends JsonObjectTask {

    final BaseActivity activity;

    ResponseCallback(BaseActivity theActivity, String endpoint) {
        super(endpoint);
        activity = theActivity;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // The progress indicator is hidden first, on every outcome.
        activity.hideProgress();
        if (result == null) {
            activity.showOkDialog("Error", "Unable to reach the server. Please try again.");
        } else if (result.optInt("response") == 200) {
            activity.showOkDialog("Submitted", "Your response has been received");
        } else {
            activity.showOkDialog("Error", "Your response could not be submitted");
        }
    }
}
