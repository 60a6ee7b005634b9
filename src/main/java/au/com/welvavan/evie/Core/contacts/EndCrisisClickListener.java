/*
 * Asks before ending the crisis response. Only "Yes" acts, through EndCrisisConfirmListener; "No"
 * is given no listener, so the screen stays in state 1.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

class EndCrisisClickListener implements View.OnClickListener {
    final CrisisResponseScreen screen;

    EndCrisisClickListener(CrisisResponseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        MessageDialog dialog = new MessageDialog(screen.context);
        dialog.setTitle("End Crisis Response");
        dialog.setMessage("Are you sure you wish to end crisis response?");
        dialog.setNegativeButton("No", null);
        dialog.setPositiveButton("Yes", new EndCrisisConfirmListener(this, dialog));
        dialog.show();
    }


}
