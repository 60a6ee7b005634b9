/*
 * Draws a TextView as a filled circle with centred white text. The circle appears only once
 * setColors is called, and it replaces any background set before.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A round count badge: white text on a fill colour, ringed in the background colour.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setColors(int fill, int background) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(fill);
        // The ring is densityDpi / 80 pixels wide, at least 1: 480 dpi gives 6 px, 160 dpi gives 2
        // px, and 60 dpi would give 0, raised to 1.
        circle.setStroke(Math.max(1, getResources().getDisplayMetrics().densityDpi / 80), background);
        setBackground(circle);
    }
}
