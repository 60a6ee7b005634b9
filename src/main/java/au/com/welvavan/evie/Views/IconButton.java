package au.com.welvavan.evie.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A clickable icon declared in layouts; the icon is set from code.
 */
public class IconButton extends ImageView {

    /**
     * Only the layout constructor exists, so this view can only come from XML, not be built in
     * code.
     */
    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int drawableRes) {
        setImageResource(drawableRes);
    }
}
