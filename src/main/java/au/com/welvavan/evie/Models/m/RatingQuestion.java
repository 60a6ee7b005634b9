/*
 * Asks for a star rating. render adds a 100dp-tall StarRatingBar below the base header and label,
 * configured with the star drawables, the highlight colour and the fixed colour 0xffeeeeee. The
 * answer is read back from the bar.
 */
package au.com.welvavan.evie.Models.m;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Views.StarRatingBar;
import au.gov.qld.qfes.cgesdeploy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingQuestion extends Question {
    private StarRatingBar ratingBar;

    public RatingQuestion(JSONObject json) {
        super(json);
    }

    @Override
    public void render(Context context, LayoutInflater inflater, LinearLayout layout, int highlightColour) throws JSONException {
        super.render(context, inflater, layout, highlightColour);

        this.ratingBar = new StarRatingBar(context);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(100, context));
        this.ratingBar.setLayoutParams(lParams);
        this.ratingBar.configure(R.drawable.feedback_star,
                R.drawable.feedback_star_selected,
                highlightColour,
                0xffeeeeee);
        this.ratingBar.buildStars();
        layout.addView(ratingBar);
    }

    @Override
    public boolean isAnswered() {
        // A selected index of 0 counts as unanswered, so only indexes above 0 qualify. ratingBar
        // exists only after render.
        return this.ratingBar.getSelectedIndex() > 0;
    }

    @Override
    public String getAnswer() {
        // Returns the bar's own string form of the rating.
        return this.ratingBar.getData();
    }
}
