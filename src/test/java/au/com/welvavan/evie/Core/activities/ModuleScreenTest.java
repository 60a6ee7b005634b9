/*
 * Robolectric tests that open module pages from the menu or through Backend.openEntry, then follow
 * taps from page to page, checking headers, dialogs, rows and the intents and pages they start.
 * Pages enter with an animation and fetch their status afterwards, so checks on what a page shows
 * come after settle(), which advances the main looper by a fixed time. Some tests edit the app's
 * SQLite tables between taps to show that later taps read the changed rows. tap() returns whatever
 * fragment is then on top, and tapForIntent takes the next started activity.
 */
package au.com.welvavan.evie.Core.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.gov.qld.qfes.cgesdeploy.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Module pages: opened from the menu, a page shows its header, subheader,
 * sponsor, rows and dialogs from the project's data, and its rows open what they name.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleScreenTest {

    private Context context;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        main = Backend.start(context).get();
    }

    @Test
    public void sessionPageEntersWithItsSubheaderAndItsSponsorOpensItsTarget() throws Exception {
        ModuleScreen session = Backend.openEntry(main, "Live poll");
        // The header is still hidden while the entry animation runs; it and the subheader are
        // checked again after settling.
        assertEquals(View.INVISIBLE, session.headerView.getView().getVisibility());
        settle();
        assertEquals(View.VISIBLE, session.subheaderLayout.getVisibility());
        assertTrue(Backend.shows(session, "Opening keynote") && Backend.shows(session, "9:30 AM - 10:30 AM"));

        session.getView().findViewById(R.id.def_banner).performClick();
        // The sponsor tap records a hit on the server asynchronously, so the test waits for the
        // stored list before reading its first entry.
        Backend.await(() -> ServerState.stored(Backend.server(), "hits/cges") != null);
        assertEquals(6, ServerState.stored(Backend.server(), "hits/cges").getJSONObject(0).getInt("templateId"));
        ModuleScreen sponsored = Backend.top(main);
        assertEquals(2, sponsored.moduleId);
        settle();
        assertTrue(Backend.shows(sponsored, "Everything you'll need"));

        View built = session.getView();
        main.onBackPressed();
        // Going back shows the session's original view object, so the page was kept on the back
        // stack rather than rebuilt.
        assertSame(built, Backend.top(main).getView());
    }

    @Test
    public void welcomePageShowsItsDialogAndTheEmptyMessage() throws Exception {
        ModuleScreen welcome = Backend.openEntry(main, "Welcome to CGES");
        // The welcome dialog is already shown when the page opens, before any settling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(Backend.findText(dialog.getWindow().getDecorView(), "Welcome aboard"));
        settle();
        assertTrue(Backend.shows(welcome, "Nothing to show yet."));

        ImageView noData = (ImageView) welcome.getView().findViewById(R.id.def_message_image);
        for (int i = 0; i < 3; i++) {
            noData.performClick();
        }
        // Three taps swap the image to the alternate drawable; after 400 ms of looper time it is
        // back to the normal one.
        assertEquals(R.drawable.no_dataw, shadowOf(noData.getDrawable()).getCreatedFromResId());
        settle();
        assertEquals(R.drawable.no_data, shadowOf(noData.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void venueContactRowsStartTheirIntents() throws Exception {
        ModuleScreen venue = Backend.open(main, "Venue");

        // The number's spaces may be escaped in the tel: URI, so it is decoded before the
        // comparison.
        assertEquals("tel:07 3000 1001", Uri.decode(tapForIntent(venue, "07 3000 1001").getDataString()));
        assertEquals("mailto:info@cges.example", tapForIntent(venue, "info@cges.example").getDataString());
        assertEquals("https://cges.example", tapForIntent(venue, "https://cges.example").getDataString());
        // Only containment is checked for the address and handle rows, so the exact URI built
        // around them is not fixed by this test.
        assertTrue(tapForIntent(venue, "600 Gregory Terrace, Brisbane").getDataString().contains("600"));
        assertTrue(tapForIntent(venue, "cges_deploy").getDataString().contains("cges_deploy"));
    }

    @Test
    public void venueActionsOpenItsChildrenAndItsText() throws Exception {
        ModuleScreen venue = Backend.open(main, "Venue");
        ModuleScreen more = (ModuleScreen) tap(venue, "More");
        settle();
        assertTrue(Backend.shows(more, "Main venue") && Backend.shows(more, "Bike racks"));
        ModuleScreen shuttle = (ModuleScreen) tap(more, "Shuttle bus");
        assertEquals(201, shuttle.template.id);
        // The shuttle page is template 201, module 1; two presses of back then return to the venue
        // page.
        assertEquals(1, shuttle.moduleId);
        main.onBackPressed();
        main.onBackPressed();

        ModuleScreen share = (ModuleScreen) tap(venue, "Share");
        settle();
        assertTrue(Backend.shows(share, "Gates open at 7:30 AM; bring your delegate badge."));
        main.onBackPressed();
        SQLiteDatabase db = DeviceUtils.openDatabase(context);
        // Once the Share string is a URL, the same row opens a web page with that URL, so the row
        // reads its string at tap time.
        db.execSQL("UPDATE res_string SET string_value = 'https://cges.example/gates' WHERE module_template_id = 30 AND module_id = 1 AND string_id = 150");
        db.close();
        assertEquals("https://cges.example/gates", ((WebContentScreen) tap(venue, "Share")).url);
    }

    @Test
    public void listRowsOpenTheModulesTheyName() throws Exception {
        ModuleScreen day = Backend.open(main, "Schedule");
        // The row shows its day and its times on two lines.
        assertTrue(Backend.shows(day, "Day one\n9:30 AM - 10:30 AM"));
        ModuleScreen session = (ModuleScreen) tap(day, "Opening keynote");
        // A page opened from a page takes the next page index, as the Details check at the end
        // also shows.
        assertEquals(2, session.pageIndex);
        settle();
        assertTrue(Backend.shows(session, "Speaker"));

        ModuleScreen speaker = (ModuleScreen) tap(session, "Dr Alex Morgan");
        settle();
        assertTrue(Backend.shows(speaker, "Thu 18 Sep\n9:30 AM - 10:30 AM"));
        ModuleScreen keynote = (ModuleScreen) tap(speaker, "Opening keynote");
        assertEquals(1, keynote.moduleId);
        // A session outside any day lists its times alone.
        SQLiteDatabase db = DeviceUtils.openDatabase(context);
        // Reparents the session to template 23, module 1 in the stored tables.
        db.execSQL("UPDATE res_module SET parent_template_id = 23, parent_module_id = 1 WHERE template_id = 22 AND module_id = 1");
        db.close();
        settle();
        speaker = (ModuleScreen) tap(keynote, "Dr Alex Morgan");
        settle();
        // The line before the times is now empty instead of holding a date.
        assertTrue(Backend.shows(speaker, "\n9:30 AM - 10:30 AM"));

        ModuleScreen venue = Backend.open(main, "Venue");
        assertEquals(31, ((ModuleScreen) tap(venue, "Room B")).template.id);
        main.onBackPressed();
        // The Parking row opens a map fragment instead of a module page.
        assertTrue(tap(venue, "Parking") instanceof au.com.welvavan.evie.fragments.MapFragment);
        main.onBackPressed();
        ModuleScreen details = (ModuleScreen) tap(venue, "Details");
        assertEquals(30, details.template.id);
        assertEquals(venue.pageIndex + 1, details.pageIndex);
    }

    @Test
    public void delegatesPageListsTheServersProfilesAndScheduleMarksScannedSessions() throws Exception {
        // Logs in as profile p1 before the delegates page loads its profiles from the server.
        Backend.login(context, "p1");
        ModuleScreen delegates = Backend.open(main, "Delegates");
        Backend.await(() -> Backend.shows(delegates, "Sam Park"));
        tap(delegates, "Sam Park");
        // The opened page receives the tapped profile's id as its itemId argument.
        assertEquals("def", Backend.top(main).getArguments().getString("itemId"));

        Backend.open(main, "Schedule");
        // Opening the schedule ends, some time later, with session template 22, module 1 marked
        // visited.
        Backend.await(() -> ModuleStatusManager.getStatus(context, new ModuleRef(1, 22)).visited);
    }

    /** Lets the page's entry animation run, then its status request come back. */
    private static void settle() throws Exception {
        // idleFor moves the paused main looper's clock forward and runs what falls due within 400
        // ms; work that ends later needs Backend.await instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Taps the row showing the text and returns the page on top. */
    private android.app.Fragment tap(ModuleScreen page, String text) {
        Backend.tap(page.getView(), text);
        // Returns a plain Fragment because a tap may open a module page, a web page or a map.
        return Backend.top(main);
    }

    private Intent tapForIntent(ModuleScreen page, String text) {
        tap(page, text);
        // Each call takes one started intent off the queue, so taps made one after another each
        // see their own intent.
        return shadowOf(main).getNextStartedActivity();
    }
}
