package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.fragments.AlertsFragment;

/**
 * The View button of the new-alert dialog: dismisses it and opens the alerts list as a page.
 */
class AlertViewListener implements View.OnClickListener {

    final BaseActivity activity;

    AlertViewListener(BaseActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it does not stay over the alerts list.
        activity.messageDialog.dismiss();
        activity.openPage(new AlertsFragment(), 0, true);
    }
}
