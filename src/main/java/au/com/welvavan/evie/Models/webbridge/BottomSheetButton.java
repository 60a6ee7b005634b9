package au.com.welvavan.evie.Models.webbridge;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.AppConfig;
import au.gov.qld.qfes.cgesdeploy.R;

/**
 * Sets up an options button for a web view. The button is shown only if at least one option is
 * enabled in the config, and is hidden otherwise.
 */
public class BottomSheetButton {

    public BottomSheetButton(Context context, final WebView webView, View v, final SheetAction sheetAction) {

        // Config flags 20 and 21 enable the refresh and open-in-browser options.
        AppConfig config = AppConfig.getInstance(context);
        boolean showRefresh = webView != null && config.isFeatureEnabled(20);
        boolean showOpenInBrowser = config.isFeatureEnabled(21);

        if (showRefresh || showOpenInBrowser) {

            // If the config for this option is enabled, we should show ourselves.
            // Set the icon on the button automatically when it's an ImageView.
            if (v instanceof ImageView) {
                ((ImageView) v).setBackgroundResource(R.drawable.open_bottom_sheet);
            }

            // Then register the click handler that pops up the ActionSheet
            v.setOnClickListener(
                    new BottomSheetClickListener(this, context, showRefresh, webView, showOpenInBrowser, sheetAction));
        } else {

            // Otherwise, hide this button.
            v.setVisibility(View.GONE);

        }
    }
}
