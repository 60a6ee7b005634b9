package au.gov.qld.qfes.cgesdeploy;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.k.SessionScheduler;
import au.com.welvavan.evie.PushNotifier;

/**
 * Session reminders. CREATE_SESSION_NOTIFICATIONS plans the alarm for the next bookmarked or
 * flagged session; NOTIFY_SESSION_BEGINNING, sent by that alarm, posts the session's reminder when
 * it is of the current project (a type-50 push, whose tap opens the module) and plans the next.
 */
public class SessionAlarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reminders for another project are dropped, yet every start, whatever its action, still
        // plans the next alarm below.
        if (intent != null && (getPackageName() + ".NOTIFY_SESSION_BEGINNING").equals(intent.getAction())
                && DeviceUtils.getProjectId(this).equals(intent.getStringExtra("projectId"))) {
            int moduleId = intent.getIntExtra("moduleId", 0);
            Bundle push = new Bundle();
            push.putString("Type", "50");
            push.putString("Message", SessionScheduler.buildNotificationText(this, moduleId));
            // Template 22 is used when the alarm carries no templateId.
            push.putInt("TemplateId", intent.getIntExtra("templateId", 22));
            push.putInt("ModuleId", moduleId);
            PushNotifier.postNotification(this, push);
        }
        new SessionScheduler(this).scheduleNextSession();
        // stopSelf with startId stops only if no later start has arrived; START_NOT_STICKY avoids
        // a restart with a null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
