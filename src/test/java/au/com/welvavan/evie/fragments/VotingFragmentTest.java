/*
 * Drives the voting page through its continue and skip buttons and checks the message shown after
 * each server reply. Every tap goes through tap(), which clicks, waits for the fragment's loading
 * flag to clear, then steps the main looper ten times 100 ms so animations end; message checks go
 * through shows(), which reads both children of the switcher. The main test answers four questions
 * of different kinds, then reads the votes stored under votes/cges/1 for this device to check the
 * recorded answers in order. Other tests cover skipping, a page opened through notifyMenuFragment
 * with no open question, and a disconnected server.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.gov.qld.qfes.cgesdeploy.R;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voting: the menu's voting page walks through the session's questions, and each answer code of
 * the server stand-in shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class VotingFragmentTest {

    private Context context;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        main = Backend.start(context).get();
    }

    @Test
    public void votingPageAnswersEachQuestionTypeUntilNoneIsOpen() throws Exception {
        VotingFragment voting = Backend.openEntry(main, "Vote now");
        assertEquals("Keynote poll", Backend.text(voting.getView(), R.id.vote_header));
        // Before the first tap the page only asks for a tap; the first continue loads the
        // question.
        assertTrue(shows(voting, "Tap to load the question."));

        tap(voting, voting.continueButton);
        // Child 1 of the content layout is the question text, and the scroll view's alpha of 1
        // shows the fade-in has ended.
        assertEquals("Which hazard should the next drill cover?", ((TextView) voting.contentLayout.getChildAt(1)).getText().toString());
        assertEquals(1f, voting.scrollView.getAlpha(), 0.01f);
        // Child 4 is the chosen option; it is stored as answer 2.
        voting.contentLayout.getChildAt(4).performClick();
        tap(voting, voting.continueButton);
        assertTrue(shows(voting, "Thank you, your vote was counted."));

        // Continue after a message loads the next question; its options sit in a group at child 2.
        tap(voting, voting.continueButton);
        ((ViewGroup) voting.contentLayout.getChildAt(2)).getChildAt(3).performClick();
        tap(voting, voting.continueButton);

        tap(voting, voting.continueButton);
        // The third question is a text field at child 2; a blank answer is refused with the check
        // message.
        EditText text = (EditText) voting.contentLayout.getChildAt(2);
        text.setText("  ");
        tap(voting, voting.continueButton);
        assertTrue(shows(voting, "That answer can't be taken; please check it."));
        // Continue after the refusal keeps the same field, so the text reference still points at
        // the shown question.
        tap(voting, voting.continueButton);
        text.setText("Flood drills");
        tap(voting, voting.continueButton);

        tap(voting, voting.continueButton);
        ((ViewGroup) voting.contentLayout.getChildAt(2)).getChildAt(1).performClick();
        tap(voting, voting.continueButton);
        assertTrue(shows(voting, "Thank you, your vote was counted."));

        tap(voting, voting.continueButton);
        // After the fourth answer no question is open.
        assertTrue(shows(voting, "There is no open question right now."));
        JSONArray votes = ServerState.stored(Backend.server(), "votes/cges/1");
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < votes.length(); i++) {
            if (votes.getJSONObject(i).getString("deviceId").equals(DeviceUtils.getDeviceId(context))) {
                answers.append(votes.getJSONObject(i).getString("answer")).append(';');
            }
        }
        // Only accepted answers are stored, in the order sent, so the blank answer does not
        // appear.
        assertEquals("2;4;Flood drills;1;", answers.toString());
    }

    @Test
    public void skipDiscardsOnlyAShownQuestion() throws Exception {
        VotingFragment voting = Backend.openEntry(main, "Vote now");
        tap(voting, voting.continueButton);
        // A second continue with nothing chosen asks for an answer instead of sending.
        tap(voting, voting.continueButton);
        assertTrue(shows(voting, "Please answer the question first."));

        tap(voting, voting.skipButton);
        // Skipping while the prompt is shown moves state to 2 without the skip message; after
        // loading a question, skip shows Question skipped and state returns to 0.
        assertEquals(2, voting.state);
        tap(voting, voting.continueButton);
        tap(voting, voting.skipButton);
        assertTrue(shows(voting, "Question skipped."));
        assertEquals(0, voting.state);
    }

    @Test
    public void closedSessionAndOfflineServerShowTheirMessages() throws Exception {
        // Opens a voting page through notifyMenuFragment with these arguments; Backend.top returns
        // it as the fragment on top.
        main.notifyMenuFragment(180, 2, 0, null);
        VotingFragment closed = Backend.top(main);
        tap(closed, closed.continueButton);
        assertTrue(shows(closed, "There is no open question right now."));

        // After disconnecting, the same page shows the connection message; tap's wait still needs
        // loading to clear after the failed request.
        Backend.disconnect(context);
        tap(closed, closed.continueButton);
        assertTrue(shows(closed, "No connection to the server."));
    }

    /** Taps the view, then waits for the request and lets the layout animation end. */
    static void tap(VotingFragment voting, View view) throws Exception {
        view.performClick();
        // Waits on the fragment's loading flag, then moves the clock 1 s in ten steps of 100 ms so
        // each step's queued animation work runs.
        Backend.await(() -> !voting.loading);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Whether the message switcher holds the text. Robolectric's ViewAnimator shadow keeps its own
     * displayed child, so TextSwitcher.setText may write to the child that it does not show.
     */
    private static boolean shows(VotingFragment voting, String text) {
        return text.contentEquals(((TextView) voting.messageSwitcher.getChildAt(0)).getText())
                || text.contentEquals(((TextView) voting.messageSwitcher.getChildAt(1)).getText());
    }
}
