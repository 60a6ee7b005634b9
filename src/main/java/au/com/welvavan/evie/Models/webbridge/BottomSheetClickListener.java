/*
 * Shows the menu for the bottom-sheet button created by BottomSheetButton, building a new
 * ActionSheet on each tap. The sheet has up to two entries, fixed when the button was set up. Each
 * entry's listener keeps this object as its owner and reads the WebView, Context and SheetAction
 * from it.
 */
package au.com.welvavan.evie.Models.webbridge;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import au.com.welvavan.evie.Views.ActionSheet;

class BottomSheetClickListener implements View.OnClickListener {
    final BottomSheetButton owner;
    final Context context;
    final boolean showRefresh;
    final WebView webView;
    final boolean showOpenInBrowser;
    final SheetAction sheetAction;

    BottomSheetClickListener(BottomSheetButton owner, Context context, boolean showRefresh, WebView webView, boolean showOpenInBrowser, final SheetAction sheetAction) {
        this.owner = owner;
        this.context = context;
        this.showRefresh = showRefresh;
        this.webView = webView;
        this.showOpenInBrowser = showOpenInBrowser;
        this.sheetAction = sheetAction;
    }

    @Override
    public void onClick(View view) {
        ActionSheet sheet = ActionSheet.create(context);
        // BottomSheetButton sets showRefresh only when it has a non-null WebView, so
        // RefreshClickListener can use the WebView without checking it.
        if (showRefresh) {
            sheet.addButton("Refresh View", "bi_73.png", new RefreshClickListener(this));
        }
        if (showOpenInBrowser) {
            sheet.addButton("Open content in browser", "bi_15.png", new OpenInBrowserClickListener(this));
        }
        sheet.show();
    }
}
