package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Views.risk.RiskMemberView;

/**
 * Removes a newly added member row, then fades it out before taking it off the list.
 */
class NewMemberRemoveClickListener implements View.OnClickListener {

    final AddPersonClickListener parent;
    final RiskMemberView row;

    NewMemberRemoveClickListener(AddPersonClickListener parent, RiskMemberView row) {
        this.parent = parent;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        // The member leaves the screen's data at once; the row leaves the list only after its 300
        // ms fade ends.
        parent.screen.removeMember(row);
        row.animate().alpha(0).setDuration(300).setListener(new ResponseAnimationListener(this)).start();
    }
}
