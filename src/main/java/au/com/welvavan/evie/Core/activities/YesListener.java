package au.com.welvavan.evie.Core.activities;

import android.view.View;

/**
 * The Yes button of a server yes/no prompt (push type 7): dismisses it.
 */
class YesListener implements View.OnClickListener {

    final BaseActivity activity;

    YesListener(BaseActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onClick(View v) {
        // Yes only closes the prompt; nothing else is done here.
        activity.messageDialog.dismiss();
    }
}
