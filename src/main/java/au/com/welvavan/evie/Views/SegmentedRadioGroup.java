/*
 * Builds its segments from a string array in setOptions, each tagged with its position. A tap
 * stores that position in selected and repaints every segment from it. The styling setters only
 * store values, so they should come before setOptions: text size is read only when segments are
 * made, and colours only on the next repaint.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal segments of which at most one is chosen; the chosen one is filled with the
 * highlight colour. Nothing is chosen at first.
 */
public class SegmentedRadioGroup extends LinearLayout implements View.OnClickListener {

    private int textSize;
    private int buttonBackgroundColour;
    private int selectedTextColour;
    private int unselectedTextColour;
    private int highlightColour;
    /** The chosen option's position, or -1. */
    private int selected = -1;

    public SegmentedRadioGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setButtonBackgroundColour(int colour) {
        this.buttonBackgroundColour = colour;
    }

    public void setSelectedTextColour(int colour) {
        this.selectedTextColour = colour;
    }

    public void setUnselectedTextColour(int colour) {
        this.unselectedTextColour = colour;
    }

    public void setHighlightColour(int colour) {
        this.highlightColour = colour;
    }

    public void setOptions(String[] options) {
        removeAllViews();
        for (int i = 0; i < options.length; i++) {
            TextView segment = new TextView(getContext());
            segment.setText(options[i]);
            segment.setTextSize(textSize);
            segment.setGravity(Gravity.CENTER);
            segment.setTag(i);
            segment.setOnClickListener(this);
            // Zero width with weight 1 gives the segments equal shares of the row, e.g. 3 options
            // on a 300 px row get 100 px each.
            addView(segment, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Repaints at once, so new segments show the current colours and selection.
        showSelection();
    }

    @Override
    public void onClick(View v) {
        // Tapping the chosen segment again keeps it chosen; nothing leads back to no selection.
        selected = (Integer) v.getTag();
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            segment.setBackgroundColor(i == selected ? highlightColour : buttonBackgroundColour);
            segment.setTextColor(i == selected ? selectedTextColour : unselectedTextColour);
        }
    }

    public boolean hasSelection() {
        return selected >= 0;
    }

    /** The chosen option's position, e.g. "1" for the second option. */
    public String getData() {
        // With nothing chosen this is "-1".
        return Integer.toString(selected);
    }
}
