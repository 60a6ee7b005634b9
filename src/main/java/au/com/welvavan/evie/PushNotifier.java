package au.com.welvavan.evie;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import au.gov.qld.qfes.cgesdeploy.R;

/**
 * Posts a push that no activity in front took: it gets &lt;package&gt;.ALERT (PushReceiver's
 * ordered broadcast) at default priority, after the AlertReceiver of a resumed BaseActivity, which
 * aborts it. The notification's tap opens MainActivity with the push extras.
 */
public class PushNotifier extends BroadcastReceiver {

    static final String CHANNEL_ID = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras posts nothing.
        if (intent.getExtras() != null) {
            postNotification(context, intent.getExtras());
        }
    }

    public static void postNotification(Context context, Bundle extras) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist only from Android O. On earlier versions the builder takes
        // no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's importance is set only when it is first created; later calls keep it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, which then gets these extras as
        // a new intent.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        open.putExtras(extras);
        // One id per message, so that each notification keeps its own extras.
        int id = (int) System.currentTimeMillis();
        PendingIntent tap = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A message without "Message" shows no text.
        String message = extras.getString("Message");
        builder.setSmallIcon(R.drawable.push_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(tap);
        manager.notify(id, builder.build());
    }
}
