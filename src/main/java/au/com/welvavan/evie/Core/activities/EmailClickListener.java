package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Models.ContactActions;

/**
 * Writes a mail to the address that is the tapped row's tag.
 */
class EmailClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    EmailClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick(View view) {
        // The row's tag must be the address as a String, or the cast fails.
        ContactActions.sendEmail(screen.getActivity(), (String) view.getTag());
    }
}
