/*
 * Each tick or untick rewrites one module's stored visited flag, reading its status fresh from
 * ModuleStatusManager so the other saved fields are kept.
 */
package au.com.welvavan.evie.Core;

import android.content.Context;
import android.widget.CompoundButton;

import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;

/**
 * Saves a checklist item's tick as its module's visited state.
 */
class VisitedCheckListener implements CompoundButton.OnCheckedChangeListener {

    final Context context;
    final ModuleRef item;

    VisitedCheckListener(Context context, ModuleRef item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        ModuleStatus status = ModuleStatusManager.getStatus(context, item);
        // The flag follows the box both ways: unticking clears it.
        status.visited = checked;
        status.save(context);
    }
}
