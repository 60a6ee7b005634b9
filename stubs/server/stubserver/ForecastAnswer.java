/*
 * Stand-in for the weather forecast service (the app's WeatherTask): the answer to
 * GET /forecast/<latitude>,<longitude>, the setting ApiEndpoints.weatherUrl.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forecast of the data's "forecasts" ([{latitude, longitude, currently {summary,
 * temperature}}], in SI units) nearest to the coordinates sent, with those coordinates.
 */
final class ForecastAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body)
            throws IOException, JSONException {
        if (!path.startsWith("/forecast/")) {
            return false;
        }
        String[] point = path.substring("/forecast/".length()).split(",");
        double latitude = Double.parseDouble(point[0]);
        double longitude = Double.parseDouble(point[1]);
        JSONArray forecasts = owner.data.getJSONArray("forecasts");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < forecasts.length(); i++) {
            JSONObject forecast = forecasts.getJSONObject(i);
            double distance = Math.hypot(forecast.getDouble("latitude") - latitude, forecast.getDouble("longitude") - longitude);
            if (distance < best) {
                best = distance;
                nearest = forecast;
            }
        }
        RequestHandler.sendJson(exchange, 200, new JSONObject(nearest.toString()).put("latitude", latitude).put("longitude", longitude));
        return true;
    }
}
