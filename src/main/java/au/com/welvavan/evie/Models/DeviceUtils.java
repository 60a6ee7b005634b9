package au.com.welvavan.evie.Models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import au.gov.qld.qfes.cgesdeploy.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Static device helpers: density and bars, preferences ("evie_prefs"), HTTP, identity, strings
 * and storage. None of them declares a checked exception.
 */
public final class DeviceUtils {

    private static final String PREFS = "evie_prefs";
    private static final String CONTENT_DB = "content.db";
    /**
     * Applies separately to connecting and to each read, so one request can last longer than 15
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private DeviceUtils() {
    }

    // region density and bars

    public static int dpToPx(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel, e.g. 3 dp at density 1.5 is 4.5, which gives 5 px.
        return Math.round(dp * metrics.density);
    }

    /**
     * True when layouts draw under a translucent status bar (API 19 and up).
     */
    public static boolean hasTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context.getResources(), "status_bar_height");
    }

    /**
     * True on API 19 and up when the system defines a navigation bar height.
     */
    public static boolean hasNavBar() {
        // Reads the system's own dimension, so a device that defines the height reports true
        // whether or not the bar is shown.
        return hasTranslucentStatusBar() && systemDimension(Resources.getSystem(), "navigation_bar_height") > 0;
    }

    public static int getNavBarHeight(Context context) {
        return systemDimension(context.getResources(), "navigation_bar_height");
    }

    /**
     * True when the smallest screen width is at least 600dp.
     */
    public static boolean isTabletLayout() {
        // Uses the system resources, so this is the device screen's configuration, not that of an
        // activity or window.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean supportsAnimation() {
        return Build.VERSION.SDK_INT >= 11;
    }

    private static int systemDimension(Resources resources, String name) {
        try {
            int id = resources.getIdentifier(name, "dimen", "android");
            // getIdentifier returns 0 when the system has no such dimension, and that gives 0 px.
            return id > 0 ? resources.getDimensionPixelSize(id) : 0;
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    // endregion

    // region preferences

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or "" when the key is absent.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Stores the string; null removes the key.
     */
    public static void saveString(Context context, String key, String value) {
        // apply() writes to disk in the background; reads right after see the new value in memory.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Stores the array's JSON text under the key that getString reads.
     */
    public static void saveJsonArray(Context context, String key, JSONArray array) {
        saveString(context, key, array == null ? null : array.toString());
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * The stored int, or 0 when the key is absent.
     */
    public static int readInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The stored flag, false when absent; throws ClassCastException when the key holds another type.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    // endregion

    // region HTTP

    /**
     * POSTs the JSON body and parses the answer as a JSON object; null on any failure or non-2xx.
     */
    public static JSONObject postJson(JSONObject body, String url) {
        return toObject(postForText(body, url));
    }

    /**
     * GETs the url and parses the answer as a JSON object; null on any failure or non-2xx.
     */
    public static JSONObject fetchJson(String url) {
        return toObject(fetchText(url));
    }

    /**
     * GETs the url and parses the answer as a JSON array; null on any failure or non-2xx.
     */
    public static JSONArray fetchJsonArray(String url) {
        String text = fetchText(url);
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            Logger.warn("DeviceUtils.fetchJsonArray: " + e.getMessage());
            return null;
        }
    }

    public static String fetchText(String url) {
        return request("GET", url, null);
    }

    public static String postForText(JSONObject body, String url) {
        // A null body is sent as "{}", so a POST always has a body.
        return request("POST", url, body == null ? "{}" : body.toString());
    }

    private static JSONObject toObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            Logger.warn("DeviceUtils.toObject: " + e.getMessage());
            return null;
        }
    }

    /**
     * One UTF-8 JSON request; the answer's text, or null on any failure or a non-2xx status.
     */
    private static String request(String method, String url, String body) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // A URL that is not http or https fails this cast; the catch below turns that into
            // null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is in UTF-8 bytes, not characters, e.g. "é" counts 2. Fixed-length
                // mode sends the body without chunking.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // This sends the request and waits for the status line.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Logger.warn("DeviceUtils: " + method + " " + url + " answered " + status);
                // The body of an error answer is not read.
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                // Decoded as UTF-8, whatever charset the server declares.
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.warn("DeviceUtils: " + method + " " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns.
                connection.disconnect();
            }
        }
    }

    // endregion

    // region identity

    /**
     * A random UUID made once per install and kept in the preference "KEY_DEVICE_ID".
     */
    public static synchronized String getDeviceId(Context context) {
        String id = getString(context, "KEY_DEVICE_ID");
        // synchronized, so two threads cannot each make and store a different id.
        if (!hasValue(id)) {
            id = UUID.randomUUID().toString();
            // commit() writes synchronously, so the id is on disk before it is returned.
            prefs(context).edit().putString("KEY_DEVICE_ID", id).commit();
        }
        return id;
    }

    /**
     * A random key made once per install and kept in the preference "KEY_USER_KEY".
     */
    public static synchronized String getUserKey(Context context) {
        String key = getString(context, "KEY_USER_KEY");
        if (!hasValue(key)) {
            // 32 hex characters, without the dashes.
            key = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("KEY_USER_KEY", key).commit();
        }
        return key;
    }

    /**
     * The preference "KEY_PROJECT_ID" when set, else the string resource projectId.
     */
    public static String getProjectId(Context context) {
        String projectId = getString(context, "KEY_PROJECT_ID");
        // An empty preference falls back to the resource, just as an absent one does.
        return hasValue(projectId) ? projectId : context.getString(R.string.projectId);
    }

    /**
     * Prefix of the per-project preference keys: the project id.
     */
    public static String getKeyPrefix(Context context) {
        return getProjectId(context);
    }

    public static String getPlatform(Context context) {
        return "android";
    }

    // endregion

    // region strings

    public static boolean hasValue(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * True for a non-empty id other than "0" and "null".
     */
    public static boolean isValidId(String id) {
        // "null" is rejected as well as "0", since JSON text can carry a null id as that word.
        return hasValue(id) && !"0".equals(id) && !"null".equals(id);
    }

    /**
     * "st", "nd", "rd" or "th" for the number (11th to 13th included).
     */
    public static String getOrdinalSuffix(int number) {
        // For example, 11 gives "th", 22 gives "nd", 101 gives "st" and 112 gives "th"; abs lets
        // negative numbers work too.
        int lastTwo = Math.abs(number) % 100;
        if (lastTwo >= 11 && lastTwo <= 13) {
            return "th";
        }
        switch (lastTwo % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    // endregion

    // region storage

    /**
     * Opens (creating when missing) the content database and makes sure its schema exists.
     */
    public static SQLiteDatabase openDatabase(Context context) {
        File file = context.getDatabasePath(CONTENT_DB);
        File parent = file.getParentFile();
        if (parent != null) {
            // Made first, because openOrCreateDatabase does not create missing directories.
            parent.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            DatabaseSync.ensureSchema(db);
        } catch (RuntimeException e) {
            // Closed before rethrowing, so a failed schema setup does not leave the handle open.
            db.close();
            throw e;
        }
        return db;
    }

    /**
     * Opens the database at the path read/write, creating it when missing.
     */
    public static SQLiteDatabase openDatabase(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // This overload does not run ensureSchema.
        return SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    /**
     * The download directory (files/downloads), created on demand.
     */
    public static File getStorageDir(Context context) {
        File dir = new File(context.getFilesDir(), "downloads");
        if (!dir.exists()) {
            // The result of mkdirs is ignored; if it fails, later file operations in the directory
            // fail instead.
            dir.mkdirs();
        }
        return dir;
    }

    public static File getFile(Context context, String name) {
        return new File(getStorageDir(context), name);
    }

    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    /**
     * Wipes the local content: deletes content.db, the downloaded files, and the stored hashes of
     * applied .eel patches (KEY_EEL_ / KEY_ED_), so the patches are applied again to the new database.
     */
    public static void resetData(Context context) {
        // deleteDatabase also removes the database's journal files; the next openDatabase builds a
        // new schema.
        context.deleteDatabase(CONTENT_DB);
        // Only top-level files are deleted; subdirectories stay. listFiles gives null when the
        // directory is missing.
        File[] files = new File(context.getFilesDir(), "downloads").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Editor changes take effect only on apply(), so the loop sees the keys as they were.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("KEY_EEL_") || key.startsWith("KEY_ED_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    // endregion

    // region web and packages

    public static String getUserAgent(WebView webView) {
        // " Evie" is appended to the WebView's own agent string.
        return webView.getSettings().getUserAgentString() + " Evie";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // On Android 11 and up, a package not declared visible to this app reads as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // endregion
}
