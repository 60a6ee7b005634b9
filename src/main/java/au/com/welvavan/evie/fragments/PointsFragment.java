/*
 * Shows a two-tab points screen, leaderboard and achievements, each in its own WebView under a
 * coloured header with tab buttons and a sliding indicator. onCreateView colours the header,
 * configures both WebViews, loads the leaderboard at once and hides achievements; the achievements
 * page is loaded only the first time showTab switches to it. currentTab is shared by showTab and
 * updateIndicator, which are driven by the click listeners, and FirstLayoutListener places the
 * indicator once widths are known. PointsWebClient removes the inherited loading spinner and sends
 * navigations through the inherited handleUrl.
 */
package au.com.welvavan.evie.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.webbridge.BottomSheetButton;
import au.gov.qld.qfes.cgesdeploy.R;

public class PointsFragment extends MapFragment
{
    private int moduleId;

    /**
     * Starts as LEADERBOARD to match the initial views, where only the leaderboard WebView is
     * visible.
     */
    PointsTab currentTab = PointsTab.LEADERBOARD;
    private View pageIndicator;
    WebView leaderboardWebView;
    WebView achievementsWebView;
    RelativeLayout leaderboardButton;
    RelativeLayout achievementsButton;
    View pageView;
    RelativeLayout mainLayout;
    ImageView leaderboardIcon;
    ImageView achievementsIcon;

