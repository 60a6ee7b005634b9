package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

/**
 * After confirmation, closes the dialog and removes the member and its row.
 */
class RemoveConfirmListener implements View.OnClickListener {

    final MemberClickListener parent;
    final MessageDialog dialog;

    RemoveConfirmListener(MemberClickListener parent, MessageDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        //Close view
        dialog.dismiss();

        //Remove member data
        new NewMemberRemoveClickListener(parent.parent, parent.row).onClick(v);
    }
}
