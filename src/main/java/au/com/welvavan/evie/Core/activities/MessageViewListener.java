package au.com.welvavan.evie.Core.activities;

import android.view.View;

/**
 * The View button of the new-message dialog: dismisses it and opens the message thread.
 */
class MessageViewListener implements View.OnClickListener {

    final BaseActivity activity;

    MessageViewListener(BaseActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it does not stay over the message thread.
        activity.messageDialog.dismiss();
        activity.openPendingFragment();
    }
}