    /**
     * Applies the same settings to either WebView. If any call throws, the stack trace is printed
     * and the remaining settings are skipped.
     */
    private void configureWebView(WebView webView)
    {
        try
        {
            // A scale of 50 means 50 percent; together with the wide viewport and zoom, wide pages
            // start zoomed out.
            webView.setInitialScale(50);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUserAgentString(DeviceUtils.getUserAgent(webView));
            webView.setWebViewClient(new PointsWebClient(this));
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            // Before API 19, the database path is set to the app's own databases directory under
            // its package name.
            if(Build.VERSION.SDK_INT < 19)
                webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Sets the webview to show the specified tab
    void showTab(PointsTab tab)
    {
        // A click on the tab already shown does nothing, so the achievements page is not reloaded
        // and the indicator does not slide again.
        if(currentTab != tab){
            currentTab = tab;
            if(currentTab==PointsTab.LEADERBOARD){
                leaderboardWebView.setVisibility(View.VISIBLE);
                achievementsWebView.setVisibility(View.GONE);
            } else {
                // Show achievements tab and load into the webview if not already loaded
                if(TextUtils.isEmpty(achievementsWebView.getUrl())){
                    AppConfig.getInstance(this.getContext());
                    String url = ApiEndpoints.ACHIEVEMENTS_URL + "?" + AppConfig.getUrlParameters(this.getContext());
                    achievementsWebView.loadUrl(url);
                    // Shows the spinner again; PointsWebClient removes it when the page finishes
                    // or fails.
                    showSpinner(pageView);
                }
                leaderboardWebView.setVisibility(View.GONE);
                achievementsWebView.setVisibility(View.VISIBLE);
            }

            updateIndicator();
        }
    }

    // Show a visual indication in the header of which tab is selected
    final void updateIndicator()
    {
        // Both branches animate from the indicator's laid-out position, and fillAfter keeps the
        // final offset after the 100 ms slide.
        pageIndicator.setVisibility(View.VISIBLE);
        int[] location = new int[2];
        pageIndicator.getLocationOnScreen(location);

        if(currentTab==PointsTab.LEADERBOARD){
            // For the leaderboard, the indicator shifts left by one button width; for example, a
            // width of 540 gives an x offset of -540.
            TranslateAnimation anim = new TranslateAnimation(0, 0-achievementsButton.getWidth(), 0, 0);
            anim.setDuration(100);
            anim.setFillAfter(true);
            pageIndicator.startAnimation(anim);
        }
        else if(currentTab==PointsTab.ACHIEVEMENTS) {
            // For achievements, the x offset is the button width minus the indicator's screen x;
            // for example, x 540 with width 540 gives 0.
            TranslateAnimation anim = new TranslateAnimation(0, -location[0] + achievementsButton.getWidth(), 0, 0);
            anim.setDuration(100);
            anim.setFillAfter(true);
            pageIndicator.startAnimation(anim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        pageView = inflater.inflate(R.layout.points_fragment, null, false);

        // The spinner stays until PointsWebClient sees the leaderboard page finish or fail.
        showSpinner(pageView);

        mainLayout = (RelativeLayout)pageView.findViewById(R.id.main_layout);
        leaderboardButton = (RelativeLayout)pageView.findViewById(R.id.leaderboard_button_holder);
        achievementsButton = (RelativeLayout)pageView.findViewById(R.id.achievement_button_holder);
        leaderboardIcon = (ImageView)pageView.findViewById(R.id.feed_button_icon);
        achievementsIcon = (ImageView)pageView.findViewById(R.id.notifications_button_icon);
        pageIndicator = pageView.findViewById(R.id.page_indicator);

        AppConfig config = AppConfig.getInstance(this.getContext());
        // The number of modules found with template 236 decides whether achievements can be
        // opened; with none, the button is disabled and dimmed to 30 percent.
        int achievementPageCount = ModuleQueries.getModuleIdsByTemplate(getActivity(), 236).size();
        if(achievementPageCount==0){
            achievementsButton.setEnabled(false);
            achievementsButton.setAlpha(0.3f);
        }


        leaderboardButton.setOnClickListener(new LeaderboardClickListener(this));

        // The count is also passed to the listener, which ignores clicks when it is zero.
        achievementsButton.setOnClickListener(new AchievementsClickListener(this, achievementPageCount));

        // Load and apply all the configured colours
        int buttonTextColor = config.getColor(9);
        final TextView pageNameLabel = (TextView)pageView.findViewById(R.id.page_name);
        // The header title uses the same config string as the leaderboard button.
        pageNameLabel.setText(config.getString(203));
        pageNameLabel.setTextColor(buttonTextColor);

        TextView leaderboardButtonText = (TextView)pageView.findViewById(R.id.leaderboard_button_text);
        leaderboardButtonText.setText(config.getString(203));
        leaderboardButtonText.setTextColor(buttonTextColor);

        TextView achievementButtonText = (TextView)pageView.findViewById(R.id.achievements_button_text);
        achievementButtonText.setText(config.getString(201));
        achievementButtonText.setTextColor(buttonTextColor);

        // Both tab icons are tinted with the header text colour, so they match the labels.
        leaderboardIcon.setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.leaderboard_ranking_icon, buttonTextColor));
        achievementsIcon.setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.leaderboard_achievement_icon, buttonTextColor));

        pageIndicator.setBackgroundColor(buttonTextColor);

        RelativeLayout pageDetails = (RelativeLayout)pageView.findViewById(R.id.page_details);
        pageDetails.setBackgroundColor(config.getColor(8));
        if (DeviceUtils.hasTranslucentStatusBar())
        {
            pageDetails.setPadding(0, DeviceUtils.dpToPx(10, getActivity()) + DeviceUtils.getStatusBarHeight(getActivity()), 0, 0);
        }

        // Setup both webviews on the page
        leaderboardWebView = (WebView)pageView.findViewById(R.id.leaderboard_webview);
        achievementsWebView = (WebView)pageView.findViewById(R.id.achievement_webview);
        new BottomSheetButton(this.getContext(), null, pageView.findViewById(R.id.web_fragment_refresh_external_settings), new ShareLinkListener(this));
        for(int i=0; i<2; i++){
            configureWebView(leaderboardWebView);
            configureWebView(achievementsWebView);
        }

        // Only the leaderboard is visible at first, which matches currentTab.
        achievementsWebView.setVisibility(View.GONE);

        // Make sure the size of the screen has been determined before presenting it to the user
        achievementsButton.getViewTreeObserver().addOnGlobalLayoutListener(new FirstLayoutListener(this));

        AppConfig.getInstance(this.getContext());
        String url = ApiEndpoints.LEADERBOARD_URL + "?" + AppConfig.getUrlParameters(this.getContext());
        // The leaderboard loads straight away; achievements wait for the first switch in showTab.
        leaderboardWebView.loadUrl(url);
        return pageView;
    }

    /**
     * The value is kept only in this class's own moduleId, which nothing shown reads back.
     */
    @Override
    public void setModuleIdValue(int moduleId)
    {
        this.moduleId = moduleId;
    }
}
