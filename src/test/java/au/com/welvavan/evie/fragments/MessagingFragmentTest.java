package au.com.welvavan.evie.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.SessionStore;
import au.gov.qld.qfes.cgesdeploy.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message thread (jobs 3 and 66): a push of type 5 offers the thread, which loads the
 * server's page for the two profiles, takes its header from the page's callback and sends a
 * message through the page's sendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingFragmentTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Backend.connect(context);
        Backend.sync(context);
        SessionStore session = new SessionStore();
        session.load(context, "cges");
        session.profileId = "p1";
        session.save(context);
    }

    @Test
    public void pushOpensTheThreadWhoseCallbackSetsTheHeader() throws Exception {
        MessagingFragment thread = openFromPush();
        String url = String.format(ApiEndpoints.MESSAGING_URL_FORMAT, "def", AppConfig.getUrlParameters(context));
        assertEquals(url, shadowOf(thread.webView).getLastLoadedUrl());

        String header = find(get(url), "var header = (\\{.*\\});");
        callback(thread.webView, "callback:" + header);

        View root = thread.getView();
        assertEquals("Sam Park", text(root, R.id.mapping_name));
        assertEquals("Area Commander\nState Emergency Service", text(root, R.id.mapping_showing));
    }

    @Test
    public void sentMessageReachesThePageAndTheThreadShowsIt() throws Exception {
        MessagingFragment thread = openFromPush();
        thread.getView().findViewById(R.id.new_message).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Say \"hi\"\\now\n");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("javascript:sendMessage(\"Say \\\"hi\\\"\\\\now\\n\")",
                shadowOf(thread.webView).getLastLoadedUrl());

        // What the page's sendMessage does with that text: post it with the page's own fields.
        String url = String.format(ApiEndpoints.MESSAGING_URL_FORMAT, "def", AppConfig.getUrlParameters(context));
        JSONObject post = new JSONObject(find(get(url), "var post = (\\{.*\\});")).put("text", "Say \"hi\"\\now\n");
        assertEquals(200, post(ApiEndpoints.baseUrl + "api/messages/send", post));
        assertTrue(get(url).contains("<li class=\"me\"><b>Pat Lee</b> Say &quot;hi&quot;\\now</li>"));
    }

    @Test
    public void pushFromTheUserWhoseThreadIsOpenShowsNoDialog() throws Exception {
        openFromPush();
        Intent push = new Intent(context.getPackageName() + ".ALERT").setPackage(context.getPackageName())
                .putExtra("Type", "5").putExtra("Data", "def").putExtra("Message", "Again");
        context.sendOrderedBroadcast(push, null);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void undecodableCallbackLeavesTheWholeHeaderAsItWas() throws Exception {
        MessagingFragment thread = openFromPush();
        callback(thread.webView, "callback:{\"name\":\"Sam Park\",\"position\":\"Chief\",\"company\":\"SES\"}");
        callback(thread.webView, "callback:{\"name\":\"Someone Else\",\"position\":\"100%\",\"company\":\"SES\"}");

        assertEquals("Sam Park", text(thread.getView(), R.id.mapping_name));
        assertEquals("Chief\nSES", text(thread.getView(), R.id.mapping_showing));
    }

    /** Starts the app with a type 5 push from profile "def", presses View and waits for the load. */
    private MessagingFragment openFromPush() throws Exception {
        MainActivity activity = startWithPush();
        clickView();
        MessagingFragment thread = (MessagingFragment) top(activity);
        assertEquals("def", thread.getRecipientId());
        Backend.await(() -> shadowOf(thread.webView).getLastLoadedUrl() != null);
        return thread;
    }

    private MainActivity startWithPush() {
        Intent push = new Intent(context, MainActivity.class)
                .putExtra("Type", "5").putExtra("Data", "def").putExtra("Message", "Hello from Sam");
        return Robolectric.buildActivity(MainActivity.class, push).setup().get();
    }

    private static void clickView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = (TextView) dialog.findViewById(R.id.message_dialog_message);
        assertEquals("Hello from Sam", message.getText().toString());
        dialog.findViewById(R.id.message_dialog_positive).performClick();
    }

    private static android.app.Fragment top(MainActivity activity) {
        android.app.Fragment top = null;
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            top = fragment;
        }
        return top;
    }

    private static void callback(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String find(String page, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(page);
        assertTrue(regex, matcher.find());
        return matcher.group(1);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static int post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }
}
