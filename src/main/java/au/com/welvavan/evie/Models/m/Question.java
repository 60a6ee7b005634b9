/*
 * Base for feedback questions. render adds a header and the question text and stores the highlight
 * colour for subclasses. Each subclass calls render first, then adds its own input widget.
 * isAnswered and getAnswer read that widget, so they depend on render having run.
 */
package au.com.welvavan.evie.Models.m;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.QuestionParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Question {
	protected JSONObject json;
    protected int highlightColour;

	public Question(JSONObject json) {
		this.json = json;
	}

	public void render(Context context, LayoutInflater inflater, LinearLayout layout, int highlightColour) throws JSONException {
        int margin = DeviceUtils.dpToPx(14, context);
        this.highlightColour = highlightColour;
		layout.addView(QuestionParser.createHeader(context, AppConfig.getInstance(context).getString(3009), highlightColour, margin));
		layout.addView(QuestionParser.createQuestionLabel(context, json.getString("questionText"), margin));
	}

	public abstract boolean isAnswered();
	public abstract String getAnswer();

    /**
     * Returns 0 when questionId is missing or is not an int.
     */
    public int getQuestionId() {
        int output = 0;
		try {
			output = json.getInt("questionId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return output;
    }

}
