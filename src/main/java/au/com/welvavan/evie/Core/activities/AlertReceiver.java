package au.com.welvavan.evie.Core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the in-app push broadcast (&lt;package&gt;.ALERT) while the activity is in front and
 * routes it like a push intent; an ordered broadcast is aborted so no notification follows.
 */
class AlertReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    AlertReceiver(BaseActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is routed like a push intent before anything else.
        activity.handleIntent(intent, true);
        // Only an ordered broadcast can be aborted, so a normal broadcast is left alone.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
