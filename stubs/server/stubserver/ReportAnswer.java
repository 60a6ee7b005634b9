/*
 * Stand-in for the app's backend server: POST /api/report/export, a report to email.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders the report's lines as text under its file name and keeps it, with the address and the
 * kind of export, in owner.stored under "reports/&lt;projectId&gt;" (the stand-in sends no mail).
 * An address that is not one, or no report, gets response 400.
 */
class ReportAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/report/export")) {
            return false;
        }
        String email = body.optString("email");
        JSONObject report = body.optJSONObject("report");
        JSONObject result = new JSONObject();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || report == null) {
            result.put("response", 400);
        } else {
            StringBuilder text = new StringBuilder();
            JSONArray lines = report.optJSONArray("lines");
            for (int i = 0; lines != null && i < lines.length(); i++) {
                text.append(lines.getJSONObject(i).optString("text")).append('\n');
            }
            JSONArray kept = owner.stored.computeIfAbsent("reports/" + body.optString("projectId"), k -> new JSONArray());
            synchronized (kept) {
                kept.put(new JSONObject().put("email", email).put("type", body.optInt("type"))
                        .put("fileName", report.optString("fileName")).put("text", text.toString()));
            }
            result.put("response", 200);
        }
        RequestHandler.sendJson(exchange, 200, result);
        return true;
    }
}
