/*
 * Confirms before emailing a team member. The dialog message is the tapped view's content
 * description, while "OK" hands over to EmailConfirmListener, which uses the address this listener
 * was built with.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

class EmailClickListener implements View.OnClickListener {

    final CrisisResponseScreen screen;
    final String email;

    EmailClickListener(CrisisResponseScreen screen, String email) {
        this.screen = screen;
        this.email = email;
    }

    @Override
    public void onClick(View v) {
        MessageDialog dialog = new MessageDialog(screen.context);
        dialog.setTitle("Email");
        dialog.setMessage((String) v.getContentDescription());
        dialog.setPositiveButton("OK", new EmailConfirmListener(this, dialog));
        dialog.setNegativeButton("Cancel", null);
        dialog.show();
    }
}
