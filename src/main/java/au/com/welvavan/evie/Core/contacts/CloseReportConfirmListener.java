/*
 * After confirmation, dismisses the dialog, resets the visited status for template 602, then moves
 * the screen to state 0, which handleAction stores and rebuilds as the not-started layout.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.com.welvavan.evie.Views.MessageDialog;

class CloseReportConfirmListener implements View.OnClickListener {

    final CloseReportClickListener parent;
    final MessageDialog dialog;

    CloseReportConfirmListener(CloseReportClickListener parent, MessageDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ModuleStatusManager.resetVisitedForTemplate(parent.screen.getContext(), 602);
        parent.screen.handleAction(0);
    }
}
