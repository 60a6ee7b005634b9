/*
 * Stand-in for the app's backend server: the interactive sessions, POST /api/session (the live
 * state), /api/vote/question (the next question to vote on) and /api/vote/answer (a vote).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers from the project's "sessions" (by session id: status, allowDiscussion, allowAAQ,
 * allowVoting, currentQuestionId, questions, comments, votes) and the votes posted, kept in
 * owner.stored under "votes/&lt;projectId&gt;/&lt;sessionId&gt;". A question has questionId,
 * questionType (1 choice, 2 rating 1-5, 3 text, 4 yes/no as "0"/"1"), questionText,
 * correctAnswerId and, for a choice, questionAnswers {moduleId, answerText}. An unknown project or
 * session answers response 404 to a poll or question and 400 to a vote.
 */
class SessionAnswer implements Answer {

    @Override
    public boolean answer(StubServer owner, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        if (!path.equals("/api/session") && !path.startsWith("/api/vote/")) {
            return false;
        }
        String projectId = body.optString("projectId");
        JSONObject project = owner.data.getJSONObject("projects").optJSONObject(projectId);
        JSONObject sessions = project == null ? null : project.optJSONObject("sessions");
        JSONObject session = sessions == null ? null : sessions.optJSONObject(body.optString("sessionId"));
        JSONObject result = new JSONObject();
        if (session == null) {
            result.put("response", path.equals("/api/vote/answer") ? 400 : 404);
        } else {
            String key = "votes/" + projectId + "/" + body.optString("sessionId");
            JSONArray votes = new JSONArray();
            JSONArray kept = session.optJSONArray("votes");
            for (int i = 0; kept != null && i < kept.length(); i++) {
                votes.put(kept.get(i));
            }
            JSONArray posted = owner.stored.get(key);
            for (int i = 0; posted != null && i < posted.length(); i++) {
                votes.put(posted.get(i));
            }
            if (path.equals("/api/session")) {
                poll(session, votes, body, result);
            } else if (!session.optBoolean("allowVoting")) {
                result.put("response", 201);
            } else if (path.equals("/api/vote/question")) {
                JSONObject question = nextQuestion(session, votes, body.optString("deviceId"));
                result.put("response", question == null ? 201 : 200).putOpt("question", question);
            } else {
                result.put("response", vote(session, votes, body));
                if (result.getInt("response") == 200) {
                    owner.stored.computeIfAbsent(key, k -> new JSONArray()).put(new JSONObject()
                            .put("questionId", body.getInt("questionId"))
                            .put("answer", body.getString("answer"))
                            .put("deviceId", body.optString("deviceId")));
                }
            }
        }
        RequestHandler.sendJson(exchange, 200, result);
        return true;
    }

    /** The live state: status, the current question with its results, and the newer comments. */
    private static void poll(JSONObject session, JSONArray votes, JSONObject body, JSONObject result) throws JSONException {
        int questionId = session.optInt("currentQuestionId");
        result.put("response", 200)
                .put("sessionStatus", session.getInt("status"))
                .put("allowDiscussion", session.optBoolean("allowDiscussion"))
                .put("allowAAQ", session.optBoolean("allowAAQ"))
                .put("allowVoting", session.optBoolean("allowVoting"))
                .put("currentQuestionId", questionId);
        JSONObject question = find(session, questionId);
        if (question != null) {
            JSONArray options = new JSONArray();
            JSONArray results = new JSONArray();
            JSONArray answers = question.optJSONArray("questionAnswers");
            for (int i = 0; answers != null && i < answers.length(); i++) {
                int optionId = answers.getJSONObject(i).getInt("moduleId");
                options.put(new JSONObject().put("optionId", optionId).put("text", answers.getJSONObject(i).getString("answerText")));
                int count = 0;
                for (int v = 0; v < votes.length(); v++) {
                    JSONObject vote = votes.getJSONObject(v);
                    if (vote.getInt("questionId") == questionId && vote.getString("answer").equals(Integer.toString(optionId))) {
                        count++;
                    }
                }
                results.put(new JSONObject().put("optionId", optionId).put("count", count));
            }
            result.put("question", new JSONObject()
                    .put("type", question.getInt("questionType"))
                    .put("text", question.getString("questionText"))
                    .put("correctAnswerId", question.optInt("correctAnswerId"))
                    .put("options", options))
                    .put("results", results);
        }
        JSONArray comments = new JSONArray();
        JSONArray all = session.optJSONArray("comments");
        String after = body.optString("lastCommentTime");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("created").compareTo(after) > 0) {
                comments.put(all.getJSONObject(i));
            }
        }
        result.put("comments", comments);
    }

    /** The session's first question that the device has not voted on, or null. */
    private static JSONObject nextQuestion(JSONObject session, JSONArray votes, String deviceId) throws JSONException {
        JSONArray questions = session.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            if (!voted(votes, questions.getJSONObject(i).getInt("questionId"), deviceId)) {
                return questions.getJSONObject(i);
            }
        }
        return null;
    }

    /** 400 without a question of the session, 402 when the device has voted on it, 401 for an answer it does not take, else 200. */
    private static int vote(JSONObject session, JSONArray votes, JSONObject body) throws JSONException {
        JSONObject question = find(session, body.optInt("questionId"));
        if (question == null || !body.has("answer")) {
            return 400;
        }
        if (voted(votes, question.getInt("questionId"), body.optString("deviceId"))) {
            return 402;
        }
        String answer = body.getString("answer");
        switch (question.getInt("questionType")) {
            case 1:
                JSONArray answers = question.getJSONArray("questionAnswers");
                for (int i = 0; i < answers.length(); i++) {
                    if (answer.equals(Integer.toString(answers.getJSONObject(i).getInt("moduleId")))) {
                        return 200;
                    }
                }
                return 401;
            case 2:
                return answer.matches("[1-5]") ? 200 : 401;
            case 3:
                return answer.trim().isEmpty() ? 401 : 200;
            default:
                return answer.matches("[01]") ? 200 : 401;
        }
    }

    private static boolean voted(JSONArray votes, int questionId, String deviceId) throws JSONException {
        for (int i = 0; i < votes.length(); i++) {
            JSONObject vote = votes.getJSONObject(i);
            if (vote.getInt("questionId") == questionId && deviceId.equals(vote.optString("deviceId"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject find(JSONObject session, int questionId) throws JSONException {
        JSONArray questions = session.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            if (questions.getJSONObject(i).getInt("questionId") == questionId) {
                return questions.getJSONObject(i);
            }
        }
        return null;
    }
}
