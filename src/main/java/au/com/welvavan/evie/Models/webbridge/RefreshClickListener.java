/*
 * Handles the "Refresh View" entry by reloading the WebView at the URL it is currently showing.
 */
package au.com.welvavan.evie.Models.webbridge;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final BottomSheetClickListener owner;
    RefreshClickListener(BottomSheetClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        owner.webView.loadUrl(owner.webView.getUrl());
    }
}
