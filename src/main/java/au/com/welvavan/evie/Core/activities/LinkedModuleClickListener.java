package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Core.TemplateItem;
import au.com.welvavan.evie.Models.AppConfig;

/**
 * Opens a page's linked child module (a code-101 row), whose module id is the row's tag: its
 * template is the param of the code-101 item whose value (param) names that module.
 */
class LinkedModuleClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;

    LinkedModuleClickListener(CoreLayoutFragment theScreen) {
        screen = theScreen;
    }

    @Override
    public void onClick(View view) {
        int moduleId = (Integer) view.getTag();
        // The first code-101 item whose value matches the tag is opened.
        for (TemplateItem item : screen.template.items) {
            if (item.code == 101 && AppConfig.getInstance(screen.getActivity()).getIntValue(screen, item.param) == moduleId) {
                screen.launchPage(item.param, moduleId, null);
                // If no item matches, the tap does nothing.
                return;
            }
        }
    }
}
