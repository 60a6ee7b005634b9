package au.com.welvavan.evie.Core.activities;

import org.json.JSONObject;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

/**
 * Tells the server that a notification was read (push type 100); the answer is not used.
 */
class NotificationReadTask extends JsonObjectTask {

    /**
     * The activity is not kept; the task only needs the endpoint it calls.
     */
    NotificationReadTask(BaseActivity theActivity, String endpoint) {
        super(endpoint);
    }

    @Override
    public void onLoaded(JSONObject result) {
    }
}
