package au.com.welvavan.evie.Models;

import android.content.Context;

import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;

import java.util.ArrayList;

/**
 * Finds a module's sponsor: its first linked template-6 module.
 */
public class SponsorLookup {

    /** The sponsor's module id, or 0 when the module has none. */
    public static int findSponsor(Context context, int templateId, int moduleId) {
        ArrayList<ModuleRef> sponsors = ModuleQueries.getChildModulesByTemplate(context, templateId, moduleId, 6);
        // Only the first of several sponsors is used. A null or empty list gives 0.
        return sponsors == null || sponsors.isEmpty() ? 0 : sponsors.get(0).getModuleId();
    }
}
