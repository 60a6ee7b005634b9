package au.com.welvavan.evie.Core.activities;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ItemListBuilder;
import au.com.welvavan.evie.Core.TemplateItem;
import au.com.welvavan.evie.Models.ANProgressLoadingView;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.com.welvavan.evie.adapters.SectionAdapter;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;

/**
 * A plain module page: under the header and subheader, the action bar and a section of rows for
 * each item of the template's layout, by the item's kind: 101 child and 103 parent modules
 * (buildItemList; the code picks the rows), 104 a content action (its code, 102 to 108), 105 the
 * contact rows (values 110 to 116), 106 detail rows of the param template's children, 107 the
 * linked module (code 101), 108 the icon rows of template-10 children, 120 the profiles listed by
 * the server path in the module's value param, 130 a download of the file named by the module's
 * value param (a row with its progress bar; the file opens once it arrived), 131 the weather at
 * each child site of template param that has coordinates (values 120 and 121), 132 the user's
 * bookmarks in sections by kind, and 550 the interactive session panel. A page with no rows shows
 * the empty message. Listing the modules of a tracked template (2, 1, 5003) also
 * fetches which of them the server has seen scanned.
 */
public class ModuleScreen extends ScrollableScreen {

    /** The kind, and the view cache key, of the interactive session panel. */
    static final int SESSION_PANEL = 550;

    @Override
    public void populateLayout(RelativeLayout layout) {
        // Called first, because every row below is added to scrollContent.
        super.populateLayout(layout);
        View actionBar = createActionBar();
        // A page may have no action bar. Then none is added, and the rows follow the header
        // directly.
        if (actionBar != null) {
            scrollContent.addView(actionBar);
        }
        AppConfig config = AppConfig.getInstance(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ItemListBuilder builder = new ItemListBuilder(getActivity(), scrollContent);
        // The page's own module. The items read their values from it.
        ModuleRef module = new ModuleRef(moduleId, template.id);
        for (TemplateItem item : template.items) {
            // Every item gets a section opened and closed around it, even a kind that adds
            // nothing.
            builder.beginSection();
            switch (item.kind) {
                case 101:
                case 103:
                    buildItemList(builder, item, config, inflater, module);
                    // The scan fetch starts only for a kind-101 child list whose template is
                    // tracked. A parent list (103) never starts it.
                    if (item.kind == 101 && ModuleStatusManager.isModuleInList(getActivity(), item.param)) {
                        new TrackedScansTask(getActivity(), item.param).execute();
                    }
                    break;
                case 120:
                    // The profiles come from the base URL plus the module's value at param, for
                    // example baseUrl + "path".
                    new ProfileListTask(this, builder, ApiEndpoints.baseUrl + config.getValue(module, item.param)).execute();
                    break;
                case 130:
                    ANProgressLoadingView progress = new ANProgressLoadingView(getActivity());
                    String file = config.getValue(module, item.param);
                    // The progress bar goes in only when addItem returned a row, so a bar is never
                    // left without its row.
                    if (builder.addItem(inflater, file, null, new DownloadClickListener(this, file, progress), 0) != null) {
                        builder.addView(progress);
                    }
                    break;
                case 131:
                    ArrayList<ModuleRef> sites = new ArrayList<>();
                    for (ModuleRef site : ModuleQueries.getModulesByParentTemplate(getActivity(), template.id, moduleId, item.param)) {
                        // A site needs both values 120 and 121 to be non-empty. A site missing
                        // either one is left out.
                        if (!config.getValue(site, 120).isEmpty() && !config.getValue(site, 121).isEmpty()) {
                            sites.add(site);
                        }
                    }
                    // The weather task gets the filtered list, which may be empty.
                    new SiteWeatherTask(this, builder, item.param, sites).execute();
                    break;
                case 132:
                    // The adapter is used only to build views. Each row, header or item, is added
                    // to the section as a plain view.
                    SectionAdapter bookmarks = new BookmarkAdapter(this);
                    bookmarks.setDividerDrawable(new ColorDrawable(0xFFD2D2D2));
                    // The divider is one dp high.
                    bookmarks.setDividerHeight(DeviceUtils.dpToPx(1, getActivity()));
                    for (int i = 0; i < bookmarks.getCount(); i++) {
                        builder.addView(bookmarks.getView(i, null, scrollContent));
                    }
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
                    View panel = inflater.inflate(R.layout.session_panel, scrollContent, false);
                    // The panel is cached under its kind so the empty check below can find it.
                    cacheView(SESSION_PANEL, panel);
                    builder.addView(panel);
                    break;
                default:
                    break;
            }
            builder.endSection();
        }
        // A session panel counts as content. Only a page without rows and without a panel shows
        // the empty message.
        if (builder.empty && getCachedView(SESSION_PANEL) == null) {
            showDefaultEmpty(layout);
        }
    }
}
