/*
 * Removes a saved member's row. The stored record is deleted at once through removeMember, and the
 * view stays until its fade-out ends, when RemoveAnimationListener takes it out of the shared
 * listBuilder.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Core.ItemListBuilder;
import au.com.welvavan.evie.Views.risk.RiskMemberView;

class MemberRemoveClickListener implements View.OnClickListener {

    final TeamRiskScreen screen;
    final RiskMemberView row;
    final ItemListBuilder listBuilder;

    MemberRemoveClickListener(TeamRiskScreen screen, RiskMemberView row, ItemListBuilder listBuilder) {
        this.screen = screen;
        this.row = row;
        this.listBuilder = listBuilder;
    }

    @Override
    public void onClick(View v) {
        //Delete record
        screen.removeMember(row);

        //Animate removal from layout
        row.animate().alpha(0).setDuration(300).setListener(new RemoveAnimationListener(this)).start();
    }
}
