/*
 * Fetches a JSON array from one endpoint in the background and passes it to the subclass's
 * onLoaded on the UI thread, optionally padding the fetch so it takes at least 350 ms.
 */
package au.com.welvavan.evie.Models.tasks;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.AppConfig;

import org.json.JSONArray;

public abstract class JsonArrayTask extends AsyncTask<Void, Void, JSONArray> {

    private String endpoint;

    /**
     * When true, a fast reply is held back so the whole fetch lasts at least 350 ms.
     */
    private boolean enforceMinDuration = false;

    public JsonArrayTask(String endpoint) {
        this.endpoint = endpoint;
    }

    public JsonArrayTask(String endpoint, boolean enforceMinDuration) {
        this.endpoint = endpoint;
        this.enforceMinDuration = enforceMinDuration;
    }

    protected JSONArray fetchJson(Void... inp) {

        JSONArray result = null;

        // With the network disabled, onLoaded receives null and no request is made.
        if (AppConfig.networkEnabled) {
            if (enforceMinDuration) {
                long startTime = System.currentTimeMillis();
                result = DeviceUtils.fetchJsonArray(endpoint);
                long duration = System.currentTimeMillis() - startTime;
                // keep the request running for at least 350 ms
                if (duration < 350) {
                    try {
                        Thread.sleep(350-duration);
                    } catch (InterruptedException ei) {
                    }
                }
            } else {
                result = DeviceUtils.fetchJsonArray(endpoint);
            }
        }

        return result;
    }

    protected void dispatchResult(JSONArray result) {
        onLoaded(result);
    }

    public abstract void onLoaded(JSONArray result);

    @Override
    protected JSONArray doInBackground(Void... inp) {
        return fetchJson(inp);
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        dispatchResult(result);
    }

}
