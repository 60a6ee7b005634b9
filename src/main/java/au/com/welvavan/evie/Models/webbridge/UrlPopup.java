/*
 * Web popup JsBridge.showPopup opens for displaypopup payloads; it keeps the bridge and ignores
 * the load result.
 */
package au.com.welvavan.evie.Models.webbridge;

import android.content.Context;

import au.com.welvavan.evie.Views.WebPopupDialog;

class UrlPopup extends WebPopupDialog {
    final JsBridge bridge;
    UrlPopup(JsBridge bridge, Context context, String url, boolean closeOnNav) {
        super(context, url, closeOnNav);
        this.bridge = bridge;
    }
    @Override
    protected void onLoaded(boolean isOk) {

    }
}
