/*
 * Turns a NativePopupModel into a dialog, built in the constructor: an optional server image, a
 * bold title, the message, and one equal-width button per model button. The ModuleRef constructor
 * first makes such a model from the module's values 1 and 2, with a single Close button. The
 * context, callbacks and arguments stay on the dialog because each button's
 * PopupButtonClickListener reads them when tapped.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Core.ContentArguments;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.NativePopupModel;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.gov.qld.qfes.cgesdeploy.R;

import com.squareup.picasso.Picasso;

/**
 * A server-defined popup (NativePopupModel) or a module's title (value 1) and text (value 2) in
 * a dialog. A button with a target opens that module's page through the host, with the
 * arguments given, and closes the dialog.
 */
public class ModuleDialog extends BaseDialog {

    final Context context;
    final ActivityCallbacks callbacks;
    /**
     * Read only at tap time, so setArguments works any time before a button is pressed; it stays
     * null unless set.
     */
    ContentArguments arguments;

    public ModuleDialog(Context context, ActivityCallbacks callbacks, NativePopupModel model) {
        super(context);
        this.context = context;
        this.callbacks = callbacks;
        build(model);
    }

    public ModuleDialog(Context context, ActivityCallbacks callbacks, ModuleRef module) {
        super(context);
        this.context = context;
        this.callbacks = callbacks;
        AppConfig config = AppConfig.getInstance(context);
        NativePopupModel model = new NativePopupModel();
        model.title = config.getValue(module, 1);
        model.message = config.getValue(module, 2);
        // The label is the literal text Close, not taken from the app's strings.
        model.buttons.add(new NativePopupModel.PopupButton("Close"));
        build(model);
    }

    public void setArguments(ContentArguments arguments) {
        this.arguments = arguments;
    }

    private void build(NativePopupModel model) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        // The image view is added only for a non-empty image name, so a popup without an image has
        // no empty space above the title. The name is appended to ApiEndpoints.imageBaseUrl and
        // loaded by Picasso in the background.
        if (!TextUtils.isEmpty(model.image)) {
            ImageView image = new ImageView(context);
            image.setId(R.id.module_dialog_image);
            image.setAdjustViewBounds(true);
            layout.addView(image);
            Picasso.with(context).load(ApiEndpoints.imageBaseUrl + model.image).into(image);
        }

        TextView title = new TextView(context);
        title.setId(R.id.module_dialog_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);
        title.setText(model.title);
        layout.addView(title);

        TextView message = new TextView(context);
        message.setId(R.id.module_dialog_message);
        message.setPadding(0, padding / 2, 0, padding);
        message.setText(model.message);
        layout.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setId(R.id.module_dialog_buttons);
        // Buttons keep the model's order. Each gets width 0 and weight 1, so two buttons split the
        // row in halves; an empty list leaves an empty row.
        for (NativePopupModel.PopupButton item : model.buttons) {
            Button button = new Button(context);
            button.setText(item.label);
            button.setOnClickListener(new PopupButtonClickListener(this, item));
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(buttons);
        setContentView(layout);
    }
}
