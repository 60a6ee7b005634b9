/*
 * Stand-in for the app's backend server: the messaging thread page (GET /web/messages/<publicId>)
 * and the message post its script makes (POST /api/messages/send).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The thread between the sender (the query's profileId) and the recipient (the path's public
 * profile id), both profiles of the query's project. The page lists their stored messages, tells
 * the app the recipient's name, position and company through a callback: URL on load, and defines
 * sendMessage(text), which posts the text to /api/messages/send and reloads the page. Messages are
 * kept in owner.stored under "messages/&lt;projectId&gt;". A page without a known sender (logged
 * out) is 401, one for an unknown recipient 404.
 */
final class MessagesAnswer implements Answer {

    private static final String PAGE = "/web/messages/";
    private static final String SEND = "/api/messages/send";

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body)
            throws IOException, JSONException {
        if (path.startsWith(PAGE)) {
            page(owner, exchange, path.substring(PAGE.length()), query(exchange.getRequestURI().getRawQuery()));
            return true;
        }
        if (path.equals(SEND) && exchange.getRequestMethod().equals("POST")) {
            send(owner, exchange, body);
            return true;
        }
        return false;
    }

    private static void page(StubServer owner, HttpExchange exchange, String publicId, Map<String, String> query)
            throws IOException, JSONException {
        String projectId = query.getOrDefault("projectId", "");
        JSONObject profiles = profiles(owner, projectId);
        JSONObject sender = profiles.optJSONObject(query.getOrDefault("profileId", ""));
        JSONObject recipient = byPublicId(profiles, publicId);
        if (sender == null || recipient == null) {
            html(exchange, sender == null ? 401 : 404, "<html><body><p>" + (sender == null
                    ? "Log in to send messages." : "No such profile.") + "</p></body></html>");
            return;
        }
        JSONObject header = new JSONObject()
                .put("name", name(recipient))
                .put("position", URLEncoder.encode(recipient.optString("position"), "UTF-8"))
                .put("company", URLEncoder.encode(recipient.optString("company"), "UTF-8"));
        JSONObject post = new JSONObject()
                .put("projectId", projectId)
                .put("profileId", sender.getString("profileId"))
                .put("recipientId", publicId);

        StringBuilder list = new StringBuilder();
        JSONArray messages = owner.stored.getOrDefault("messages/" + projectId, new JSONArray());
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            boolean mine = message.getString("from").equals(sender.getString("profileId"));
            String other = mine ? message.getString("to") : message.getString("from");
            if (other.equals(recipient.getString("profileId"))
                    && (mine || message.getString("to").equals(sender.getString("profileId")))) {
                list.append("<li class=\"").append(mine ? "me" : "them").append("\"><b>")
                        .append(escape(name(mine ? sender : recipient))).append("</b> ")
                        .append(escape(message.getString("text"))).append("</li>\n");
            }
        }
        if (list.length() == 0) {
            list.append("<li class=\"none\">No messages yet.</li>\n");
        }

        html(exchange, 200, "<html><head><meta charset=\"utf-8\"><script>\n"
                + "var header = " + header + ";\n"
                + "var post = " + post + ";\n"
                + "window.onload = function() { window.location.href = 'callback:' + JSON.stringify(header); };\n"
                + "function sendMessage(text) {\n"
                + "  post.text = text;\n"
                + "  var request = new XMLHttpRequest();\n"
                + "  request.open('POST', '" + SEND + "');\n"
                + "  request.setRequestHeader('Content-Type', 'application/json');\n"
                + "  request.onload = function() { window.location.reload(); };\n"
                + "  request.send(JSON.stringify(post));\n"
                + "}\n"
                + "</script></head><body>\n<ul id=\"messages\">\n" + list + "</ul>\n</body></html>");
    }

    /** Stores the text from the sender to the recipient; 400 for an empty text or unknown profile. */
    private static void send(StubServer owner, HttpExchange exchange, JSONObject body)
            throws IOException, JSONException {
        String projectId = body.optString("projectId");
        JSONObject profiles = profiles(owner, projectId);
        JSONObject sender = profiles.optJSONObject(body.optString("profileId"));
        JSONObject recipient = byPublicId(profiles, body.optString("recipientId"));
        String text = body.optString("text").trim();
        if (sender == null || recipient == null || text.isEmpty()) {
            RequestHandler.sendJson(exchange, 400, new JSONObject().put("response", 400));
            return;
        }
        JSONArray messages = owner.stored.computeIfAbsent("messages/" + projectId, key -> new JSONArray());
        synchronized (messages) {
            messages.put(new JSONObject().put("from", sender.getString("profileId"))
                    .put("to", recipient.getString("profileId")).put("text", text));
        }
        RequestHandler.sendJson(exchange, 200, new JSONObject().put("response", 200));
    }

    static JSONObject profiles(StubServer owner, String projectId) throws JSONException {
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        JSONObject profiles = project == null ? null : project.optJSONObject("profiles");
        return profiles == null ? new JSONObject() : profiles;
    }

    private static JSONObject byPublicId(JSONObject profiles, String publicId) throws JSONException {
        for (Iterator<String> ids = profiles.keys(); ids.hasNext(); ) {
            JSONObject profile = profiles.getJSONObject(ids.next());
            if (profile.optString("publicId").equals(publicId) && !publicId.isEmpty()) {
                return profile;
            }
        }
        return null;
    }

    static String name(JSONObject profile) {
        return (profile.optString("firstName") + " " + profile.optString("lastName")).trim();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    static void html(HttpExchange exchange, int status, String page) throws IOException {
        RequestHandler.send(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
