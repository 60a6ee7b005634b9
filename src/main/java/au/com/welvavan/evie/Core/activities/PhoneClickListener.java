/*
 * Dials a phone number stored as the clicked row's tag, using the activity of the screen the
 * listener was built with.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Models.ContactActions;

/**
 * Dials the number that is the tapped row's tag.
 */
class PhoneClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    PhoneClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a String, because a tag of any other type fails the cast with a
        // ClassCastException.
        ContactActions.dial(screen.getActivity(), (String) view.getTag());
    }
}
