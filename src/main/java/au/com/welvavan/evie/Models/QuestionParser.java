/*
 * Turns a voting question's JSON into a Question subclass chosen by its numeric type, and builds
 * the plain views that the questions are drawn with. The view helpers share one text factory, so
 * every text starts at 18sp, full width, with its margin above and below. Headers, question labels
 * and answer rows then change only the weight, size or padding they need.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Models.m.ChoiceQuestion;
import au.com.welvavan.evie.Models.m.Question;
import au.com.welvavan.evie.Models.m.RatingQuestion;
import au.com.welvavan.evie.Models.m.TextQuestion;
import au.com.welvavan.evie.Models.m.YesNoQuestion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a voting question from its JSON by its "questionType" (1 choice, 2 rating, 3 text,
 * 4 yes/no), and the plain views that the questions are drawn with.
 */
public class QuestionParser {

    /**
     * The question for the type, or null for an unknown type.
     */
    public static Question parse(JSONObject json) throws JSONException {
        // getInt throws a JSONException when "questionType" is missing or not a number; any other
        // number, such as 0 or 5, falls to default and returns null, so callers must check for it.
        switch (json.getInt("questionType")) {
            case 1:
                return new ChoiceQuestion(json);
            case 2:
                return new RatingQuestion(json);
            case 3:
                return new TextQuestion(json);
            case 4:
                return new YesNoQuestion(json);
            default:
                return null;
        }
    }

    public static View createHeader(Context context, String text, int colour, int marginPx) {
        TextView header = createText(context, text, colour, marginPx);
        // Same colour, size and margins as createText; bold is the only difference.
        header.setTypeface(Typeface.DEFAULT_BOLD);
        return header;
    }

    public static View createQuestionLabel(Context context, String text, int marginPx) {
        TextView label = createText(context, text, 0xff2d2d2d, marginPx);
        // Overrides the 18sp set in createText, so question labels stand out from answers.
        label.setTextSize(20);
        return label;
    }

    /**
     * A clickable answer row: its number at child 0 and its text at child 1.
     */
    public static ViewGroup createAnswerRow(LayoutInflater inflater, String answerText, String numberLabel) {
        Context context = inflater.getContext();
        // One dp-based padding is used both around the row and between the number and the text, so
        // they stay in step on any screen density.
        int padding = DeviceUtils.dpToPx(12, context);
        LinearLayout row = new LinearLayout(context);
        row.setClickable(true);
        row.setBackgroundColor(0xfff2f2f2);
        row.setPadding(padding, padding, padding, padding);
        TextView number = createText(context, numberLabel, 0xff2d2d2d, 0);
        number.setPadding(0, 0, padding, 0);
        row.addView(number);
        row.addView(createText(context, answerText, 0xff2d2d2d, 0));
        return row;
    }

    public static View createSpacer(Context context, int heightPx) {
        View spacer = new View(context);
        // LinearLayout.LayoutParams only take effect when the spacer is added to a LinearLayout.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        return spacer;
    }

    private static TextView createText(Context context, String text, int colour, int marginPx) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(colour);
        view.setTextSize(18);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is only vertical: marginPx 8 gives 8px above and 8px below, none at the
        // sides.
        params.setMargins(0, marginPx, 0, marginPx);
        view.setLayoutParams(params);
        return view;
    }
}
