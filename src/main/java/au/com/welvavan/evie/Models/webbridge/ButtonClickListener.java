/*
 * Tap handler for a sheet button built by JsBridge.showBottomSheet; it passes its callback name
 * and the sheet's shared reference to the bridge listener's runCallback.
 */
package au.com.welvavan.evie.Models.webbridge;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final JsBridge owner;
    final String callbackName;
    final String reference;

    ButtonClickListener(JsBridge owner, String callbackName, String reference) {
        this.owner = owner;
        this.callbackName = callbackName;
        this.reference = reference;
    }

    @Override
    public void onClick(View view) {
        owner.listener.runCallback(callbackName, reference);
    }
}
