package au.com.welvavan.evie.Core.activities;

import android.view.View;

/**
 * The Ok button of a server prompt (push type 6): dismisses it.
 */
class OkListener implements View.OnClickListener {

    final BaseActivity activity;

    OkListener(BaseActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onClick(View v) {
        // Closes whichever prompt currently holds the activity's shared message dialog.
        activity.messageDialog.dismiss();
    }
}
