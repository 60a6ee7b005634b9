package au.com.welvavan.evie.Core.activities;

import android.content.DialogInterface;

/**
 * Frees the shared message dialog slot when a server prompt closes.
 */
class PromptDismissListener implements DialogInterface.OnDismissListener {

    final BaseActivity activity;

    PromptDismissListener(BaseActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared so that the next prompt finds the slot empty instead of holding the closed
        // dialog.
        activity.messageDialog = null;
    }
}
