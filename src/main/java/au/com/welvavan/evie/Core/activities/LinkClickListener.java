/*
 * Opens the URL held in the tapped view's tag. Any exception, including a ClassCastException from
 * a non-String tag, is logged instead of being raised from the click handler.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Models.ContactActions;
import au.com.welvavan.evie.Models.Logger;

class LinkClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    LinkClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick(View view)
    {
        try {
            String url = (String)view.getTag();

            ContactActions.openUrl(screen.getActivity(), url);
        } catch (Exception ce) {
            Logger.error(ce.getMessage());
        }
    }
}
