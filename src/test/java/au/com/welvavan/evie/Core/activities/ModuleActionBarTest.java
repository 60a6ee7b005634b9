/*
 * Tests a module page's action bar, with status() reading the locally kept ModuleStatus of module
 * 1 of template 22, the record that the "Live poll" page's actions update. Bookmarking toggles
 * that status and starts SessionAlarmService to plan reminders again, and it offers a calendar
 * entry. The permission request for that entry and the platform's answer are played by hand
 * through ShadowActivity results. Other tests cover sharing and saving notes, the server status
 * request that ticks the visit and fills the comments badge, and pages whose tracking comes from a
 * parent or that have nothing to check.
 */
package au.com.welvavan.evie.Core.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.com.welvavan.evie.SharedUI.CommentActivity;
import au.com.welvavan.evie.fragments.NotesFragment;
import au.gov.qld.qfes.cgesdeploy.R;
import au.gov.qld.qfes.cgesdeploy.SessionAlarmService;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A module page's action bar (bookmark, calendar offer, notes, visit tick, comments) and its
 * server status check, on the session page of the menu's "Live poll" entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleActionBarTest {

    /**
     * The same permission name is granted, put into the simulated answer and expected in the
     * request.
     */
    private static final String CALENDAR = Manifest.permission.WRITE_CALENDAR;

    private Application context;
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        main = Backend.start(context).get();
        server = Backend.server();
    }

    @Test
    public void bookmarkIsSavedAndTheRemindersRescheduled() {
        ModuleScreen page = Backend.open(main, "Live poll");
        // The first tap sets the bookmark; the second tap below clears it again.
        page.actionFavouritesView.performClick();

        assertTrue(status().bookmarked);
        // Bookmarking starts the service with the CREATE_SESSION_NOTIFICATIONS action, so the
        // reminder alarm is planned again from the new bookmarks.
        Intent service = shadowOf(context).getNextStartedService();
        assertEquals(SessionAlarmService.class.getName(), service.getComponent().getClassName());
        assertEquals(context.getPackageName() + ".CREATE_SESSION_NOTIFICATIONS", service.getAction());

        page.actionFavouritesView.performClick();
        assertFalse(status().bookmarked);
    }

    @Test
    public void allowedCalendarOfferAddsTheSessionToTheCalendar() {
        IntentForResult request = offerCalendar(Backend.open(main, "Live poll"));
        // The platform's permission request arrives as an activity started for result with request
        // code 16, listing the asked permissions in the names extra.
        assertEquals(16, request.requestCode);
        assertEquals(CALENDAR, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);

        // Granting before the answer means any check of the permission made after the answer also
        // sees it as granted.
        shadowOf(context).grantPermissions(CALENDAR);
        answer(request, PackageManager.PERMISSION_GRANTED);

        // The calendar event is the first insert recorded on the shadow content resolver, against
        // the Events table.
        ContentValues event = shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(CalendarContract.Events.CONTENT_URI, shadowOf(context.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals("Opening keynote", event.getAsString(CalendarContract.Events.TITLE));
        // brisbane converts the expected start and end to epoch milliseconds in the venue's zone,
        // so the result does not depend on the JVM's default time zone.
        assertEquals(brisbane(9, 30), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(brisbane(10, 30), (long) event.getAsLong(CalendarContract.Events.DTEND));
    }

    @Test
    public void refusedOrCancelledCalendarRequestAddsNoEvent() {
        ModuleScreen page = Backend.open(main, "Live poll");
        // A denied answer adds no event and shows the calendar permission toast.
        answer(offerCalendar(page), PackageManager.PERMISSION_DENIED);
        assertEquals(context.getString(R.string.permission_unable_calendar), ShadowToast.getTextOfLatestToast());

        // Asked again after a refusal: the explanation first, then a request the user cancels.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(CALENDAR, true);
        // Two taps clear the bookmark and set it again, which brings the calendar offer back.
        page.actionFavouritesView.performClick();
        page.actionFavouritesView.performClick();
        // With the rationale flag on, accepting the offer shows an explanation alert first, and
        // only its positive button sends the new request.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_positive).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled result with no data stands for the user backing out of the system request.
        shadowOf(main).receiveResult(again.intent, Activity.RESULT_CANCELED, null);

        assertTrue(shadowOf(context.getContentResolver()).getInsertStatements().isEmpty());
        // After the cancellation the module page is still on top and no event has been inserted.
        assertSame(page, top());
    }

    @Test
    public void noteIsSharedAndSavedOnLeaving() {
        ModuleScreen page = Backend.open(main, "Live poll");
        page.actionNotesView.performClick();
        assertTrue(top() instanceof NotesFragment);

        ((EditText) main.findViewById(R.id.notes_edittext)).setText("Ask about the drill dates");
        main.findViewById(R.id.notes_share).performClick();
        // The share goes out as a chooser, so the ACTION_SEND intent itself is read from the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Ask about the drill dates", share.getStringExtra(Intent.EXTRA_TEXT));

        // Going back from the notes page is when the note text is saved into the module's status.
        main.onBackPressed();
        assertSame(page, top());
        assertEquals("Ask about the drill dates", status().notes);
    }

    @Test
    public void statusTicksTheVisitAndBadgesTheComments() throws Exception {
        // Logging in first gives the status request a profile; the test waits until the reply has
        // marked the page's state visited.
        Backend.login(context, "p1");
        ModuleScreen page = Backend.open(main, "Live poll");
        Backend.await(() -> page.moduleState.visited);
        JSONObject asked = server.lastRequest("/api/status");
        assertTrue(asked.getBoolean("checkScans") && asked.getBoolean("checkComments"));
        assertTrue(status().visited);
        ImageView tick = (ImageView) page.actionTrackingView.getChildAt(0);
        // A created-from resource id of -1 means the tick's drawable was set directly rather than
        // loaded from a resource.
        assertEquals(-1, shadowOf(tick.getDrawable()).getCreatedFromResId());

        // The looper is advanced 800 ms before the badge is read, so the count and fill are in
        // place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        TextView badge = main.findViewById(R.id.action_bar_comments_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals(0xFFD34836, fill(badge));

        page.actionCommentsView.performClick();
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(22, comments.getIntExtra("templateId", 0));
        // Opening the comments changes the badge fill from the first colour to the second, while
        // the count stays 1.
        assertEquals(0xFF7E7E7E, fill(badge));

        // Once read, the comments stay seen at the page's next status check, until a newer one.
        CommentActivity read = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
        LinearLayout list = read.findViewById(R.id.comment_list);
        Backend.await(() -> list.getChildCount() == 1);
        // With no newer comment, reopening the page keeps the second fill at count 1.
        assertEquals(0xFF7E7E7E, badgeOnReturn("1"));
        ((EditText) read.findViewById(R.id.comment_input)).setText("See you there");
        read.findViewById(R.id.comment_send).performClick();
        Backend.await(() -> list.getChildCount() == 2);
        // Sending a comment raises the count to 2, which brings back the first fill on the next
        // status check.
        assertEquals(0xFFD34836, badgeOnReturn("2"));
    }

    @Test
    public void pageTrackedThroughItsParentAsksForItsVisit() throws Exception {
        // This page has a tracking view with the "Visited" text, and its status request goes out
        // under template 50.
        ModuleScreen page = Backend.open(main, "Keynote check-in");
        assertNotNull(page.actionTrackingView);
        assertEquals("Visited", ((TextView) main.findViewById(R.id.action_bar_tracking_text)).getText().toString());

        Backend.await(() -> asked(50));
        assertTrue(server.lastRequest("/api/status").getBoolean("checkScans"));
    }

    @Test
    public void pageWithNothingToCheckSendsNoStatusRequest() throws Exception {
        ModuleScreen page = Backend.open(main, "Information");
        // The real sleep and the idle give any background request time to reach the stub before
        // the test checks that none was sent for template 4.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, page.actionFavouritesView);
        assertFalse(asked(4));
    }

    /** Bookmarks the page and accepts the "Event Log" offer; returns the permission request. */
    private IntentForResult offerCalendar(ModuleScreen page) {
        page.actionFavouritesView.performClick();
        View offer = ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_title);
        assertEquals("Event Log", ((TextView) offer).getText().toString());
        // The positive button is looked up through the title's root view, because both belong to
        // the same offer dialog.
        offer.getRootView().findViewById(R.id.message_dialog_positive).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The system's answer to the permission request, as the platform delivers it. */
    private void answer(IntentForResult request, int result) {
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {CALENDAR})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        // Feeding the request's own intent back with RESULT_OK and the names and results extras
        // makes the activity treat it as its answer to that permission request.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    private boolean asked(int templateId) {
        JSONObject last = server.lastRequest("/api/status");
        // optInt yields 0 when templateId is absent, so a request without one never matches the
        // positive ids used here.
        return last != null && last.optInt("templateId") == templateId;
    }

    private ModuleStatus status() {
        return ModuleStatusManager.getStatus(context, new ModuleRef(1, 22));
    }

    private android.app.Fragment top() {
        // Idling first lets pending fragment transactions and posted work complete before the top
        // page is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Backend.top(main);
    }

    /** Goes back and opens the page again; its comments badge's fill once the count is in. */
    private int badgeOnReturn(String count) throws Exception {
        main.onBackPressed();
        Backend.open(main, "Live poll");
        TextView badge = main.findViewById(R.id.action_bar_comments_badge);
        // contentEquals compares the count with the badge's CharSequence text, and the wait covers
        // the page's fresh status check.
        Backend.await(() -> count.contentEquals(badge.getText()));
        return fill(badge);
    }

    private static int fill(TextView badge) {
        // The badge's background is a GradientDrawable, and its colour state list's default colour
        // is the fill the tests compare.
        return ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor();
    }

    private static long brisbane(int hour, int minute) {
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("Australia/Brisbane"));
        // clear() zeroes the seconds and milliseconds, so the result is exactly the given hour and
        // minute.
        start.clear();
        start.set(2036, Calendar.SEPTEMBER, 18, hour, minute);
        return start.getTimeInMillis();
    }
}
