/*
 * Runs the startup sync against the stub server and checks what it stores locally and what it
 * sends in /api/init. Backend.sync returns a status and an error. 200 with null is a full success,
 * 500 is an offline start with nothing installed, and 201 is an offline start on data already
 * installed. The dataVersion the client sends shows whether local data was kept or reset.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DatabaseSync;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.SessionStore;
import au.com.welvavan.evie.Models.layout.ModuleQueries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppInitTaskTest {

    private Context context;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = Backend.connect(context);
    }

    @Test
    public void syncFillsTheDatabaseAndThenSendsNothingNew() throws Exception {
        // The first sync installs data version 2 together with the config values it carries.
        assertArrayEquals(new Object[] {200, null}, Backend.sync(context));
        assertEquals(2, DatabaseSync.getVersions(context)[0]);
        assertEquals("Welcome to CGES", AppConfig.getInstance(context).getValue(4, 1, 1));

        // The second sync reports version 2, and template 160 still has one module, so repeating
        // the sync adds no duplicates.
        assertArrayEquals(new Object[] {200, null}, Backend.sync(context));
        assertEquals(2, server.lastRequest("/api/init").getInt("dataVersion"));
        assertEquals(1, ModuleQueries.getModulesByTemplateAndFlag(context, 160, 0).size());
    }

    @Test
    public void newBuildResetsTheLocalData() throws Exception {
        Backend.sync(context);
        SQLiteDatabase db = DeviceUtils.openDatabase(context);
        // Adds a second module to template 160 so the reset can be seen removing it.
        db.execSQL("INSERT INTO res_module (module_id, template_id) VALUES (99, 160)");
        db.close();
        // Setting the stored build to 0 makes the next sync treat the app as a new build. It sends
        // data version 0, and the module count returns to 1.
        DeviceUtils.putInt(context, "KEY_LATEST_BUILD", 0);

        Backend.sync(context);

        assertEquals(0, server.lastRequest("/api/init").getInt("dataVersion"));
        assertEquals(1, ModuleQueries.getModulesByTemplateAndFlag(context, 160, 0).size());
    }

    @Test
    public void unknownProfileLosesItsSession() throws Exception {
        Backend.login(context, "ghost");

        Backend.sync(context);

        assertEquals("ghost", server.lastRequest("/api/init").getString("profileId"));
        // The server does not know this profile, so the stored auth token is cleared to an empty
        // string.
        assertEquals("", SessionStore.getAuthToken(context));
    }

    @Test
    public void offlineStartUsesInstalledDataOnly() throws Exception {
        Backend.disconnect(context);
        assertEquals(500, Backend.sync(context)[0]);

        Backend.connect(context);
        Backend.sync(context);
        Backend.disconnect(context);
        // After one online sync, the same offline start reports 201 instead of 500.
        assertEquals(201, Backend.sync(context)[0]);
    }
}
