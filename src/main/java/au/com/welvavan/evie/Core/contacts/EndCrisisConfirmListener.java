/*
 * After confirmation, dismisses the dialog and moves the screen to state 2, the post-crisis
 * report, which handleAction stores and rebuilds.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

class EndCrisisConfirmListener implements View.OnClickListener {

    final EndCrisisClickListener parent;
    final MessageDialog dialog;

    EndCrisisConfirmListener(EndCrisisClickListener parent, MessageDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        parent.screen.handleAction(2);
    }
}
