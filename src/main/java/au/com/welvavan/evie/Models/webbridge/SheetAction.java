/*
 * Custom action that BottomSheetButton can supply to replace the default open-in-browser
 * behaviour.
 */
package au.com.welvavan.evie.Models.webbridge;

public interface SheetAction {
    void run();
}
