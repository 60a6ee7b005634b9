/*
 * Queries the synced module tree through ModuleQueries and reads config values through AppConfig,
 * both over the content Backend.sync stores in setUp. ids turns ModuleRef lists into
 * "template/module" strings, so each tree query can be compared as one string, with startsWith
 * used where the list runs on past the compared part.
 */
package au.com.welvavan.evie.Models.layout;

import android.content.Context;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.Models.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModuleQueriesTest {

    private Context context;
    private AppConfig config;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Backend.connect(context);
        Backend.sync(context);
        config = AppConfig.getInstance(context);
    }

    private static String ids(ArrayList<ModuleRef> refs) {
        StringBuilder out = new StringBuilder();
        for (ModuleRef ref : refs) {
            // For example refs 611/1 and 611/2 give "611/1 611/2"; trim drops the trailing space,
            // and an empty list gives "".
            out.append(ref.getTemplateId()).append('/').append(ref.getModuleId()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void syncedTreeAnswersChildrenParentsAndLinks() {
        assertTrue(ids(ModuleQueries.getModulesByParent(context, 3, 1)).startsWith("4/1 4/2 4/4 160/1 610/1 220/1 4/5 4/6 4/"));
        assertTrue(ids(ModuleQueries.getModulesByParentTemplate(context, 3, 1, 4)).startsWith("4/1 4/2 4/4 4/5 4/6 4/"));
        assertEquals("611/1 611/2", ids(ModuleQueries.getChildModulesByTemplate(context, 610, 1, 611)));
        assertEquals("611/1", ids(ModuleQueries.getParentModules(context, 612, 2, 611)));
        ModuleRef parent = ModuleQueries.findParentModule(context, 611, 2);
        assertEquals(610, parent.getTemplateId());
        assertEquals(1, parent.getModuleId());
        // The ModuleRef constructor takes the module id first and the template id second, so this
        // asks about module 3 of template 4.
        assertTrue(ModuleQueries.hasModuleFlag(context, new ModuleRef(3, 4), 1));
        assertFalse(ModuleQueries.hasModuleFlag(context, new ModuleRef(1, 4), 1));
        assertEquals(1, ModuleQueries.getModuleIdByValue(context, "wf-1"));

        // A content database that cannot be opened gives no menu entries.
        File content = context.getDatabasePath("content.db");
        // Swapping the database file for a directory leaves it unopenable; both steps must succeed
        // for the check below to mean anything.
        assertTrue(content.delete() && content.mkdir());
        assertTrue(ModuleQueries.getEnabledEntries(context).isEmpty());
    }

    @Test
    public void configAnswersValuesImagesColoursAndFlags() {
        assertEquals("Everything you'll need", config.getValue(4, 2, 2));
        assertEquals(0, config.getIntValue(4, 1, 1));
        assertEquals(3, config.getIntValue(4, 3, 15));
        assertEquals("home_header.png", config.getImageName(3, 1, 1));
        assertEquals(2, config.getCount(610, 1, 611));
        assertEquals("Loading...", config.getString(7));
        // getColor returns an ARGB int, compared here with its alpha byte set.
        assertEquals(0xFF1B3A5C, config.getColor(8));
        assertTrue(config.isFeatureEnabled(20));
        assertFalse(config.isFeatureEnabled(99));
        // An unknown module reads as an empty string.
        assertEquals("", config.getValue(4, 99, 1));
    }
}
