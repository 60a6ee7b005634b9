package au.com.welvavan.evie.Core.activities;

import android.view.View;

/**
 * The Close button of the new-alert dialog: dismisses it.
 */
class AlertCloseListener implements View.OnClickListener {

    final BaseActivity activity;

    AlertCloseListener(BaseActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onClick(View v) {
        // This only dismisses the dialog. The dismiss listener frees the shared slot.
        activity.messageDialog.dismiss();
    }
}
