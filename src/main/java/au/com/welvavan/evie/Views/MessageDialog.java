/*
 * Builds a vertical layout of a bold title, a message and a button row once, in the constructor;
 * callers then fill it through the setters and show it. Both buttons start hidden and appear only
 * when their setter is called, the negative one on the left and the positive one on the right.
 * With no listener, a button dismisses through onClick. A given listener replaces that, so it must
 * dismiss the dialog itself.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.gov.qld.qfes.cgesdeploy.R;

/**
 * A titled message with up to two buttons. A null button listener just dismisses; a listener
 * given dismisses the dialog itself.
 */
public class MessageDialog extends BaseDialog implements View.OnClickListener {

    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public MessageDialog(Context context) {
        super(context);
        // Padding is 16dp in pixels, e.g. 32 px at density 2.0. The message gets half of it above
        // and all of it below.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setId(R.id.message_dialog_title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(18);
        layout.addView(titleView);

        messageView = new TextView(context);
        messageView.setId(R.id.message_dialog_message);
        messageView.setPadding(0, padding / 2, 0, padding);
        layout.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        negativeButton = addButton(buttons, R.id.message_dialog_negative);
        positiveButton = addButton(buttons, R.id.message_dialog_positive);
        layout.addView(buttons);
        setContentView(layout);
    }

    private Button addButton(LinearLayout row, int id) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setVisibility(View.GONE);
        button.setOnClickListener(this);
        // Zero width with weight 1 makes the visible buttons share the row equally. A GONE button
        // takes no space, so a lone button fills the row.
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private static void setButton(Button button, String text, View.OnClickListener listener, View.OnClickListener dismiss) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // setOnClickListener replaces the listener set in addButton, so the dismiss happens only
        // in the null case.
        button.setOnClickListener(listener == null ? dismiss : listener);
    }

    /** A button with no listener of its own dismisses the dialog. */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Changes only the text view, not the window title, which BaseDialog turns off. An empty or
     * null title hides the view so no gap is left.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener, this);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener, this);
    }

    /** Leaves only the positive button. */
    public void setSingleButton() {
        negativeButton.setVisibility(View.GONE);
    }

    /**
     * Hides both buttons but leaves their listeners as set; a later button setter shows a button
     * again.
     */
    public void clearButtons() {
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
    }

    /** The content is built in the constructor; buttons set afterwards still take effect. */
    public void build() {
    }
}
