package au.com.welvavan.evie.Models;

import android.content.Context;

import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;

import java.util.ArrayList;

/**
 * Item lists across the whole project, by template.
 */
public class ItemQueries {

    /** Every visible module of the template (flag 1 unset), in sort order; empty, never null. */
    public static ArrayList<ModuleRef> getItemsForTemplate(Context context, int templateId) {
        ArrayList<ModuleRef> items = new ArrayList<>();
        // A null result counts as no modules, and flag 1 is then checked one module at a time.
        ArrayList<ModuleRef> all = ModuleQueries.getModulesByTemplateAndFlag(context, templateId, 0);
        if (all != null) {
            for (ModuleRef item : all) {
                if (!ModuleQueries.hasModuleFlag(context, item, 1)) {
                    items.add(item);
                }
            }
        }
        return items;
    }
}
