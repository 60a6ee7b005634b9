/*
 * Shows a multiple-choice question as numbered answer rows below the header and label drawn by
 * Question.render. One shared AnswerClickListener records the pick: it reads answerViews and
 * highlightColour and writes selectedId.
 */
package au.com.welvavan.evie.Models.m;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.QuestionParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceQuestion extends Question {
    /**
     * -1 means nothing is picked; isAnswered and getAnswer read this field, so an unanswered
     * question returns "-1".
     */
    int selectedId = -1;
    ArrayList<ViewGroup> answerViews;

    private final View.OnClickListener clickListener = new AnswerClickListener(this);

    public ChoiceQuestion(JSONObject json) {
        super(json);
    }

    @Override
    public void render(Context context, LayoutInflater inflater, LinearLayout layout, int highlightColour) throws JSONException {
        super.render(context, inflater, layout, highlightColour);
        // Rebuilt on each render, so the listener only resets rows of the latest layout.
        this.answerViews = new ArrayList<ViewGroup>();
        JSONArray answers = this.json.getJSONArray("questionAnswers");
        int marginBottom = DeviceUtils.dpToPx(2, context);
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            // Rows are numbered from 1, so the third answer is labelled "3.". Each row is tagged
            // with its moduleId, which becomes the answer, and is followed by a 2dp spacer.
            ViewGroup view = QuestionParser.createAnswerRow(inflater, answer.getString("answerText"), String.format(Locale.ENGLISH, "%d.", i + 1));
            view.setTag(answer.getInt("moduleId"));
            view.setOnClickListener(this.clickListener);
            answerViews.add(view);
            layout.addView(view);
            layout.addView(QuestionParser.createSpacer(context, marginBottom));
        }
    }

    @Override
    public boolean isAnswered() {
        return selectedId > -1;
    }

    @Override
    public String getAnswer() {
        return Integer.toString(selectedId);
    }

}
