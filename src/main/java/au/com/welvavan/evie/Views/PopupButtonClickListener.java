/*
 * Handles one button of a ModuleDialog, reading the dialog's context, callbacks and arguments at
 * tap time.
 */
package au.com.welvavan.evie.Views;

import android.text.TextUtils;
import android.view.View;

import au.com.welvavan.evie.Core.ContentNavigator;
import au.com.welvavan.evie.Models.ContactActions;
import au.com.welvavan.evie.Models.NativePopupModel;

/**
 * Closes the module dialog and opens the button's target: a module page, or a URL.
 */
class PopupButtonClickListener implements View.OnClickListener {

    final ModuleDialog owner;
    final NativePopupModel.PopupButton button;

    PopupButtonClickListener(ModuleDialog owner, NativePopupModel.PopupButton button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes first, on every tap. A button with a templateId above 0 then opens
        // that module page and ignores any URL; a button with neither target only closes the
        // dialog.
        owner.dismiss();
        if (button.templateId > 0) {
            ContentNavigator.navigate(owner.context, owner.callbacks, button.templateId, button.moduleId, owner.arguments, 0, 0);
        } else if (!TextUtils.isEmpty(button.url)) {
            ContactActions.openUrl(owner.context, button.url);
        }
    }
}
