/*
 * Asks before closing the post-crisis report. Only the "Yes" button acts, by handing this listener
 * and the dialog to CloseReportConfirmListener; "No" is given no listener.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

class CloseReportClickListener implements View.OnClickListener {
    final CrisisResponseScreen screen;

    CloseReportClickListener(CrisisResponseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        MessageDialog dialog = new MessageDialog(screen.context);
        dialog.setTitle("Close Crisis Report");
        dialog.setMessage("Are you sure you are finished with your report?");
        dialog.setNegativeButton("No", null);
        dialog.setPositiveButton("Yes", new CloseReportConfirmListener(this, dialog));
        dialog.show();

    }
}
