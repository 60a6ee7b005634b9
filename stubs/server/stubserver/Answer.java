/*
 * Stand-in for the app's backend server: the shape of one endpoint's answer.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the requests of one endpoint. The body is the request's JSON, or {"text": ...} for
 * other bodies (form posts, one char per byte), or {} for a GET.
 */
interface Answer {

    /** Sends the answer and returns true when the path is this endpoint's; false otherwise. */
    boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException;
}
