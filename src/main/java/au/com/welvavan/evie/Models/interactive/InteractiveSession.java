/*
 * Holds the client-side state of one interactive session and folds each server poll response into
 * it. update reads the flags, then replaces or clears the current question only when the server's
 * currentQuestionId differs from the one held. It then applies vote results and appends any
 * comments. Comments build up across calls, and lastCommentTime keeps the raw created string of
 * the last comment in the latest non-empty batch, which SessionPoller sends back with its next
 * request.
 */
package au.com.welvavan.evie.Models.interactive;

import au.com.welvavan.evie.Models.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveSession {

    public int sessionId;
    public int status;
    public boolean allowDiscussion;
    public boolean allowAAQ;
    public boolean allowVoting;
    public SessionQuestion question;
    public ArrayList<SessionComment> comments;

    final private String GMT = "GMT";
    private SimpleDateFormat dateFormat;
    /**
     * Stays null until a non-empty batch of comments has arrived.
     */
    private String lastCommentTime;

    /**
     * Maps an option's position (0 to 4) to a fixed ARGB colour. Any other index, including
     * negative ones and 5 or more, gets the shared fallback colour.
     */
    public static int optionColor(int optionIndex) {
        switch (optionIndex) {
            case 0:
                return 0xfffc6360;
            case 1:
                return 0xfff7a550;
            case 2:
                return 0xff66c64b;
            case 3:
                return 0xfff3cd56;
            case 4:
                return 0xffcf8bdf;
            default:
                return 0xffeeeeee;
        }
    }

    public InteractiveSession(int sessionId) {
        this.sessionId = sessionId;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Server times are read as GMT, whatever the device's zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone(GMT));
        this.comments = new ArrayList<SessionComment>();
    }

    /**
     * Always builds a new SessionQuestion, so every vote count starts at zero, and the options
     * keep the server's order. A missing type, text, correctAnswerId or options field throws, and
     * update passes that on to its caller.
     */
    private void parseQuestion(int questionId, JSONObject json) throws JSONException {
        question = new SessionQuestion();
        question.id = questionId;
        question.type = json.getInt("type");
        question.text = json.getString("text");
        question.correctAnswerId = json.getInt("correctAnswerId");

        JSONArray jsonOptions = json.getJSONArray("options");
        if (jsonOptions != null) {
            for (int i = 0; i < jsonOptions.length(); i++) {
                JSONObject jsonOption = jsonOptions.getJSONObject(i);
                QuestionOption option = new QuestionOption();
                option.votes = 0;
                option.text = jsonOption.getString("text");
                option.optionId = jsonOption.getInt("optionId");
                question.options.add(option);
            }
        }
    }

    private void parseComments(JSONArray jsonComments) throws JSONException {
        int count = jsonComments.length();
        // An empty batch returns early, leaving lastCommentTime unchanged, so the next request
        // still asks from the same point.
        if (count < 1)
            return;
        // The time is taken from the last entry, so the server is expected to send comments oldest
        // first.
        lastCommentTime = jsonComments.getJSONObject(count - 1).getString("created");
        for (int i = 0; i < count; i++) {
            JSONObject jsonComment = jsonComments.getJSONObject(i);
            SessionComment comment = new SessionComment();
            comment.comment = jsonComment.getString("comment");
            comment.profileName = jsonComment.getString("profileName");
            try {
                Date date = dateFormat.parse(jsonComment.getString("created"));
                // Calendar.getInstance uses the device's default zone, so the parsed GMT instant
                // is handed on as that zone's local time.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                comment.created = DateFormatter.format(calendar);
            } catch (Exception e) {
                // An unparseable or missing time gives an empty display string instead of dropping
                // the comment.
                comment.created = "";
            }
            comments.add(comment);
        }
    }

    private void parseResults(JSONArray jsonResults) throws JSONException {
        if (jsonResults == null || jsonResults.length() < 1) {
            return;
        }
        // Results that arrive while no question is held are ignored.
        if (question == null) {
            return;
        }
        for (int i = 0; i < jsonResults.length(); i++) {
            JSONObject jsonResult = jsonResults.getJSONObject(i);
            int voteCount = jsonResult.getInt("count");
            int optionId = jsonResult.getInt("optionId");
            // A result whose optionId matches no option is silently skipped by setVotes.
            question.setVotes(voteCount, optionId);
        }
    }

    public int getCurrentQuestionId() {
        // Returns 0 when no question is held, the same value the server uses for "no current
        // question".
        return question == null ? 0 : question.id;
    }

    public void update(JSONObject json) throws JSONException {
        status = json.getInt("sessionStatus");
        allowDiscussion = json.getBoolean("allowDiscussion");
        allowAAQ = json.getBoolean("allowAAQ");
        allowVoting = json.getBoolean("allowVoting");

        int questionId = json.getInt("currentQuestionId");

        // For example, if question 7 is held and the server sends 7, the question and its votes
        // are kept. If it sends 0, the question is cleared. If it sends 9, a "question" object
        // must be present, or a JSONException aborts the update. The question is settled before
        // the results so that votes land on the current options.
        if (questionId != getCurrentQuestionId()) {
            if (questionId == 0) {
                question = null;
            } else {
                parseQuestion(questionId, json.getJSONObject("question"));
            }
        }

        // Both checks are needed because a JSON null would make getJSONArray throw.
        if (json.has("results") && !json.isNull("results")) {
            parseResults(json.getJSONArray("results"));
        }

        if (json.has("comments") && !json.isNull("comments")) {
            parseComments(json.getJSONArray("comments"));
        }
    }

    public String getLastCommentTime() { return lastCommentTime; }
}
