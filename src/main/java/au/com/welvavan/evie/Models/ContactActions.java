package au.com.welvavan.evie.Models;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import au.com.welvavan.evie.Core.activities.WebContentScreen;
import au.com.welvavan.evie.Views.HereMaps;

/**
 * Hands a phone number, email address, web address, map place or social profile to the app on
 * the device that handles it; the web bridge's pages open inside the app.
 */
public class ContactActions {

    /** Opens the dialer with the number. */
    public static void dial(Context context, String number) {
        // The number is encoded, so characters such as '#' and spaces are not read as URI syntax.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number.trim()))));
    }

    /** Opens a new email to the address. */
    public static void sendEmail(Context context, String address) {
        // The address is not encoded.
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim())));
    }

    /** Opens the address in the browser; one without a scheme is taken as http. */
    public static void openUrl(Context context, String url) {
        url = url.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A web page inside the app, under the title, in the host's page stack above index. */
    public static void openEmbeddedWeb(Activity activity, String title, String url, int index) {
        WebContentScreen page = new WebContentScreen();
        page.url = url;
        page.title = title;
        page.setTemplateArguments(0, 0);
        // The new page goes one place above the index it is opened from.
        page.setPageIndex(index + 1);
        ((ActivityCallbacks) activity).openPage(page, index, true);
    }

    /** As openEmbeddedWeb. */
    public static void openExternalWeb(Activity activity, int stackIndex, int mode, String url, String title) {
        openEmbeddedWeb(activity, title, url, stackIndex);
    }

    /** Shows a street address in the maps app. */
    public static void openMap(Context context, String place) {
        // "geo:0,0?q=" asks the maps app to search for the place instead of centring on
        // coordinates.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(place.trim()))));
    }

    /** Shows the coordinates, with a marker, on the app's map screen. */
    public static void showMap(Activity activity, String lat, String lon) {
        activity.startActivity(new Intent(activity, HereMaps.class).putExtra("lat", coordinate(lat))
                .putExtra("long", coordinate(lon)).putExtra("addMarkerAtFocusPoint", true));
    }

    /** A route from one point to another on the app's map screen. */
    public static void showDirections(Activity activity, String fromLat, String fromLon, String toLat, String toLon) {
        activity.startActivity(new Intent(activity, HereMaps.class).putExtra("startLat", coordinate(fromLat))
                .putExtra("startLong", coordinate(fromLon)).putExtra("destLat", coordinate(toLat))
                .putExtra("destLong", coordinate(toLon)));
    }

    /** A coordinate of the web bridge; one that is missing or not a number is 0, "not set". */
    private static double coordinate(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            // 0 also means "not set", so a real coordinate of 0 cannot be told apart from a
            // missing one.
            return 0;
        }
    }

    /** Opens a Twitter profile: in the Twitter app when installed, otherwise on the web. */
    public static void openTwitterProfile(Context context, String screenName) {
        screenName = screenName.trim();
        // A leading "@" is dropped, so the same name works in the app URI and in the web address.
        if (screenName.startsWith("@")) {
            screenName = screenName.substring(1);
        }
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + Uri.encode(screenName)));
        if (app.resolveActivity(context.getPackageManager()) != null) {
            start(context, app);
        } else {
            openUrl(context, "https://twitter.com/" + Uri.encode(screenName));
        }
    }

    /** Opens a Facebook page given by its name or its full address. */
    public static void openFacebook(Context context, String page) {
        page = page.trim();
        // A full address is used as given; a bare page name goes under facebook.com.
        openUrl(context, page.contains("://") ? page : "https://www.facebook.com/" + page);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing handler is only logged; the caller gets no signal.
            Logger.warn("No app for " + intent.getData());
        }
    }
}
