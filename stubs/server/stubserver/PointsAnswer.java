/*
 * Stand-in for the app's backend server: the leaderboard (POST /api/leaderboard), the leaderboard
 * and achievements web pages (GET /web/leaderboard, /web/achievements), the profile list
 * (/api/profiles) and the profiles' avatars (GET /projects/<id>/delegates/t_<image>, and
 * /projects/<id>/profiles/t_<image> for the feed).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ranks the project's profiles by their "points" (equal points share a place) and counts the ids
 * in each profile's "achievements" against the project's "achievements" [{id, name}]. The project
 * and the asking profile come from the body, or from the query of a GET; an unknown project
 * answers 404.
 */
final class PointsAnswer implements Answer {

    private static final Pattern AVATAR = Pattern.compile("/projects/([^/]+)/(?:delegates|profiles)/t_(.+)");

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body)
            throws IOException, JSONException {
        Map<String, String> query = MessagesAnswer.query(exchange.getRequestURI().getRawQuery());
        Matcher avatar = AVATAR.matcher(path);
        boolean known = path.equals("/api/leaderboard") || path.equals("/api/profiles")
                || path.equals("/web/leaderboard") || path.equals("/web/achievements");
        if (!known && !avatar.matches()) {
            return false;
        }
        String projectId = avatar.matches() ? avatar.group(1) : body.optString("projectId", query.getOrDefault("projectId", ""));
        String asking = body.optString("profileId", query.getOrDefault("profileId", ""));
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        JSONArray achievements = project == null ? null : project.optJSONArray("achievements");
        achievements = achievements == null ? new JSONArray() : achievements;
        JSONArray list = new JSONArray();
        StringBuilder page = new StringBuilder();
        List<JSONObject> ranked = ranked(owner, projectId);
        for (JSONObject profile : ranked) {
            int position = 1;
            while (ranked.get(position - 1).optInt("points") > profile.optInt("points")) {
                position++;
            }
            boolean me = profile.getString("profileId").equals(asking);
            JSONArray earned = profile.optJSONArray("achievements");
            String name = MessagesAnswer.name(profile);
            if (avatar.matches() && avatar.group(2).equals(profile.optString("image"))) {
                RequestHandler.send(exchange, 200, "image/png", PlaceholderImage.png(96, 96));
                return true;
            } else if (path.equals("/api/leaderboard")) {
                list.put(new JSONObject().put("publicProfileId", profile.getString("publicId")).put("displayName", name)
                        .put("imageShort", profile.optString("image")).put("points", profile.optInt("points"))
                        .put("achievementCount", earned == null ? 0 : earned.length()).put("position", position));
            } else if (path.equals("/api/profiles")) {
                list.put(new JSONObject().put("lineOne", name).put("lineTwo", profile.optString("position"))
                        .put("lineThree", profile.optString("company")).put("publicProfileId", profile.getString("publicId"))
                        .put("image", profile.optString("image")).put("me", me));
            } else if (path.equals("/web/leaderboard")) {
                page.append("<li class=\"").append(me ? "me" : "them").append("\">").append(position).append(". ")
                        .append(MessagesAnswer.escape(name)).append(": ").append(profile.optInt("points")).append(" points</li>\n");
            }
            for (int i = 0; me && path.equals("/web/achievements") && i < achievements.length(); i++) {
                JSONObject achievement = achievements.getJSONObject(i);
                boolean has = false;
                for (int e = 0; earned != null && e < earned.length(); e++) {
                    has |= earned.getInt(e) == achievement.getInt("id");
                }
                page.append("<li class=\"").append(has ? "earned" : "open").append("\">")
                        .append(MessagesAnswer.escape(achievement.getString("name"))).append("</li>\n");
            }
        }
        if (project == null || avatar.matches()) {
            RequestHandler.sendJson(exchange, 404, new JSONObject().put("response", 404));
        } else if (path.startsWith("/web/")) {
            MessagesAnswer.html(exchange, 200, "<html><head><meta charset=\"utf-8\"></head><body>\n<ul>\n"
                    + (page.length() == 0 ? "<li>Log in to see your achievements.</li>\n" : page) + "</ul>\n</body></html>");
        } else {
            RequestHandler.sendJson(exchange, 200, new JSONObject().put("response", 200).put("profiles", list)
                    .put("totalAchievementCount", achievements.length()));
        }
        return true;
    }

    /** The project's profiles, most points first; none for an unknown project. */
    private static List<JSONObject> ranked(StubServer owner, String projectId) throws JSONException {
        JSONObject profiles = MessagesAnswer.profiles(owner, projectId);
        List<JSONObject> ranked = new ArrayList<>();
        for (Iterator<String> ids = profiles.keys(); ids.hasNext(); ) {
            ranked.add(profiles.getJSONObject(ids.next()));
        }
        ranked.sort((a, b) -> b.optInt("points") - a.optInt("points"));
        return ranked;
    }
}
