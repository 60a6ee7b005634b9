/*
 * Handles taps inside a newly added member row. A tap on the header image asks to remove the
 * member through RemoveConfirmListener; any other view is matched against the row's menu option
 * buttons to open that option's dialog.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;
import au.com.welvavan.evie.Views.risk.MenuItemHolder;
import au.com.welvavan.evie.Views.risk.RiskMemberView;

class MemberClickListener implements View.OnClickListener {

    final AddPersonClickListener parent;
    final RiskMemberView row;

    MemberClickListener(AddPersonClickListener parent, RiskMemberView row) {
        this.parent = parent;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(row.headerImage)) {
            //Confirm that user wants to remove this member
            MessageDialog dialog = new MessageDialog(parent.screen.getContext());
            dialog.setTitle("Remove Member");
            dialog.setMessage("Are you sure you wish to remove this member?");

            dialog.setPositiveButton("Remove", new RemoveConfirmListener(this, dialog));
            dialog.setNegativeButton("Cancel", null);
            dialog.show();

        } else {
            // Checks every menu holder; a view that matches no option button is ignored.
            for (MenuItemHolder holder : row.menuItems) {
                if (v.equals(holder.optionButton)) {
                    row.showOptionsDialog(holder);
                }
            }
        }
    }
}
