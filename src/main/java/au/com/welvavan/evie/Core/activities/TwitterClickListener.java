/*
 * Opens the profile named in the tapped view's tag through ContactActions. A non-String tag or any
 * failure is logged instead of being thrown out of the click handler.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Models.ContactActions;
import au.com.welvavan.evie.Models.Logger;

class TwitterClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    TwitterClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick(View view)
    {
        try {
            String tag = (String)view.getTag();

            ContactActions.openTwitterProfile(screen.getActivity(), tag);
        } catch (Exception ce) {
            Logger.error(ce.getMessage());
        }
    }
}
