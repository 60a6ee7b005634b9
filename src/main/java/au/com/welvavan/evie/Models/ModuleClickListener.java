package au.com.welvavan.evie.Models;

import android.view.View;

import au.com.welvavan.evie.Core.activities.CoreLayoutFragment;

/**
 * Opens the module whose id is the tapped row's tag, of the listener's template.
 */
public class ModuleClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;
    final int templateId;

    public ModuleClickListener(CoreLayoutFragment screen, int templateId) {
        this.screen = screen;
        this.templateId = templateId;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold the module id as an Integer, and any other type throws
        // ClassCastException.
        screen.launchPage(templateId, (Integer) v.getTag(), null);
    }
}
