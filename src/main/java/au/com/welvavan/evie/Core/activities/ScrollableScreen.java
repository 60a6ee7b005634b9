/*
 * Fragment screen that places its content in a vertical, white LinearLayout inside an observable
 * scroll view, above the banner when there is one. It then raises the sub-header, divider and
 * header above the scroll view. With a translucent status bar it adds a fade strip under the
 * header, a one-shot pre-draw listener that offsets the content, and a scroll listener for header
 * parallax; without one, the header is only raised on top.
 */
package au.com.welvavan.evie.Core.activities;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Views.ObservableScrollView;

public class ScrollableScreen extends CoreLayoutFragment {

    /**
     * Also reached by ScrollableScrollListener, which receives its scroll events.
     */
    public ObservableScrollView scrollView;
    /**
     * Subclasses add their content views here; both pre-draw listeners translate and pad it.
     */
    public LinearLayout scrollContent;

    public ScrollableScreen() {
        super();
    }

    @Override
    public void populateLayout(RelativeLayout layout) {
        buildContent(layout);
    }

    /**
     * Builds the scroll view and sets up the header; populateLayout delegates straight to it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void buildContent(RelativeLayout layout) {

        // Scrollview containing all content
        this.scrollView = new ObservableScrollView(getActivity());
        scrollView.setVerticalScrollBarEnabled(true);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A positive banner id keeps the content above the banner; otherwise the scroll view
        // aligns to the parent's bottom.
        if (this.bannerId > 0) {
            scrollParams.addRule(RelativeLayout.ABOVE, this.bannerId);
        } else {
            scrollParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        this.scrollView.setLayoutParams(scrollParams);
        this.scrollContent = new LinearLayout(getActivity());
        LinearLayout.LayoutParams contentParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        this.scrollContent.setLayoutParams(contentParams);
        this.scrollContent.setOrientation(LinearLayout.VERTICAL);
        this.scrollContent.setBackgroundColor(Color.WHITE);
        // Starting bottom padding of 50dp; in the translucent branch the pre-draw listener
        // replaces it with the header total plus 16dp.
        this.scrollContent.setPadding(0, 0, 0, DeviceUtils.dpToPx(50, getActivity()));
        this.scrollView.addView(this.scrollContent);

        // Asemble layout
        layout.addView(this.scrollView);

        // Sub-header and sidebar container
        layout.bringChildToFront(this.subheaderLayout);
        // Divider
        if (this.divider != null) {
            // Later bringChildToFront calls draw above earlier ones, so the header ends above the
            // divider, which ends above the sub-header and the scroll view.
            layout.bringChildToFront(this.divider);
        }
        // Header
        if (DeviceUtils.hasTranslucentStatusBar() == false) {
            // Without a translucent status bar there is no fade strip, offset or parallax.
            layout.bringChildToFront(this.headerView.getView());
        } else {
            int bottomPadding = 0;
            // The strip height equals the navigation bar height only when the device has a
            // navigation bar and the host activity is not full screen; otherwise it is 0.
            if (DeviceUtils.hasNavBar() && this.getHostActivity().isFullScreen() == false) {
                bottomPadding = DeviceUtils.getNavBarHeight(getActivity());
            }

            // Tinted with config colour 8 and fully transparent until the user scrolls.
            final View fadeView = new View(getActivity());
            RelativeLayout.LayoutParams fadeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bottomPadding);
            fadeView.setLayoutParams(fadeParams);
            fadeView.setBackgroundColor(
                    AppConfig.getInstance(getActivity()).getColor(8)
            );
            fadeView.setAlpha(0f);
            // A zero-height strip is never added to the layout, though it is still passed to the
            // scroll listener.
            if (bottomPadding > 0) {
                layout.addView(fadeView);
            }

            // The scroll listener uses this value as the distance below the top at which the
            // sub-header pins.
            final int headerHeight = bottomPadding;
            ViewTreeObserver vto = this.scrollContent.getViewTreeObserver();
            // The content offset depends on measured header heights, so it is applied just before
            // the first draw.
            vto.addOnPreDrawListener(new ScrollablePreDrawListener(this));

            // Scroll listener for header parallax
            scrollView.setOnScrollListener(new ScrollableScrollListener(this, headerHeight, fadeView));

        }
    }
}
