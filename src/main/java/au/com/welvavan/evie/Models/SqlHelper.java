package au.com.welvavan.evie.Models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The user database (user.db) that holds module_status, and the favourite attendees and feedback
 * that UserV2Upgrader brings from a V2 database; and SQL literal escaping.
 */
public final class SqlHelper {

    private static final String CREATE_MODULE_STATUS = "CREATE TABLE IF NOT EXISTS module_status ("
            + "template_id INTEGER, module_id INTEGER, viewed INTEGER, latest_comment TEXT, rating INTEGER, "
            + "bookmarked INTEGER, notes TEXT, flags INTEGER, visited INTEGER, "
            + "PRIMARY KEY(template_id, module_id))";
    private static final String CREATE_FAV_ATTENDEE = "CREATE TABLE IF NOT EXISTS fav_attendee (attendee_id TEXT PRIMARY KEY)";
    private static final String CREATE_FEEDBACK = "CREATE TABLE IF NOT EXISTS feedback (feedback_template_id INTEGER, "
            + "feedback_module_id INTEGER, caller_template_id INTEGER, caller_module_id INTEGER)";

    /** Path whose tables were last made sure of; checked again once the file is gone. */
    private static String checkedPath;

    private SqlHelper() {
    }

    /**
     * Path of the user database; creates it and its tables when missing.
     */
    public static synchronized String getDatabasePath(Context context) {
        File file = context.getDatabasePath("user.db");
        String path = file.getPath();
        // Also true on the first call in a process, since checkedPath starts null; the IF NOT
        // EXISTS creates leave existing tables and rows alone.
        if (!file.exists() || !path.equals(checkedPath)) {
            File parent = file.getParentFile();
            if (parent != null) {
                // The database folder may not exist yet on a fresh install, and opening the file
                // needs it.
                parent.mkdirs();
            }
            SQLiteDatabase db = DeviceUtils.openDatabase(path);
            try {
                db.execSQL(CREATE_MODULE_STATUS);
                db.execSQL(CREATE_FAV_ATTENDEE);
                db.execSQL(CREATE_FEEDBACK);
                // Set only after all three tables exist, so a failed create is tried again on the
                // next call.
                checkedPath = path;
            } finally {
                db.close();
            }
        }
        return path;
    }

    /**
     * Doubles single quotes for use inside a single-quoted SQL literal; "" for null.
     */
    public static String escape(String value) {
        // Example: O'Brien becomes O''Brien. This is only right inside single quotes.
        return value == null ? "" : value.replace("'", "''");
    }
}
