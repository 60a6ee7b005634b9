/*
 * Robolectric tests of MessagingFragment, opened the way a push arrives. MainActivity starts with
 * a type 5 intent and shows a dialog with the message, and its View button puts the thread on top.
 * The thread's WebView loads the server's messaging page for recipient def. The tests then play
 * the page's side by hand: they pass callback: URLs to the WebView client and read the last loaded
 * URL to see what the fragment sent back to the page.
 */
package au.com.welvavan.evie.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message thread: a push of type 5 offers the thread, which loads the
 * server's page for the two profiles, takes its header from the page's callback and sends a
 * message through the page's sendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingFragmentTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Connects, syncs and logs p1 in before any test builds MainActivity through
        // startWithPush.
        Backend.connect(context);
        Backend.sync(context);
        Backend.login(context, "p1");
    }

    @Test
    public void pushOpensTheThreadWhoseCallbackSetsTheHeader() throws Exception {
        MessagingFragment thread = openFromPush();
        // The expected URL comes from ApiEndpoints.MESSAGING_URL_FORMAT with def and the current
        // URL parameters.
        String url = String.format(ApiEndpoints.MESSAGING_URL_FORMAT, "def", AppConfig.getUrlParameters(context));
        assertEquals(url, shadowOf(thread.webView).getLastLoadedUrl());

        // Fetches the page and takes the JSON header from its script, so the callback below
        // carries what the page itself holds. The greedy .* runs from the first { to the last });
        // on one line.
        String header = find(Backend.fetch(url), "var header = (\\{.*\\});");
        callback(thread.webView, "callback:" + header);

        View root = thread.getView();
        assertEquals("Sam Park", Backend.text(root, R.id.mapping_name));
        // Position and company are shown on two lines of one view.
        assertEquals("Area Commander\nState Emergency Service", Backend.text(root, R.id.mapping_showing));
    }

    @Test
    public void sentMessageReachesThePage() throws Exception {
        MessagingFragment thread = openFromPush();
        thread.getView().findViewById(R.id.new_message).performClick();
        // The new-message button opens an alert dialog whose view is a single EditText.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Say \"hi\"\\now\n");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The text reaches the page as a JavaScript string literal with its quotes, backslash and
        // newline escaped. The typed text Say "hi"\now followed by a newline arrives inside
        // sendMessage(...) as "Say \"hi\"\\now\n".
        assertEquals("javascript:sendMessage(\"Say \\\"hi\\\"\\\\now\\n\")",
                shadowOf(thread.webView).getLastLoadedUrl());
    }

    @Test
    public void undecodableCallbackLeavesTheWholeHeaderAsItWas() throws Exception {
        MessagingFragment thread = openFromPush();
        // A first, decodable callback sets the header.
        callback(thread.webView, "callback:{\"name\":\"Sam Park\",\"position\":\"Chief\",\"company\":\"SES\"}");
        // The second callback contains 100%, and none of its fields is applied: the name stays Sam
        // Park instead of Someone Else, and the position and company stay as before.
        callback(thread.webView, "callback:{\"name\":\"Someone Else\",\"position\":\"100%\",\"company\":\"SES\"}");

        assertEquals("Sam Park", Backend.text(thread.getView(), R.id.mapping_name));
        assertEquals("Chief\nSES", Backend.text(thread.getView(), R.id.mapping_showing));
    }

    /** Starts the app with a type 5 push from profile "def", presses View and waits for the load. */
    private MessagingFragment openFromPush() throws Exception {
        MainActivity activity = startWithPush();
        clickView();
        MessagingFragment thread = Backend.top(activity);
        // The recipient is def, the profile given in the push's Data extra.
        assertEquals("def", thread.getRecipientId());
        // Waits until the WebView has loaded a URL before the tests read it.
        Backend.await(() -> shadowOf(thread.webView).getLastLoadedUrl() != null);
        return thread;
    }

    private MainActivity startWithPush() {
        Intent push = new Intent(context, MainActivity.class)
                .putExtra("Type", "5").putExtra("Data", "def").putExtra("Message", "Hello from Sam");
        // setup runs the activity through create, start and resume, after which the push dialog is
        // shown.
        return Robolectric.buildActivity(MainActivity.class, push).setup().get();
    }

    private static void clickView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the push message, matched by its text.
        assertNotNull(dialog);
        assertEquals("Hello from Sam", Backend.text(dialog, R.id.message_dialog_message));
        dialog.findViewById(R.id.message_dialog_positive).performClick();
    }

    private static void callback(WebView webView, String url) {
        // The client's return value is ignored here; the tests check only the effect on the
        // fragment.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String find(String page, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(page);
        // The regex is the failure message, so a page without the pattern names what was not
        // found.
        assertTrue(regex, matcher.find());
        return matcher.group(1);
    }
}
