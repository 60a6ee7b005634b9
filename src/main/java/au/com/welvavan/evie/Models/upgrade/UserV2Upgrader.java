/*
 * Copies user data from the database file at source into the one at destination: favourite
 * attendees, feedback links and module statuses. Each private helper opens the source, turns every
 * row of one table into an SQL string, and closes it. If a helper's query throws, it returns
 * whatever statements it had built by then. upgrade joins the three lists and passes them to
 * DatabaseSync.sync against destination, but only when there is at least one statement.
 */
package au.com.welvavan.evie.Models.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.welvavan.evie.Models.DatabaseSync;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.layout.ModuleStatus;

import java.util.ArrayList;
import java.util.Locale;

public class UserV2Upgrader {

    /**
     * One REPLACE per favourite attendee. The id is read as a string from the first column and
     * written quoted.
     */
    private static ArrayList<String> attendeeStatements(String source) {
        SQLiteDatabase db = null;
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM fav_attendee");
        ArrayList<String> statements = new ArrayList<>();

        try {
            db = DeviceUtils.openDatabase(source);
            Cursor attendees = db.rawQuery(sql, null);

            if (attendees != null && attendees.moveToFirst()) {
                do {
                    String statement = String.format(Locale.ENGLISH, "REPLACE INTO fav_attendee (attendee_id) VALUES ('%s')",
                            attendees.getString(0)
                            );
                    statements.add(statement);
                } while (attendees.moveToNext());
            }
            attendees.close();
        }
        catch (Exception ex) {
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return statements;
    }

    /**
     * Statements are gathered in a fixed order: attendees, then feedback, then module statuses.
     */
    public static void upgrade(String source, String destination) {
        try {
            ArrayList<String> statements = new ArrayList<>();

            statements.addAll(UserV2Upgrader.attendeeStatements(source));
            statements.addAll(UserV2Upgrader.feedbackStatements(source));
            statements.addAll(UserV2Upgrader.moduleStatusStatements(source));

            // When the source yields no statements, the destination is never opened.
            if (statements.size() > 0) {
                SQLiteDatabase db = DeviceUtils.openDatabase(destination);

                // The sync result is only logged; upgrade returns nothing, so callers cannot see
                // whether it succeeded.
                if (DatabaseSync.sync(db, statements)) {
                    Logger.log("Successfully upgraded UserV2 to V3");
                } else {
                    Logger.log("Unable to upgrade UserV2");
                }
            }
        } catch (Exception ex) {
            Logger.log("Unable to upgrade UserV2");
        }
    }

    /**
     * Uses plain INSERT rather than the REPLACE of the other two helpers.
     */
    private static ArrayList<String> feedbackStatements(String source) {
        SQLiteDatabase db = null;
        String sql = String.format(Locale.ENGLISH, "SELECT feedback_template_id, feedback_module_id, caller_template_id, caller_module_id FROM feedback");
        ArrayList<String> statements = new ArrayList<>();

        try {
            db = DeviceUtils.openDatabase(source);
            Cursor result = db.rawQuery(sql, null);

            if (result != null && result.moveToFirst()) {
                do {
                    // Columns are read by position, matching the order of the SELECT list above.
                    String statement = String.format(Locale.ENGLISH, "INSERT INTO feedback (feedback_template_id, feedback_module_id, caller_template_id, caller_module_id) VALUES (%d,%d,%d,%d)",
                            result.getInt(0),
                            result.getInt(1),
                            result.getInt(2),
                            result.getInt(3)
                    );
                    statements.add(statement);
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

        return statements;
    }

    /**
     * The SELECT leaves out latest_comment, which is why readRowWithoutComment is used; readRow
     * would look up a column that is not in this result.
     */
    private static ArrayList<String> moduleStatusStatements(String source) {
        SQLiteDatabase db = null;
        String sql = String.format(Locale.ENGLISH, "SELECT template_id, module_id, viewed, rating, bookmarked, notes, flags, visited FROM module_status");
        ArrayList<String> statements = new ArrayList<>();

        try {
            db = DeviceUtils.openDatabase(source);
            Cursor result = db.rawQuery(sql, null);

            if (result != null && result.moveToFirst()) {
                do {
                    ModuleStatus status = new ModuleStatus();
                    status.readRowWithoutComment(result);

                    // Going through ModuleStatus gives these rows the same REPLACE format as a
                    // normal save, with an empty latest comment.
                    String statement = status.toSql();
                    statements.add(statement);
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

        return statements;
    }
}
