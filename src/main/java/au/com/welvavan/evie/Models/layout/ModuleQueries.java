/*
 * Reads module layout records from a local SQLite database and returns them as lists of ModuleRef
 * pairs, ids, names or single values. Each method that queries opens its own handle through
 * DeviceUtils.openDatabase, runs one statement and closes that handle in a finally block, so no
 * connection is held between calls and no state is shared between methods. Several list queries
 * read res_module or res_multilink in sort_order and skip rows whose flags have bit 1 set.
 * getEnabledEntries, getModuleString and findAncestorByTemplate build on the lower-level queries,
 * and the last two climb the parent chain one findParentModule round trip per level. Exceptions
 * raised inside the try blocks are caught there, so callers see empty or partial lists, null, 0 or
 * false instead of an exception.
 */
package au.com.welvavan.evie.Models.layout;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.rules.ModuleFilter;

import java.util.ArrayList;
import java.util.Locale;

public class ModuleQueries {

    /**
     * Returns the modules of template 4 directly under module 1 of template 3, keeping only those
     * for which ModuleFilter.shouldShow accepts the value stored under key 220, and wraps each
     * kept one in a ResourcePair with the shared AppConfig. Output order follows the query's
     * sort_order.
     */
    public static ArrayList<ResourcePair> getEnabledEntries(Context context) {
        AppConfig config = AppConfig.getInstance(context);
        // getModulesByParentTemplate hands back an empty list rather than null when its query
        // fails, so the loop below needs no null check.
        ArrayList<ModuleRef> pagers = getModulesByParentTemplate(context, 3, 1, 4);
        ArrayList<ResourcePair> outputList = new ArrayList<>();
        for (ModuleRef entity : pagers) {
            if (ModuleFilter.shouldShow(context, config.getValue(entity, 220), null)) {
                outputList.add(new ResourcePair(entity, config));
            }
        }
        return outputList;
    }

    /**
     * Lists direct children of the given parent (parent_template_id, parent_module_id) in
     * sort_order, whatever their template. Each ModuleRef is built from module_id then
     * template_id, the column order used by every two-column read in this class. If reading fails
     * partway, the rows already added are still returned after a log line.
     */
    public static ArrayList<ModuleRef> getModulesByParent(Context context, int template_id, int module_id) {
        SQLiteDatabase db = null;
        // SQLite binds & tighter than =, so the test is (flags & 1) = 0: a row with flags 3 is
        // skipped, a row with flags 2 is kept.
        String query = String.format(Locale.ENGLISH, "SELECT module_id, template_id FROM res_module WHERE parent_template_id = %d AND parent_module_id = %d AND (flags & 1 = 0) ORDER BY sort_order", template_id, module_id);
        Cursor c = null;
        ArrayList<ModuleRef> moduleList = new ArrayList<>();
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            // moveToFirst returns false on an empty result, so no rows yields an empty list, and
            // the do-while body only runs once a first row exists.
            if (c != null && c.moveToFirst())
            {
                do
                {
                    moduleList.add(new ModuleRef(c.getInt(0), c.getInt(1)));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "Ex: " + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return moduleList;
    }

    /**
     * Same as getModulesByParent, narrowed to one child template. On failure this returns an empty
     * list rather than a partial one.
     */
    public static ArrayList<ModuleRef> getModulesByParentTemplate(Context context, int parent_template_id, int parent_module_id, int template_id) {
        String query = String.format(Locale.ENGLISH, "SELECT module_id, template_id FROM res_module WHERE parent_template_id = %d AND parent_module_id = %d AND template_id = %d AND (flags & 1 = 0) ORDER BY sort_order", parent_template_id, parent_module_id, template_id);
        Cursor c = null;
        ArrayList<ModuleRef> moduleList = new ArrayList<>();
        SQLiteDatabase db = null;
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    moduleList.add(new ModuleRef(c.getInt(0), c.getInt(1)));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "Ex2: " + ex.getMessage());
            moduleList = new ArrayList<>();
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return moduleList;
    }

    /**
     * Returns every module of the template whose flags contain all bits of flag, under any parent.
     * With flag 5, flags 7 matches (7 & 5 = 5) but flags 4 does not (4 & 5 = 4). Rows with bit 1
     * set are not filtered out here unless flag itself demands that bit.
     */
    public static ArrayList<ModuleRef> getModulesByTemplateAndFlag(Context context, int template_id, int flag) {
        String query = String.format(Locale.ENGLISH, "SELECT module_id, template_id FROM res_module WHERE template_id = %d AND (flags & %d = %d) ORDER BY sort_order", template_id, flag, flag);
        Cursor c = null;
        ArrayList<ModuleRef> moduleList = new ArrayList<>();
        SQLiteDatabase db = null;
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    moduleList.add(new ModuleRef(c.getInt(0), c.getInt(1)));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "Ex2: " + ex.getMessage());
            // On failure any rows already read are discarded and null is returned rather than an
            // empty list, so callers must test for null before iterating.
            moduleList = null;
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return moduleList;
    }

