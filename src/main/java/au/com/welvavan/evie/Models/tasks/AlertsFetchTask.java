/*
 * Fetches the alert list in the background. Back on the UI thread, it clears the per-project
 * new-alerts flag and stores the highest notification id before passing the list to the subclass.
 * onPreExecute sets the URL on the UI thread before doInBackground reads it. fetchAlerts returns
 * an empty array when the server count is below 1, the items array otherwise, and null on any
 * failure. saveLatestAlert stores nothing for null, but onAlertsLoaded still receives it.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AlertsFetchTask extends AsyncTask<Void, Void, JSONArray> {

    private Context context;
    private String url;

    public AlertsFetchTask(Context context) {
        super();
        this.context = context;
    }

    protected JSONArray fetchAlerts(Void... params) {
        JSONArray itemIds = null;
        try {
            long start = System.currentTimeMillis();
            JSONObject json = DeviceUtils.postJson(AppConfig.buildRequest(context), url);
            int count = json.getInt("count");
            if (count < 1) {
                itemIds = new JSONArray();
            } else {
                itemIds =  json.getJSONArray("items");
                long raceTime = 350; // minimum time the fetch takes, in ms
                // For example, a request that took 120 ms sleeps a further 230 ms. An empty result
                // returns without waiting.
                long elapsed = System.currentTimeMillis() - start;
                if (elapsed < raceTime) {
                    Thread.sleep(raceTime - elapsed);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            itemIds = null;
        } catch (Exception e) {
            itemIds = null;
        }

        return itemIds;
    }

    protected void saveLatestAlert(JSONArray items) {
        if (items != null) {
            // The flag is cleared whenever a list arrived, even an empty one.
            DeviceUtils.putBoolean(context, "KEY_NEW_ALERTS" + AppConfig.getInstance(context).projectId, false);
            // Starting at 0 means only positive ids are stored; an empty list leaves the saved
            // value as it was.
            int latestAlert = 0;
            try {
                for (int i = 0; i < items.length(); i++) {
                    int alert = items.getJSONObject(i).getInt("notificationid");
                    if (alert > latestAlert) {
                        latestAlert = alert;
                    }
                }
                if (latestAlert > 0) {
                    DeviceUtils.putInt(context, "KEY_LATEST_ALERT" + AppConfig.getInstance(context).projectId, latestAlert);
                }
            } catch (JSONException ex) {
                Log.i("APPLOG", "CANT SET LATEST: " + ex.getMessage());
            }
        }
        onAlertsLoaded(items);
    }

    public abstract void onAlertsLoaded(JSONArray items);

    @Override
    protected void onPreExecute() {
        AppConfig.getInstance(context);
        url = ApiEndpoints.alertsUrl;
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        return fetchAlerts();
    }
    @Override
    protected void onPostExecute(JSONArray result) {
        saveLatestAlert(result);
    }
}
