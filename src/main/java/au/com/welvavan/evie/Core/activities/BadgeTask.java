package au.com.welvavan.evie.Core.activities;

import org.json.JSONObject;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;
import au.gov.qld.qfes.cgesdeploy.R;

/**
 * Reports a scanned badge code: the server's title and message in the large-message overlay,
 * which stays until tapped, or an error dialog.
 */
class BadgeTask extends JsonObjectTask {

    final BaseActivity activity;

    BadgeTask(BaseActivity theActivity, String endpoint) {
        super(endpoint);
        activity = theActivity;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // The progress is hidden first, on every outcome.
        activity.hideProgress();
        if (result == null) {
            activity.showOkDialog("Error", "Unable to reach the server. Please try again.");
        } else if (result.optInt("response") == 200) {
            // false keeps the overlay up until it is tapped. The kiosk check-in passes true
            // instead.
            activity.showLargeMessage(result.optString("title"), result.optString("message"),
                    R.drawable.large_message_badge, false);
        } else {
            // Every non-200 answer, not just 400, gives this message.
            activity.showOkDialog("Error", "This badge code is not recognised");
        }
    }
}
