package au.com.welvavan.evie.Core.activities;

import org.json.JSONObject;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

/**
 * Submits a scanned access code. The server answers 200 for a code it knows (the menu is then
 * reloaded) and 400 for an invalid one; the result is shown only when showResult is set.
 */
class AccessCodeTask extends JsonObjectTask {

    final BaseActivity activity;
    final boolean showResult;

    AccessCodeTask(BaseActivity theActivity, String endpoint, boolean theShowResult) {
        super(endpoint);
        activity = theActivity;
        showResult = theShowResult;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // The progress is hidden first, on every outcome, even when nothing is shown.
        activity.hideProgress();
        // A null result means no answer came back. The menu is not reloaded then.
        if (result == null) {
            if (showResult) {
                activity.showOkDialog("Error", "Unable to reach the server. Please try again.");
            }
            return;
        }
        int response = result.optInt("response");
        if (response == 200) {
            if (showResult) {
                activity.showOkDialog("Success", "The code for " + result.optString("firstName") + " "
                        + result.optString("lastName") + " has been accepted");
            }
            // The menu reloads on 200 even when showResult is false, so a silent submission still
            // takes effect.
            activity.onMenuChanged();
        } else if (response == 400 && showResult) {
            activity.showOkDialog("Error", "The code entered is invalid");
        }
    }
}
