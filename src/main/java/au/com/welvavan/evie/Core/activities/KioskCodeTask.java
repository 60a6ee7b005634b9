package au.com.welvavan.evie.Core.activities;

import org.json.JSONObject;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;
import au.gov.qld.qfes.cgesdeploy.R;

/**
 * Reports a kiosk check-in: the server's title and message in the large-message overlay, which
 * fades by itself, or an error dialog.
 */
class KioskCodeTask extends JsonObjectTask {

    final BaseActivity activity;

    KioskCodeTask(BaseActivity theActivity, String endpoint) {
        super(endpoint);
        activity = theActivity;
    }

    @Override
    public void onLoaded(JSONObject result) {
        activity.hideProgress();
        if (result == null) {
            activity.showOkDialog("Error", "Unable to reach the server. Please try again.");
        } else if (result.optInt("response") == 200) {
            // true lets the overlay fade by itself. The badge overlay instead stays until it is
            // tapped.
            activity.showLargeMessage(result.optString("title"), result.optString("message"),
                    R.drawable.large_message_checkin, true);
        } else {
            // Every non-200 answer gets this same message.
            activity.showOkDialog("Error", "Unable to check in at this kiosk");
        }
    }
}
