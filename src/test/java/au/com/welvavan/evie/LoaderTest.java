/*
 * Runs Loader, the app's start activity, against the Backend stub and follows where it leads:
 * MainActivity and its menu, a module and back, logout back to Loader, a switch to another
 * project's content, or a dialog. startLoader builds Loader and waits until it finishes or shows a
 * dialog. menuAfter then builds MainActivity from the intent Loader started and gathers its
 * visible texts through collectTexts. setUp only connects Backend, so any test that needs a
 * session logs in itself.
 */
package au.com.welvavan.evie;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.SessionStore;
import au.com.welvavan.evie.Core.activities.ModuleScreen;
import au.gov.qld.qfes.cgesdeploy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Points the app at the stub server; no sync is done here because Loader performs it.
        Backend.connect(context);
    }

    /** Starts Loader and waits for its sync to end in the next activity or a dialog. */
    private static Loader startLoader(Intent intent) throws Exception {
        Loader loader = Robolectric.buildActivity(Loader.class, intent).setup().get();
        // Loader's sync ends either by starting the next activity and finishing or by showing a
        // dialog, so the wait covers both.
        Backend.await(() -> loader.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return loader;
    }

    static void collectTexts(View view, List<String> out) {
        // Only shown, non-empty TextViews are collected, so hidden or blank views never reach the
        // assertions.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in child order, so texts come out in on-screen tree
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The README's start: the app from its launcher to the screen it reaches, printed. */
    @Test
    public void startReachesTheMenuAndAModuleOpensAndCloses() throws Exception {
        Intent next = shadowOf(startLoader(new Intent(context, Loader.class))).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        // Prints the screen's name and texts as the test's visible output.
        System.out.println("Screen: " + main.getClass().getSimpleName() + " " + texts);
        assertTrue(texts.contains("CGES Deploy"));
        assertTrue(texts.contains("Find your way"));
        assertFalse(texts.contains("Archived page"));

        assertTrue(Backend.openEntry(main, "Venue") instanceof ModuleScreen);
        // Opening a module hides MenuFragment; pressing back shows it again without finishing the
        // activity.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("MenuFragment").isVisible());

        main.onBackPressed();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MenuFragment").isVisible());
        assertFalse(main.isFinishing());
    }

    @Test
    public void logoutReturnsToLoaderWithoutTheSession() throws Exception {
        Backend.login(context, "p1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Logging out must clear the stored token, pass the given key as a true extra to Loader
        // and finish MainActivity.
        main.logoutTo("KEY_LOGGED_OUT");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Loader.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("KEY_LOGGED_OUT", false));
        assertEquals("", SessionStore.getAuthToken(context));
        assertTrue(main.isFinishing());
    }

    /** The menu that Loader reaches after it ran with the given intent. */
    static List<String> menuAfter(Intent intent) throws Exception {
        Intent next = shadowOf(startLoader(intent)).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        return texts;
    }

    /** goToProject, and a closed project's 406, sync the new project from empty content. */
    @Test
    public void switchingProjectShowsOnlyTheNewProjectsContent() throws Exception {
        assertTrue(menuAfter(new Intent(context, Loader.class)).contains("Find your way"));
        // A MainActivity built without an intent serves only to call goToProject.
        MainActivity cges = Robolectric.buildActivity(MainActivity.class).setup().get();

        cges.goToProject("expo");

        // goToProject starts Loader for the new project, and the menu it reaches holds only that
        // project's content.
        List<String> expo = menuAfter(shadowOf(cges).getNextStartedActivity());
        assertTrue(expo.contains("Programme"));
        assertFalse(expo.contains("Find your way"));

        // Writing another project id straight into storage and restarting Loader brings back the
        // first project's content and none of the second's.
        DeviceUtils.saveString(context, "KEY_PROJECT_ID", "cges2015");
        List<String> moved = menuAfter(new Intent(context, Loader.class));
        assertTrue(moved.contains("Find your way"));
        assertFalse(moved.contains("Programme"));
    }

    @Test
    public void loaderFollowsMovedProjectsAndRetiredBuilds() throws Exception {
        DeviceUtils.saveString(context, "KEY_PROJECT_ID", "oldcges");
        Loader moved = startLoader(new Intent(context, Loader.class));
        assertEquals(MainActivity.class.getName(), shadowOf(moved).getNextStartedActivity().getComponent().getClassName());
        // A stored id of a moved project is replaced by the project it moved to.
        assertEquals("cges", DeviceUtils.getProjectId(context));

        Loader retired = startLoader(new Intent(context, Loader.class).putExtra(Loader.KEY_GO_TO_PROJECT, "cges2012"));
        // A retired project keeps Loader open with a dialog instead of moving on.
        assertFalse(retired.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.message_dialog_positive).performClick();
        // The dialog's positive button opens a market URI for the app's package.
        assertEquals("market://details?id=au.gov.qld.qfes.cgesdeploy", shadowOf(retired).getNextStartedActivity().getDataString());
    }
}
