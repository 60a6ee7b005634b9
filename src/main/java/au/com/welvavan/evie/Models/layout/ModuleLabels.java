/*
 * Maps a module id to a display label: six known ids each read a string from AppConfig at a fixed
 * index.
 */
package au.com.welvavan.evie.Models.layout;

import android.content.Context;

import au.com.welvavan.evie.Models.AppConfig;

public class ModuleLabels {
    public static String moduleLabel(Context context, int moduleId) {
        String label;
        switch (moduleId) {
            case 10:
                label = AppConfig.getInstance(context).getString(70);
                break;
            case 26:
                label = AppConfig.getInstance(context).getString(65);
                break;
            case 76:
                label = AppConfig.getInstance(context).getString(67);
                break;
            case 86:
                label = AppConfig.getInstance(context).getString(66);
                break;
            case 106:
                label = AppConfig.getInstance(context).getString(68);
                break;
            case 171:
                label = AppConfig.getInstance(context).getString(69);
                break;
            // Unknown ids, including zero and negatives, fall back to the fixed text "Other"
            // without reading AppConfig.
            default:
                label = "Other";
                break;
        }

        return label;
    }

}
