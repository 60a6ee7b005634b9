/*
 * Stand-in for the app's backend server: the web pages of modules (GET /web/pages/<name>) and
 * profiles (GET /web/profile/<id>), and the photo uploads of those pages (POST /api/upload).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module page is the query project's "webPages" entry of the name: its title and text, who is
 * logged in (the query's profileId), and, where the entry says so, a log-in form (callback
 * "login") and a photo button (callback "upload" to /api/upload, answered in photoSent). A
 * profile page shows the profile whose public id it names, with a message button; a device id
 * instead shows the profile that last logged in on that device with an access code. Uploads are
 * multipart forms with the app's request fields and a JPEG "file"; the image's size is kept under
 * "uploads/&lt;projectId&gt;" and answered. Unknown pages are 404, uploads that are no image 400.
 */
final class WebPageAnswer implements Answer {

    private static final String PAGES = "/web/pages/";
    private static final String PROFILE = "/web/profile/";
    private static final String UPLOAD = "/api/upload";

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body)
            throws IOException, JSONException {
        Map<String, String> query = MessagesAnswer.query(exchange.getRequestURI().getRawQuery());
        if (path.startsWith(PAGES)) {
            JSONObject project = owner.data.getJSONObject("projects").optJSONObject(query.getOrDefault("projectId", ""));
            JSONObject pages = project == null ? null : project.optJSONObject("webPages");
            JSONObject page = pages == null ? null : pages.optJSONObject(path.substring(PAGES.length()));
            html(exchange, page == null ? 404 : 200, page == null ? "<p>No such page.</p>" : modulePage(owner, project, page, query));
        } else if (path.startsWith(PROFILE)) {
            String page = profilePage(owner, path.substring(PROFILE.length()));
            html(exchange, page == null ? 404 : 200, page == null ? "<p>No such profile.</p>" : page);
        } else if (path.equals(UPLOAD) && exchange.getRequestMethod().equals("POST")) {
            upload(owner, exchange, parts(exchange.getRequestHeaders().getFirst("Content-Type"), body.optString("text")));
        } else {
            return false;
        }
        return true;
    }

    private static String modulePage(StubServer owner, JSONObject project, JSONObject page, Map<String, String> query)
            throws JSONException {
        JSONObject viewer = project.getJSONObject("profiles").optJSONObject(query.getOrDefault("profileId", ""));
        JSONArray uploads = owner.stored.get("uploads/" + query.get("projectId"));
        StringBuilder html = new StringBuilder("<script>\n"
                + "function send(message) { window.location.href = 'callback:' + JSON.stringify(message); }\n"
                + "function photoSent(answer) { document.getElementById('photos').textContent = 'Photo sent: ' + answer; }\n"
                + "</script>\n<h1>" + MessagesAnswer.escape(page.getString("title")) + "</h1>\n<p>"
                + MessagesAnswer.escape(page.getString("text")) + "</p>\n<p id=\"viewer\">" + (viewer == null
                        ? "Not logged in" : "Logged in as " + MessagesAnswer.escape(MessagesAnswer.name(viewer))) + "</p>\n");
        if (page.optBoolean("login")) {
            html.append("<input id=\"code\"><button onclick=\"send({type: 'login', code: "
                    + "document.getElementById('code').value})\">Log in</button>\n");
        }
        if (page.optBoolean("upload")) {
            html.append("<button onclick=\"send({type: 'upload', url: 'api/upload', callback: 'photoSent'})\">Send a photo</button>\n"
                    + "<p id=\"photos\">Photos sent: " + (uploads == null ? 0 : uploads.length()) + "</p>\n");
        }
        return html.toString();
    }

    /** The page of the profile with the public id, or of the device's last access-code log-in; null if none. */
    private static String profilePage(StubServer owner, String id) throws JSONException {
        JSONObject projects = owner.data.getJSONObject("projects");
        for (Iterator<String> ids = projects.keys(); ids.hasNext(); ) {
            String projectId = ids.next();
            JSONObject profiles = projects.getJSONObject(projectId).optJSONObject("profiles");
            if (profiles == null) {
                continue;
            }
            for (Iterator<String> keys = profiles.keys(); keys.hasNext(); ) {
                JSONObject profile = profiles.getJSONObject(keys.next());
                if (profile.optString("publicId").equals(id)) {
                    return "<h1>" + MessagesAnswer.escape(MessagesAnswer.name(profile)) + "</h1>\n<p>"
                            + MessagesAnswer.escape(profile.optString("position")) + ", "
                            + MessagesAnswer.escape(profile.optString("company")) + "</p>\n"
                            + "<button onclick=\"window.location.href = 'callback:"
                            + "{&quot;type&quot;:&quot;messagethread&quot;,&quot;publicprofileid&quot;:&quot;"
                            + MessagesAnswer.escape(id) + "&quot;}'\">Send a message</button>\n";
                }
            }
            JSONArray logins = owner.stored.get("accesscode_" + projectId);
            for (int i = logins == null ? -1 : logins.length() - 1; i >= 0; i--) {
                JSONObject login = logins.getJSONObject(i);
                if (login.optString("deviceId").equals(id)) {
                    JSONObject profile = profiles.getJSONObject(projects.getJSONObject(projectId)
                            .getJSONObject("accessCodes").getString(login.getString("accessCode")));
                    return "<h1>Welcome, " + MessagesAnswer.escape(MessagesAnswer.name(profile))
                            + "</h1>\n<p>This device is now joined to your profile ("
                            + MessagesAnswer.escape(profile.optString("email")) + ").</p>\n";
                }
            }
        }
        return null;
    }

    /** Keeps the uploaded image's size for the form's project and answers it. */
    private static void upload(StubServer owner, HttpExchange exchange, Map<String, String> form)
            throws IOException, JSONException {
        String projectId = form.getOrDefault("projectId", "");
        String file = form.get("file");
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(file.getBytes(StandardCharsets.ISO_8859_1)));
        } catch (IOException | NullPointerException e) {
            // no image
        }
        JSONObject result = new JSONObject();
        if (!owner.data.getJSONObject("projects").has(projectId)) {
            result.put("response", 404);
        } else if (image == null) {
            result.put("response", 400);
        } else {
            JSONArray uploads = owner.stored.computeIfAbsent("uploads/" + projectId, key -> new JSONArray());
            JSONObject kept = new JSONObject().put("profileId", form.getOrDefault("profileId", ""))
                    .put("deviceId", form.getOrDefault("deviceId", ""))
                    .put("width", image.getWidth()).put("height", image.getHeight());
            synchronized (uploads) {
                uploads.put(kept.put("file", "photo" + (uploads.length() + 1) + ".jpg"));
            }
            result.put("response", 200).put("file", kept.getString("file"))
                    .put("width", image.getWidth()).put("height", image.getHeight());
        }
        RequestHandler.sendJson(exchange, 200, result);
    }

    /** The parts of a multipart form (one char per byte) by their names. */
    private static Map<String, String> parts(String contentType, String form) {
        Map<String, String> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        for (String part : form.split("--" + contentType.substring(at + "boundary=".length()).trim())) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end > 0 && name > 0 && name < end && part.endsWith("\r\n")) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(end + 4, part.length() - 2));
            }
        }
        return parts;
    }

    /** Sends the page as MessagesAnswer.html does, in a document that declares UTF-8. */
    private static void html(HttpExchange exchange, int status, String page) throws IOException {
        MessagesAnswer.html(exchange, status, "<html><head><meta charset=\"utf-8\"></head><body>\n" + page + "</body></html>");
    }
}
