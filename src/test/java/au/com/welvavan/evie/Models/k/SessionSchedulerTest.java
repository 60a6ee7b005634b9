/*
 * Checks session reminders through SessionAlarmService using content synced from the Backend stub.
 * A test bookmarks a session through ModuleStatus, starts the scheduler, and runs the service with
 * the intent it started to get an alarm scheduled. It then runs the service again with the alarm's
 * saved intent to post the notification. run builds the service and delivers one start command, so
 * each step's intent is replayed directly instead of waiting for the system.
 */
package au.com.welvavan.evie.Models.k;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.gov.qld.qfes.cgesdeploy.SessionAlarmService;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Session reminders: the scheduler service sets the alarm for the next bookmarked or
 * flagged session, and the alarm posts its reminder, whose tap opens the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionSchedulerTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Backend.connect(context);
        // Syncing first puts the session content in place, which the scheduler reads.
        Backend.sync(context);
    }

    @Test
    public void bookmarkedSessionIsRemindedBeforeItStarts() throws Exception {
        ModuleStatus keynote = new ModuleStatus();
        keynote.templateId = 22;
        keynote.moduleId = 1;
        keynote.bookmarked = true;
        // Saving the bookmark before the scheduler starts is what makes this session the next one
        // to remind.
        keynote.save(context);

        SessionScheduler.startSessionService(context);
        run(shadowOf(context).getNextStartedService());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Calendar reminder = Calendar.getInstance(TimeZone.getTimeZone("Australia/Brisbane"));
        // clear() zeroes every field, milliseconds included, so the expected instant can equal the
        // trigger exactly.
        reminder.clear();
        reminder.set(2036, Calendar.SEPTEMBER, 18, 9, 15, 5);
        assertEquals(reminder.getTimeInMillis(), alarm.getTriggerAtMs());

        // Replaying the alarm's own intent posts the reminder.
        run(shadowOf(alarm.operation).getSavedIntent());
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(posted.extras.getString(Notification.EXTRA_TEXT).startsWith("Opening keynote starts soon\n9:30"));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // Tapping the reminder opens the session by type and module id.
        assertEquals("50", tap.getStringExtra("Type"));
        assertEquals(1, tap.getIntExtra("ModuleId", 0));
    }

    @Test
    public void anotherProjectsAlarmPostsNothing() throws Exception {
        // The alarm action is the package name with a suffix, here for a project that is not the
        // current one.
        run(new Intent(context.getPackageName() + ".NOTIFY_SESSION_BEGINNING", null, context, SessionAlarmService.class)
                .putExtra("projectId", "cges2012").putExtra("moduleId", 2).putExtra("templateId", 22));

        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // No reminder is posted, but the service still leaves an alarm scheduled, here one whose
        // intent names module 2.
        assertEquals(2, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("moduleId", 0));
    }

    private static void run(Intent intent) {
        Robolectric.buildService(SessionAlarmService.class, intent).create().startCommand(0, 1);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }
}
