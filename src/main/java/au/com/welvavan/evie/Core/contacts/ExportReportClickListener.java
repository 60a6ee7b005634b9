/*
 * Opens an export dialog for the post-crisis report. createReport runs on every click, so the
 * report reflects the current statuses, and it is null if building failed.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Views.ExportDialog;

class ExportReportClickListener implements View.OnClickListener {
    final CrisisResponseScreen screen;

    ExportReportClickListener(CrisisResponseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        ExportDialog dialog = new ExportDialog(screen.getContext(), 6);

        dialog.configure("Export Report", "Please enter a valid email address", false);
        dialog.report = screen.createReport();
        dialog.show();
    }
}
