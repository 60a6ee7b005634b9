package au.com.welvavan.evie.Views.risk;

import android.view.View;

/**
 * Opens the options dialog of one option row when the option button is tapped.
 */
class OptionButtonClickListener implements View.OnClickListener {

    final RiskMemberView owner;
    final MenuItemHolder holder;

    OptionButtonClickListener(RiskMemberView owner, MenuItemHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The holder tells which option row's dialog opens; the Edit label opens the same one.
        owner.showOptionsDialog(holder);
    }
}
