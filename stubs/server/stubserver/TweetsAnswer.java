/*
 * Stand-in for the hashtag search service (the app's Models.ApiTask): the answer to
 * GET /api/tweets?q=<term>.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The posts of the data ("tweets", Twitter v1.1 objects: id_str, text, user {name, screen_name})
 * whose text holds the search term q, case aside, in data order.
 */
class TweetsAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/tweets")) {
            return false;
        }
        String term = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("q=")) {
                term = URLDecoder.decode(parameter.substring(2), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            }
        }
        JSONArray tweets = owner.data.getJSONArray("tweets");
        JSONArray found = new JSONArray();
        for (int i = 0; i < tweets.length(); i++) {
            if (tweets.getJSONObject(i).getString("text").toLowerCase(Locale.ROOT).contains(term)) {
                found.put(tweets.getJSONObject(i));
            }
        }
        RequestHandler.send(exchange, 200, "application/json; charset=utf-8", found.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }
}
