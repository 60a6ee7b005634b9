package au.com.welvavan.evie.Views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the app's own dialogs: an untitled platform dialog whose content the subclass builds.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // This must be requested before any content is set; subclasses call setContentView only
        // after this constructor returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
