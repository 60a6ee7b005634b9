/*
 * Keeps one wake-up alarm ahead of the earliest upcoming bookmarked session. scheduleNextSession
 * gathers bookmarked module ids of template 22 and keeps those that are sessions. It asks
 * findNextSessionTime for each one's start, then either sets an alarm for the earliest or cancels
 * the pending one. scheduleAlarm and cancelSessionAlarm build matching intents to
 * SessionAlarmService, so a new schedule replaces the old alarm and a cancel removes it.
 */
package au.com.welvavan.evie.Models.k;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DateFormatter;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.gov.qld.qfes.cgesdeploy.SessionAlarmService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SessionScheduler {

    private Context context;

    public SessionScheduler(Context context) {
        this.context = context;
    }

    /**
     * Joins the parent module's date value (field 2) with this module's start time (field 100) and
     * parses the result with the caller's formatter. Returns the start in epoch milliseconds, or
     * -1 in three cases: the parent has no date, parsing fails, or the start is less than buffer
     * milliseconds away. Sessions already begun or about to begin are therefore skipped.
     */
    private long findNextSessionTime(Context context, SimpleDateFormat formatter, ModuleRef moduleRef, long buffer) {
        long outputTime = -1;
        try {
            AppConfig config = AppConfig.getInstance(context);
            String datePart = config.getValue(ModuleQueries.getParentModule(context, moduleRef), 2);
            if (!TextUtils.isEmpty(datePart)) {
                String startTime = config.getValue(moduleRef, 100);
                Date match = formatter.parse(String.format(Locale.ENGLISH, "%s %s", datePart, startTime));
                Date now = new Date();
                Long delta = match.getTime() - now.getTime();
                if (delta >= buffer) {
                    outputTime = match.getTime();
                }
            }
        } catch (Exception e) {
        }

        return outputTime;
    }

    public static String buildNotificationText(Context context, int moduleId) {
        String title = AppConfig.getInstance(context).getValue(22, moduleId, 1);
        String messageTemplate = AppConfig.getInstance(context).getValue(7, 1, 63);
        String startTime = AppConfig.getInstance(context).getValue(22, moduleId, 100);
        String endTime = AppConfig.getInstance(context).getValue(22, moduleId, 101);
        // Puts the module title in place of every {name} in the template, then adds a line break
        // and the formatted start-to-end range. For example, "{name} starts soon" with title Intro
        // gives "Intro starts soon", with the range on the next line.
        messageTemplate = String.format("%s%s%s", messageTemplate.replace("{name}", title), System.getProperty("line.separator"), DateFormatter.formatTimeRange(startTime, endTime));
        return messageTemplate;
    }

    public static void startSessionService (Context context) {
        Intent intent = new Intent(context.getPackageName() + ".CREATE_SESSION_NOTIFICATIONS", null, context, SessionAlarmService.class);
        context.startService(intent);
    }

    private void cancelSessionAlarm() {
        Intent intent = new Intent(context.getPackageName() + ".NOTIFY_SESSION_BEGINNING", null, context, SessionAlarmService.class);
        // The action, component and request code 1 match scheduleAlarm, and extras are ignored
        // when intents are matched, so this reaches the alarm set there.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void scheduleNextSession() {
        ArrayList<ModuleRef> bookmarked = ModuleQueries.getModulesByTemplateAndFlag(this.context, 22, 64);
        if (bookmarked == null) {
            bookmarked = new ArrayList<ModuleRef>();
        }
        ArrayList<ModuleStatus> bookmarkedModules = ModuleStatusManager.getBookmarkedForTemplate(this.context, 22);
        ArrayList<Integer> sessionIds = ModuleQueries.getModuleIdsByTemplate(this.context, 22);

        AppConfig config = AppConfig.getInstance(this.context);
        // Returns before touching any alarm when feature 13 is off, so an alarm already set stays
        // as it was.
        if (!AppConfig.getInstance(this.context).isFeatureEnabled(13)) {
            return;
        }
        // The config value is in minutes: 15 gives 15 * 60 * 1000 = 900000 ms.
        long timeBuffer = config.getIntValue(1, 1, 14) * 60 * 1000;
        String timezoneId = config.getValue(1, 1, 12);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone(timezoneId));

        ArrayList<Integer> allModules = new ArrayList<Integer>();

        for (ModuleStatus s : bookmarkedModules) {
            allModules.add(s.moduleId);
        }

        for (ModuleRef m : bookmarked) {
            int id = m.getModuleId();
            // Skips ids already collected, so a module found in both sources is checked only once.
            if (!allModules.contains(id)) {
                allModules.add(id);
            }
        }

        int nextModule = 0;
        // Start values for the search: any real time is smaller than Long.MAX_VALUE, and
        // nextModule stays 0 when no session qualifies.
        long nextTime = Long.MAX_VALUE;

        for (Integer m : allModules) {
            if (sessionIds.contains(m)) {
                long foundTime = findNextSessionTime(this.context, formatter, new ModuleRef(m, 22), timeBuffer);
                if (foundTime > 0 && foundTime < nextTime) {
                    nextModule = m;
                    nextTime = foundTime;
                }
            }
        }

        if (nextModule > 0) {
            // Fires 5 seconds after the buffer point before the start. A 10:00 start with a
            // 15-minute buffer wakes at 09:45:05.
            scheduleAlarm(new ModuleRef(nextModule, 22), nextTime - timeBuffer + 5000);
        } else {
            cancelSessionAlarm();
        }
    }

    public void scheduleAlarm(ModuleRef moduleRef, long wakeUp) {
        try {
            Intent intent = new Intent(context.getPackageName() + ".NOTIFY_SESSION_BEGINNING", null, context, SessionAlarmService.class);
            String projectId = DeviceUtils.getProjectId(context);
            intent.putExtra("projectId", projectId);
            intent.putExtra("moduleId", moduleRef.getModuleId());
            intent.putExtra("templateId", moduleRef.getTemplateId());
            // FLAG_UPDATE_CURRENT puts the new extras into an existing matching PendingIntent.
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device.
            PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, wakeUp, pendingIntent);
        } catch (Exception e) {
        }
    }

}
