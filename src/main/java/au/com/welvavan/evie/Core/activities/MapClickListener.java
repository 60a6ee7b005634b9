/*
 * Opens a map for the value stored in the tapped view's tag. A non-String tag or any failure in
 * opening the map is logged rather than thrown.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Models.ContactActions;
import au.com.welvavan.evie.Models.Logger;

class MapClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    MapClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick(View view)
    {
        try {
            String tag = (String)view.getTag();

            ContactActions.openMap(screen.getActivity(), tag);
        } catch (Exception ce) {
            Logger.error(ce.getMessage());
        }
    }
}
