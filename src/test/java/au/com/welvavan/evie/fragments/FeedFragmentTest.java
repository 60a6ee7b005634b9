/*
 * Robolectric tests of FeedFragment against a stub server. Each starts through login, which
 * optionally logs a profile in, starts MainActivity and keeps the controller and server for later
 * checks. open picks a menu entry and idles the main looper so the first load starts, and
 * Backend.await then polls until an expected state is reached. The list's adapter is a
 * HeaderViewListAdapter around the threads: row counts positions including the post box and the
 * footer, while threads unwraps the inner adapter. AppConfig.networkEnabled is a static switch
 * that tests turn off to act offline.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.feed.FeedThread;
import au.com.welvavan.evie.SharedUI.CommentActivity;
import au.com.welvavan.evie.SharedUI.PostStatusActivity;
import au.gov.qld.qfes.cgesdeploy.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activity feed from the menu's "Activity feed" entry, for Pat Lee (p1):
 * threads, paging, pull to refresh, comments, notifications, and posting a status.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    private Context context;
    private StubServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // networkEnabled is static and outlives a test, so it is reset after each one, even one
        // that failed midway.
        AppConfig.networkEnabled = true;
    }

    @Test
    public void feedPagesItsThreadsAndOpensTheirPostersAndComments() throws Exception {
        login("p1");
        FeedFragment feed = open("Activity feed");
        // The first page holds five threads, and one footer is present while more can be loaded.
        Backend.await(() -> threads(feed).getCount() == 5);
        assertEquals(1, feed.listView.getFooterViewsCount());

        // Clicking the last row, the footer, asks for the next page.
        row(feed, -1).performClick();
        Backend.await(() -> threads(feed).getCount() > 5);
        // The paging request starts at index 5, just after the five threads already shown, and
        // carries the same referenceDate the fragment holds.
        JSONObject asked = server.lastRequest("/api/feed/threads");
        assertEquals(5, asked.getInt("index"));
        assertEquals(feed.referenceDate, asked.getString("referenceDate"));

        // Scans all loaded threads for the one with templateId 0 and moduleId 1 and builds its
        // row. If several match, the last one wins; if none does, row stays null and the next
        // assertion fails.
        View row = null;
        for (int i = 0; i < threads(feed).getCount(); i++) {
            FeedThread thread = (FeedThread) threads(feed).getItem(i);
            row = thread.templateId == 0 && thread.moduleId == 1 ? threads(feed).getView(i, null, feed.listView) : row;
        }
        assertEquals("Sam Park", Backend.text(row, R.id.feed_thread_author));
        assertEquals("Crews are gathering at the north gate.", Backend.text(row, R.id.feed_thread_text));
        // The comments line lists each shown comment as "author: text", then a line with the
        // comment count.
        assertEquals("Alex Hill: Bring the spare radios.\nPat Lee: On my way.\n2 comments", Backend.text(row, R.id.feed_thread_comments));
        row.performClick();
        IntentForResult comments = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), comments.intent.getComponent().getClassName());
        assertEquals(0, comments.intent.getIntExtra("templateId", -1));
        assertEquals(1, comments.intent.getIntExtra("moduleId", -1));
        // Tapping a thread starts CommentActivity for a result, carrying the thread's template and
        // module ids and stack 1.
        assertEquals(1, comments.intent.getIntExtra("stackId", -1));

        // Returns the list to its first row and lets that settle on the main looper before the
        // pull gesture.
        feed.listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Backend.pull(feed.refreshLayout);
        assertTrue(feed.refreshLayout.isRefreshing());
        Backend.await(() -> threads(feed).getCount() == 5 && !feed.refreshLayout.isRefreshing());
        // A refresh drops back to five threads and, unlike paging, sends no referenceDate.
        assertFalse(server.lastRequest("/api/feed/threads").has("referenceDate"));

        // The row built before the refresh is reused. Tapping its author name opens the profile
        // page for item def on top.
        row.findViewById(R.id.feed_thread_author).performClick();
        assertEquals("def", top().getArguments().getString("itemId"));
    }

    @Test
    public void notificationsTabClearsTheBadgeAndOpensTheWriter() throws Exception {
        login("p1");
        FeedFragment feed = open("Activity feed");
        View badge = feed.getView().findViewById(R.id.notifications_badge);
        Backend.await(() -> badge.getVisibility() == View.VISIBLE);
        // The badge shows the unread count as text once the server answers.
        assertEquals("2", ((TextView) badge).getText().toString());

        feed.getView().findViewById(R.id.notification_button_holder).performClick();
        // On the notifications tab the list's adapter counts just the two notifications, with no
        // header or footer rows.
        Backend.await(() -> feed.listView.getAdapter().getCount() == 2);
        assertEquals(View.GONE, badge.getVisibility());
        View first = feed.listView.getAdapter().getView(0, null, feed.listView);
        assertEquals("Jo Nguyen: Thanks, Pat!", Backend.text(first, android.R.id.text1));

        // Back on the feed, a thread row is not taken for a notification.
        feed.getView().findViewById(R.id.feed_button_holder).performClick();
        // performItemClick returns false when no OnItemClickListener handled the click, so a
        // thread row on the feed tab is not routed to the notification handler.
        assertFalse(feed.listView.performItemClick(row(feed, 1), 1, 1));
        feed.getView().findViewById(R.id.notification_button_holder).performClick();
        feed.listView.performItemClick(first, 0, 0);
        // Tapping the first notification opens the profile page for item jkl.
        assertEquals("jkl", top().getArguments().getString("itemId"));
    }

    @Test
    public void postedStatusTopsTheFeedOnReturn() throws Exception {
        login("p1");
        FeedFragment feed = open("Activity feed");
        Backend.await(() -> threads(feed).getCount() == 5);
        // Position 0 of the whole list is the post box, not a thread.
        View box = row(feed, 0);
        assertEquals("What's on your mind?", Backend.text(box, R.id.list_post_text));
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch on the box, rather than performClick, is what starts
        // PostStatusActivity here.
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PostStatusActivity.class.getName(), intent.getComponent().getClassName());

        PostStatusActivity post = Robolectric.buildActivity(PostStatusActivity.class, intent).setup().get();
        ((EditText) post.findViewById(R.id.post_status_text)).setText("  Radios are charged and tagged.  ");
        // The typed text has spaces at both ends, and the thread checked below shows it trimmed.
        post.findViewById(R.id.post_status_send).performClick();
        Backend.await(post::isFinishing);

        // Pausing and resuming the main activity acts as the return from the post screen, which is
        // when the feed reloads.
        controller.pause().resume();
        Backend.await(() -> threads(feed).getCount() == 5 && "Radios are charged and tagged."
                .equals(((FeedThread) threads(feed).getItem(0)).comments.get(0).text));
        // feedReloadState is back at 0 once the reload has shown the new post.
        assertEquals(0, AppConfig.getInstance(context).feedReloadState);
    }

    @Test
    public void nativeCommentsOpenAboveTheFeed() throws Exception {
        login("p1");
        SQLiteDatabase db = DeviceUtils.openDatabase(context);
        // Sets string 15 of template 220, module 1 to '1' in the content database before the feed
        // opens. With that value, tapping a thread pushes another FeedFragment instead of starting
        // CommentActivity.
        db.execSQL("UPDATE res_string SET string_value = '1' WHERE module_template_id = 220 AND module_id = 1 AND string_id = 15");
        db.close();
        FeedFragment feed = open("Activity feed");
        Backend.await(() -> threads(feed).getCount() == 5);
        threads(feed).getView(0, null, feed.listView).performClick();

        // The page on top is a second FeedFragment instance, and Back returns to the original one.
        assertTrue(top() instanceof FeedFragment);
        assertNotSame(feed, top());
        controller.get().onBackPressed();
        assertSame(feed, top());
    }

    @Test
    public void emptyFeedLoggedOutShowsOnlyTheLoginPrompt() throws Exception {
        // Saves the project id as expo before the app starts, with no profile logged in.
        DeviceUtils.saveString(context, "KEY_PROJECT_ID", "expo");
        login(null);
        FeedFragment feed = open("News");
        // No footer means nothing more will load for this empty feed.
        Backend.await(() -> feed.listView.getFooterViewsCount() == 0);

        assertEquals(0, threads(feed).getCount());
        // Logged out, the post box shows a login prompt and hides its input text.
        assertEquals("Log in to post a status.", Backend.text(row(feed, 0), R.id.list_image_logged_out));
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.list_post_text).getVisibility());
        feed.getView().findViewById(R.id.notification_button_holder).performClick();
        // While logged out the notifications tab does not open, so currentTab stays 0.
        assertEquals(0, feed.currentTab);
    }

    @Test
    public void offlineFeedClearsItsSpinnerAndLoadsOnAPull() throws Exception {
        login("p1");
        AppConfig.networkEnabled = false;
        FeedFragment feed = open("Activity feed");
        View spinner = feed.getView().findViewById(R.id.page_loading);
        // Offline, the loading spinner must still clear on both tabs rather than keep spinning.
        Backend.await(() -> spinner.getVisibility() != View.VISIBLE);
        feed.getView().findViewById(R.id.notification_button_holder).performClick();
        Backend.await(() -> spinner.getVisibility() != View.VISIBLE);
        feed.getView().findViewById(R.id.feed_button_holder).performClick();
        assertEquals(0, feed.currentTab);
        // Back on the feed tab with nothing loaded, the threads adapter is empty.
        assertEquals(0, threads(feed).getCount());

        AppConfig.networkEnabled = true;
        // Once the network is back, a pull loads the first five threads.
        Backend.pull(feed.refreshLayout);
        Backend.await(() -> threads(feed).getCount() == 5);

        // A refresh that fails leaves the list empty, and it lays out and scrolls as such.
        AppConfig.networkEnabled = false;
        Backend.pull(feed.refreshLayout);
        Backend.await(() -> !feed.refreshLayout.isRefreshing());
        // Lays out and scrolls the emptied list; the test fails if either step throws.
        feed.listView.layout(0, 0, 480, 800);
        feed.listView.scrollListBy(400);
        assertEquals(0, threads(feed).getCount());
    }

    @Test
    public void refusedStatusStaysInTheBox() throws Exception {
        // Logs in p99, whose post ends in the feed_not_posted toast below.
        login("p99");
        // Built directly with no intent rather than from the feed.
        PostStatusActivity post = Robolectric.buildActivity(PostStatusActivity.class).setup().get();
        ((EditText) post.findViewById(R.id.post_status_text)).setText("Hello");
        post.findViewById(R.id.post_status_send).performClick();
        Backend.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(context.getString(R.string.feed_not_posted), ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        // After a refused post the screen stays open, the send button is enabled again and
        // feedReloadState stays 0.
        assertTrue(post.findViewById(R.id.post_status_send).isEnabled());
        assertEquals(0, AppConfig.getInstance(context).feedReloadState);
    }

    /** The app synced with the server and its main activity, with the profile logged in or nobody. */
    private void login(String profileId) throws Exception {
        // A null profile leaves nobody logged in, for the logged-out tests.
        if (profileId != null) {
            Backend.login(context, profileId);
        }
        // controller and server are set here and read by the other helpers and tests, so login
        // must run before open, top or server.lastRequest.
        controller = Backend.start(context);
        server = Backend.server();
    }

    /** Opens the menu entry and lets the page come in and start its first load. */
    private FeedFragment open(String entry) {
        FeedFragment feed = Backend.openEntry(controller.get(), entry);
        // Gives the page 600 ms of main-looper time to come in and start its first load; later
        // checks poll with Backend.await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return feed;
    }

    private android.app.Fragment top() {
        return Backend.top(controller.get());
    }

    /** The list's view at the position, counting the post box and the footer; -1 is the last. */
    private static View row(FeedFragment feed, int position) {
        ListAdapter all = feed.listView.getAdapter();
        // A negative position counts back from the end, so -1 maps to getCount() - 1. With the
        // post box, five threads and a footer, getCount() is 7 and -1 becomes 6, the footer.
        return all.getView(position < 0 ? all.getCount() + position : position, null, feed.listView);
    }

    /** The feed's threads, none before the first load. */
    private static ListAdapter threads(FeedFragment feed) {
        ListAdapter all = feed.listView.getAdapter();
        // Before the first load the list has no adapter, so an empty ArrayAdapter is returned and
        // getCount() is 0, which lets await conditions run without a null check. After that the
        // list's adapter is cast to HeaderViewListAdapter and unwrapped.
        return all == null ? new ArrayAdapter<>(feed.getActivity(), 0) : ((HeaderViewListAdapter) all).getWrappedAdapter();
    }
}
