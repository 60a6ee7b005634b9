/*
 * Fetches forecasts for a list of site modules and adds a plain row for each forecast returned,
 * with no click action.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.LayoutInflater;

import au.com.welvavan.evie.Core.ItemListBuilder;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.tasks.WeatherTask;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fills a page's weather rows: a row per site with a forecast, its name over the current summary
 * and temperature.
 */
class SiteWeatherTask extends WeatherTask {

    final CoreLayoutFragment screen;
    final ItemListBuilder builder;
    final int siteTemplate;

    SiteWeatherTask(CoreLayoutFragment theScreen, ItemListBuilder theBuilder, int theSiteTemplate, ArrayList<ModuleRef> sites) {
        super(theScreen.getActivity(), sites);
        screen = theScreen;
        builder = theBuilder;
        siteTemplate = theSiteTemplate;
    }

    @Override
    public void onForecastsLoaded(ArrayList<JSONObject> forecasts) {
        // An empty result returns as well as a failed one, so the page's empty view stays visible.
        if (forecasts == null || forecasts.isEmpty() || !screen.isAdded()) {
            return;
        }
        screen.hideEmptyView();
        AppConfig config = AppConfig.getInstance(screen.getActivity());
        LayoutInflater inflater = screen.getActivity().getLayoutInflater();
        for (JSONObject forecast : forecasts) {
            JSONObject now = forecast.optJSONObject("currently");
            // The row title is value 1 of the forecast's moduleId under siteTemplate. Worked
            // example: summary "Clear" with temperature 21.6 rounds to "Clear, 22°C".
            // Locale.ENGLISH keeps the digits ASCII, and a missing temperature gives NaN, which
            // Math.round turns into 0.
            builder.addItem(inflater, config.getValue(siteTemplate, forecast.optInt("moduleId"), 1), String.format(Locale.ENGLISH,
                    "%s, %d°C", now.optString("summary"), Math.round(now.optDouble("temperature"))), null, 0);
        }
    }
}
