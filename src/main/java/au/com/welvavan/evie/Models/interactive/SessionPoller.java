/*
 * Drives repeated polling of one session on a Handler. start or startFast posts a PollRunnable,
 * and poll sends the shared params, plus the current question id and last comment time, through a
 * SessionFetchTask. onPollResponse schedules the next poll before applying the response to the
 * InteractiveSession and notifying the listener. Each scheduling call first removes the runnable,
 * so at most one poll is pending. stop clears running, which also stops a response already in
 * flight from scheduling another poll.
 */
package au.com.welvavan.evie.Models.interactive;

import android.content.Context;
import android.os.Handler;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class SessionPoller {

    private int sessionId;
    private JSONObject params;
    private InteractiveSession session;
    private SessionListener listener;
    /**
     * Counts failures in a row; any successful update resets it to zero.
     */
    private int errorCount = 0;
    /**
     * Default spacing between polls, used unless the configured value is valid.
     */
    private int pollIntervalMs = 4000;

    private boolean running = false;

    private Handler handler;
    private Runnable pollRunnable = new PollRunnable(this);

    public SessionPoller(Context context, int sessionId) {
        this.params = AppConfig.buildRequest(context);
        this.sessionId = sessionId;
        try {
            this.params.put("sessionId", sessionId);
        } catch (Exception e) { }

        // The no-argument Handler binds to the constructing thread's Looper, so the poller must be
        // built on a thread that has one, such as the main thread.
        handler = new Handler();

        loadPollInterval(context);

        session = new InteractiveSession(sessionId);
    }

    private void schedulePoll(int delayMs) {
        handler.removeCallbacks(pollRunnable);
        if (running) {
            handler.postDelayed(pollRunnable, delayMs);
        }
    }

    private void loadPollInterval(Context context) {
        try {
            // The config value is read as seconds. For example, "2.5" becomes 2500 ms and is used.
            // "0.5" (500 ms) and "12" (12000 ms) fall outside 1000 to 10000 and are ignored. A
            // non-numeric or null value throws and is swallowed, so 4000 ms stays in force.
            String pollSeconds = AppConfig.getInstance(context).getValue(2, 1, 3005);
            int intervalMs = (int)(Float.parseFloat(pollSeconds) * 1000);
            if (intervalMs >= 1000 && intervalMs <= 10000) {
                pollIntervalMs = intervalMs;
            }
        } catch (Exception e) { }
    }

    void onPollResponse(JSONObject json) {

        // Rescheduling comes first, so polling goes on after null responses, bad status codes and
        // parse exceptions.
        schedulePoll(pollIntervalMs);

        if (json == null) {
            onPollError();
            return;
        }
        try {
            if (!json.has("response") || json.getInt("response") != 200) {
                onPollError();
                return;
            }
            // The id is captured before the update so that a change can be detected;
            // onQuestionChanged then fires before onSessionUpdated.
            int questionId = session.getCurrentQuestionId();
            session.update(json);
            errorCount = 0;
            if (listener != null && session.getCurrentQuestionId() != questionId) {
                listener.onQuestionChanged(session.getCurrentQuestionId());
            }
        } catch (Exception e) {
            onPollError();
            return;
        }

        if (listener != null) {
            listener.onSessionUpdated(session);
        }
    }

    /**
     * The same params object is reused for every poll, and these two keys overwrite the previous
     * values. While lastCommentTime is still null, org.json's put removes that key instead of
     * sending it.
     */
    private void addSessionState() {
        try {
            params.put("currentQuestion", session.getCurrentQuestionId());
            params.put("lastCommentTime", session.getLastCommentTime());
        } catch (Exception e) { }
    }

    void poll() {
        // Clears any pending runnable, so a direct call does not leave a second poll queued.
        handler.removeCallbacks(pollRunnable);
        addSessionState();

        (new SessionFetchTask(this, ApiEndpoints.interactiveSessionUrl)).execute(params);
    }

    private void onPollError() {
        errorCount++;
        // Once past five, the listener is told on every further failure (the sixth, the seventh
        // and so on) until a success resets the count.
        if (errorCount > 5 && listener != null) {
            listener.onSessionError();
        }
    }

    public ArrayList<SessionComment> getComments() {
        return session == null ? null : session.comments;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        // The first poll comes after 1 s; startFast uses 100 ms instead.
        schedulePoll(1000);
    }

    public void startFast() {
        running = true;
        schedulePoll(100);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(pollRunnable);
    }

    public int getSessionId() {
        return sessionId;
    }

    public InteractiveSession getSession() {
        return session;
    }

}
