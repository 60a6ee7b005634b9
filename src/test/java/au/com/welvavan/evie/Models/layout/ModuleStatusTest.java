/*
 * Stores ModuleStatus rows in the local SQLite database and reads them back through
 * ModuleStatusManager: a single save, a batch saveAll, lookup by ModuleRef, visit counts per
 * template, and reset. visited builds an unsaved status marked as visited. A failing batch is
 * caused by dropping the table before saveAll runs.
 */
package au.com.welvavan.evie.Models.layout;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.SqlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModuleStatusTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private static ModuleStatus visited(int templateId, int moduleId) {
        ModuleStatus status = new ModuleStatus();
        status.templateId = templateId;
        status.moduleId = moduleId;
        status.visited = true;
        return status;
    }

    @Test
    public void statusesAreSavedLoadedCountedAndReset() {
        ModuleStatus note = visited(612, 1);
        note.notes = "Bring the go-bag, it's by the door";
        assertTrue(note.save(context));
        ArrayList<ModuleStatus> batch = new ArrayList<>();
        batch.add(visited(612, 2));
        batch.add(visited(22, 4));
        assertTrue(ModuleStatusManager.saveAll(context, batch));

        // ModuleRef takes the module id first, so this looks up module 1 of template 612; a
        // comment never set reads back as "".
        ModuleStatus loaded = ModuleStatusManager.getStatus(context, new ModuleRef(1, 612));
        assertEquals("Bring the go-bag, it's by the door", loaded.notes);
        assertEquals("", loaded.latestComment);
        assertEquals(2, ModuleStatusManager.countVisitedForTemplate(context, 612));
        // Given "2,3", only one of the two visited rows of template 612 is counted, so the list
        // narrows which modules count.
        assertEquals(1, ModuleStatusManager.countVisited(context, 612, "2,3"));

        // The reset touches only template 612, leaving the visit on template 22.
        ModuleStatusManager.resetVisitedForTemplate(context, 612);
        assertEquals(0, ModuleStatusManager.countVisitedForTemplate(context, 612));
        assertEquals(1, ModuleStatusManager.countVisitedForTemplate(context, 22));

        // A batch whose statements fail is not reported as saved.
        SQLiteDatabase db = DeviceUtils.openDatabase(SqlHelper.getDatabasePath(context));
        db.execSQL("DROP TABLE module_status");
        db.close();
        // With its table gone the batch cannot be written, and saveAll reports false.
        assertFalse(ModuleStatusManager.saveAll(context, batch));
    }

    @Test
    public void unknownModuleLoadsAsFreshRow() {
        ModuleStatus status = new ModuleStatus();
        // An unknown module loads false but still takes its ids from the ref, module 7 and
        // template 3, with empty notes.
        assertFalse(status.load(context, new ModuleRef(7, 3)));
        assertEquals(3, status.templateId);
        assertEquals(7, status.moduleId);
        assertEquals("", status.notes);
    }
}
