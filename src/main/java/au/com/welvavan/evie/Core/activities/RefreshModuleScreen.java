package au.com.welvavan.evie.Core.activities;

import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ItemListBuilder;
import au.com.welvavan.evie.Core.TemplateItem;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.layout.ModuleRef;

/**
 * A module page that refreshes when pulled down. Its rows are the lists of its template's items
 * of kinds 101 (child modules) and 103 (parent modules), as on a module page; a pull syncs the
 * content with the server, then builds the rows again and stops the spinner.
 */
public class RefreshModuleScreen extends SwipeRefreshScreen {

    @Override
    public void populateLayout(RelativeLayout layout) {
        super.populateLayout(layout);
        showRows();
    }

    /** Builds the rows from the content as it is now. */
    void showRows() {
        // Cleared first, so each refresh replaces the rows instead of adding more below them.
        scrollContent.removeAllViews();
        AppConfig config = AppConfig.getInstance(getActivity());
        ItemListBuilder builder = new ItemListBuilder(getActivity(), scrollContent);
        // One module reference is shared by every list on this page.
        ModuleRef module = new ModuleRef(moduleId, template.id);
        for (TemplateItem item : template.items) {
            if (item.kind == 101 || item.kind == 103) {
                builder.beginSection();
                buildItemList(builder, item, config, getActivity().getLayoutInflater(), module);
                builder.endSection();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until RefreshSyncTask reports back, whatever the result.
        new RefreshSyncTask(this).execute();
    }
}
