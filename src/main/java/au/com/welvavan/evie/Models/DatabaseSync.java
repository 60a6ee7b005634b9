package au.com.welvavan.evie.Models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Owns the content database schema, reads its versions and runs server SQL in one transaction.
 */
public class DatabaseSync {

    /**
     * Every table uses IF NOT EXISTS, so running the statements again on a database that already
     * has its tables changes nothing. Only res_version has a key; the other tables allow duplicate
     * rows.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS res_module (module_id INTEGER, template_id INTEGER, parent_template_id INTEGER, "
                + "parent_module_id INTEGER, flags INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0)",
        "CREATE TABLE IF NOT EXISTS res_multilink (parent_template_id INTEGER, parent_module_id INTEGER, "
                + "child_template_id INTEGER, child_module_id INTEGER, sort_order INTEGER DEFAULT 0)",
        "CREATE TABLE IF NOT EXISTS res_string (module_template_id INTEGER, module_id INTEGER, string_id INTEGER, "
                + "string_value TEXT)",
        "CREATE TABLE IF NOT EXISTS res_image (image_id INTEGER, file_name TEXT, template_id INTEGER, module_id INTEGER)",
        "CREATE TABLE IF NOT EXISTS res_link (module_template_id INTEGER, module_id INTEGER, link_value TEXT)",
        "CREATE TABLE IF NOT EXISTS res_config (config_type TEXT, config_id INTEGER, config_value TEXT)",
        "CREATE TABLE IF NOT EXISTS res_version (version_key INTEGER PRIMARY KEY, version_value INTEGER)"
    };

    /** PRAGMA user_version once the schema is in place, so later opens skip the CREATE statements. */
    private static final int SCHEMA_READY = 1;

    /**
     * Creates the content tables when missing and seeds res_version (data 0, schema 1, language 0)
     * when it is empty. Called by DeviceUtils.openDatabase(Context) on every open.
     */
    static void ensureSchema(SQLiteDatabase db) {
        // Raising SCHEMA_READY makes existing databases run the statements again. That adds new
        // tables but never alters existing ones.
        if (db.getVersion() >= SCHEMA_READY) {
            return;
        }
        // Tables, seed rows and user_version commit together. If any step fails, user_version
        // stays below SCHEMA_READY and the next open retries.
        db.beginTransaction();
        try {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM res_version", null);
            try {
                // Seeds only an empty table; a res_version that already has rows is left as it is.
                if (c.moveToFirst() && c.getInt(0) == 0) {
                    String insert = "INSERT INTO res_version (version_key, version_value) VALUES (?, ?)";
                    db.execSQL(insert, new Object[] {0, 0});
                    db.execSQL(insert, new Object[] {1, 1});
                    db.execSQL(insert, new Object[] {2, 0});
                }
            } finally {
                c.close();
            }
            // user_version is written inside the transaction, so a rollback also undoes it.
            db.setVersion(SCHEMA_READY);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns {data, schema, language} versions of the content database (0 when a row is missing);
     * {-1, -1, -1} when the database cannot be opened or created.
     */
    public static int[] getVersions(Context context) {
        // -1 marks a database that could not be opened, which is distinct from a fresh one that
        // reads {0, 0, 1}.
        int[] versions = {-1, -1, -1};
        SQLiteDatabase db = null;
        try {
            db = DeviceUtils.openDatabase(context);
            // Set to zeros only once the open succeeded; missing rows then read as 0.
            versions = new int[] {0, 0, 0};
            Cursor c = db.rawQuery("SELECT version_key, version_value FROM res_version", null);
            try {
                while (c.moveToNext()) {
                    int key = c.getInt(0);
                    // Keys outside 0 to 2 are ignored; with duplicate keys, the last row read
                    // wins.
                    if (key >= 0 && key < versions.length) {
                        versions[key] = c.getInt(1);
                    }
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            Logger.error("DatabaseSync.getVersions: " + e.getMessage());
            // Reset, so values read before a failure are not returned.
            versions = new int[] {-1, -1, -1};
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return versions;
    }

    /**
     * Runs the server's sqlCommands (an array of SQL strings) on the content database in one
     * transaction; null entries are skipped. Returns false when any statement fails.
     */
    public static boolean applyCommands(Context context, JSONArray commands) {
        ArrayList<String> statements = new ArrayList<>();
        if (commands != null) {
            for (int i = 0; i < commands.length(); i++) {
                Object command = commands.opt(i);
                // opt() gives JSONObject.NULL for a JSON null, and those entries are skipped. Any
                // other value is run as its text, e.g. 5 becomes "5".
                if (command != null && command != JSONObject.NULL) {
                    statements.add(command.toString());
                }
            }
        }
        // A null or empty array runs an empty transaction and returns true.
        return executeStatements(context, statements);
    }

    /**
     * Runs the statements on the content database in one transaction.
     */
    public static boolean executeStatements(Context context, ArrayList<String> statements) {
        SQLiteDatabase db;
        try {
            db = DeviceUtils.openDatabase(context);
        } catch (Exception e) {
            Logger.error("DatabaseSync.executeStatements: " + e.getMessage());
            return false;
        }
        // sync closes the database it is given.
        return sync(db, statements);
    }

    /**
     * Runs the statements on the given open database in one transaction and closes it; true when
     * all of them ran, false (nothing applied) when one failed.
     */
    public static boolean sync(SQLiteDatabase db, ArrayList<String> statements) {
        if (db == null) {
            return false;
        }
        try {
            // Begun inside the outer try, so a failure to begin still reaches the close below.
            db.beginTransaction();
            try {
                if (statements != null) {
                    for (String sql : statements) {
                        // The first failing statement throws before setTransactionSuccessful, so
                        // endTransaction rolls back every earlier one.
                        db.execSQL(sql);
                    }
                }
                db.setTransactionSuccessful();
                // If the commit in endTransaction throws, its exception replaces this return and
                // the catch returns false.
                return true;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Logger.error("DatabaseSync.sync: " + e.getMessage());
            return false;
        } finally {
            // Always closes the database, even on success; callers must not reuse the handle.
            db.close();
        }
    }
}
