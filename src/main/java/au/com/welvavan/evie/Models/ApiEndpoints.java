/*
 * Holds the server URLs as static strings, all unset until setBaseUrl derives every one from a
 * single base address; callers read the fields directly. A later setBaseUrl call repoints them all
 * at once. Some are complete endpoints, some are prefixes that callers extend with a path or
 * query, and the format strings carry %s slots for String.format.
 */
package au.com.welvavan.evie.Models;

/**
 * The server's URLs. AppConfig fills them from the server setting on its first getInstance.
 */
public class ApiEndpoints {

    /**
     * Always ends with a slash after setBaseUrl, so each derived URL is the base followed by a
     * relative path.
     */
    public static String baseUrl;

    public static String initAppUrl;
    public static String alertsUrl;
    public static String filesUrl;
    public static String scansUrl;
    public static String templateScansUrl;
    public static String statusEndpoint;
    public static String routesUrl;
    public static String wayfindingAssetsUrl;

    /**
     * imageBaseUrl is a plain prefix; the two formats below it each hold one %s slot.
     */
    public static String imageBaseUrl;
    public static String imageUrlFormat;
    public static String PROFILE_IMAGE_URL_FORMAT;

    public static String FEED_THREADS_URL;
    public static String FEED_NOTIFICATIONS_URL;
    /** A status posted to the feed (SharedUI.PostStatusActivity). */
    public static String FEED_POST_URL;
    public static String ACHIEVEMENTS_URL;
    public static String LEADERBOARD_URL;
    /**
     * Differs from LEADERBOARD_URL: this is the api/ endpoint, that one the web/ page.
     */
    public static String leaderboardUrl;
    /**
     * Takes two %s: one in the path and one after the ?, as its query.
     */
    public static String MESSAGING_URL_FORMAT;
    public static String COMMENTS;
    public static String COMMENT_POST;

    public static String voteQuestionUrl;
    public static String voteAnswerUrl;
    public static String interactiveSessionUrl;

    public static String ACCESS_CODE;
    public static String BADGE;
    public static String KIOSK;
    public static String DEVICE;
    public static String NOTIFICATION_READ;
    public static String TEMPLATE_MODULE;
    public static String PROFILE_PATH;
    public static String PUSH_REGISTER;
    /** The hashtag search (ApiTask): the search term is appended, URL-encoded. */
    public static String tweetSearchUrl;
    /** The report export (Views.ExportDialog): the server renders the report and emails it. */
    public static String REPORT_EXPORT;
    /** The forecast service (WeatherTask): the latitude and longitude fill its two %s. */
    public static String weatherUrl;

    /**
     * Points every URL at the given server; a missing trailing slash is added.
     */
    public static void setBaseUrl(String url) {
        // Example: a base ending "/app" becomes "/app/", so initAppUrl ends "/app/api/init" rather
        // than "/appapi/init".
        baseUrl = url.endsWith("/") ? url : url + "/";

        initAppUrl = baseUrl + "api/init";
        alertsUrl = baseUrl + "api/alerts";
        // Like routesUrl and wayfindingAssetsUrl, ends in a slash so callers append a file name or
        // id.
        filesUrl = baseUrl + "files/";
        scansUrl = baseUrl + "api/scans";
        templateScansUrl = baseUrl + "api/templatescans";
        statusEndpoint = baseUrl + "api/status";
        routesUrl = baseUrl + "Editor/DownloadData/";
        wayfindingAssetsUrl = baseUrl + "Assets/";

        imageBaseUrl = baseUrl + "images/";
        imageUrlFormat = baseUrl + "projects/%s/gallery/";
        PROFILE_IMAGE_URL_FORMAT = baseUrl + "projects/%s/profiles/";

        FEED_THREADS_URL = baseUrl + "api/feed/threads";
        FEED_NOTIFICATIONS_URL = baseUrl + "api/feed/notifications";
        FEED_POST_URL = baseUrl + "api/feed/post";
        ACHIEVEMENTS_URL = baseUrl + "web/achievements";
        LEADERBOARD_URL = baseUrl + "web/leaderboard";
        leaderboardUrl = baseUrl + "api/leaderboard";
        MESSAGING_URL_FORMAT = baseUrl + "web/messages/%s?%s";
        COMMENTS = baseUrl + "api/comments";
        COMMENT_POST = baseUrl + "api/comments/post";

        voteQuestionUrl = baseUrl + "api/vote/question";
        voteAnswerUrl = baseUrl + "api/vote/answer";
        interactiveSessionUrl = baseUrl + "api/session";

        ACCESS_CODE = baseUrl + "api/accesscode";
        BADGE = baseUrl + "api/badge";
        KIOSK = baseUrl + "api/kiosk";
        DEVICE = baseUrl + "api/device";
        NOTIFICATION_READ = baseUrl + "api/notificationread";
        TEMPLATE_MODULE = baseUrl + "api/templatemodule";
        PROFILE_PATH = baseUrl + "web/profile/";
        PUSH_REGISTER = baseUrl + "api/push/register";
        // Ends in "q=" so the caller's encoded term completes the query.
        tweetSearchUrl = baseUrl + "api/tweets?q=";
        REPORT_EXPORT = baseUrl + "api/report/export";
        // Both %s slots sit in the path, before the fixed query string.
        weatherUrl = baseUrl + "forecast/%s,%s?units=si&exclude=[minutely,hourly,flags]";
    }
}
