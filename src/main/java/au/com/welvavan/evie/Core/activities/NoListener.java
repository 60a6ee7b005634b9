package au.com.welvavan.evie.Core.activities;

import android.view.View;

/**
 * The No button of a server yes/no prompt (push type 7): dismisses it.
 */
class NoListener implements View.OnClickListener {

    final BaseActivity activity;

    NoListener(BaseActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onClick(View v) {
        // Closes whichever prompt currently holds the activity's shared message dialog.
        activity.messageDialog.dismiss();
    }
}
