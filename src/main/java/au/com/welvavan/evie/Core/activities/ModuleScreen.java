package au.com.welvavan.evie.Core.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ItemListBuilder;
import au.com.welvavan.evie.Core.TemplateItem;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.gov.qld.qfes.cgesdeploy.R;

/**
 * A plain module page: under the header and subheader, the action bar and a section of rows for
 * each item of the template's layout, by the item's kind: 101 child and 103 parent modules
 * (buildItemList; the code picks the rows), 104 a content action (its code, 102 to 108), 105 the
 * contact rows (values 110 to 116), 106 detail rows of the param template's children, 107 the
 * linked module (code 101), 108 the icon rows of template-10 children, 120 the profiles listed by
 * the server path in the module's value param, and 550 the interactive session panel. A page with
 * no rows shows the empty message. Listing the modules of a tracked template (2, 1, 5003) also
 * fetches which of them the server has seen scanned.
 */
public class ModuleScreen extends ScrollableScreen {

    /** The kind, and the view cache key, of the interactive session panel. */
    static final int SESSION_PANEL = 550;

    @Override
    public void populateLayout(RelativeLayout layout) {
        super.populateLayout(layout);
        View actionBar = createActionBar();
        if (actionBar != null) {
            contentLayout3.addView(actionBar);
        }
        AppConfig config = AppConfig.getInstance(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ItemListBuilder builder = new ItemListBuilder(getActivity(), contentLayout3);
        ModuleRef module = new ModuleRef(moduleId, template.id);
        for (TemplateItem item : template.items) {
            builder.beginSection();
            switch (item.kind) {
                case 101:
                case 103:
                    buildItemList(builder, item, config, inflater, module);
                    if (item.kind == 101 && ModuleStatusManager.isModuleInList(getActivity(), item.param)) {
                        new TrackedScansTask(getActivity(), item.param).execute();
                    }
                    break;
                case 120:
                    new ProfileListTask(this, builder, ApiEndpoints.baseUrl + config.getValue(module, item.param)).execute();
                    break;
                case 104:
                    addContentAction(builder, inflater, item, config, module);
                    break;
                case 105:
                    addTextItems(builder, inflater, config, module);
                    break;
                case 106:
                    addDetailItems(builder, item, config, inflater, module);
                    break;
                case 107:
                    addActionItem(builder, item, config, inflater, module);
                    break;
                case 108:
                    addDefaultItems(builder, config, inflater, module);
                    break;
                case SESSION_PANEL:
                    View panel = inflater.inflate(R.layout.session_panel, contentLayout3, false);
                    cacheView(SESSION_PANEL, panel);
                    builder.addView(panel);
                    break;
                default:
                    break;
            }
            builder.endSection();
        }
        if (builder.empty && getCachedView(SESSION_PANEL) == null) {
            showDefaultEmpty(layout);
        }
    }
}
