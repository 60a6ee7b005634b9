/*
 * Checks the rule scripts that decide whether a module is shown, how those scripts reach a
 * ResultListener, and how URL placeholders are filled in. Rules are evaluated against the state
 * each test sets up: the Android platform, the synced server data and whether a profile is loaded.
 * setUp clears the shared configuration, so a profile loaded in one test does not carry into the
 * next.
 */
package au.com.welvavan.evie.Models.rules;

import android.content.Context;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.Core.ResultListener;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ResourcePair;

import org.json.JSONObject;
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
public class ModuleFilterTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConfig.reset();
    }

    /**
     * Joins the module ids with no separator, so ids 1, 2, 4, 5, 6 give "12456". This reads
     * unambiguously only while ids are single digits, and callers check just a prefix of it.
     */
    private static String entries(ArrayList<ResourcePair> pairs) {
        StringBuilder out = new StringBuilder();
        for (ResourcePair pair : pairs) {
            out.append(pair.first.getModuleId());
        }
        return out.toString();
    }

    @Test
    public void menuEntriesFollowTheirRules() throws Exception {
        Backend.connect(context);
        Backend.sync(context);
        assertTrue(entries(ModuleQueries.getEnabledEntries(context)).startsWith("12456"));

        // Loading a profile with a publicId changes the outcome for module 4: the expected prefix
        // drops from "12456" to "1256".
        AppConfig.getInstance(context).loadProfile(new JSONObject("{\"publicId\":\"abc\"}"));
        assertTrue(entries(ModuleQueries.getEnabledEntries(context)).startsWith("1256"));
    }

    @Test
    public void rulesBranchOnValuesAndNesting() {
        // On Android "platform != android" is false, so hide() is skipped and the module shows.
        assertTrue(ModuleFilter.shouldShow(context, "#if platform != android\nhide()\n#endif", null));
        // The list form matches android, so hide() runs. The expected false means the show() after
        // #endif does not undo it.
        assertFalse(ModuleFilter.shouldShow(context, "#if platform == [\"ios\",\"android\"]\nhide()\n#endif\nshow()", null));
        // The outer condition is false on Android, so the nested block is skipped even though its
        // inner condition would hold.
        assertTrue(ModuleFilter.shouldShow(context, "#if platform == ios\n#if profile.loggedIn == false\nhide()\n#endif\n#endif", null));
        // No profile is loaded after setUp, so profile.loggedIn is false and hide() runs.
        assertFalse(ModuleFilter.shouldShow(context, "#if profile.loggedIn == false\nhide()\n#endif", null));
        // The comment line is ignored, and return ends evaluation before hide() is reached.
        assertTrue(ModuleFilter.shouldShow(context, "// menu rules\nreturn\nhide()", null));
    }

    @Test
    public void gotoPageAndCompletionReachTheListener() {
        final int[] seen = new int[3];
        ResultListener listener = new ResultListener() {
            @Override
            public void onComplete() {
                seen[0]++;
            }

            @Override
            public void onGoToPage(int templateId, int moduleId) {
                seen[1] = templateId;
                seen[2] = moduleId;
            }
        };
        // The expected true means the hide() after gotoPage does not take effect. The listener
        // gets onComplete once, and then the template and module ids in that order.
        assertTrue(ModuleFilter.shouldShow(context, "gotoPage(22, 5)\nhide()", listener));
        assertEquals(1, seen[0]);
        assertEquals(22, seen[1]);
        assertEquals(5, seen[2]);
    }

    @Test
    public void placeholdersAreResolvedAndEncoded() {
        Backend.login(context, "p 1");

        // With "p 1" logged in, {d} becomes that profile id with its space left as is. In the next
        // assertion an unmatched name comes back as its form-encoded text.
        assertEquals("https://x/?id=p 1&os=android&in=true",
                ModuleFilter.expandPlaceholders(context, "https://x/?id={d}&os={platform}&in={profile.loggedIn}"));
        assertEquals("a+b", ModuleFilter.expandPlaceholders(context, "{a b}"));
    }
}
