/*
 * Holds one module_status row, keyed by template id and module id, and moves it between that table
 * and memory. toSql turns the fields into a REPLACE statement with escaped text, and save runs
 * that statement against the database at SqlHelper's path. readRow and readRowWithoutComment fill
 * the fields from the current cursor row. load selects the row for one identity; when there is
 * none, it sets only the identity and empty text fields. ModuleStatusManager and UserV2Upgrader
 * build on these methods.
 */
package au.com.welvavan.evie.Models.layout;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.SqlHelper;

import java.util.Locale;

public class ModuleStatus {
    // region fields

    public int templateId;
    /**
     * Together with templateId this identifies the row; the manager's readers drop any row whose
     * moduleId is not above zero.
     */
    public int moduleId;
    public boolean viewed;
    public String latestComment;
    public int rating;
    public boolean bookmarked;
    public String notes;
    public int flags;
    public boolean visited;

    // endregion

    // region public methods

    public String toSql() {
        // A null latestComment is stored as an empty string. Example: templateId 3, moduleId 7
        // gives VALUES(3, 7, ...).
        return String.format(Locale.ENGLISH, "REPLACE INTO module_status (template_id, module_id, viewed, latest_comment, rating, bookmarked, notes, flags, visited) VALUES(%d, %d, %d, '%s', %d, %d, '%s', %d, %d);"
                , this.templateId
                , this.moduleId
                , this.viewed ? 1 : 0
                , this.latestComment == null ? "" : SqlHelper.escape(this.latestComment)
                , this.rating
                , this.bookmarked ? 1 : 0
                , SqlHelper.escape(this.notes)
                , this.flags
                , this.visited ? 1 : 0
        );
    }

    /**
     * Looks each column up by name, so column order in the query does not matter, but every named
     * column must be in the result. Integer flags read as true for any non-zero value.
     */
    public void readRow(Cursor cursor) {
        this.templateId = cursor.getInt(cursor.getColumnIndex("template_id"));
        this.moduleId = cursor.getInt(cursor.getColumnIndex("module_id"));
        this.viewed = cursor.getInt(cursor.getColumnIndex("viewed")) != 0;
        this.latestComment = cursor.getString(cursor.getColumnIndex("latest_comment"));
        this.rating = cursor.getInt(cursor.getColumnIndex("rating"));
        this.bookmarked = cursor.getInt(cursor.getColumnIndex("bookmarked")) != 0;
        this.notes = cursor.getString(cursor.getColumnIndex("notes"));
        this.flags = cursor.getInt(cursor.getColumnIndex("flags"));
        this.visited = cursor.getInt(cursor.getColumnIndex("visited")) != 0;
    }

    /**
     * Returns true once the REPLACE from toSql has run. Any exception is logged and gives false.
     * The database is closed in finally on both paths.
     */
    public boolean save(Context context) {
        String sql = this.toSql();
        SQLiteDatabase db = null;
        try {
            db = DeviceUtils.openDatabase(SqlHelper.getDatabasePath(context));
            db.execSQL(sql);
            return true;
        }
        catch (Exception ex) {
            Logger.log("ModuleStatusManager.save: " + ex.getMessage());
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * Returns true only when a matching row was found and read. It gives false both when no row
     * exists and when the query throws, so the result alone does not tell these apart.
     */
    public boolean load(Context context, ModuleIdentity moduleIdentity) {
        SQLiteDatabase db = null;
        boolean moduleStatusPopulated = false;
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM module_status WHERE template_id = %d AND module_id = %d",
                moduleIdentity.getTemplateId(), moduleIdentity.getModuleId());

        try {
            db = DeviceUtils.openDatabase(SqlHelper.getDatabasePath(context));
            Cursor statuses = db.rawQuery(sql, null);

            // moveToFirst is false when the query matched no rows, which sends control to the
            // defaults branch.
            if (statuses != null && statuses.moveToFirst()) {
                this.readRow(statuses);
                moduleStatusPopulated = true;
            } else {
                // With no stored row, the identity is still set so that a later save writes the
                // right key. The text fields become empty strings rather than null; other fields
                // keep their current values.
                this.templateId = moduleIdentity.getTemplateId();
                this.moduleId = moduleIdentity.getModuleId();
                this.notes = "";
                this.latestComment = "";
            }
            statuses.close();

            return moduleStatusPopulated;
        }
        catch (Exception ex) {
            Logger.log("ModuleStatusManager.getMapForTemplate: " + ex.getMessage());
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        // Reached only after the catch has logged an exception.
        return false;
    }

    /**
     * Same as readRow, except latest_comment is never read and is set to empty. This lets it work
     * on a cursor whose query did not select that column.
     */
    public void readRowWithoutComment(Cursor cursor) {
        this.templateId = cursor.getInt(cursor.getColumnIndex("template_id"));
        this.moduleId = cursor.getInt(cursor.getColumnIndex("module_id"));
        this.viewed = cursor.getInt(cursor.getColumnIndex("viewed")) != 0;
        this.latestComment = "";
        this.rating = cursor.getInt(cursor.getColumnIndex("rating"));
        this.bookmarked = cursor.getInt(cursor.getColumnIndex("bookmarked")) != 0;
        this.notes = cursor.getString(cursor.getColumnIndex("notes"));
        this.flags = cursor.getInt(cursor.getColumnIndex("flags"));
        this.visited = cursor.getInt(cursor.getColumnIndex("visited")) != 0;
    }

    // endregion
}
