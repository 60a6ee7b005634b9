/*
 * Runs after the email dialog's OK button: dismisses the dialog, then passes the screen's context
 * and the parent listener's stored address to ContactActions.sendEmail.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Models.ContactActions;
import au.com.welvavan.evie.Views.MessageDialog;

class EmailConfirmListener implements View.OnClickListener {

    final EmailClickListener parent;
    final MessageDialog dialog;

    EmailConfirmListener(EmailClickListener parent, MessageDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ContactActions.sendEmail(parent.screen.context, parent.email);
    }
}