    /**
     * Matches children of the given template under any module of the parent template, because
     * parent_module_id is not constrained; the only flag test is that bit 1 is clear. Like
     * getModulesByTemplateAndFlag, it returns null on failure.
     */
    public static ArrayList<ModuleRef> getModulesByParentTemplateAndFlag(Context context, int parent_template_id, int template_id) {
        String query = String.format(Locale.ENGLISH, "SELECT module_id, template_id FROM res_module WHERE parent_template_id = %d AND template_id = %d AND (flags & 1 = 0) ORDER BY sort_order", parent_template_id, template_id);
        Cursor c = null;
        ArrayList<ModuleRef> moduleList = new ArrayList<>();
        SQLiteDatabase db = null;
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    moduleList.add(new ModuleRef(c.getInt(0), c.getInt(1)));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "Ex2: " + ex.getMessage());
            moduleList = null;
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return moduleList;
    }

    /**
     * Returns children of the given parent whose template_id lies in 950..999, both ends included
     * by BETWEEN, with no flag filter. getCustomModules900 covers the adjacent 900..949 range, so
     * the two methods never return the same row.
     */
    public static ArrayList<ModuleRef> getExtendedModules(Context context, int parent_template_id, int parent_module_id) {
        SQLiteDatabase db = null;
        String query = String.format(Locale.ENGLISH, "SELECT module_id, template_id FROM res_module WHERE template_id BETWEEN 950 AND 999 AND parent_template_id = %d AND parent_module_id = %d ORDER BY sort_order", parent_template_id, parent_module_id);
        Cursor c = null;
        ArrayList<ModuleRef> moduleList = new ArrayList<>();
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    moduleList.add(new ModuleRef(c.getInt(0), c.getInt(1)));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            // return whatever was read before the failure
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return moduleList;
    }

    /**
     * Same shape as getExtendedModules but for template ids 900..949 inclusive; a child with
     * template 950 appears only in getExtendedModules.
     */
    public static ArrayList<ModuleRef> getCustomModules900(Context context, int parent_template_id, int parent_module_id) {
        SQLiteDatabase db = null;
        String query = String.format(Locale.ENGLISH, "SELECT module_id, template_id FROM res_module WHERE template_id BETWEEN 900 AND 949 AND parent_template_id = %d AND parent_module_id = %d ORDER BY sort_order", parent_template_id, parent_module_id);
        Cursor c = null;
        ArrayList<ModuleRef> moduleList = new ArrayList<>();
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    moduleList.add(new ModuleRef(c.getInt(0), c.getInt(1)));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            // return whatever was read before the failure
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return moduleList;
    }

    /**
     * Collects each template_id used in res_module once, in no defined order since the query has
     * no ORDER BY; on failure it logs and returns whatever was collected.
     */
    public static ArrayList<Integer> getAllTemplateIds(Context context) {
        SQLiteDatabase db = null;
        String query = "SELECT DISTINCT template_id FROM res_module";
        Cursor c = null;
        ArrayList<Integer> idList = new ArrayList<>();
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    idList.add(c.getInt(0));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            Log.i("WELVAVAN", "GetAllLayouts: " + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return idList;
    }

    public static ArrayList<String> getAllIconNames(Context context) {
        SQLiteDatabase db = null;
        String query = "SELECT string_value FROM res_string WHERE string_id = 130";
        Cursor c = null;
        ArrayList<String> idList = new ArrayList<>();
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    String name = c.getString(0);
                    // Only values longer than three characters are kept, so "abc" is dropped and
                    // "abcd" is added. A null string_value would throw here and end the loop, and
                    // the catch then returns the names read so far.
                    if (name.length() > 3)
                        idList.add(name);
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            Log.i("WELVAVAN", "GetAllIcons: " + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return idList;
    }

    /**
     * Lists file names from res_image rows with image_id above 99, so id 99 is excluded and 100
     * included; empty names are skipped.
     */
    public static ArrayList<String> getRequiredImageFiles(Context context) {
        SQLiteDatabase db = null;
        String query = "SELECT file_name FROM res_image WHERE image_id > 99";
        Cursor c = null;
        ArrayList<String> idList = new ArrayList<>();
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    String name = c.getString(0);
                    if (name.length() > 0)
                        idList.add(name);
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            Log.i("WELVAVAN", "GetAllRequiredImages: " + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return idList;
    }

    /**
     * Resolves the key-100 string for a module by climbing its parent chain. A value counts as
     * missing when null or shorter than three characters, so "ab" triggers the climb. The parent
     * comes from findParentModule; a parent with template 0, or no parent row at all, ends the
     * climb with the value of module 1 of template 3, otherwise the method recurses on the parent
     * and returns whatever that level resolves.
     */
    public static String getModuleString(Context context, int template_id, int module_id) {
        AppConfig res = AppConfig.getInstance(context);
        String value = res.getValue(template_id, module_id, 100);
        // Fall back to the parent module's value, or the root value
        if (value == null || value.length() < 3) {
            ModuleRef parentModule = findParentModule(context, template_id, module_id);
            if (parentModule != null) {
                // Example: a module holding "x" whose parent is module 2 of template 6 recurses
                // once; if that parent holds "Home" (four characters) the result is "Home" and the
                // template-3 value is never read.
                if (parentModule.getTemplateId() == 0)
                    value = res.getValue(3, 1, 100);
                else
                    value = getModuleString(context, parentModule.getTemplateId(), parentModule.getModuleId());
            } else
                value = res.getValue(3, 1, 100);
        }
        return value;
    }

    /**
     * Returns the module's parent as a ModuleRef of parent_module_id and parent_template_id, or
     * null when the module has no row or the query throws. If several rows match, only the first
     * is used. The returned parent may carry template 0; this method does not treat that case
     * specially.
     */
    public static ModuleRef findParentModule(Context context, int template_id, int module_id) {
        SQLiteDatabase db = null;
        String query = String.format(Locale.ENGLISH, "SELECT parent_module_id, parent_template_id FROM res_module WHERE template_id = %d AND module_id = %d", template_id, module_id);
        Cursor c = null;
        ModuleRef returnRef = null;

        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                returnRef = new ModuleRef(c.getInt(0), c.getInt(1));
                c.close();
            }
        }
        catch (Exception ex)
        {
            returnRef = null;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        return returnRef;
    }

    /**
     * Returns modules of template_id under the given parent, with bit 1 clear, that res_multilink
     * lists as a parent of child module child_module_id of template 5. Only module_id is selected,
     * so each ModuleRef takes its template from the template_id argument, which the query already
     * requires to match. Order follows res_module.sort_order.
     */
    public static ArrayList<ModuleRef> getModulesByParentAndChild(Context context, int template_id, int parent_template_id, int parent_module_id, int child_module_id) {
        SQLiteDatabase db = null;
        // template_id fills two slots: the res_module template filter and the parent_template_id
        // test inside the res_multilink subquery.
        String query = String.format(Locale.ENGLISH, "SELECT module_id FROM res_module WHERE template_id = %d AND parent_template_id = %d AND parent_module_id = %d AND (flags & 1 = 0) AND module_id IN (SELECT parent_module_id FROM res_multilink WHERE parent_template_id = %d AND child_template_id = 5 AND child_module_id = %d) ORDER BY sort_order", template_id, parent_template_id, parent_module_id, template_id, child_module_id);
        Cursor c = null;
        ArrayList<ModuleRef> moduleList = new ArrayList<>();

        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    moduleList.add(new ModuleRef(c.getInt(0), template_id));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            // return whatever was read before the failure
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return moduleList;
    }

    /**
     * Follows res_multilink downward to children of first_child_template_id linked from the given
     * parent, ordered by the link's sort_order rather than the module's. The subquery keeps a link
     * only if a res_module row for that child id and template has bit 1 clear, so links to flagged
     * or absent modules are dropped.
     */
    public static ArrayList<ModuleRef> getChildModulesByTemplate(Context context, int parent_template_id, int parent_module_id, int first_child_template_id) {
        SQLiteDatabase db = null;
        String query = String.format(Locale.ENGLISH, "SELECT child_module_id FROM res_multilink WHERE parent_template_id = %d AND parent_module_id = %d AND child_template_id = %d AND child_module_id IN (SELECT module_id FROM res_module WHERE template_id = %d AND (flags & 1 = 0)) ORDER BY sort_order", parent_template_id, parent_module_id, first_child_template_id, first_child_template_id);
        Cursor c = null;
        ArrayList<ModuleRef> moduleList = new ArrayList<>();
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    moduleList.add(new ModuleRef(c.getInt(0), first_child_template_id));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "LoadMultilinksByParent: " + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return moduleList;
    }

    /**
     * Reverse lookup: modules of parent_template_id that res_multilink links to the given child,
     * in link sort_order. No flag test is applied and the parent's row in res_module is not
     * checked; the template is copied from the argument.
     */
    public static ArrayList<ModuleRef> getParentModules(Context context, int child_template_id, int child_module_id, int parent_template_id) {
        SQLiteDatabase db = null;
        String query = String.format(Locale.ENGLISH, "SELECT parent_module_id FROM res_multilink WHERE child_template_id = %d AND child_module_id = %d AND parent_template_id = %d ORDER BY sort_order", child_template_id, child_module_id, parent_template_id);
        Cursor c = null;
        ArrayList<ModuleRef> moduleList = new ArrayList<>();
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    moduleList.add(new ModuleRef(c.getInt(0), parent_template_id));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "LoadMultilinksByParent: " + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return moduleList;
    }

    /**
     * Returns every module_id of the template with no flag filter and no ORDER BY, so the order is
     * whatever SQLite yields.
     */
    public static ArrayList<Integer> getModuleIdsByTemplate(Context context, int template_id) {
        SQLiteDatabase db = null;
        String query = String.format(Locale.ENGLISH, "SELECT module_id FROM res_module WHERE template_id = %d", template_id);
        Cursor c = null;
        ArrayList<Integer> idList = new ArrayList<>();
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    idList.add(c.getInt(0));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "LoadMultilinksByParent: " + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return idList;
    }

    /**
     * The modules that have a value under the key (190: a content patch), hidden ones included.
     */
    public static ArrayList<ModuleRef> getModulesWithValue(Context context, int key) {
        SQLiteDatabase db = null;
        ArrayList<ModuleRef> moduleList = new ArrayList<>();
        try
        {
            db = DeviceUtils.openDatabase(context);
            Cursor c = db.rawQuery("SELECT module_id, module_template_id FROM res_string WHERE string_id = ?", new String[] { Integer.toString(key) });
            // A fresh cursor sits before its first row, so moveToNext alone visits every row and
            // an empty result skips the loop. The key is bound as a parameter rather than
            // formatted into the SQL.
            while (c.moveToNext())
            {
                moduleList.add(new ModuleRef(c.getInt(0), c.getInt(1)));
            }
            c.close();
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "getModulesWithValue: " + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return moduleList;
    }

    /**
     * Finds the module of template 160 whose value under key 2 equals value exactly and returns
     * its module_id. Returns 0 when nothing matches or the query fails, and only the first row
     * when several match, in no defined order.
     */
    public static int getModuleIdByValue(Context context, String value) {
        SQLiteDatabase db = null;
        int returnValue = 0;
        String query = String.format(Locale.ENGLISH, "SELECT module_id FROM res_string WHERE module_template_id = %d AND string_id = %d AND string_value = ?", 160, 2);
        Cursor c = null;
        try
        {
            db = DeviceUtils.openDatabase(context);
            // String.valueOf turns a null value into the text "null", so a null argument searches
            // for that literal string instead of throwing.
            c = db.rawQuery(query, new String[] { String.valueOf(value) });
            if (c != null && c.moveToFirst())
            {
                returnValue = c.getInt(0);
            }
        }
        catch (Exception ex)
        {
            // lookup failed; fall through with 0
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        return returnValue;
    }

    /**
     * Returns true when the module's row has every bit of flag set, and false when the row is
     * missing, a bit is clear, or the query throws. Returns inside the try still pass through
     * finally, which closes the cursor and the database. ref is dereferenced before the try, so a
     * null ref throws instead of returning false.
     */
    public static boolean hasModuleFlag(Context context, ModuleIdentity ref, int flag) {
        SQLiteDatabase db = null;
        String query = String.format(Locale.ENGLISH, "SELECT module_id FROM res_module WHERE template_id = %d AND module_id = %d AND (flags & %d = %d)", ref.getTemplateId(), ref.getModuleId(), flag, flag);
        Cursor c = null;
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c == null) {
                return false;
            }
            if (c.moveToFirst()) {
                return true;
            }
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "Ex2: " + ex.getMessage());
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        return false;
    }

    /**
     * Same test as hasModuleFlag with the mask fixed at 4: flags 6 gives 6 & 4 = 4 and returns
     * true, flags 3 gives 0 and returns false.
     */
    public static boolean isFlag4Set(Context context, int template_id, int module_id) {

        SQLiteDatabase db = null;
        String query = String.format(Locale.ENGLISH, "SELECT module_id FROM res_module WHERE template_id = %d AND module_id = %d AND (flags & %d = %d)", template_id, module_id, 4, 4);
        Cursor c = null;
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c == null) {
                return false;
            }
            if (c.moveToFirst()) {
                return true;
            }
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "Ex2: " + ex.getMessage());
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        return false;
    }

    /**
     * Same test with the mask fixed at 32: flags 48 passes (48 & 32 = 32), flags 16 does not.
     */
    public static boolean isFlag32Set(Context context, int template_id, int module_id) {
        SQLiteDatabase db = null;
        String query = String.format(Locale.ENGLISH, "SELECT module_id FROM res_module WHERE template_id = %d AND module_id = %d AND (flags & %d = %d)", template_id, module_id, 32, 32);
        Cursor c = null;
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c == null) {
                return false;
            }
            if (c.moveToFirst()) {
                return true;
            }
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "Ex2: " + ex.getMessage());
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        return false;
    }

    /**
     * Reads the module's sort_order. Returns 0 when the row is missing or the query fails, which
     * cannot be told apart from a stored order of 0.
     */
    public static int getSortOrder(Context context, ModuleRef ref) {
        SQLiteDatabase db = null;
        String query = String.format(Locale.ENGLISH, "SELECT sort_order FROM res_module WHERE template_id = %d AND module_id= %d", ref.getTemplateId(), ref.getModuleId());
        Cursor c = null;
        try
        {
            db = DeviceUtils.openDatabase(context);
            c = db.rawQuery(query, null);
            if (c == null) {
                return 0;
            }
            if (c.moveToFirst()) {
                int order = c.getInt(0);
                c.close();
                return order;
            }
        }
        catch (Exception ex)
        {
            Log.i("LOAD", "Ex2: " + ex.getMessage());
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        return 0;
    }

    /**
     * Walks up from start_ref for at most max_depth parent lookups and returns the first ancestor
     * whose template equals target_template_id; start_ref itself is never tested. Returns null
     * when the chain ends (findParentModule gives null) or the depth runs out, and max_depth 0 or
     * less returns null without any query.
     */
    public static ModuleRef findAncestorByTemplate(Context context, int target_template_id, ModuleRef start_ref, int max_depth) {
        ModuleRef next_ref = start_ref;
        for (int i = 0; i < max_depth; i++)
        {
            ModuleRef parent = getParentModule(context, next_ref);
            // Example: start, then parent P1 (template 5), then P2 (template 7); with target 7 and
            // max_depth 3, the first pass moves to P1 and the second returns P2. With max_depth 1
            // the result is null.
            if (parent != null && parent.getTemplateId() == target_template_id)
            {
                return parent;
            }
            if (parent == null)
            {
                return null;
            }
            next_ref = parent;
        }
        return null;
    }

    /**
     * Unpacks the ref and delegates to findParentModule, so the result is null when no row exists
     * or the query fails; reference must not be null.
     */
    public static ModuleRef getParentModule(Context context, ModuleRef reference) {
        return findParentModule(context, reference.getTemplateId(), reference.getModuleId());
    }
}
