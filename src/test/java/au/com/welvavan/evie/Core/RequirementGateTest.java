/*
 * Checks that the menu's "Prize desk" page opens only once both required modules of template 22
 * count as visited. Profile p1 starts with only module 1 visited after the start-up sync, so the
 * first tap shows the requirements dialog and leaves MapFragment unopened. Submitting module 2
 * with submitTemplateModule makes the server record the second visit, and the same tap then opens
 * the page with its HTML body.
 */
package au.com.welvavan.evie.Core;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.com.welvavan.evie.fragments.MapFragment;
import au.gov.qld.qfes.cgesdeploy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The requirement check before a page opens with the scan sync behind it: the
 * menu's prize desk needs both sessions visited, and Pat Lee's visits come from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequirementGateTest {

    @Test
    public void pageOpensOnlyOnceTheServerKnowsEveryRequiredVisit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Logging in before start saves the p1 session first, so the sync and the settings that
        // start reads again already belong to that profile.
        Backend.login(context, "p1");
        MainActivity main = Backend.start(context).get();

        Backend.openEntry(main, "Prize desk");
        // Waits for a dialog that has the message view, not merely any latest dialog, because the
        // requirement check finishes asynchronously.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_message) != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.requirements_message), Backend.text(refused, R.id.message_dialog_message));
        assertFalse(Backend.top(main) instanceof MapFragment);
        // This split of module 1 visited and module 2 not visited is the state that makes the gate
        // refuse.
        assertTrue(ModuleStatusManager.getStatus(context, new ModuleRef(1, 22)).visited);
        assertFalse(ModuleStatusManager.getStatus(context, new ModuleRef(2, 22)).visited);

        // Submitting module 2 of template 22 is the step that lets the server count the second
        // required visit.
        main.submitTemplateModule(22, 2);
        // The acknowledgement shows the submission's round trip has finished before the entry is
        // tapped again.
        Backend.await(() -> Backend.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Your response has been received") != null);
        Backend.openEntry(main, "Prize desk");
        // Awaited because the second check also goes to the server before the page replaces the
        // menu.
        Backend.await(() -> Backend.top(main) instanceof MapFragment);
        WebView page = Backend.top(main).getView().findViewById(R.id.map_holder);
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(page).getLastLoadDataWithBaseURL();
        assertTrue(html.data.contains("<div class='main-wrapper'>Your prize is waiting.<br />Bring your badge.</div>"));
        // After the page opens, the local status also records module 2 as visited.
        assertTrue(ModuleStatusManager.getStatus(context, new ModuleRef(2, 22)).visited);
    }
}
