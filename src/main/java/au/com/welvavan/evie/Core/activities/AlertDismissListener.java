package au.com.welvavan.evie.Core.activities;

import android.content.DialogInterface;

/**
 * Frees the shared message dialog slot when the new-alert dialog closes.
 */
class AlertDismissListener implements DialogInterface.OnDismissListener {

    final BaseActivity activity;

    AlertDismissListener(BaseActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Null marks the slot as free for the next dialog, however this one was closed.
        activity.messageDialog = null;
    }
}
