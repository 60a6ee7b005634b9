/*
 * Loads a weather forecast for each site module in the background and delivers the list to
 * onForecastsLoaded on the UI thread. Each site's coordinates come from the app config, and each
 * forecast is tagged with its module id so the caller can match it to its site.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.layout.ModuleRef;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public abstract class WeatherTask extends AsyncTask<Void, Void, Void> {

    Context context;
    ArrayList<ModuleRef> sites;
    /**
     * Rebuilt on every run and read only after the run finishes.
     */
    ArrayList<JSONObject> forecasts;

    public WeatherTask(Context context, ArrayList<ModuleRef> sites) {
        this.context = context;
        this.sites = sites;
    }

    protected Void fetchForecasts(Void... inp) {

        try {

            AppConfig config = AppConfig.getInstance(context);
            forecasts = new ArrayList<JSONObject>();
            for (ModuleRef site : sites) {
                // Config values 120 and 121 of the site's module are used as latitude and
                // longitude text.
                String lat = config.getValue(site.getTemplateId(), site.getModuleId(), 120);
                String lng = config.getValue(site.getTemplateId(), site.getModuleId(), 121);
                // weatherUrl must take two string arguments, latitude then longitude.
                String endpoint = String.format(
                        Locale.ENGLISH,
                        ApiEndpoints.weatherUrl,
                        lat,
                        lng
                );
                Log.i("WELVAVAN", lat + "," + lng);
                JSONObject forecast = DeviceUtils.fetchJson(endpoint);
                // A site whose fetch returns null is skipped, so the list can be shorter than
                // sites; the order follows sites.
                if (forecast != null) {
                    forecast.put("moduleId", site.getModuleId());
                    forecasts.add(forecast);
                }
            }

        } catch (Exception e) {
            // An exception ends the loop; forecasts already gathered are still delivered, or null
            // if it came before the list was created.
            Log.i("WELVAVAN", "fetchForecasts: " + e.getMessage());
        }

        return null;
    }

    protected void dispatchResult(Void result) {
        // The Void result is unused; the forecasts field carries the data.
        onForecastsLoaded(forecasts);
    }

    public abstract void onForecastsLoaded(ArrayList<JSONObject> forecasts);

    @Override
    protected Void doInBackground(Void... inp) {
        return fetchForecasts(inp);
    }

    @Override
    protected void onPostExecute(Void result) {
        dispatchResult(result);
    }

}
