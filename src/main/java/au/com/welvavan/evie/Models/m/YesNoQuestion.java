/*
 * Offers a No/Yes choice. render adds a 60dp-tall SegmentedRadioGroup with fixed text and
 * background colours and the highlight colour for the selection. The answer comes from the group.
 */
package au.com.welvavan.evie.Models.m;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Views.SegmentedRadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class YesNoQuestion extends Question {
    private SegmentedRadioGroup segmentedGroup;

    public YesNoQuestion(JSONObject json) {
        super(json);
    }

    @Override
    public void render(Context context, LayoutInflater inflater, LinearLayout layout, int highlightColour) throws JSONException {
        super.render(context, inflater, layout, highlightColour);

        // A new group is made on each render, so calling render again replaces the widget that
        // isAnswered and getAnswer read.
        this.segmentedGroup = new SegmentedRadioGroup(context);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(60, context));
        this.segmentedGroup.setLayoutParams(lParams);
        this.segmentedGroup.setTextSize(22);
        this.segmentedGroup.setButtonBackgroundColour(0xffeeeeee);
        this.segmentedGroup.setSelectedTextColour(0xffffffff);
        this.segmentedGroup.setUnselectedTextColour(0xff95969a);
        this.segmentedGroup.setHighlightColour(highlightColour);
        // The options are listed No first, then Yes.
        this.segmentedGroup.setOptions(new String[] {"No", "Yes"});
        layout.addView(segmentedGroup);
    }

    @Override
    public boolean isAnswered() {
        // Answered only once the group reports a selection. getAnswer returns whatever string the
        // group supplies.
        return this.segmentedGroup.hasSelection();
    }

    @Override
    public String getAnswer() {
        return this.segmentedGroup.getData();
    }
}
