/*
 * Dials the phone number captured when the team contact row was built, using the screen's
 * activity, with no confirmation dialog, unlike email.
 */
package au.com.welvavan.evie.Core.contacts;

import android.view.View;

import au.com.welvavan.evie.Models.ContactActions;

class PhoneClickListener implements View.OnClickListener {

    final CrisisResponseScreen screen;
    final String phone;

    PhoneClickListener(CrisisResponseScreen screen, String phone) {
        this.screen = screen;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        ContactActions.dial(screen.getActivity(), phone);
    }
}
