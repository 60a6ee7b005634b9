package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Core.ItemListBuilder;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Views.risk.RiskMemberView;

/**
 * Appends an empty member row above the add button, keeping the button and spacer last.
 */
class AddPersonClickListener implements View.OnClickListener {

    final TeamRiskScreen screen;
    final ItemListBuilder listBuilder;
    final View spacer;

    AddPersonClickListener(TeamRiskScreen screen, ItemListBuilder listBuilder, View spacer) {
        this.screen = screen;
        this.listBuilder = listBuilder;
        this.spacer = spacer;
    }

    @Override
    public void onClick(View v) {
        //Remove spacer and button
        listBuilder.removeView(spacer);
        // Button and spacer are removed and added again so the new row goes in before them.
        listBuilder.removeView(v);

        //Add empty risk view
        final RiskMemberView row = new RiskMemberView(screen.getActivity(), screen.subItems);
        row.hideSaveButton();

        row.setHeaderClickListener(new MemberClickListener(this, row));

        // Added to memberRows so saveMembers saves the row once any field is filled.
        screen.memberRows.add(row);
        listBuilder.addView(row);

        //Add button and spacer back to layout
        listBuilder.addView(v);
        listBuilder.addView(spacer);

        //Animate addition of risk view
        row.setAlpha(0);
        row.setTranslationY(DeviceUtils.dpToPx(100, screen.getActivity()));
        row.animate().alpha(1).translationY(0).setStartDelay(250).setDuration(400).start();
    }
}
