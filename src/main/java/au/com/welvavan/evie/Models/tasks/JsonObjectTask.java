/*
 * Gets or posts JSON to one endpoint in the background, after an optional delay, and passes the
 * reply object to onLoaded on the UI thread.
 */
package au.com.welvavan.evie.Models.tasks;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.AppConfig;

import org.json.JSONObject;

public abstract class JsonObjectTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private String endpoint;
    private int delayMillis = 0;

    public JsonObjectTask(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Returns the task so the call can be chained before execute.
     */
    public JsonObjectTask setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
        return this;
    }

    protected JSONObject fetchJson(JSONObject... body) {

        // Only delays strictly between 0 and 5000 ms apply; 5000 or more means no delay at all,
        // not a capped one. The wait also happens when the network is disabled.
        if (delayMillis > 0 && delayMillis < (1000 * 5)) {
            try {
                Thread.sleep(delayMillis);
            } catch (Exception ei) {

            }
        }

        if (AppConfig.networkEnabled) {
            // No argument to execute means a GET; otherwise only the first object is posted and
            // the rest are ignored.
            if (body == null || body.length == 0) {
                return DeviceUtils.fetchJson(endpoint);
            }
            return DeviceUtils.postJson(body[0], endpoint);
        } else {
            return null;
        }
    }

    protected void dispatchResult(JSONObject result) {
        onLoaded(result);
    }

    public abstract void onLoaded(JSONObject result);

    @Override
    protected JSONObject doInBackground(JSONObject... inp) {
        return fetchJson(inp);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        dispatchResult(result);
    }

}
