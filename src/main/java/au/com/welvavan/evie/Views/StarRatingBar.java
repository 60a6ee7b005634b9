package au.com.welvavan.evie.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars for a rating question: a tapped star is selected with those before it and
 * drawn in the highlight colour, the others in the unselected colour.
 */
public class StarRatingBar extends LinearLayout implements View.OnClickListener {

    static final int STAR_COUNT = 5;

    private int starRes;
    private int selectedStarRes;
    private int highlightColour;
    private int unselectedColour;
    /** 0 while no star is chosen, else 1 to STAR_COUNT. */
    private int selectedIndex = 0;

    public StarRatingBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Call this before buildStars. The images and colours are applied in showSelection, so a later
     * call shows only after the next tap.
     */
    public void configure(int starRes, int selectedStarRes, int highlightColour, int unselectedColour) {
        this.starRes = starRes;
        this.selectedStarRes = selectedStarRes;
        this.highlightColour = highlightColour;
        this.unselectedColour = unselectedColour;
    }

    public void buildStars() {
        removeAllViews();
        for (int i = 1; i <= STAR_COUNT; i++) {
            ImageView star = new ImageView(getContext());
            // Tags count from 1, so the tapped star's tag is the rating. Tapping the third star
            // gives 3.
            star.setTag(i);
            // Each star's description is its number, for screen readers.
            star.setContentDescription(Integer.toString(i));
            star.setOnClickListener(this);
            addView(star, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        showSelection();
    }

    @Override
    public void onClick(View v) {
        // Tapping the same star again keeps the rating; nothing goes back to 0.
        selectedIndex = (Integer) v.getTag();
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView star = (ImageView) getChildAt(i);
            // Children count from 0 and the rating from 1: a rating of 3 fills children 0, 1 and
            // 2, and 0 fills none.
            boolean selected = i < selectedIndex;
            star.setImageResource(selected ? selectedStarRes : starRes);
            star.setColorFilter(selected ? highlightColour : unselectedColour);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The rating as sent to the server: the number of stars chosen. */
    public String getData() {
        // Returns "0" while no star is chosen.
        return Integer.toString(selectedIndex);
    }
}
