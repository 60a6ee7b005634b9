package au.com.welvavan.evie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.Logger;

/**
 * The app's push receiver. A message from the push service (its data: "Type", "Message", "Data",
 * "TemplateId", "ModuleId") becomes the push extras BaseActivity reads, the ids as ints, and goes
 * out as the ordered broadcast &lt;package&gt;.ALERT: a resumed BaseActivity's AlertReceiver takes
 * it at high priority and aborts it, else PushNotifier posts it as a notification. A message
 * without a Type is dropped.
 */
public class PushReceiver extends BroadcastReceiver {

    /** The push service's RECEIVE broadcast (GoogleCloudMessaging.ACTION_RECEIVE). */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = toPushExtras(intent.getExtras());
        if (extras == null) {
            Logger.debug("Push without a type");
            return;
        }
        Intent alert = new Intent(context.getPackageName() + ".ALERT");
        // Limited to this package, so only the app's own receivers get the alert.
        alert.setPackage(context.getPackageName());
        alert.putExtras(extras);
        // Ordered, so receivers run in priority order and a higher one can abort before
        // PushNotifier runs.
        context.sendOrderedBroadcast(alert, null);
    }

    /** The push extras of the message's data; null when it has no Type. */
    private static Bundle toPushExtras(Bundle data) {
        // A missing or empty Type drops the whole message.
        if (data == null || TextUtils.isEmpty(text(data, "Type"))) {
            return null;
        }
        Bundle extras = new Bundle();
        for (String key : new String[] {"Type", "Message", "Data"}) {
            // Absent keys stay absent rather than being put as null.
            if (data.containsKey(key)) {
                extras.putString(key, text(data, key));
            }
        }
        for (String key : new String[] {"TemplateId", "ModuleId"}) {
            try {
                // Example: " 12 " becomes 12. A missing value gives null, so trim throws and the
                // key is left out.
                extras.putInt(key, Integer.parseInt(text(data, key).trim()));
            } catch (NullPointerException | NumberFormatException e) {
                // absent or not a number: BaseActivity reads 0
            }
        }
        return extras;
    }

    /** The value as text, whatever its type in the message; null when absent. */
    private static String text(Bundle data, String key) {
        // Any value type becomes text; an Integer 5 gives "5".
        Object value = data.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
