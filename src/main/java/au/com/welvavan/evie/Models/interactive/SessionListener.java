/*
 * Callbacks from SessionPoller: after each successful update, when the current question id
 * changes, and on every failure after the fifth in a row.
 */
package au.com.welvavan.evie.Models.interactive;

public interface SessionListener {
    void onSessionUpdated(InteractiveSession newSession);
    void onQuestionChanged(int questionId);
    void onSessionError();
}
