/*
 * Handles the "Open content in browser" entry: a supplied SheetAction replaces the default, which
 * sends the WebView's current URL to an ACTION_VIEW intent.
 */
package au.com.welvavan.evie.Models.webbridge;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenInBrowserClickListener implements View.OnClickListener {
    final BottomSheetClickListener owner;

    OpenInBrowserClickListener(BottomSheetClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.sheetAction == null) {
            Uri uri = Uri.parse(owner.webView.getUrl());
            Intent browser = new Intent(Intent.ACTION_VIEW, uri);
            owner.context.startActivity(browser);
        }
        else {
            owner.sheetAction.run();
        }
    }
}
