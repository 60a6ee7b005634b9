package au.com.welvavan.evie.Views;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import au.gov.qld.qfes.cgesdeploy.R;

/**
 * A web page in a dialog. The constructor loads the URL and shows the dialog; when the page has
 * loaded, or failed to, onLoaded is called, whose default hands on to onResult.
 */
public abstract class WebPopupDialog extends BaseDialog {

    final WebView webView;
    final boolean closeOnNav;
    /**
     * Set by PopupWebClient when it first reports a load. Until then, links are followed whatever
     * closeOnNav says.
     */
    boolean loaded;

    /**
     * @param closeOnNav true: a link followed in the page closes the popup; false: the popup
     *                   follows it. Back and a tap outside always close it.
     */
    public WebPopupDialog(Context context, String url, boolean closeOnNav) {
        super(context);
        this.closeOnNav = closeOnNav;
        setCanceledOnTouchOutside(true);
        webView = new WebView(context);
        webView.setId(R.id.web_popup_page);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the first load's finish or failure is caught.
        webView.setWebViewClient(new PopupWebClient(this));
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7f)));
        webView.loadUrl(url);
        // The dialog shows inside this constructor, so a subclass's own constructor runs after it
        // is already showing.
        show();
    }

    /** The page finished loading (ok) or failed; called once. */
    protected void onLoaded(boolean ok) {
        onResult(ok);
    }

    protected void onResult(boolean ok) {
    }
}
