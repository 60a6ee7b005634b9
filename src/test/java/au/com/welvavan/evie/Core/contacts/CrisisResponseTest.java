/*
 * Drives the crisis response plan, team risk assessment and go pack screens through the running
 * app under Robolectric, checking what each screen shows and what it keeps. Screens are opened by
 * their menu entry through open, and widgets are found and tapped by their visible text through
 * Backend helpers. What a screen keeps is checked by rebuilding MainActivity or reopening the
 * screen, and by reading the team JSON that DeviceUtils stores under "_TeamRiskJSONKey". Dialogs
 * are always answered through the latest dialog, so each confirm must come straight after the tap
 * that raised its dialog.
 */
package au.com.welvavan.evie.Core.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Views.risk.RiskMemberView;
import au.gov.qld.qfes.cgesdeploy.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crisis response plan, the team risk assessment and the go pack, from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CrisisResponseTest {

    private Context context;
    /**
     * Reassigned when a test rebuilds the activity, so open always works on the current instance.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Starts the app against the Backend stub and keeps the resulting activity for every
        // screen the tests open.
        main = Backend.start(context).get();
    }

    @Test
    public void responseRunsFromStartToReportAndKeepsItsStateAcrossRestarts() throws Exception {
        View page = open("Crisis response plan");
        assertNotNull(Backend.findText(page, "Crisis response plan not in action"));
        Backend.tap(page, "Respond to Crisis");
        CheckBox item = (CheckBox) Backend.findText(page, "Close the windows");
        item.performClick();
        // Only current checklist items may appear once the response starts.
        assertNull(Backend.findText(page, "Retired item"));
        assertTrue(below(page, "Before you leave", "Leaving the building"));

        // A fresh activity means the ticked item can only come back checked if the plan state is
        // stored outside the old instance.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = open("Crisis response plan");
        assertTrue(((CheckBox) Backend.findText(page, "Close the windows")).isChecked());
        Backend.tap(page, "End Crisis Response");
        confirm("Yes");
        assertNotNull(Backend.findText(page, "Post Crisis Report"));

        Backend.tap(page, "Send Email");
        Dialog export = ShadowDialog.getLatestDialog();
        // The export dialog's first EditText is the address field.
        EditText email = Backend.all(export.getWindow().getDecorView(), EditText.class).get(0);
        email.setText("lead at cges");
        Backend.findText(export.getWindow().getDecorView(), "Send").performClick();
        // An address without a valid form sets an error on the field and leaves the dialog open,
        // so the second attempt below can reuse it.
        assertEquals("Please enter a valid email address", email.getError().toString());
        email.setText("lead@cges.example");
        Backend.findText(export.getWindow().getDecorView(), "Send").performClick();
        // Sending finishes asynchronously, so the test polls until the dialog closes before
        // reading the server.
        Backend.await(() -> !export.isShowing());
        JSONArray reports = ServerState.stored(Backend.server(), "reports/cges");
        // Only the newest stored report is checked, so earlier runs that stored reports do not
        // matter.
        String report = reports.getJSONObject(reports.length() - 1).getString("text");
        // Each item's text is followed by a line with 1 when it was ticked and 0 when not, so the
        // ticked item gives 1 and the unticked one gives 0.
        assertTrue(report.contains("Close the windows\n1\n") && report.contains("Lock the doors\n0\n"));
        assertEquals("The report was sent to lead@cges.example.", ShadowToast.getTextOfLatestToast());

        Backend.tap(page, "Finish Post Crisis Report");
        confirm("Yes");
        assertNotNull(Backend.findText(page, "Respond to Crisis"));
        Backend.tap(page, "Respond to Crisis");
        // After the report is finished the next response starts with every item unticked again.
        assertFalse(((CheckBox) Backend.findText(page, "Close the windows")).isChecked());
    }

    @Test
    public void savedTeamIsEditedAndFeedsTheResponseCallsAndEmails() throws Exception {
        View page = open("Team risk assessment");
        addMember(page, "Sam Lee", "0400 000 001");
        addMember(page, "Kim Ng", "0400 000 002");
        Backend.tap(page, "Edit");
        Dialog options = ShadowDialog.getLatestDialog();
        // Idling the main looper lets the options dialog build its list before the test searches
        // it for an entry.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = Backend.all(options.getWindow().getDecorView(), ListView.class).get(0);
        // Position 1 and id 1 select the "Call 000" row, whose view is passed as the clicked
        // child.
        list.performItemClick(Backend.findText(list, "Call 000"), 1, 1);
        Backend.findText(options.getWindow().getDecorView(), "OK").performClick();
        // An empty third row is added only so it can be removed.
        RiskMemberView extra = addMember(page, "", "");
        extra.headerImage.performClick();
        confirm("Remove");
        // Removal completes through delayed main-looper work, so the test advances the clock
        // before checking that the row has left its parent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(extra.getParent());
        main.onBackPressed();

        page = open("Team risk assessment");
        RiskMemberView sam = Backend.all(page, RiskMemberView.class).get(0);
        sam.nameInput.setText("");
        sam.phoneInput.setText("");
        sam.emailInput.setText("");
        Backend.all(page, RiskMemberView.class).get(1).phoneInput.setText("0400 000 009");
        // Leaving the screen saves the team; Sam's blanked fields are not written over his saved
        // name, while Kim's new phone is saved.
        main.onBackPressed();
        JSONArray team = new JSONArray(DeviceUtils.getString(context, "_TeamRiskJSONKey"));
        assertEquals(2, team.length());
        assertEquals("Sam Lee", team.getJSONObject(0).getString("name"));
        assertEquals("0400 000 009", team.getJSONObject(1).getString("phone"));

        page = open("Crisis response plan");
        Backend.tap(page, "Respond to Crisis");
        assertNotNull(Backend.findText(page, "Call 000"));
        Backend.tap(page, "0400 000 009");
        // Spaces in the phone number are percent-encoded in the dial URI.
        assertEquals("tel:0400%20000%20009", shadowOf(main).getNextStartedActivity().getDataString());
        Backend.tap(page, "sam@cges.example");
        // The email tap asks for confirmation before the mail intent starts.
        confirm("OK");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:sam@cges.example", mail.getDataString());

        // An option the checklist no longer has, or a checklist added since a member was saved,
        // leaves the members after them listed.
        String saved = DeviceUtils.getString(context, "_TeamRiskJSONKey");
        JSONArray odd = new JSONArray(saved);
        // Appends a copy of the second member with a new phone, then gives the first member an
        // option index the checklist lacks and strips the options from the second.
        odd.put(new JSONObject(odd.getJSONObject(1).toString()).put("phone", "0400 000 003"));
        odd.getJSONObject(0).getJSONObject("options").put("options0", new JSONArray("[9]"));
        odd.getJSONObject(1).remove("options");
        DeviceUtils.saveString(context, "_TeamRiskJSONKey", odd.toString());
        assertNotNull(Backend.findText(open("Crisis response plan"), "0400 000 003"));
        // Restores the real team so the removal below works on the two saved members.
        DeviceUtils.saveString(context, "_TeamRiskJSONKey", saved);

        page = open("Team risk assessment");
        sam = Backend.all(page, RiskMemberView.class).get(0);
        sam.headerImage.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(sam.getParent());
        // Removing the first member leaves one saved member.
        assertEquals(1, new JSONArray(DeviceUtils.getString(context, "_TeamRiskJSONKey")).length());
    }

    @Test
    public void goPackIsSavedAsItIsLeftAndShownInTheResponse() throws Exception {
        View page = open("Go pack");
        EditText location = page.findViewById(R.id.go_pack_location);
        EditText updated = page.findViewById(R.id.go_pack_updated);
        location.requestFocus();
        // Focus moves between the fields around each edit and ends on location, so both values
        // must be kept however focus is left.
        location.setText("Hall cupboard");
        updated.requestFocus();
        updated.setText("March");
        location.requestFocus();
        main.onBackPressed();

        page = open("Crisis response plan");
        Backend.tap(page, "Respond to Crisis");
        // The go pack values appear after their labels in the response.
        assertTrue(below(page, "My go pack can be found at:", "Hall cupboard"));
        assertTrue(below(page, "My go pack was last updated:", "March"));
    }

    private RiskMemberView addMember(View page, String name, String phone) {
        Backend.tap(page, "Add New Person");
        List<RiskMemberView> rows = Backend.all(page, RiskMemberView.class);
        // The new row is the last RiskMemberView on the page.
        RiskMemberView row = rows.get(rows.size() - 1);
        row.nameInput.setText(name);
        row.phoneInput.setText(phone);
        // The email is the lowercased first word of the name before the domain, so "Sam Lee" gives
        // the address tapped in the response; an empty name gives an empty email.
        row.emailInput.setText(name.isEmpty() ? "" : name.split(" ")[0].toLowerCase() + "@cges.example");
        return row;
    }

    private View open(String entry) {
        // Backend.open returns the opened screen, whose view is what the tests search.
        return Backend.open(main, entry).getView();
    }

    private static void confirm(String button) {
        // Clicks the named button in whatever dialog was shown last.
        Backend.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }

    /** Whether the second text is shown after the first. */
    private static boolean below(View page, String first, String second) {
        List<String> texts = new ArrayList<>();
        for (TextView view : Backend.all(page, TextView.class)) {
            texts.add(view.getText().toString());
        }
        // indexOf finds the first match, and a missing second text gives -1, so the result is
        // false unless both texts are present and the first comes earlier.
        return texts.indexOf(first) >= 0 && texts.indexOf(first) < texts.indexOf(second);
    }
}
