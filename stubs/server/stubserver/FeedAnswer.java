/*
 * Stand-in for the app's backend server: the activity feed (POST /api/feed/threads and
 * /api/feed/notifications) and its status posts (POST /api/feed/post, a form).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feed is made of the project's comments (CommentsAnswer: the data's and those posted), a
 * thread for each module commented on. A status is the first comment of its own thread, template
 * 0 and the status's number as module; its other comments are the replies. Threads go newest
 * activity first, PAGE at a time from "index" among those not newer than "referenceDate", each
 * with its SHOWN latest comments, newest first (after the status). A profile's notifications are
 * the other profiles' comments on the threads it wrote in, after its first there; those since it
 * last read its notifications are new. A status from an unknown profile is refused (401), an
 * empty one too (400).
 */
final class FeedAnswer implements Answer {

    static final int PAGE = 5;
    static final int SHOWN = 3;

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (path.equals("/api/feed/post")) {
            body = new JSONObject(MessagesAnswer.query(body.optString("text")));
        } else if (!path.equals("/api/feed/threads") && !path.equals("/api/feed/notifications")) {
            return false;
        }
        String projectId = body.optString("projectId");
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        JSONObject profiles = project == null ? null : project.optJSONObject("profiles");
        String profileId = body.optString("profileId");
        boolean known = profiles != null && !profileId.isEmpty() && profiles.has(profileId);
        JSONObject result = new JSONObject();
        if (project == null) {
            result.put("response", 404);
        } else if (path.equals("/api/feed/post")) {
            post(owner, project, projectId, profileId, known, body.optString("status").trim(), result);
        } else {
            List<List<JSONObject>> threads = threads(owner, project, projectId);
            List<JSONObject> replies = new ArrayList<>();
            for (List<JSONObject> thread : threads) {
                boolean joined = false;
                for (JSONObject raw : thread) {
                    boolean own = raw.getString("author").equals(profileId);
                    if (joined && !own && known) {
                        replies.add(raw);
                    }
                    joined |= own;
                }
            }
            replies.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
            String readKey = "feedread/" + projectId + "/" + profileId;
            String read = owner.stored.containsKey(readKey) ? owner.stored.get(readKey).getString(0) : "";
            JSONArray notifications = new JSONArray();
            int unread = 0;
            for (JSONObject raw : replies) {
                notifications.put(CommentsAnswer.toApp(project, raw));
                unread += raw.getString("created").compareTo(read) > 0 ? 1 : 0;
            }
            if (path.equals("/api/feed/notifications")) {
                result.put("response", known ? 200 : 401).put("notifications", known ? notifications : new JSONArray());
                if (known) {
                    owner.stored.put(readKey, new JSONArray().put(now()));
                }
            } else {
                page(project, threads, body, result);
                if (known) {
                    result.put("newNotifications", unread);
                }
            }
        }
        RequestHandler.sendJson(exchange, 200, result);
        return true;
    }

    /** The threads, each oldest comment first, newest activity first. */
    private static List<List<JSONObject>> threads(StubServer owner, JSONObject project, String projectId) throws JSONException {
        Map<String, List<JSONObject>> byModule = new LinkedHashMap<>();
        JSONArray all = CommentsAnswer.all(owner, project, projectId);
        for (int i = 0; i < all.length(); i++) {
            JSONObject raw = all.getJSONObject(i);
            byModule.computeIfAbsent(raw.getInt("templateId") + "/" + raw.getInt("moduleId"), key -> new ArrayList<>()).add(raw);
        }
        List<List<JSONObject>> threads = new ArrayList<>(byModule.values());
        for (List<JSONObject> thread : threads) {
            thread.sort((a, b) -> a.optString("created").compareTo(b.optString("created")));
        }
        threads.sort((a, b) -> last(b).compareTo(last(a)));
        return threads;
    }

    /** The page of threads the request asks for, and whether more follow. */
    private static void page(JSONObject project, List<List<JSONObject>> threads, JSONObject body, JSONObject result) throws JSONException {
        String before = body.optString("referenceDate");
        List<List<JSONObject>> listed = new ArrayList<>();
        for (List<JSONObject> thread : threads) {
            if (before.isEmpty() || last(thread).compareTo(before) <= 0) {
                listed.add(thread);
            }
        }
        int from = before.isEmpty() ? 0 : Math.max(0, body.optInt("index"));
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(listed.size(), from + PAGE); i++) {
            List<JSONObject> thread = listed.get(i);
            JSONObject first = thread.get(0);
            boolean status = first.getInt("templateId") == 0;
            JSONArray comments = new JSONArray();
            if (status) {
                comments.put(CommentsAnswer.toApp(project, first));
            }
            for (int c = thread.size() - 1; c >= (status ? 1 : 0) && c >= thread.size() - SHOWN; c--) {
                comments.put(CommentsAnswer.toApp(project, thread.get(c)));
            }
            page.put(new JSONObject().put("referenceTemplateId", first.getInt("templateId"))
                    .put("referenceModuleId", first.getInt("moduleId"))
                    .put("totalComments", thread.size() - (status ? 1 : 0)).put("comments", comments));
        }
        result.put("response", 200).put("threads", page).put("moreThreads", listed.size() > from + PAGE);
    }

    /** Keeps a known profile's status as the first comment of a new template-0 thread. */
    private static void post(StubServer owner, JSONObject project, String projectId, String profileId, boolean known,
            String text, JSONObject result) throws JSONException {
        if (!known) {
            result.put("response", 401);
        } else if (text.isEmpty()) {
            result.put("response", 400);
        } else {
            synchronized (FeedAnswer.class) {
                int number = 1;
                JSONArray all = CommentsAnswer.all(owner, project, projectId);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject raw = all.getJSONObject(i);
                    number = raw.getInt("templateId") == 0 ? Math.max(number, raw.getInt("moduleId") + 1) : number;
                }
                JSONObject raw = new JSONObject().put("commentId", projectId + "-0-" + number).put("templateId", 0)
                        .put("moduleId", number).put("author", profileId).put("comment", text).put("created", now());
                owner.stored.put(CommentsAnswer.key(projectId, 0, number), new JSONArray().put(raw));
                result.put("response", 200).put("status", CommentsAnswer.toApp(project, raw));
            }
        }
    }

    private static String last(List<JSONObject> thread) {
        return thread.get(thread.size() - 1).optString("created");
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
