/*
 * Builds the storage keys for the last applied file hash and delete-list hash, scoped by device
 * prefix and file key.
 */
package au.com.welvavan.evie.Models.layout;

import java.util.Locale;

public class CacheKeys {
    public static String eelKey(String edif, String eelKey) {
        return String.format(Locale.ENGLISH, "KEY_EEL_%s_%s", edif, eelKey);
    }

    public static String edKey(String edif, String eelKey) {
        return String.format(Locale.ENGLISH, "KEY_ED_%s_%s", edif, eelKey);
    }
}
