/*
 * Shows a tabbed screen of social feeds. onCreateView reads up to six configured values, builds
 * one tab button per non-empty value and simulates a tap on the first tab. onClick routes tab taps
 * to a show method, which empties contentHolder and fills it with either a tweet ListView loaded
 * by FeedLoadTask or a WebView driven by a per-platform WebViewClient. The helper classes in this
 * package reach back into the package-private fields progressBar, contentHolder, twitterUrl,
 * hasTwitterApp, hasFacebookApp and selectedTweet. Back, forward and refresh act on whichever
 * WebView is current.
 */
package au.com.welvavan.evie.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.ContactActions;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.gov.qld.qfes.cgesdeploy.R;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class SocialMediaFragment extends Fragment implements View.OnClickListener
{
    private LinearLayout buttonHolder;
    private LinearLayout navHolder;
	/**
	 * Holds exactly one content view at a time; each show method empties it first, and
	 * FeedLoadTask relies on it having a single ListView child.
	 */
	RelativeLayout contentHolder;
    /**
     * The WebView on screen, or null while the hashtag list is shown (and before any tab opens);
     * back, forward and refresh test it for null.
     */
    private WebView webView;

	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton refreshButton;
	private ImageButton composeButton;
    /**
     * Shared loading indicator, shown when a feed or page starts and hidden by FeedLoadTask or the
     * WebViewClient callbacks when it ends.
     */
    ProgressBar progressBar;

	private String twitterHashTag;
    String twitterUrl;
    private String facebookUrl;
    private String instagramUrl;
    private String linkedInUrl;
    private String googlePlusUrl;

    /**
     * Non-empty configured values keyed by platform code 160 to 165; SparseArray keeps keys
     * ascending, which fixes the left-to-right tab order.
     */
    private SparseArray<String> socialLinks;

    /**
     * Passed to the configuration lookups in onCreateView, so setMode must be called before the
     * view is created to affect what is shown.
     */
    private int mode = 1;
    /**
     * Set in onCreateView from installed-package checks; it decides whether compose and tweet taps
     * are offered and how Twitter links are opened.
     */
    boolean hasTwitterApp;
    boolean hasFacebookApp;
    /**
     * The tweet JSON last tapped; TweetClickListener sets it right before calling
     * openSelectedTweet, which reads it.
     */
    JSONObject selectedTweet;

    public SocialMediaFragment()
	{
		super();
	}
	
	/**
	 * Replaces the content with an empty ListView, then starts FeedLoadTask with the hashtag; the
	 * task attaches the adapter when results arrive. Nulling webView makes refresh rebuild this
	 * list instead of reloading a page.
	 */
	private void showHashTagFeed()
	{
		contentHolder.removeAllViews();
        webView = null;
        setNavVisible(false);

        // Compose is offered only when the Twitter app is installed, since shareToTwitter targets
        // that package.
        if (hasTwitterApp)
		    composeButton.setVisibility(View.VISIBLE);
        else
            composeButton.setVisibility(View.GONE);

		ListView twitterListView = new ListView(getActivity());
		twitterListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    twitterListView.setDivider(getResources().getDrawable(R.drawable.list_seperator_inset_short));
	    twitterListView.setDividerHeight(DeviceUtils.dpToPx(4, getActivity()));
		contentHolder.addView(twitterListView);
		
		progressBar.setVisibility(View.VISIBLE);
		new FeedLoadTask(this, getActivity(), twitterHashTag).execute();

        // Without the Twitter app no item listener is set, so tapping a tweet does nothing.
        if (hasTwitterApp)
        {
            twitterListView.setOnItemClickListener(new TweetClickListener(this));
        }
	}

    private void showTwitterFeed()
    {
        contentHolder.removeAllViews();
        setNavVisible(true);
        composeButton.setVisibility(View.GONE);
        webView = new WebView(getActivity());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView.getSettings().setJavaScriptEnabled(true);
        contentHolder.addView(webView);

        webView.setWebViewClient(new TwitterWebViewClient(this));
        webView.loadUrl("http://mobile.twitter.com/" + twitterUrl);
    }

    public void showFacebookFeed()
    {
        contentHolder.removeAllViews();
        setNavVisible(true);
        composeButton.setVisibility(View.GONE);
        webView = new WebView(getActivity());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView.getSettings().setJavaScriptEnabled(true);
        contentHolder.addView(webView);

        webView.setWebViewClient(new FacebookWebViewClient(this));
        webView.loadUrl("https://m.facebook.com/" + facebookUrl);
    }

    public void showInstagramFeed()
    {
        contentHolder.removeAllViews();
        setNavVisible(true);
        composeButton.setVisibility(View.GONE);
        webView = new WebView(getActivity());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView.getSettings().setJavaScriptEnabled(true);
        contentHolder.addView(webView);

        webView.setWebViewClient(new InstagramWebViewClient(this));
        webView.loadUrl("http://www.instagram.com/" + instagramUrl);
    }

    public void showLinkedInFeed()
    {
        contentHolder.removeAllViews();
        setNavVisible(true);
        composeButton.setVisibility(View.GONE);
        webView = new WebView(getActivity());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView.getSettings().setJavaScriptEnabled(true);
        contentHolder.addView(webView);

        // LinkedIn reuses the Google Plus client, which loads every tapped link inside the view.
        webView.setWebViewClient(new GooglePlusWebViewClient(this));
        webView.loadUrl("https://www.linkedin.com/" + linkedInUrl);
    }

    public void showGooglePlusFeed()
    {
        contentHolder.removeAllViews();
        setNavVisible(true);
        composeButton.setVisibility(View.GONE);
        webView = new WebView(getActivity());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView.getSettings().setJavaScriptEnabled(true);
        contentHolder.addView(webView);

        webView.setWebViewClient(new GooglePlusWebViewClient(this));
        webView.loadUrl("https://plus.google.com/app/basic/" + googlePlusUrl);
    }

    /**
     * Paints every child of buttonHolder black so that onClick can then highlight only the tapped
     * tab.
     */
    private void resetButtonColors()
	{
		for(int i=0; i< buttonHolder.getChildCount(); i++)
		{
			buttonHolder.getChildAt(i).setBackgroundColor(Color.BLACK);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AppConfig config = AppConfig.getInstance(getActivity());

        ImageButton topLeftButton = null;
		
		// Wiring order matters: views and the nav buttons are bound first, then the configured
		// values are read, so the tab loop and the simulated tap below find every field set.
		RelativeLayout rootView = (RelativeLayout)inflater.inflate(R.layout.social_media, null);
		
		// Push the tab buttons down below the status bar
		if(DeviceUtils.hasTranslucentStatusBar())
		{
			View actionBarSpace = rootView.findViewById(R.id.social_media_button_holder);
			RelativeLayout.LayoutParams actionBarParams = (RelativeLayout.LayoutParams)actionBarSpace.getLayoutParams();
			actionBarParams.setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()), 0, 0);
			actionBarSpace.setLayoutParams(actionBarParams);
		}
		
		buttonHolder = (LinearLayout)rootView.findViewById(R.id.social_media_button_holder);
		// With a weight sum of 1.0 and each tab weighted 1/size, tabs share the row equally; for
		// example four links give 0.25 each.
		buttonHolder.setWeightSum(1.0f);

		contentHolder = (RelativeLayout)rootView.findViewById(R.id.social_media_content_holder);
		
		navHolder = (LinearLayout)rootView.findViewById(R.id.social_media_nav_holder);
		navHolder.setBackgroundColor(config.getColor(8));

		progressBar = (ProgressBar) rootView.findViewById(R.id.social_media_loading);
		
		backButton = (ImageButton)rootView.findViewById(R.id.social_media_back);
		backButton.setOnClickListener(this);
		backButton.setContentDescription("Back");
		Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + "bi_71.png").into(backButton);

		forwardButton = (ImageButton)rootView.findViewById(R.id.social_media_forward);
		forwardButton.setOnClickListener(this);
		forwardButton.setContentDescription("Forward");
		Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + "bi_72.png").into(forwardButton);

		refreshButton = (ImageButton)rootView.findViewById(R.id.social_media_refresh);
		refreshButton.setOnClickListener(this);
		refreshButton.setContentDescription("Refresh");
		Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + "bi_73.png").into(refreshButton);

		composeButton = (ImageButton)rootView.findViewById(R.id.social_media_compose_tweet);
		composeButton.setOnClickListener(this);
		composeButton.setContentDescription("New Tweet");
		Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + "bi_74.png").into(composeButton);

		// The third argument is the same platform code later used as the tab key, so value and tab
		// stay paired.
		twitterHashTag = config.getValue(135, mode, 160);
        twitterUrl = config.getValue(135, mode, 161);
        facebookUrl = config.getValue(135, mode, 162);
        instagramUrl = config.getValue(135, mode, 163);
        linkedInUrl = config.getValue(135, mode, 164);
        googlePlusUrl = config.getValue(135, mode, 165);

        socialLinks = new SparseArray<String>();

        hasTwitterApp = DeviceUtils.isPackageInstalled(getActivity(), "com.twitter.android");
        hasFacebookApp = DeviceUtils.isPackageInstalled(getActivity(), "com.facebook.katana");

        // Only non-empty values become tabs, appended in ascending key order; if the hashtag is
        // empty but the Twitter handle is set, the first tab is Twitter (161).
        if (!TextUtils.isEmpty(twitterHashTag))
            socialLinks.append(160, twitterHashTag);
        if (!TextUtils.isEmpty(twitterUrl))
            socialLinks.append(161, twitterUrl);
        if (!TextUtils.isEmpty(facebookUrl))
            socialLinks.append(162, facebookUrl);
        if (!TextUtils.isEmpty(instagramUrl))
            socialLinks.append(163, instagramUrl);
        if (!TextUtils.isEmpty(linkedInUrl))
            socialLinks.append(164, linkedInUrl);
        if (!TextUtils.isEmpty(googlePlusUrl))
            socialLinks.append(165, googlePlusUrl);

        int buttonHeight = DeviceUtils.dpToPx(65, getActivity());
        // With no links this float division gives infinity rather than throwing, and the loop
        // below then adds no tabs.
        float buttonWeight = 1.0f / socialLinks.size();
        int paddingHeight = DeviceUtils.dpToPx(20, getActivity());

        for (int i = 0; i < socialLinks.size(); i++)
        {
            int type = socialLinks.keyAt(i);

            ImageButton tempButton = new ImageButton(getActivity());
            tempButton.setBackgroundColor(0xFFDDDDDD);
            Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + getPlatformIconName(type)).into(tempButton);
            // The tag carries the platform code that onClick switches on to pick the feed.
            tempButton.setTag(type);
            tempButton.setContentDescription(getPlatformName(type));
            tempButton.setOnClickListener(this);
            tempButton.setPadding(paddingHeight, paddingHeight, paddingHeight, paddingHeight);
            tempButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams
                (LayoutParams.MATCH_PARENT, buttonHeight, buttonWeight);
            tempButton.setLayoutParams(buttonParams);
            buttonHolder.addView(tempButton);

            if (i == 0)
                topLeftButton = tempButton;
        }

        // Opens the first tab as if tapped, which also highlights it; with no tabs topLeftButton
        // stays null and onClick ignores it, leaving the content area empty.
        onClick(topLeftButton); // simulate tap of tab

        View shadowSeparator = new View(getActivity());
        // The shadow is a sixth of the 20dp padding in pixels, using integer division; for example
        // 40px of padding gives a 6px strip.
        RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, paddingHeight / 6);
        shadowParams.addRule(RelativeLayout.BELOW, R.id.social_media_nav_holder);
        shadowSeparator.setLayoutParams(shadowParams);
        shadowSeparator.setBackgroundResource(R.drawable.below_shadow);
        rootView.addView(shadowSeparator);

		return rootView;
	}

    /**
     * Supplies the accessibility description for each tab; codes outside 160 to 165 give "Other".
     */
    private String getPlatformName(int type)
    {
        String value;
        switch (type)
        {
            case 160: value = "Twitter HashTag"; break;
            case 161: value = "Twitter"; break;
            case 162: value = "Facebook"; break;
            case 163: value = "Instagram"; break;
            case 164: value = "Linked In"; break;
            case 165: value = "Google Plus"; break;
            default: value = "Other";
        }

        return value;
    }

    /**
     * Returns the icon file name appended to imageBaseUrl for each tab; codes outside 160 to 165
     * fall back to a default icon.
     */
    private String getPlatformIconName(int type)
    {
        String value;
        switch (type)
        {
            case 160: value = "bi_70.png"; break;
            case 161: value = "bi_3.png"; break;
            case 162: value = "bi_1.png"; break;
            case 163: value = "bi_68.png"; break;
            case 164: value = "bi_2.png"; break;
            case 165: value = "bi_69.png"; break;
            default: value = "bi_45.png";
        }

        return value;
    }

    private void setNavVisible(boolean isVisible)
    {
        if (isVisible)
        {
            backButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        }
        else
        {
            backButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
        }
    }

    final void openSelectedTweet()
	{
		try
		{
			String tweetId = selectedTweet.getString("id_str");
			String userName = selectedTweet.getJSONObject("user").getString("screen_name");

			ContactActions.openUrl(getActivity(), "https://twitter.com/" + userName + "/status/" + tweetId);
		}
		catch (JSONException e)
		{
			// do nothing, just don't open browser
		}
	}

    /**
     * Sends the hashtag as plain text to the first activity whose package starts with
     * com.twitter.android, made explicit by class name; if none matches, a toast is shown instead.
     */
    public void shareToTwitter()
    {
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, twitterHashTag);
        tweetIntent.setType("text/plain");

        boolean resolved = false;
        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo info : matches)
        {
            if (info.activityInfo.packageName.startsWith("com.twitter.android"))
            {
                tweetIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                resolved = true;
                break;
            }
        }

        if (resolved)
            startActivity(tweetIntent);
        else
            Toast.makeText(getActivity(), "Twitter app isn't found", Toast.LENGTH_LONG).show();
    }

	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	@Override
	public void onClick(View v)
	{
		// The simulated first-tab tap may pass null when no tabs were built, so null is ignored.
		if(v != null)
		{
            if (v.equals(backButton))
            {
                if (webView != null)
                    webView.goBack();
            }
            else if (v.equals(forwardButton))
            {
                if (webView != null)
                    webView.goForward();
            }
            else if (v.equals(refreshButton))
            {
                // A null webView means the hashtag list is showing, so refresh reruns the feed
                // load instead of reloading a page.
                if (webView != null)
                    webView.loadUrl("javascript:window.location.reload( true )");
                else
                    showHashTagFeed();
            }
            else if (v.equals(composeButton))
            {
                shareToTwitter();
            }
            else
            {
                // Any other view is a tab button: every tab is repainted black, then this one is
                // highlighted before its feed is shown.
                resetButtonColors();
                v.setBackgroundColor(AppConfig.getInstance(getActivity()).getColor(8));

                // The cast relies on the Integer tag set in onCreateView; a code with no case
                // leaves the content unchanged.
                switch ((Integer)v.getTag())
                {
                    case 160:
                        showHashTagFeed();
                        break;

                    case 161:
                        showTwitterFeed();
                        break;

                    case 162:
                        showFacebookFeed();
                        break;

                    case 163:
                        showInstagramFeed();
                        break;

                    case 164:
                        showLinkedInFeed();
                        break;

                    case 165:
                        showGooglePlusFeed();
                        break;
                }
            }
		}
	}
}
