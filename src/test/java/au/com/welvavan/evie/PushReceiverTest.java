/*
 * Each test first syncs with the stub server and then builds the main activity in the state it
 * needs before a message is sent. The message is dialog or notification according to the
 * activity's state when it arrives. Outcomes are read from the shadow notification manager and
 * from the message view of the latest dialog.
 */
package au.com.welvavan.evie;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import au.gov.qld.qfes.cgesdeploy.R;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message from the push service: in front it becomes the in-app dialog, otherwise a
 * notification whose tap opens the main activity with the push extras.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private Context context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Backend.connect(context);
        Backend.sync(context);
        // Shadow of the app's notification manager, used to count and read posted notifications.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Builds a push payload from the Type and Message keys, the two fields every test sets.
     */
    private static Bundle message(String type, String text) {
        Bundle data = new Bundle();
        data.putString("Type", type);
        data.putString("Message", text);
        return data;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet, so await can poll it before the dialog
        // exists.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.message_dialog_message)).getText().toString();
    }

    @Test
    public void inFrontAPushBecomesTheAlertDialog() throws Exception {
        // setup() leaves the activity resumed, so it counts as in front.
        Robolectric.buildActivity(MainActivity.class).setup();

        GoogleCloudMessaging.send(context, message("default", "Gates open at 9"));

        Backend.await(() -> "Gates open at 9".equals(dialogText()));
        // Once the dialog text has appeared, no notification may have been posted.
        assertEquals(0, notifications.size());
    }

    @Test
    public void inTheBackgroundAPushBecomesANotificationThatOpensTheMainActivity() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and then stopping puts the activity in the background before the push arrives.
        main.pause().stop();
        Bundle data = message("50", "Session starts soon");
        data.putString("TemplateId", "22");
        data.putString("ModuleId", "7");

        GoogleCloudMessaging.send(context, data);

        Backend.await(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Session starts soon", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("50", tap.getStringExtra("Type"));
        // The template and module ids arrive as the strings "22" and "7" but are put on the tap
        // intent as ints, while Type stays a string.
        assertEquals(22, tap.getIntExtra("TemplateId", 0));
        assertEquals(7, tap.getIntExtra("ModuleId", 0));
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());

        // Delivering the saved intent to the same activity and resuming it shows the message as
        // the in-app dialog.
        main.newIntent(tap).start().resume();
        assertEquals("Session starts soon", dialogText());
    }

    @Test
    public void aMessageWithoutATypeShowsNothing() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().pause();

        GoogleCloudMessaging.send(context, message("", "stray"));

        // Idling the main looper runs any delivery work already posted, so the zero count is
        // checked only after that work would have run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }
}
