/*
 * Opens the social media, gallery and licences pages from the main activity's menu and checks what
 * each shows and which activities its taps start. The social media tests read the tab row by
 * content description, wait for the hashtag list, then walk the other tabs' WebViews and the back,
 * forward and refresh buttons. The gallery tests wait for mediaItems to be set and check either
 * the grid, its thumbnails and its full-image intent, or the no-data image with its timed swap.
 * The licences test only reads the shown text.
 */
package au.com.welvavan.evie.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import au.com.welvavan.evie.Backend;
import au.com.welvavan.evie.MainActivity;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.SharedUI.FullImageActivity;
import au.gov.qld.qfes.cgesdeploy.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The social media, gallery and licences pages, each opened from the menu of the main activity
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialGalleryLicenceTest {

    /**
     * The composer activity the compose button is expected to target; the first test registers it
     * with the package manager.
     */
    private static final ComponentName COMPOSER = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");

    private Context context;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        main = Backend.start(context).get();
    }

    @Test
    public void socialMediaShowsTheHashtagPostsEachPageAndComposesATweet() throws Exception {
        // The activity and its ACTION_SEND text/plain filter are registered before the page opens,
        // so resolving the share intent finds this component.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(COMPOSER);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(COMPOSER, send);
        SocialMediaFragment social = Backend.openEntry(main, "Social media");
        View root = social.getView();
        ViewGroup tabs = root.findViewById(R.id.social_media_button_holder);
        // Six tabs in this order, the hashtag list first; tabNames reads each tab's content
        // description.
        assertEquals(Arrays.asList("Twitter HashTag", "Twitter", "Facebook", "Instagram", "Linked In", "Google Plus"), tabNames(tabs));

        // The first tab's content is a ListView; its adapter is set once the posts arrive, hence
        // the wait.
        ListView posts = (ListView) social.contentHolder.getChildAt(0);
        Backend.await(() -> posts.getAdapter() != null);
        // Two posts are listed and the progress bar is hidden once they are shown.
        assertEquals(2, posts.getAdapter().getCount());
        assertEquals(View.GONE, social.progressBar.getVisibility());
        // Clicking position 1 opens the second post's status URL in a view intent.
        posts.performItemClick(null, 1, 1);
        assertEquals("https://twitter.com/sam_park_ses/status/1002", shadowOf(main).getNextStartedActivity().getDataString());
        // The compose button targets the registered composer with the hashtag as the shared text.
        root.findViewById(R.id.social_media_compose_tweet).performClick();
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals(COMPOSER, tweet.getComponent());
        assertEquals("#CGES2026", tweet.getStringExtra(Intent.EXTRA_TEXT));

        // URLs for tabs 1 to 5; tab 0 is the hashtag list, so pages[i] belongs to tab i + 1, e.g.
        // i = 0 clicks tab 1 and expects the first URL.
        String[] pages = {"http://mobile.twitter.com/cges_deploy", "https://m.facebook.com/cgesdeploy",
                "http://www.instagram.com/cgesdeploy", "https://www.linkedin.com/company/cges-deploy",
                "https://plus.google.com/app/basic/+CGESDeploy"};
        for (int i = 0; i < pages.length; i++) {
            tabs.getChildAt(i + 1).performClick();
            ShadowWebView page = shadowOf((WebView) social.contentHolder.getChildAt(0));
            assertEquals(pages[i], page.getLastLoadedUrl());
            // The compose button is hidden on every page tab.
            assertEquals(View.GONE, root.findViewById(R.id.social_media_compose_tweet).getVisibility());
        }

        // After the loop the content holder shows the last tab's WebView.
        ShadowWebView page = shadowOf((WebView) social.contentHolder.getChildAt(0));
        // A simulated successful load must leave the progress bar hidden.
        page.performSuccessfulPageLoadClientCallbacks();
        assertEquals(View.GONE, social.progressBar.getVisibility());
        // Two history entries give back and forward somewhere to go; each button click should
        // reach the WebView exactly once.
        page.pushEntryToHistory(pages[4]);
        page.pushEntryToHistory(pages[4] + "/about");
        root.findViewById(R.id.social_media_back).performClick();
        root.findViewById(R.id.social_media_forward).performClick();
        root.findViewById(R.id.social_media_refresh).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());
        // Refresh reloads through a javascript: URL rather than reload().
        assertEquals("javascript:window.location.reload( true )", page.getLastLoadedUrl());
    }

    @Test
    public void socialMediaMakesNoTabForAPlatformItsConfigLeavesEmpty() throws Exception {
        // This entry's config leaves some platforms empty, so only their tabs are made.
        SocialMediaFragment social = Backend.openEntry(main, "Partner channels");
        View root = social.getView();

        // Only two tabs, and with no hashtag list the first tab is a WebView loaded straight away
        // with the back button visible.
        assertEquals(Arrays.asList("Twitter", "Instagram"), tabNames(root.findViewById(R.id.social_media_button_holder)));
        WebView page = (WebView) social.contentHolder.getChildAt(0);
        assertEquals("http://mobile.twitter.com/ses_partners", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, root.findViewById(R.id.social_media_back).getVisibility());
    }

    @Test
    public void galleryShowsTheThumbnailsAndATapOpensTheFullImage() throws Exception {
        GalleryFragment gallery = Backend.openEntry(main, "Gallery");
        // mediaItems is set when the gallery's data has arrived; the grid is read only after that.
        Backend.await(() -> gallery.mediaItems != null);

        // Three items fill the grid and the no-data image is hidden.
        assertEquals(3, gallery.grid.getAdapter().getCount());
        assertEquals(View.GONE, gallery.noData.getVisibility());
        // Building the first cell starts its thumbnail load.
        ImageView thumbnail = (ImageView) gallery.grid.getAdapter().getView(0, null, gallery.grid);
        // Picasso delivers its results in batches 200 ms apart, so the clock has to move.
        Backend.await(() -> {
            // Each poll moves the clock 100 ms, so a 200 ms batch lands within two polls; the wait
            // ends when the bitmap is 96 px wide.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return thumbnail.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 96;
        });

        // Position 1 opens FullImageActivity with the second item's full URL in the imageUrl
        // extra.
        gallery.grid.performItemClick(null, 1, 1);
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(ApiEndpoints.baseUrl + "projects/cges/gallery/staging_area.png", full.getStringExtra("imageUrl"));
    }

    @Test
    public void galleryWithoutMediaShowsTheNoDataImageThatFlashesOnTheThirdTap() throws Exception {
        // A saved project id followed by AppConfig.reset makes the page open under that project,
        // which the empty grid below shows.
        DeviceUtils.saveString(context, "KEY_PROJECT_ID", "cges2012");
        AppConfig.reset();
        GalleryFragment gallery = Backend.openEntry(main, "Gallery");
        Backend.await(() -> gallery.mediaItems != null);

        // No items: the grid is empty and the no-data image is shown.
        assertEquals(0, gallery.grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, gallery.noData.getVisibility());
        gallery.noData.performClick();
        gallery.noData.performClick();
        // Two taps keep no_data; the third swaps in no_dataw, and after 300 ms of clock no_data is
        // back.
        assertEquals(R.drawable.no_data, shadowOf(gallery.noData.getDrawable()).getCreatedFromResId());
        gallery.noData.performClick();
        assertEquals(R.drawable.no_dataw, shadowOf(gallery.noData.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(R.drawable.no_data, shadowOf(gallery.noData.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void licencesShowTheLicencesOfTheShippedLibraries() throws Exception {
        LicenceFragment licences = Backend.openEntry(main, "Licences");

        // The licence text must name the shipped library and its licence.
        String text = Backend.text(licences.getView(), R.id.licence_text);
        assertTrue(text.contains("Picasso 2.5.2"));
        assertTrue(text.contains("Apache License, Version 2.0"));
    }

    /**
     * Collects the content description of each child in order; every tab must carry one, as
     * toString is called on it.
     */
    private static List<String> tabNames(ViewGroup tabs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(tabs.getChildAt(i).getContentDescription().toString());
        }
        return names;
    }
}
