package au.com.welvavan.evie.Views;

import java.util.List;

/**
 * Receives what was chosen in a SelectListDialog.
 */
public interface SelectionCallback {

    /** The name chosen in a single-choice list. */
    void onValueSelected(String value);

    /** The positions ticked in a multiple-choice list, in list order. */
    void onOptionsSelected(List<Integer> options);
}
