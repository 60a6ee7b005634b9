/*
 * Drives CommentActivity from the main activity against the stub server, which keeps posted
 * comments for the whole test run. openComments opens module (4, 1) from stack 2 and waits until
 * the first row is the seeded comment by Sam Park. start sets the login before the activity
 * starts. Tests then post a comment, pick an author or open a comment by id, and check the list
 * rows, the activity result and what reached the server.
 */
package au.com.welvavan.evie.SharedUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.gov.qld.qfes.cgesdeploy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A module's comments: list, post, a comment by id, and an author picked from the list, whose
 * profile goes back to the opener.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void postedCommentShowsInTheListAndStaysOnTheServer() throws Exception {
        MainActivity main = start(true);
        CommentActivity comments = openComments(main);
        // The row count is taken before posting, because comments posted by earlier tests may
        // already be in the list.
        int shown = comments.list.getChildCount();

        ((EditText) comments.findViewById(R.id.comment_input)).setText("  On my way  ");
        comments.findViewById(R.id.comment_send).performClick();
        Backend.await(() -> comments.list.getChildCount() == shown + 1);

        // The new row sits at index shown, the old count, and carries the logged-in author's name.
        assertEquals("Pat Lee", Backend.text(comments.list.getChildAt(shown), R.id.comment_author));
        assertEquals("On my way", Backend.text(comments.list.getChildAt(shown), R.id.comment_text));
        // A successful post clears the input.
        assertEquals("", ((EditText) comments.findViewById(R.id.comment_input)).getText().toString());

        // Opening the comments again loads them from the server, so the new comment must have been
        // stored there.
        CommentActivity again = openComments(main);
        assertEquals(shown + 1, again.list.getChildCount());
        assertEquals("On my way", Backend.text(again.list.getChildAt(shown), R.id.comment_text));
    }

    @Test
    public void pickedAuthorGoesBackToTheMainActivityAsRequest8() throws Exception {
        MainActivity main = start(false);
        CommentActivity comments = openComments(main);

        // Tapping the author on the first row, which is Sam Park's comment, picks that author.
        comments.list.getChildAt(0).findViewById(R.id.comment_author).performClick();

        ShadowActivity result = shadowOf(comments);
        assertTrue(comments.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("def", result.getResultIntent().getStringExtra("profileId"));
        // Stack id 2 is the value openComments passed to openComment, returned unchanged alongside
        // the author's profile id.
        assertEquals(2, result.getResultIntent().getIntExtra("stackId", 0));

        // Logged out, BaseActivity opens that profile through the login prompt.
        shadowOf(main).receiveResult(comments.getIntent(), result.getResultCode(), result.getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You must be logged in to view this profile", Backend.text(dialog, R.id.message_dialog_message));
    }

    @Test
    public void commentByIdShowsThatCommentAndPostsToItsModule() throws Exception {
        MainActivity main = start(true);
        // The comment with id "c1" is expected to be the seeded comment by Sam Park.
        main.openCommentById("c1", 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        Backend.await(() -> comment.list.getChildCount() == 1);
        assertEquals("Sam Park", Backend.text(comment.list.getChildAt(0), R.id.comment_author));
        assertEquals("Briefing moved to the main hall.", Backend.text(comment.list.getChildAt(0), R.id.comment_text));

        ((EditText) comment.findViewById(R.id.comment_input)).setText("Thanks");
        comment.findViewById(R.id.comment_send).performClick();
        // The reply is added below the comment, and the post names module (4, 1), the module that
        // comment belongs to.
        Backend.await(() -> comment.list.getChildCount() == 2);
        assertEquals(4, Backend.server().lastRequest("/api/comments/post").getInt("templateId"));
        assertEquals(1, Backend.server().lastRequest("/api/comments/post").getInt("moduleId"));
    }

    @Test
    public void loggedOutPostIsRefusedAndNotShown() throws Exception {
        MainActivity main = start(false);
        CommentActivity comments = openComments(main);
        int shown = comments.list.getChildCount();

        ((EditText) comments.findViewById(R.id.comment_input)).setText("Hello");
        comments.findViewById(R.id.comment_send).performClick();
        // The refusal arrives as a toast, so waiting for one orders the checks after the server's
        // answer.
        Backend.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(context.getString(R.string.comments_login), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, comments.list.getChildCount());
        // The send button is usable again after the refusal.
        assertTrue(comments.findViewById(R.id.comment_send).isEnabled());
    }

    @Test
    public void unknownCommentSaysTheCommentsCannotBeLoaded() throws Exception {
        Backend.login(context, "p1");
        Backend.connect(context);
        Backend.sync(context);
        // Only a commentId is given, and the server has no comment with it.
        Intent intent = new Intent(context, CommentActivity.class).putExtra("commentId", "nope");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // The empty-state text becomes visible in place of any rows.
        Backend.await(() -> comment.emptyText.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.comments_unavailable), comment.emptyText.getText().toString());
    }

    /** The app synced with the server and its main activity, with Pat Lee (p1) logged in or nobody. */
    private MainActivity start(boolean loggedIn) throws Exception {
        if (loggedIn) {
            Backend.login(context, "p1");
        }
        return Backend.start(context).get();
    }

    /**
     * Opens module (4, 1)'s comments from stack 2, as a page's comments badge does; the data's
     * comment comes first. (The server runs for the whole test run, so earlier posts may follow.)
     */
    private CommentActivity openComments(MainActivity main) throws Exception {
        main.openComment(4, 1, 2);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The comments are opened for a result with request code 8, the code the main activity
        // reads when the picked author comes back.
        assertEquals(8, started.requestCode);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
        Backend.await(() -> comments.list.getChildCount() >= 1);
        assertEquals("Sam Park", Backend.text(comments.list.getChildAt(0), R.id.comment_author));
        return comments;
    }
}
