package au.com.welvavan.evie.Models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The user database (user.db) that holds module_status, and SQL literal escaping.
 */
public final class SqlHelper {

    private static final String CREATE_MODULE_STATUS = "CREATE TABLE IF NOT EXISTS module_status ("
            + "template_id INTEGER, module_id INTEGER, viewed INTEGER, latest_comment TEXT, rating INTEGER, "
            + "bookmarked INTEGER, notes TEXT, flags INTEGER, visited INTEGER, "
            + "PRIMARY KEY(template_id, module_id))";

    /** Path whose module_status table was last made sure of; checked again once the file is gone. */
    private static String checkedPath;

    private SqlHelper() {
    }

    /**
     * Path of the user database; creates it and its module_status table when missing.
     */
    public static synchronized String getDatabasePath(Context context) {
        File file = context.getDatabasePath("user.db");
        String path = file.getPath();
        if (!file.exists() || !path.equals(checkedPath)) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            SQLiteDatabase db = DeviceUtils.openDatabase(path);
            try {
                db.execSQL(CREATE_MODULE_STATUS);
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
        return value == null ? "" : value.replace("'", "''");
    }
}
