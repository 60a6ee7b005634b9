/*
 * Works like the JSON object task but returns the reply as text: a GET when execute gets no body,
 * otherwise a post of the first body object, with the string passed to onLoaded on the UI thread.
 */
package au.com.welvavan.evie.Models.tasks;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.AppConfig;

import org.json.JSONObject;

public abstract class JsonStringTask extends AsyncTask<JSONObject, Void, String> {

    private String endpoint;

    public JsonStringTask(String endpoint) {
        this.endpoint = endpoint;
    }

    protected String fetchText(JSONObject... body) {

        // With the network disabled, onLoaded receives null and nothing is sent.
        if (AppConfig.networkEnabled) {
            if (body == null || body.length == 0) {
                return DeviceUtils.fetchText(endpoint);
            }
            return DeviceUtils.postForText(body[0], endpoint);
        }
        return null;
    }

    protected void dispatchResult(String result) {
        onLoaded(result);
    }

    public abstract void onLoaded(String result);

    @Override
    protected String doInBackground(JSONObject... inp) {
        return fetchText(inp);
    }

    @Override
    protected void onPostExecute(String result) {
        dispatchResult(result);
    }

}
