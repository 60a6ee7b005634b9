/*
 * Handles taps on ChoiceQuestion answer rows. It resets both text children of every row to the
 * default dark colour, highlights the tapped row in the owner's colour and stores that row's
 * Integer tag as the selection. Each row must be a ViewGroup whose first two children are
 * TextViews.
 */
package au.com.welvavan.evie.Models.m;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class AnswerClickListener implements View.OnClickListener {
    final ChoiceQuestion owner;

    AnswerClickListener(ChoiceQuestion owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        for (ViewGroup item : this.owner.answerViews) {
            ((TextView)item.getChildAt(0)).setTextColor(0xff2d2d2d);
            ((TextView)item.getChildAt(1)).setTextColor(0xff2d2d2d);
        }
        ((TextView)((ViewGroup) v).getChildAt(0)).setTextColor(this.owner.highlightColour);
        ((TextView)((ViewGroup) v).getChildAt(1)).setTextColor(this.owner.highlightColour);
        this.owner.selectedId = (Integer) v.getTag();
    }
}
