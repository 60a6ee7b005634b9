package au.com.welvavan.evie.Core.contacts;

import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;

import java.util.Comparator;

/**
 * Orders the sections of a checklist category by their sort order in the project's data.
 */
class SortOrderComparator implements Comparator<ModuleRef> {

    final CrisisResponseScreen screen;

    SortOrderComparator(CrisisResponseScreen screen) {
        this.screen = screen;
    }

    @Override
    public int compare(ModuleRef a, ModuleRef b) {
        // Ascending by sort order; both orders are read from the data on every comparison, so a
        // sort costs about 2·n·log n reads.
        return Integer.compare(ModuleQueries.getSortOrder(screen.getContext(), a), ModuleQueries.getSortOrder(screen.getContext(), b));
    }
}
