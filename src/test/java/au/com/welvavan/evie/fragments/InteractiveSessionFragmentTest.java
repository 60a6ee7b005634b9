/*
 * Robolectric tests of InteractiveSessionFragment, reached by tapping the session panel of a
 * module page once the panel has a click listener. The fragment polls the server, so tests advance
 * the main looper and then use Backend.await until the status text reaches an expected value.
 * option reads one entry of the option list as text. One test votes through VotingFragment between
 * polls and checks that the next poll shows the new count.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.gov.qld.qfes.cgesdeploy.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live interactive session: polled from the server stand-in, it shows the status, the
 * current question with its votes and the comments; a finished session shows its results.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveSessionFragmentTest {

    private Context context;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test starts the app and keeps the MainActivity that the helpers search for the
        // panel and the top fragment.
        main = Backend.start(context).get();
    }

    @Test
    public void liveSessionShowsTheQuestionItsVotesAndNewComments() throws Exception {
        Backend.openEntry(main, "Live poll");
        InteractiveSessionFragment live = openFromPanel();
        poll(live, "Voting open");
        assertEquals("Which hazard should the next drill cover?", live.questionText.getText().toString());
        // Option 1 reads Flood with no votes yet. option returns an empty string for an index past
        // the last option, so a missing row fails on its value rather than with an exception.
        assertEquals("Flood: 0", option(live, 1));
        assertEquals(2, live.commentList.getAdapter().getCount());

        // Votes through VotingFragment by pressing continue, tapping the fifth child of its
        // content and pressing continue again, then goes Back to the live session.
        live.voteButton.performClick();
        VotingFragment voting = Backend.top(main);
        VotingFragmentTest.tap(voting, voting.continueButton);
        voting.contentLayout.getChildAt(4).performClick();
        VotingFragmentTest.tap(voting, voting.continueButton);
        main.onBackPressed();

        // Four seconds of main-looper time lets the next poll run, after which the Flood count
        // moves from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Backend.await(() -> "Flood: 1".equals(option(live, 1)));
        // The later poll carries lastCommentTime from the comments already held, and the list
        // still has two entries, so comments are not added twice.
        assertEquals("2026-01-02 09:35:00", Backend.server().lastRequest("/api/session").getString("lastCommentTime"));
        assertEquals(2, live.commentList.getAdapter().getCount());
    }

    @Test
    public void finishedSessionShowsItsResultsWithoutVoting() throws Exception {
        // Opens the module page through notifyMenuFragment rather than through a menu entry.
        main.notifyMenuFragment(22, 2, 0, null);
        InteractiveSessionFragment results = openFromPanel();
        poll(results, "Results");

        assertEquals("When they see smoke: 1", option(results, 0));
        // The second option ends with a check mark (U+2713) after its count of 2.
        assertEquals("The night before or early in the day: 2 \u2713", option(results, 1));
        // isShown is false when the button or any of its ancestors is not visible.
        assertTrue(!results.voteButton.isShown());
    }

    @Test
    public void failedPollsShowTheErrorState() throws Exception {
        Backend.openEntry(main, "Live poll");
        InteractiveSessionFragment live = openFromPanel();
        // Cuts the server connection after the session opened, so later polls fail.
        Backend.disconnect(context);

        // Runs up to eight rounds of four seconds of looper time plus 200 ms of real time,
        // stopping early once the error text shows. The real sleep gives work off the main thread
        // time to finish.
        for (int i = 0; i < 8 && !live.statusText.getText().toString().equals(context.getString(R.string.session_error)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Thread.sleep(200);
        }
        assertEquals(context.getString(R.string.session_error), live.statusText.getText().toString());
    }

    /** Taps the session panel of the module page on top, once its status has come in. */
    private InteractiveSessionFragment openFromPanel() throws Exception {
        // Gives the page 300 ms, then waits until the panel's parent gets a click listener before
        // tapping it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View panel = main.findViewById(R.id.is_button_indicator);
        Backend.await(() -> ((View) panel.getParent()).hasOnClickListeners());
        ((View) panel.getParent()).performClick();
        return Backend.top(main);
    }

    private static void poll(InteractiveSessionFragment session, String status) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Idles 200 ms so a poll result posted to the main thread is applied, then waits for the
        // expected status text.
        Backend.await(() -> status.equals(session.statusText.getText().toString()));
    }

    private static String option(InteractiveSessionFragment session, int index) {
        LinearLayout options = session.optionList;
        return index < options.getChildCount() ? ((TextView) options.getChildAt(index)).getText().toString() : "";
    }
}
