/*
 * Collects free text. render adds a 150dp-tall EditText below the base header and label, and the
 * answer is its current text.
 */
package au.com.welvavan.evie.Models.m;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import au.com.welvavan.evie.Models.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextQuestion extends Question {
    EditText textInput;

    public TextQuestion(JSONObject json) {
        super(json);
    }

    @Override
    public void render(Context context, LayoutInflater inflater, LinearLayout layout, int highlightColour) throws JSONException {
        super.render(context, inflater, layout, highlightColour);
        this.textInput = new EditText(context);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(150, context));
		// Top gravity keeps the cursor and text at the top of the tall box instead of its vertical
		// centre.
		this.textInput.setGravity(Gravity.TOP);
		lParams.gravity = Gravity.TOP;
		this.textInput.setLayoutParams(lParams);
		layout.addView(this.textInput);
    }

    @Override
    public boolean isAnswered() {
        // Any character, even a single space, counts as an answer. textInput is set only by
        // render.
        return this.textInput.getText().toString().length() > 0;
    }

    @Override
    public String getAnswer() {
        return this.textInput.getText().toString();
    }

}
