/*
 * Abstract fragment screen with pull-to-refresh: a SwipeRefreshLayout wraps an observable scroll
 * view, which holds a vertical white content layout. The refresh gesture calls this screen's
 * onRefresh, which subclasses must implement. Header setup follows the scrollable screen: a plain
 * raised header without a translucent status bar, or a fade strip, a one-shot pre-draw content
 * offset and a header parallax scroll listener with one. Subclasses can enlarge the fade strip by
 * overriding extraHeaderPadding.
 */
package au.com.welvavan.evie.Core.activities;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Views.ObservableScrollView;

/**
 * Left abstract so that concrete screens supply onRefresh.
 */
public abstract class SwipeRefreshScreen
        extends CoreLayoutFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Registers this screen as its refresh listener.
     */
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * ContentPreDrawListener translates and pads this layout to clear the header.
     */
    protected LinearLayout scrollContent;
    /**
     * Receives the HeaderScrollListener in the translucent-status-bar case.
     */
    protected ObservableScrollView scrollView;

    public SwipeRefreshScreen() {
        super();
    }

    /**
     * Delegates entirely to buildContent, which subclasses may override.
     */
    @Override
    public void populateLayout(RelativeLayout layout) {
        buildContent(layout);
    }

    // Extra height added to the fade view below the header
    protected int extraHeaderPadding() { return 0; }

    /**
     * Builds the refresh container, the scroll view and the content layout, then arranges the
     * header.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void buildContent(RelativeLayout layout) {

        // Swipe to refresh
        this.swipeRefresh = new SwipeRefreshLayout(getActivity());
        RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefresh.setLayoutParams(refreshParams);
        // Pull gestures reach onRefresh on this screen.
        swipeRefresh.setOnRefreshListener(this);

        // Scrollview containing all content
        this.scrollView = new ObservableScrollView(getActivity());
        scrollView.setVerticalScrollBarEnabled(true);
        // Unlike ScrollableScreen, the scroll view's height here wraps its content, inside a
        // full-size refresh layout.
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the content above a banner when a positive banner id is set; otherwise the scroll
        // view aligns to the parent's bottom.
        if (this.bannerId > 0) {
            scrollParams.addRule(RelativeLayout.ABOVE, this.bannerId);
        } else {
            scrollParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        this.scrollView.setLayoutParams(scrollParams);
        scrollContent = new LinearLayout(getActivity());
        LinearLayout.LayoutParams contentParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollContent.setLayoutParams(contentParams);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        scrollContent.setBackgroundColor(Color.WHITE);
        // Starting bottom padding; the pre-draw listener overwrites it when the status bar is
        // translucent.
        scrollContent.setPadding(0, 0, 0, DeviceUtils.dpToPx(50, getActivity()));
        scrollView.addView(scrollContent);
        // SwipeRefreshLayout starts a refresh only when its child cannot scroll further up, so the
        // scroll view must be its direct child.
        swipeRefresh.addView(scrollView);

        // Asemble layout
        layout.addView(swipeRefresh);

        // Sub-header and sidebar container
        layout.bringChildToFront(this.subheaderLayout);
        // Divider
        if (divider != null) {
            // Each bringChildToFront draws above the views raised before it, ending with the
            // header above the divider and the sub-header.
            layout.bringChildToFront(divider);
        }
        // Header
        if (DeviceUtils.hasTranslucentStatusBar() == false) {
            // Without a translucent status bar the header is only raised; no offset or parallax is
            // set up.
            layout.bringChildToFront(headerView.getView());
        } else {
            int bottomPadding = 0;
            // The navigation bar height counts only when the device has one and the host activity
            // is not full screen.
            if (DeviceUtils.hasNavBar() && getHostActivity().isFullScreen() == false) {
                bottomPadding = DeviceUtils.getNavBarHeight(getActivity());
            }

            // Example: a 48px navigation bar plus an extra 20px gives a 68px strip, and
            // HeaderScrollListener pins the sub-header 68px below the top.
            bottomPadding += this.extraHeaderPadding();

            // Tinted with config colour 8 and starting fully transparent.
            final View fadeView = new View(getActivity());
            RelativeLayout.LayoutParams fadeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bottomPadding);
            fadeView.setLayoutParams(fadeParams);
            fadeView.setBackgroundColor(
                    AppConfig.getInstance(getActivity()).getColor(8)
            );
            fadeView.setAlpha(0f);
            // A zero-height strip is not added, but the listener still receives it.
            if (bottomPadding > 0) {
                layout.addView(fadeView);
            }

            final int headerHeight = bottomPadding;
            ViewTreeObserver vto = scrollContent.getViewTreeObserver();
            // The offset needs measured header heights, so it is applied in the first pre-draw.
            vto.addOnPreDrawListener(new ContentPreDrawListener(this));

            // Scroll listener for header parallax
            scrollView.setOnScrollListener(new HeaderScrollListener(this, headerHeight, fadeView));

        }
    }
}
