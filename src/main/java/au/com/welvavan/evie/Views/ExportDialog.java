package au.com.welvavan.evie.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.gov.qld.qfes.cgesdeploy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for an email address and sends the report to the server, which renders it and emails it
 * there. An address that is not valid shows the hint as the field's error and sends nothing.
 */
public class ExportDialog extends BaseDialog implements View.OnClickListener {

    /** The report to send; may be null. */
    public JSONObject report;

    private final int type;
    private final TextView titleView;
    private final EditText emailInput;
    private final Button sendButton;
    private String hint;

    /** type is the kind of export, sent with the report. */
    public ExportDialog(Context context, int type) {
        super(context);
        this.type = type;
        // This is 16 dp in pixels, for example 48 px at density 3.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(18);
        layout.addView(titleView);
        emailInput = new EditText(context);
        // The email variation keeps a plain text field but brings up an address keyboard.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailInput);
        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.select_cancel);
        cancelButton.setOnClickListener(this);
        // A weight of 1 with zero width splits the row evenly between the two buttons.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText(R.string.export_send);
        sendButton.setOnClickListener(this);
        buttons.addView(sendButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    /** The title, the address field's hint (also its error), and whether a tap outside closes it. */
    public void configure(String title, String hint, boolean closeOnTouchOutside) {
        // The hint is kept because onClick also uses it as the invalid-address error; it is unset
        // until configure runs.
        this.hint = hint;
        titleView.setText(title);
        emailInput.setHint(hint);
        setCanceledOnTouchOutside(closeOnTouchOutside);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the send button is the cancel button.
        if (v != sendButton) {
            dismiss();
            return;
        }
        String email = emailInput.getText().toString().trim();
        // The address is trimmed before the check, so spaces around a valid address do not fail
        // it.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(hint);
            return;
        }
        try {
            // org.json drops a key whose value is null, so a null report leaves the body without a
            // report field.
            JSONObject body = AppConfig.buildRequest(getContext()).put("email", email).put("type", type).put("report", report);
            // The button is disabled only after the body is built, so a JSON error leaves it
            // usable; onSent turns it back on.
            sendButton.setEnabled(false);
            new ExportTask(this, ApiEndpoints.REPORT_EXPORT).execute(body);
        } catch (JSONException e) {
            Toast.makeText(getContext(), R.string.export_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Closes with a word that the report went out, or stays open saying that it did not. */
    void onSent(JSONObject result) {
        sendButton.setEnabled(true);
        if (result != null && result.optInt("response") == 200) {
            // The address is read from the field again. It matches the one sent unless the user
            // edited it while waiting.
            Toast.makeText(getContext(), getContext().getString(R.string.export_sent, emailInput.getText().toString().trim()), Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            Toast.makeText(getContext(), R.string.export_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
