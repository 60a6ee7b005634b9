package au.com.welvavan.evie.Core.activities;

import android.view.View;

/**
 * A tap on the large-message overlay fades it out.
 */
class ViewClickListener implements View.OnClickListener {

    final BaseActivity activity;

    ViewClickListener(BaseActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onClick(View v) {
        // Any tap on the overlay dismisses it; which view was tapped is not checked.
        activity.removeLargeMessage();
    }
}
