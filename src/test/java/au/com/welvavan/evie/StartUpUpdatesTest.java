/*
 * Robolectric tests that start the app through Loader twice in one test and check what carries
 * over between starts. The first test checks a content patch that changes the menu once. The
 * second checks a V2 user database whose rows end up in the current user database and whose file
 * is gone afterwards. menuAfterStart runs one full start from Loader to the menu, and both tests
 * use the context and server connection set up in setUp.
 */
package au.com.welvavan.evie;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import au.com.welvavan.evie.Models.SqlHelper;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What Loader does around the start-up sync: the content patches applied once, and a V2 user
 * database migrated when there is one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpUpdatesTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test and ahead of any Loader start, since both tests drive Loader
        // through a full start-up.
        Backend.connect(context);
    }

    /** Starts the app from Loader and returns the texts of the menu it reaches. */
    private List<String> menuAfterStart() throws Exception {
        // Builds a new Loader intent on each call, so start-up runs again from Loader. Calling it
        // twice in one test is what lets the tests see state carried from one start to the next.
        return LoaderTest.menuAfter(new Intent(context, Loader.class));
    }

    @Test
    public void theContentPatchIsAppliedAfterTheSyncAndNotAgainOnTheNextStart() throws Exception {
        // The first start must add the patched entry and drop the replaced one while keeping an
        // unrelated entry, so a patch that rewrote the whole menu would fail here.
        List<String> first = menuAfterStart();
        assertTrue(first.contains("Evacuation notes"));
        assertFalse(first.contains("Old notice"));
        assertTrue(first.contains("Find your way"));

        // On a second start the patch must not run again. If it did, the entry would appear twice
        // and frequency would return 2 instead of 1.
        assertEquals(1, Collections.frequency(menuAfterStart(), "Evacuation notes"));
    }

    @Test
    public void aV2UserDatabaseIsMigratedAtStartAndNoneLeavesTheUserDataAsItWas() throws Exception {
        // Saves a note under ModuleRef(2, 22) before any V2 file exists, so later checks can show
        // the migration leaves this row alone.
        ModuleStatus own = ModuleStatusManager.getStatus(context, new ModuleRef(2, 22));
        own.notes = "Own note";
        own.save(context);
        File v2 = context.getDatabasePath(Loader.USER_V2_DATABASE);
        // With no V2 file present, a start must not create one and must keep the saved note.
        menuAfterStart();
        assertFalse(v2.exists());
        assertEquals("Own note", ModuleStatusManager.getStatus(context, new ModuleRef(2, 22)).notes);

        // Builds a V2 database by hand at the path Loader checks, with the three old tables and
        // one row in each.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(v2, null);
        old.execSQL("CREATE TABLE fav_attendee (attendee_id TEXT)");
        old.execSQL("CREATE TABLE feedback (feedback_template_id INTEGER, feedback_module_id INTEGER, caller_template_id INTEGER, caller_module_id INTEGER)");
        old.execSQL("CREATE TABLE module_status (template_id INTEGER, module_id INTEGER, viewed INTEGER, rating INTEGER, bookmarked INTEGER, notes TEXT, flags INTEGER, visited INTEGER)");
        old.execSQL("INSERT INTO fav_attendee VALUES ('def')");
        old.execSQL("INSERT INTO feedback VALUES (180, 1, 22, 1)");
        // The V2 row has template 22, module 1, and bookmarked and visited set to 1. It is read
        // back below as ModuleRef(1, 22), which pins how the old columns map to the new reference.
        old.execSQL("INSERT INTO module_status VALUES (22, 1, 1, 4, 1, 'Bring the slides', 0, 1)");
        old.close();
        menuAfterStart();

        ModuleStatus migrated = ModuleStatusManager.getStatus(context, new ModuleRef(1, 22));
        assertTrue(migrated.bookmarked && migrated.visited);
        assertEquals("Bring the slides", migrated.notes);
        assertEquals("Own note", ModuleStatusManager.getStatus(context, new ModuleRef(2, 22)).notes);
        // Opens the current user database read-only to count rows directly. Exactly one row in
        // each table shows each V2 row arrived once.
        SQLiteDatabase user = SQLiteDatabase.openDatabase(SqlHelper.getDatabasePath(context), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(user, "fav_attendee"));
        assertEquals(1, DatabaseUtils.queryNumEntries(user, "feedback"));
        user.close();
        // After migrating, the V2 file is removed, so a later start does not find it again.
        assertFalse(v2.exists());
    }
}
