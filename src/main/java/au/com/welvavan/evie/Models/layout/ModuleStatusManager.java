/*
 * Static queries and updates over the module_status table. Each method opens the database at
 * SqlHelper's path, runs its statement, and closes the database in finally, so calls share no
 * connection. Readers return zero or empty collections when a query throws instead of passing the
 * exception on. The map and list readers skip rows whose module id is not above zero. saveAll runs
 * ModuleStatus.toSql statements in one transaction, and isModuleInList reads a comma list from
 * AppConfig rather than the database.
 */
package au.com.welvavan.evie.Models.layout;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.SqlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ModuleStatusManager {

    // region public methods

    public static int countVisited(Context context, int templateId, String moduleIdsCsv) {
        SQLiteDatabase db = null;
        int count = 0;

        // moduleIdsCsv is placed inside IN (...) unchanged, so it must already be a
        // comma-separated id list. Example: templateId 2 and "4,9,12" count the visited rows among
        // modules 4, 9 and 12 of template 2.
        String sql = String.format(Locale.ENGLISH, "SELECT COUNT(module_id) FROM module_status WHERE visited = 1 AND template_id = %d AND module_id IN (%s)"
                , templateId, moduleIdsCsv);

        try {
            db = DeviceUtils.openDatabase(SqlHelper.getDatabasePath(context));
            Cursor result = db.rawQuery(sql, null);
            if (result != null && result.moveToFirst()) {
                count = result.getInt(0);
            }
            result.close();
        }
        catch (Exception ex) {
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        // Zero both when nothing matched and when the query threw, because the catch is empty.
        return count;
    }

    /**
     * load's boolean is dropped. A missing row yields a status with only the identity and empty
     * text set, and a failed query can yield one with all default fields.
     */
    public static ModuleStatus getStatus(Context context, ModuleIdentity moduleIdentity) {
        ModuleStatus status = new ModuleStatus();
        status.load(context, moduleIdentity);
        return status;
    }

    /**
     * Reads every row in the table across all templates.
     */
    public static HashMap<String, ModuleStatus> getAllStatuses(Context context) {
        SQLiteDatabase db = null;
        HashMap<String, ModuleStatus> statusMap = new HashMap<>();

        try {
            db = DeviceUtils.openDatabase(SqlHelper.getDatabasePath(context));
            Cursor statuses = db.rawQuery("SELECT * FROM module_status", null);

            if (statuses != null && statuses.moveToFirst()) {
                do {
                    ModuleStatus status = new ModuleStatus();
                    status.readRow(statuses);
                    // only keep rows that refer to a module
                    if (status.moduleId > 0) {
                        // The key joins both ids, e.g. templateId 3 and moduleId 7 give "3M7". The
                        // same module id under two templates therefore stays distinct.
                        statusMap.put(String.format(Locale.ENGLISH, "%dM%d", status.templateId, status.moduleId), status);
                    }
                } while (statuses.moveToNext());
            }
            statuses.close();
        }
        catch (Exception ex) {
            Logger.log("ModuleStatusManager.getMapForTemplate: " + ex.getMessage());
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return statusMap;
    }

    /**
     * Returns an empty map when the template has no rows or the query throws.
     */
    public static HashMap<Integer, ModuleStatus> getStatusesForTemplate(Context context, int templateId) {
        SQLiteDatabase db = null;

        String sql = String.format(Locale.ENGLISH, "SELECT * FROM module_status WHERE template_id = %d", templateId);

        HashMap<Integer, ModuleStatus> statusMap = new HashMap<>();

        try {
            db = DeviceUtils.openDatabase(SqlHelper.getDatabasePath(context));
            Cursor statuses = db.rawQuery(sql, null);
            if (statuses != null && statuses.moveToFirst()) {
                do {
                    ModuleStatus status = new ModuleStatus();
                    status.readRow(statuses);
                    // only keep rows that refer to a module
                    if (status.moduleId > 0) {
                        // Keyed by module id alone, which is enough because the query is limited
                        // to one template.
                        statusMap.put(status.moduleId, status);
                    }
                } while (statuses.moveToNext());
            }
            statuses.close();
        }
        catch (Exception ex) {
            Logger.log("ModuleStatusManager.getMapForTemplate: " + ex.getMessage());
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return statusMap;
    }

    /**
     * All statements run in one transaction; if one throws, the transaction ends without being
     * marked successful, so none of them are kept, and the method returns false.
     */
    public static boolean saveAll(Context context, ArrayList<ModuleStatus> statusList) {
        // The database is opened outside the try blocks, so an exception while opening leaves the
        // method instead of returning false.
        SQLiteDatabase db = DeviceUtils.openDatabase(SqlHelper.getDatabasePath(context));
        try {
            db.beginTransaction();
            try {
                for (ModuleStatus status : statusList) {
                    // Each status becomes its own REPLACE statement inside the shared transaction.
                    db.execSQL(status.toSql());
                }

                // The transaction is marked successful only after every statement has run.
                // endTransaction in finally then commits it.
                db.setTransactionSuccessful();
            }
            catch (Exception ex) {
                Log.e("WELVAVAN", ex.getMessage());
                // This return still runs endTransaction and then the outer finally, which closes
                // the database.
                return false;
            }
            finally {
                // The transaction must end before the outer finally closes the database.
                db.endTransaction();
            }
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * Template ids with at least one bookmarked module; they come back empty when the query
     * throws.
     */
    public static ArrayList<Integer> getBookmarkedTemplateIds(Context context) {
        SQLiteDatabase db = null;
        ArrayList<Integer> bookmarkedTemplateIds = new ArrayList<>();
        try {
            db = DeviceUtils.openDatabase(SqlHelper.getDatabasePath(context));
            // DISTINCT lists a template once even when several of its modules are bookmarked.
            Cursor result = db.rawQuery("SELECT DISTINCT template_id FROM module_status WHERE bookmarked = 1", null);
            if (result != null && result.moveToFirst()) {
                do {
                    bookmarkedTemplateIds.add(result.getInt(0));
                } while (result.moveToNext());
            }
            result.close();
        }
        catch (Exception ex) {
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return bookmarkedTemplateIds;
    }

    /**
     * Checks a list held in app config rather than module_status.
     */
    public static boolean isModuleInList(Context context, int moduleId) {
        boolean isInList = false;

        AppConfig appConfig = AppConfig.getInstance(context);

        String moduleIdsInBookmarkLibrary = appConfig.getValue(2, 1, 5003);
        // A null or empty config value means no module is in the list.
        if (!TextUtils.isEmpty(moduleIdsInBookmarkLibrary)) {
            String[] moduleIds = moduleIdsInBookmarkLibrary.split(",");
            for (int i = 0; i < moduleIds.length; i++) {
                // Each piece is compared as an exact string. Example: "12,34" with moduleId 34
                // matches on the second piece, but a piece with a leading space, such as " 34",
                // would not match.
                if (moduleIds[i].equals(Integer.toString(moduleId))) {
                    isInList = true;
                    break;
                }
            }
        }

        return isInList;
    }

    /**
     * Like countVisited without the module filter: it counts every visited row of the template and
     * returns zero on failure.
     */
    public static int countVisitedForTemplate(Context context, int templateId) {
        SQLiteDatabase db = null;
        int count = 0;

        String sql = "SELECT COUNT(module_id) FROM module_status WHERE visited = 1 AND template_id = " + templateId;

        try {
            db = DeviceUtils.openDatabase(SqlHelper.getDatabasePath(context));
            Cursor result = db.rawQuery(sql, null);
            if (result != null && result.moveToFirst()) {
                count = result.getInt(0);
            }
            result.close();
        }
        catch (Exception ex) {
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return count;
    }

    /**
     * Bookmarked statuses of one template, in the order the cursor returns them, as a list rather
     * than a map.
     */
    public static ArrayList<ModuleStatus> getBookmarkedForTemplate(Context context, int templateId) {
        SQLiteDatabase db = null;

        String sql = String.format(Locale.ENGLISH, "SELECT * FROM module_status WHERE template_id = %d AND bookmarked = 1", templateId);

        ArrayList<ModuleStatus> bookmarkedStatuses = new ArrayList<>();

        try {
            db = DeviceUtils.openDatabase(SqlHelper.getDatabasePath(context));
            Cursor statuses = db.rawQuery(sql, null);
            if (statuses != null && statuses.moveToFirst()) {
                do {
                    ModuleStatus status = new ModuleStatus();
                    status.readRow(statuses);
                    // only keep rows that refer to a module
                    if (status.moduleId > 0) {
                        bookmarkedStatuses.add(status);
                    }
                } while (statuses.moveToNext());
            }
            statuses.close();
        }
        catch (Exception ex) {
            Logger.log("ModuleStatusManager.getMapForTemplate: " + ex.getMessage());
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return bookmarkedStatuses;
    }

    /**
     * Clears visited on every row of the template and leaves the other fields unchanged. Failures
     * are only logged, and the method returns nothing.
     */
    public static void resetVisitedForTemplate(Context context, int templateId) {
        SQLiteDatabase db = null;

        String sql = String.format(Locale.ENGLISH, "UPDATE module_status SET visited = 0 WHERE template_id = %d", templateId);

        try {
            db = DeviceUtils.openDatabase(SqlHelper.getDatabasePath(context));
            db.execSQL(sql);
        }
        catch (Exception ex) {
            Logger.log("ModuleStatusManager.resetVisitedStatusForAllOfTemplate: " + ex.getMessage());
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // endregion
}
