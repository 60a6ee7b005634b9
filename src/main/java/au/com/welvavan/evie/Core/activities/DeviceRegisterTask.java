package au.com.welvavan.evie.Core.activities;

import org.json.JSONObject;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

/**
 * Registers the device with the server before a logout or project switch; the answer is not used.
 */
class DeviceRegisterTask extends JsonObjectTask {

    DeviceRegisterTask(BaseActivity theActivity, String endpoint) {
        super(endpoint);
    }

    /**
     * Every result, null included, is ignored, so a failed registration goes unnoticed.
     */
    @Override
    public void onLoaded(JSONObject result) {
    }
}
